package updating

import core.Updating
import org.json.JSONArray
import org.json.JSONObject

/**
 * The rows of the message's inline keyboard; empty when it has none.
 */
class UpdatingInlineButtons : Updating.Mapper<JSONArray> {
    override fun map(updating: JSONObject) = parsed("inline buttons") {
        updating.getJSONObject("message").optJSONObject("reply_markup")?.optJSONArray("inline_keyboard")
            ?: JSONArray()
    }
}
