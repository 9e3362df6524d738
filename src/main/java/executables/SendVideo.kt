/*
 * Sends a video by id with a caption and keyboard, optionally as a reply, and gives mOnId the sent
 * message id. No entities or parse mode are added, so the caption is plain text.
 */
package executables

import keyboard_markup.KeyboardMarkup
import okhttp3.FormBody
import org.json.JSONObject

class SendVideo(
    private val mKey: String,
    private val mVideoId: String,
    private val mCaption: String,
    private val mChatId: Long,
    private val mReplyToMessageId: Int,
    private val mKeyboard: KeyboardMarkup,
    private val mOnId: (Int) -> Unit
) : Executable {

    /**
     * The chat is resolved as in SendMessage, with -1 meaning the update's chat.
     */
    override fun map(updating: JSONObject) = botRequest(
        mKey,
        "sendVideo",
        FormBody.Builder()
            .add("chat_id", chatId(updating, mChatId))
            .add("video", mVideoId)
            .add("caption", mCaption)
            .add("reply_markup", mKeyboard.filed().toString())
            .apply { if (mReplyToMessageId != 0) add("reply_to_message_id", mReplyToMessageId.toString()) }
    )

    /**
     * Takes message_id from the result object of a successful reply.
     */
    override fun onResult(reply: JSONObject) = mOnId(reply.getJSONObject("result").getInt("message_id"))
}
