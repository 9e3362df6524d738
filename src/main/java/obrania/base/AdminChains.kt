/*
 * Lists the admin-only chains in the order they must be checked.
 */
package obrania.base

import chain.Chain
import obrania.broadcasting.BroadcastMessageGotten

/**
 * The admin's chains. BroadcastMessageGotten comes before BroadcastCommand, so the /broadcast
 * that sets "waitForBroadcastMessage" is not itself taken as the broadcast.
 */
class AdminChains(private val mBasePath: String) {
    fun chains(): List<Chain> = listOf(BroadcastMessageGotten(), BroadcastCommand(), SendBroadcast())
}
