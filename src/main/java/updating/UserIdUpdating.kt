/*
 * Finds who sent an update, from the message or else from the callback query, and reads their id.
 */
package updating

import core.Updating
import org.json.JSONObject

class UserIdUpdating : Updating.Mapper<Long> {
    override fun map(updating: JSONObject) = parsed("user id") { sender(updating).getLong("id") }
}

/**
 * message takes precedence. With neither, this throws JSONException; StatisticChain calls it only
 * after userIdOrNull has found a sender.
 */
internal fun sender(updating: JSONObject): JSONObject =
    (updating.optJSONObject("message") ?: updating.getJSONObject("callback_query")).getJSONObject("from")

/**
 * The sender's id, or null for an update without a sender.
 */
fun Updating.userIdOrNull() = try {
    map(UserIdUpdating())
} catch (e: UpdatingBadParsingException) {
    null
}
