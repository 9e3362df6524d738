package updating

import core.Updating
import org.json.JSONObject

/**
 * The id of the sender of a message or of a callback query.
 */
class UserIdUpdating : Updating.Mapper<Long> {
    override fun map(updating: JSONObject) = parsed("user id") { sender(updating).getLong("id") }
}

internal fun sender(updating: JSONObject): JSONObject =
    (updating.optJSONObject("message") ?: updating.getJSONObject("callback_query")).getJSONObject("from")
