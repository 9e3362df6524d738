/*
 * Classifies a broadcast update as image, animation or text and pairs the type with the media file
 * id. It reuses the photo and animation id mappers on a wrapped copy of the update, and throws
 * NoMessageInBroadcastException when there is no message.
 */
package updating

import broadcast.BroadcastMessageType
import broadcast.NoMessageInBroadcastException
import core.Updating
import org.json.JSONObject

class UpdatingBroadcastType : Updating.Mapper<Pair<String, BroadcastMessageType>> {

    override fun map(updating: JSONObject) =
        if (updating.has("message")) updating.getJSONObject("message").run {
            val readyUpdating = Updating(updating)
            // Photo is checked first, so a message with both a photo and an animation counts as an
            // image. Any other message yields an empty id with Text.
            when {
                has("photo") -> Pair(
                    readyUpdating.map(UpdatingPhotoId()),
                    BroadcastMessageType.Image
                )
                has("animation") -> Pair(
                    readyUpdating.map(UpdatingAnimationId()),
                    BroadcastMessageType.Animation
                )
                else -> Pair("", BroadcastMessageType.Text)
            }
        }
        else throw NoMessageInBroadcastException()
}
