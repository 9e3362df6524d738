package updating

import broadcast.CaptionEntity
import core.Updating
import org.json.JSONArray
import org.json.JSONObject

/**
 * The entities of a text, or the caption_entities of a media message; empty when there are none.
 */
class UpdatingMarkupEntities : Updating.Mapper<List<CaptionEntity>> {
    override fun map(updating: JSONObject) = parsed("entities") {
        updating.getJSONObject("message").run {
            (optJSONArray("entities") ?: optJSONArray("caption_entities") ?: JSONArray())
                .map { CaptionEntity(it as JSONObject) }
        }
    }
}
