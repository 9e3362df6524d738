/*
 * Registers mUrl as the webhook and sends the process-wide secret key as its secret token. The
 * empty update is passed only because executeChain takes one, and this executable ignores it.
 */
package core

import executables.Executable
import executables.botRequest
import okhttp3.FormBody
import org.json.JSONObject

class WebHookHandling(private val mBot: Bot, private val mKey: String, private val mUrl: String) {
    fun start() = mBot.executeChain(Updating(JSONObject()), listOf(object : Executable {
        override fun map(updating: JSONObject) = botRequest(
            mKey,
            "setWebhook",
            FormBody.Builder().add("url", mUrl).add("secret_token", SecretKeyGenerator.Base.Instance.secretKey)
        )
    }))
}
