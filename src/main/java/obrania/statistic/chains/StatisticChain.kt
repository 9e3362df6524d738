/*
 * A chain that runs for every update with a sender: it records the sender's id and first name and
 * counts the update, sending nothing.
 */
package obrania.statistic.chains

import chain.Chain
import core.Updating
import core.storage.Storages
import executables.Executable
import obrania.statistic.storage.StatisticHandling
import updating.sender
import updating.userIdOrNull

class StatisticChain(private val mStatistics: StatisticHandling) {
    fun chains(): List<Chain> = listOf(object : Chain({ it.userIdOrNull() != null }) {
        override suspend fun executableChain(updating: Updating): List<Executable> {
            val from = updating.map { sender(it) }
            // A missing first name is stored as ""; a repeat sender overwrites the name.
            Storages.Main.Provider().stUsersStorage.add(from.getLong("id"), from.optString("first_name"))
            mStatistics.count()
            // An empty list means no request is made.
            return listOf()
        }
    })
}
