/*
 * Reads the animation file id from an update's message. A missing field anywhere along that path
 * is rethrown as UpdatingBadParsingException.
 */
package updating

import core.Updating
import org.json.JSONException
import org.json.JSONObject

class UpdatingAnimationId : Updating.Mapper<String> {

    override fun map(updating: JSONObject) =
        try {
            updating.getJSONObject("message")
                .getJSONObject("animation")
                .getString("file_id")
        } catch (e: JSONException) {
            throw UpdatingBadParsingException(
                "I can't parse animation id"
            )
        }
}
