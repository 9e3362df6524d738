/*
 * Base for an update handler: its event decides whether an update is taken, and executableChain
 * returns the requests to send for it.
 */
package chain

import core.Updating
import core.storage.Storages
import executables.Executable
import handlers.BotRecognizerEvent

abstract class Chain(val event: BotRecognizerEvent) {
    /**
     * Read at construction, so Storages.Main.Provider must be created before any chain is built.
     */
    protected val mKey = Storages.Main.Provider().stConfig.configValueString("botKey")
    protected val mStates = Storages.Main.Provider().stStateStorage

    abstract suspend fun executableChain(updating: Updating): List<Executable>
}
