/*
 * A request that deletes one message from one chat; it ignores both the update it gets and the
 * reply.
 */
package executables

import okhttp3.FormBody
import org.json.JSONObject

class DeleteMessage(private val mKey: String, private val mChatId: String, private val mMessageId: Int) : Executable {
    override fun map(updating: JSONObject) = botRequest(
        mKey,
        "deleteMessage",
        FormBody.Builder().add("chat_id", mChatId).add("message_id", mMessageId.toString())
    )
}
