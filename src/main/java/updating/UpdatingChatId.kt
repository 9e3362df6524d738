/*
 * Reads the message id and chat id from a message update, or from the message under a callback
 * query; an update with neither throws.
 */
package updating

import core.Updating
import org.json.JSONObject

class UpdatingChatId : Updating.Mapper<Pair<Int, Long>> {
    override fun map(updating: JSONObject) = parsed("chat id") {
        val message = updating.optJSONObject("message")
            ?: updating.getJSONObject("callback_query").getJSONObject("message")
        Pair(message.getInt("message_id"), message.getJSONObject("chat").getLong("id"))
    }
}
