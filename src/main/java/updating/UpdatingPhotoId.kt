/*
 * Reads the file id of the last entry in a message's photo array; the test's small, big order
 * gives big.
 */
package updating

import core.Updating
import org.json.JSONObject

class UpdatingPhotoId : Updating.Mapper<String> {
    override fun map(updating: JSONObject) = parsed("photo id") {
        val photo = updating.getJSONObject("message").getJSONArray("photo")
        photo.getJSONObject(photo.length() - 1).getString("file_id")
    }
}
