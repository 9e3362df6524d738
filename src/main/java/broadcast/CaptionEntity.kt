/*
 * Wraps one formatting entity's JSON, reads its offset and length, and makes moved copies. The
 * list helper turns entities back into a JSON array string.
 */
package broadcast

import org.json.JSONArray
import org.json.JSONObject

class CaptionEntity(private val mJson: JSONObject) {
    val offset get() = mJson.getInt("offset")
    val length get() = mJson.getInt("length")

    /**
     * Copies through a string round trip, so the original JSON object is left unchanged.
     */
    fun moved(offset: Int, length: Int) =
        CaptionEntity(JSONObject(mJson.toString()).put("offset", offset).put("length", length))

    fun json() = mJson
}

fun List<CaptionEntity>.toJSONString() = JSONArray(map { it.json() }).toString()
