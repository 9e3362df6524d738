/*
 * Long-polls getUpdates on a background thread and hands each batch to the bot. mOffset holds the
 * next update id to ask for, so updates already fetched are not delivered again.
 */
package core

import logs.LogLevel
import logs.Logging
import okhttp3.Request
import org.json.JSONObject
import kotlin.concurrent.thread

class PollingHandling(private val mBot: Bot, private val mKey: String) {
    private var mOffset = 0L

    fun start() {
        // The loop never ends. A failed poll is logged and followed by a one-second pause, so a
        // server that is down is not called in a tight loop.
        thread {
            while (true) {
                try {
                    poll()
                } catch (e: Exception) {
                    Logging.ConsoleLog.logToFile("getUpdates failed: $e", LogLevel.Warning)
                    Thread.sleep(1000)
                }
            }
        }
    }

    private fun poll() {
        // timeout=5 asks the server to hold an empty request for up to five seconds before
        // answering.
        val result = mClient.newCall(
            Request.Builder()
                .url("https://api.telegram.org/bot${mKey}/getUpdates?offset=${mOffset}&timeout=5")
                .build()
        ).execute().use { JSONObject(it.body!!.string()).getJSONArray("result") }
        // An empty batch leaves the offset unchanged.
        if (result.isEmpty) return
        val lastUpdateId = result.getJSONObject(result.length() - 1).getLong("update_id")
        // For example, if the last update_id is 1005, the next poll asks from 1006.
        mOffset = lastUpdateId + 1
        // Runs on the polling thread, so the next poll waits until this batch has been dispatched.
        mBot.fetchUpdates(result.map { Updating(it as JSONObject) }, lastUpdateId)
    }
}
