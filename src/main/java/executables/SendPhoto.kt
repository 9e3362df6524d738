/*
 * Sends a photo by file id with a caption, entities and keyboard. On success it gives mOnId the
 * message id and the file id of the photo array's last entry.
 */
package executables

import broadcast.CaptionEntity
import keyboard_markup.KeyboardMarkup
import okhttp3.FormBody
import org.json.JSONObject
import java.io.File

class SendPhoto(
    private val mKey: String,
    private val mCaption: String,
    private val mPhotoId: String,
    private val mPhotoFile: File?,
    private val mKeyboard: KeyboardMarkup,
    private val mOnId: (Int, String) -> Unit,
    private val mEntities: List<CaptionEntity>,
    private val mChatId: Long
) : Executable {

    override fun map(updating: JSONObject) = botRequest(
        mKey,
        "sendPhoto",
        FormBody.Builder()
            .add("chat_id", chatId(updating, mChatId))
            .add("photo", mPhotoId)
            .add("caption", mCaption)
            .formatting("caption_entities", mEntities)
            .add("reply_markup", mKeyboard.filed().toString())
    )

    /**
     * The reply's result object carries both the message id and the photo sizes.
     */
    override fun onResult(reply: JSONObject) = reply.getJSONObject("result").let {
        val photo = it.getJSONArray("photo")
        // Takes the last entry of the photo array, matching UpdatingPhotoId.
        mOnId(it.getInt("message_id"), photo.getJSONObject(photo.length() - 1).getString("file_id"))
    }
}
