/*
 * Turns a Telegram file id into a download URL by posting the id to the Bot API getFile method
 * through the shared mClient. It then joins the file_path from the reply onto the bot's file link.
 * The call is synchronous, so fileUrl blocks the calling thread until the reply arrives.
 */
package helpers

import core.FileIdFailed
import core.mClient
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONObject

interface FileUrl {
    fun fileUrl(): String

    class Base(private val mKey: String, private val mFileId: String) : FileUrl {
        override fun fileUrl(): String {
            val response = mClient.newCall(
                Request.Builder().post(
                    FormBody.Builder()
                        .add("file_id", mFileId)
                        .build()
                ).url("https://api.telegram.org/bot${mKey}/getFile")
                    .build()
            ).execute()
            // The body is parsed before the status is checked because error replies also carry the
            // description and error_code fields read below.
            val responseBody = JSONObject(
                response.body!!.string()
            )
            if (response.isSuccessful) {
                val fileBody = responseBody.getJSONObject("result")
                response.body?.close()
                return "https://api.telegram.org/file/bot${mKey}/${
                    fileBody.getString("file_path")
                }"
            }
            response.body?.close()
            // A failed reply becomes FileIdFailed with the file id, the API description and the
            // error code.
            throw FileIdFailed(
                mFileId,
                responseBody.getString("description"),
                responseBody.getInt("error_code")
            )
        }
    }
}
