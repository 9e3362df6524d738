/*
 * Holds the config and the in-memory user, state and statistics stores shared across the bot.
 * Provider.createdInstance must run before any Provider() call, which otherwise throws on the
 * lateinit field. Creating it again replaces all stores with empty ones.
 */
package core.storage

import configuration.Config
import obrania.statistic.storage.StatisticHandling
import staging.StateHandling
import users.AllUsersStorage

interface Storages {
    class Main(val stConfig: Config) : Storages {
        val stUsersStorage = AllUsersStorage()
        val stStateStorage = StateHandling()
        val stStatistics = StatisticHandling()

        object Provider {
            private lateinit var mInstance: Main

            fun createdInstance(config: Config) {
                mInstance = Main(config)
            }

            operator fun invoke() = mInstance
        }
    }
}
