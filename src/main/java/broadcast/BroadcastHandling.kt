/*
 * Keeps one prepared broadcast and sends it to every stored user. setupBroadcast builds and stores
 * the message. sendBroadcast turns it into one request per user, personalised with that user's id
 * and first name, and records each delivered message id in that user's state. setupBroadcast must
 * run before sendBroadcast, because the broadcast field is lateinit. One shared instance is made
 * through Instance.create and read by calling Instance().
 */
package broadcast

import core.Bot
import core.Updating
import core.storage.Storages
import staging.StateHandling
import users.AllUsersStorage

interface BroadcastHandling {
    fun setupBroadcast(builder: () -> RawBroadcast, mainMessageName: String)
    fun sendBroadcast(updating: Updating)

    class Base(
        private val mUsers: AllUsersStorage,
        private val mStates: StateHandling,
        private val mBot: Bot
    ) : BroadcastHandling {
        // Reading this before setupBroadcast throws UninitializedPropertyAccessException.
        private lateinit var mBroadcast: RawBroadcast
        // Passed unchanged to the mapper on every send.
        private var mMainMessageName = ""

        override fun setupBroadcast(builder: () -> RawBroadcast, mainMessageName: String) {
            mBroadcast = builder()
            mMainMessageName = mainMessageName
        }

        override fun sendBroadcast(updating: Updating) {
            // The bot key is read from the config on each send, so Storages.Main.Provider must
            // already be created.
            val key = Storages.Main.Provider().stConfig.configValueString("botKey")
            // Each user gets a separate executeChain call, so the requests are enqueued
            // independently and finish in no set order.
            mUsers.users().forEach { (id, firstName) ->
                mBot.executeChain(updating, listOf(mBroadcast.map(RawBroadcastToExecutable(key, id, firstName) {
                    // Runs when the send succeeds and stores that user's new message id under
                    // broadcastMessageId, replacing any earlier value.
                    mStates.state(id).editor(mStates).putInt("broadcastMessageId", it).commit()
                }, mMainMessageName)))
            }
        }

        object Instance {
            private lateinit var mInstance: BroadcastHandling

            /**
             * Must run before Instance() is called; calling it again replaces the shared instance.
             */
            fun create(users: AllUsersStorage, states: StateHandling, bot: Bot) {
                mInstance = Base(users, states, bot)
            }

            operator fun invoke() = mInstance
        }
    }
}
