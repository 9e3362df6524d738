/*
 * Reads a message's text, or its caption when there is no text, or "" when there is neither.
 */
package updating

import core.Updating
import org.json.JSONObject

class UpdatingMessage : Updating.Mapper<String> {
    override fun map(updating: JSONObject) = parsed("message") {
        updating.getJSONObject("message").run { optString("text", optString("caption")) }
    }
}
