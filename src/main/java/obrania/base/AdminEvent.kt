/*
 * Accepts an update only when it comes from the configured admin and also passes the given JSON
 * test.
 */
package obrania.base

import core.Updating
import core.storage.Storages
import handlers.BotRecognizerEvent
import org.json.JSONObject
import updating.userIdOrNull

class AdminEvent(private val mAccepted: (JSONObject) -> Boolean) : BotRecognizerEvent {
    /**
     * && short-circuits, so non-admin updates never reach mAccepted. adminId is read from the
     * config on every check.
     */
    override fun accepted(updating: Updating) =
        updating.userIdOrNull() == Storages.Main.Provider().stConfig.configValueLong("adminId") &&
            updating.map { mAccepted(it) }
}
