/*
 * Builds a Telegram Bot API sendAnimation POST request for an incoming update and handles the
 * reply asynchronously. map picks the target chat, fills the form fields and stores the chat it
 * used in mSentChatId, which onResponse reads for its 403 warning, so map must run before
 * onResponse. On success the new message's id goes to the mOnId callback.
 */
package executables

import broadcast.CaptionEntity
import broadcast.toJSONString
import core.Updating
import keyboard_markup.InlineKeyboardMarkup
import keyboard_markup.KeyboardMarkup
import logs.LogLevel
import logs.Logging
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import updating.UpdatingChatId
import java.io.IOException

class SendAnimation(
    private val mKey: String,
    private val mAnimationId: String,
    private val mCaption: String,
    private val mKeyboard: KeyboardMarkup = InlineKeyboardMarkup(emptyList()),
    private val mChatId: Long = -1,
    private val mFormatting: List<CaptionEntity> = listOf(),
    private val mOnId: (Int) -> Unit = {}
    ): Executable {
    // The chat the request went to, with -1 resolved, for the 403 warning
    private var mSentChatId = mChatId

    override fun map(updating: JSONObject): Request {
        val data = Updating(updating)
        val request = Request.Builder()
        val body = FormBody.Builder()

        // A chat id of -1 means the chat is taken from the incoming update
        body.add(
            "chat_id",
            if (mChatId == -1L) {
                data.map(UpdatingChatId()).second
            } else {
                mChatId
            }.also { mSentChatId = it }.toString()
        )

        body.add("animation", mAnimationId)
        body.add("caption", mCaption)

        // Markdown parsing and explicit entities are exclusive here: an empty list sends
        // parse_mode MarkdownV2, otherwise the entities go as a JSON string with no parse mode.
        if (mFormatting.isEmpty()) {
            body.add("parse_mode", "MarkdownV2")
        } else {
            body.add("caption_entities", mFormatting.toJSONString())
        }

        // The keyboard is serialized with two-space indentation, and the default empty inline
        // keyboard still sends a reply_markup field.
        body.add("reply_markup", mKeyboard.filed().toString(2))

        return request
            .post(
                body.build()
            )
            .url(
                "https://api.telegram.org/bot${mKey}/sendAnimation"
            )
            .build()
    }

    // On a network failure nothing is logged and mOnId is never called.
    override fun onFailure(call: Call, e: IOException) {
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            Logging.ConsoleLog.logToFile(
                response.body!!.string(),
                LogLevel.Warning
            )
            // A 403 also logs the resolved chat id, so a -1 default still shows the real chat.
            if (response.code == 403) {
                Logging.ConsoleLog.logToFile(
                    "Problem with user = ${mSentChatId}",
                    LogLevel.Warning
                )
            }
        } else {
            // A reply without result.message_id throws here before the callback runs.
            val result = JSONObject(response.body!!.string())
                .getJSONObject("result")

            mOnId(result.getInt("message_id"))
        }
        response.body?.close()
    }
}
