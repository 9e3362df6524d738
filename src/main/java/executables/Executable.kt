/*
 * A request built from an update that is also its own OkHttp callback. A successful reply is
 * parsed and passed to onResult, which does nothing unless overridden. Network failures and
 * non-success bodies are logged as warnings.
 */
package executables

import logs.LogLevel
import logs.Logging
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

interface Executable : Callback {
    fun map(updating: JSONObject): Request

    fun onResult(reply: JSONObject) {}

    override fun onFailure(call: Call, e: IOException) =
        Logging.ConsoleLog.logToFile("${call.request().url.encodedPath}: $e", LogLevel.Warning)

    /**
     * use closes the response once its body has been read.
     */
    override fun onResponse(call: Call, response: Response) = response.use {
        val body = it.body!!.string()
        if (it.isSuccessful) onResult(JSONObject(body)) else Logging.ConsoleLog.logToFile(body, LogLevel.Warning)
    }

    /**
     * Marks that there is nothing to send; BaseBot filters it out before calling map.
     */
    class Dummy : Executable {
        override fun map(updating: JSONObject): Request = throw UnsupportedOperationException("Dummy is not sent")
    }
}
