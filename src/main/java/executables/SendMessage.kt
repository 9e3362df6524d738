/*
 * Sends a text message with a keyboard and passes the new message's id to mOnId.
 */
package executables

import broadcast.CaptionEntity
import keyboard_markup.InlineKeyboardMarkup
import keyboard_markup.KeyboardMarkup
import okhttp3.FormBody
import org.json.JSONObject

/**
 * By default the message has an empty inline keyboard and goes to the update's chat (-1). A reply
 * target of 0 means the message is not a reply.
 */
class SendMessage(
    private val mKey: String,
    private val mText: String,
    private val mKeyboard: KeyboardMarkup = InlineKeyboardMarkup(emptyList()),
    private val mDisableNotification: Boolean = false,
    private val mChatId: Long = -1,
    private val mReplyToMessageId: Int = 0,
    private val mEntities: List<CaptionEntity> = listOf(),
    private val mOnId: (Int) -> Unit = {}
) : Executable {

    // reply_markup is always sent; the default empty keyboard gives {"inline_keyboard":[]}.
    override fun map(updating: JSONObject) = botRequest(
        mKey,
        "sendMessage",
        FormBody.Builder()
            .add("chat_id", chatId(updating, mChatId))
            .add("text", mText)
            .formatting("entities", mEntities)
            .add("reply_markup", mKeyboard.filed().toString())
            .apply {
                if (mDisableNotification) add("disable_notification", "true")
                // 0 means no reply, so the field is left out.
                if (mReplyToMessageId != 0) add("reply_to_message_id", mReplyToMessageId.toString())
            }
    )

    // Takes message_id from the result object of a successful reply.
    override fun onResult(reply: JSONObject) = mOnId(reply.getJSONObject("result").getInt("message_id"))
}
