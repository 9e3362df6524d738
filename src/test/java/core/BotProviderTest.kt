/*
 * Tests the bot provider against FakeBotApi on a free local port, either by sending HTTP requests
 * through OkHttp or by queueing fake updates for polling. The chain in mChains records each
 * update's update_id in mGot, so a test waits on that queue to learn whether an update reached the
 * chains. Webhook tests start through startedWebhook, which adds a caller route and an exception
 * handler.
 */
package core

import api.RouteWrapper
import api.RoutesFeature
import chain.Chain
import executables.Executable
import handlers.BotRecognizerEvent
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.call
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class BotProviderTest {
    /**
     * Filled by the chain, which may run on another thread, so tests read it with a timed poll
     * instead of a plain check.
     */
    private val mGot = LinkedBlockingQueue<Long>()
    private val mChains = BotChains {
        listOf(object : Chain(BotRecognizerEvent.Dummy) {
            override suspend fun executableChain(updating: Updating): List<Executable> {
                // Returns no executables, so nothing is sent back; FakeBotApi.message always has
                // update_id 5.
                mGot.add(updating.map { it.getLong("update_id") })
                return listOf()
            }
        })
    }
    /**
     * The same port goes into the config written by basePath and into every URL built by called.
     */
    private val mPort = FakeBotApi.freePort()

    private fun startedWebhook() = FakeBotApi.startedBot(mPort, {
        BotProvider.Base(
            arrayOf(it),
            ExceptionHandlers(object : ExceptionHandler<Throwable> {
                // Any Throwable becomes 417 with the exception's simple class name, so a test can
                // tell which exception reached the handler.
                override suspend fun handleException(call: ApplicationCall, cause: Throwable) =
                    call.respond(HttpStatusCode.ExpectationFailed, cause.javaClass.simpleName)
            }),
            object : RoutesFeature {
                override fun routes() = listOf(RouteWrapper("ping", HttpMethod.Get) { handle { call.respondText("pong") } })
            }
        )
    }, mChains)

    /**
     * Returns the status code paired with the body text; use closes the response.
     */
    private fun called(path: String, body: String? = null, secret: String? = null) = OkHttpClient().newCall(
        Request.Builder().url("http://127.0.0.1:$mPort$path").apply {
            // A body makes the request a POST; without one OkHttp sends a GET.
            if (body != null) post(body.toRequestBody())
            if (secret != null) header("X-Telegram-Bot-Api-Secret-Token", secret)
        }.build()
    ).execute().use { it.code to it.body!!.string() }

    @Test
    fun webhookTakesUpdatesWithTheSecretOnly() {
        startedWebhook()
        val update = FakeBotApi.message(2, "hi").toString()
        // With no secret header, or with a wrong one, the webhook answers 403 and the chain must
        // not run.
        assertEquals(403, called("/webhook", update).first)
        assertEquals(403, called("/webhook", update, "wrong").first)
        assertTrue(mGot.isEmpty())
        assertEquals(200, called("/webhook", update, SecretKeyGenerator.Base.Instance.secretKey).first)
        // Waits up to five seconds for the chain to record update_id 5.
        assertEquals(5L, mGot.poll(5, TimeUnit.SECONDS))
    }

    @Test
    fun callerRouteAnswersUnderApi() {
        startedWebhook()
        assertEquals(200 to "pong", called("/api/ping"))
    }

    @Test
    fun failureReachesCallerExceptionHandler() {
        startedWebhook()
        // A body that is not JSON, sent with the right secret, surfaces as JSONException through
        // the caller's handler as 417.
        assertEquals(417 to "JSONException", called("/webhook", "not json", SecretKeyGenerator.Base.Instance.secretKey))
    }

    @Test
    fun pollingHandsServedUpdatesToChains() {
        FakeBotApi.updates.add(FakeBotApi.message(2, "hi"))
        // No webhook here: the update queued above is served to polling through FakeBotApi's
        // getUpdates.
        BotProvider.Base(arrayOf(FakeBotApi.basePath(mPort)), ExceptionHandlers()).createBotPolling(mChains)
        assertEquals(5L, mGot.poll(5, TimeUnit.SECONDS))
    }
}
