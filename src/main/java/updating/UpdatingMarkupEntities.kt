/*
 * Reads a text message's entities, or a media message's caption entities, or gives an empty list
 * when there are neither.
 */
package updating

import broadcast.CaptionEntity
import core.Updating
import org.json.JSONArray
import org.json.JSONObject

class UpdatingMarkupEntities : Updating.Mapper<List<CaptionEntity>> {
    override fun map(updating: JSONObject) = parsed("entities") {
        updating.getJSONObject("message").run {
            (optJSONArray("entities") ?: optJSONArray("caption_entities") ?: JSONArray())
                .map { CaptionEntity(it as JSONObject) }
        }
    }
}
