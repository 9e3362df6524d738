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
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The fake Bot API of the tests: records each call but getUpdates, which serves the queued updates.
 */
object FakeBotApi {
    val sent = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()
    val updates = LinkedBlockingQueue<JSONObject>()
    private var mMessageId = 100

    init {
        MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val method = request.path!!.substringAfterLast('/').substringBefore('?')
                    if (method == "getUpdates") return ok(JSONArray(listOfNotNull(updates.poll(300, TimeUnit.MILLISECONDS))))
                    val params = request.body.readUtf8().split('&').associate {
                        it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8")
                    }
                    sent.add(method to params)
                    return when {
                        method == "getFile" && params["file_id"] == "known" -> ok(JSONObject().put("file_path", "photos/a.jpg"))
                        method == "getFile" -> MockResponse().setResponseCode(400)
                            .setBody("""{"ok":false,"error_code":400,"description":"Bad Request: invalid file_id"}""")
                        method.startsWith("send") -> ok(
                            JSONObject().put("message_id", ++mMessageId).put("photo", JSONArray().put(JSONObject().put("file_id", "sent")))
                        )
                        else -> ok(true)
                    }
                }
            }
            start()
            System.setProperty("telegramApiUrl", url("/").toString())
        }
    }

    private fun ok(result: Any) = MockResponse().setBody(JSONObject().put("ok", true).put("result", result).toString())

    fun sent(method: String, chatId: Long) = sent.filter { it.first == method && it.second["chat_id"] == "$chatId" }

    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /**
     * A base path holding config.json for a bot on a free port, whose admin is user 1.
     */
    fun basePath(port: Int = ServerSocket(0).use { it.localPort }): String =
        Files.createTempDirectory("bot").toString().also {
            File(it, "config.json").writeText(
                """{"botKey":"KEY","selfUrl":"http://127.0.0.1:$port","port":$port,"webAppUrl":"","adminId":1}"""
            )
        } + "/"

    /**
     * Starts the webhook server of provider in a thread of its own and gives its bot once it listens.
     */
    fun started(provider: BotProvider, basePath: String, vararg chains: BotChains): Bot {
        val bot = LinkedBlockingQueue<Bot>()
        thread(isDaemon = true) { provider.createdBot(arrayOf(*chains)) { bot.add(it) } }
        val port = JSONObject(File(basePath + "config.json").readText()).getInt("port")
        await { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
        return bot.take()
    }

    fun message(updateId: Long, userId: Long, name: String, text: String) = JSONObject(
        """{"update_id":$updateId,"message":{"message_id":$updateId,"from":{"id":$userId,"first_name":"$name"},
        "chat":{"id":$userId},"text":"$text"}}"""
    )

    fun Request.form() = (body as FormBody).let { body -> (0 until body.size).associate { body.name(it) to body.value(it) } }
}
