package updating

import core.Updating
import org.json.JSONObject

/**
 * The file_id of the largest photo size, which Telegram lists last.
 */
class UpdatingPhotoId : Updating.Mapper<String> {
    override fun map(updating: JSONObject) = parsed("photo id") {
        val photo = updating.getJSONObject("message").getJSONArray("photo")
        photo.getJSONObject(photo.length() - 1).getString("file_id")
    }
}
