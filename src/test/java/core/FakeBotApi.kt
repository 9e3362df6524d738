/*
 * Stands in for the Telegram Bot API with a MockWebServer whose dispatcher is this object; its URL
 * goes into the telegramApiUrl system property the first time the object is used. Each request is
 * named by the last path segment: getUpdates is served from the updates queue, and every other
 * call is recorded in sent and answered with success, except getFile with an unknown id, which
 * gets a 400. Helpers pick ports, write config directories, start bots and build sample updates.
 */
package core

import okhttp3.FormBody
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

object FakeBotApi : Dispatcher() {
    /**
     * Method name and decoded form fields of each call other than getUpdates, in arrival order;
     * copy-on-write because the server thread adds while tests read.
     */
    val sent = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
    val updates = LinkedBlockingQueue<JSONObject>()
    /**
     * Shared by all tests through the singleton; the first reply gets message_id 101.
     */
    private var mMessageId = 100

    init {
        // Asking MockWebServer for a URL starts it on a free port.
        System.setProperty("telegramApiUrl", MockWebServer().also { it.dispatcher = this }.url("/").toString())
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        // For example "/botKEY/sendMessage?a=1" yields "sendMessage".
        val method = request.path!!.substringAfterLast('/').substringBefore('?')
        // Waits up to 300 ms and answers an array of zero or one update.
        if (method == "getUpdates") return ok(JSONArray(listOfNotNull(updates.poll(300, TimeUnit.MILLISECONDS))))
        // An empty body still yields one entry, with an empty key and an empty value; a pair
        // without '=' maps the whole text to itself.
        val params = request.body.readUtf8().split('&').associate {
            it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        sent.add(method to params)
        return when {
            // Any method but getFile gets a message with the next id and a one-element photo
            // array.
            method != "getFile" -> ok(JSONObject().put("message_id", ++mMessageId).put("photo", JSONArray().put(JSONObject())))
            params["file_id"] == "known" -> ok(JSONObject().put("file_path", "photos/a.jpg"))
            else -> MockResponse().setResponseCode(400).setBody("""{"error_code":400,"description":"Bad Request"}""")
        }
    }

    private fun ok(result: Any) = MockResponse().setBody(JSONObject().put("ok", true).put("result", result).toString())

    /**
     * Checks every 20 ms for at most five seconds and returns quietly on timeout, so callers must
     * assert afterwards.
     */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /**
     * Binds port 0 so the system picks a free port, then releases it.
     */
    fun freePort() = ServerSocket(0).use { it.localPort }

    /**
     * Each call makes a new temp directory holding config.json; the returned path ends with a
     * separator.
     */
    fun basePath(port: Int): String = Files.createTempDirectory("bot").toString().also {
        File(it, "config.json").writeText("""{"botKey":"KEY","selfUrl":"","port":$port,"webAppUrl":"","adminId":1}""")
    } + "/"

    fun startedBot(port: Int, provider: (String) -> BotProvider, vararg chains: BotChains): Bot {
        val bot = LinkedBlockingQueue<Bot>()
        val started = provider(basePath(port))
        // createdBot runs on a daemon thread, and its callback hands the Bot back through the
        // queue.
        thread(isDaemon = true) { started.createdBot(arrayOf(*chains)) { bot.add(it) } }
        // A successful connection means the server is already listening on the port.
        await { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
        // Blocks without a timeout until the callback has delivered the Bot.
        return bot.take()
    }

    /**
     * update_id and message_id are both 5, and chat id equals the user id.
     */
    fun message(userId: Long, text: String) = JSONObject(
        """{"update_id":5,"message":{"message_id":5,"from":{"id":$userId,"first_name":"N$userId"},"chat":{"id":$userId},"text":"$text"}}"""
    )

    /**
     * Turns a form-encoded request body into a name-to-value map; the cast fails for any other
     * body type.
     */
    fun Request.form() = (body as FormBody).let { body -> (0 until body.size).associate { body.name(it) to body.value(it) } }
}
