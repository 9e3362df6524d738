/*
 * Reads a message update's id; any other update throws.
 */
package updating

import core.Updating
import org.json.JSONObject

class UpdatingMessageId : Updating.Mapper<Int> {
    override fun map(updating: JSONObject) = parsed("message id") {
        updating.getJSONObject("message").getInt("message_id")
    }
}
