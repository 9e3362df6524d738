package obrania.base

import core.Updating
import core.storage.Storages
import handlers.BotRecognizerEvent
import org.json.JSONObject
import updating.UpdatingBadParsingException
import updating.UserIdUpdating

class AdminEvent(private val mAccepted: (JSONObject) -> Boolean) : BotRecognizerEvent {
    override fun accepted(updating: Updating) = try {
        updating.map(UserIdUpdating()) == Storages.Main.Provider().stConfig.configValueLong("adminId") &&
            updating.map { mAccepted(it) }
    } catch (e: UpdatingBadParsingException) {
        false
    }
}
