/*
 * Reads a message's inline keyboard rows; a message without one gives an empty array.
 */
package updating

import core.Updating
import org.json.JSONArray
import org.json.JSONObject

class UpdatingInlineButtons : Updating.Mapper<JSONArray> {
    override fun map(updating: JSONObject) = parsed("inline buttons") {
        updating.getJSONObject("message").optJSONObject("reply_markup")?.optJSONArray("inline_keyboard")
            ?: JSONArray()
    }
}
