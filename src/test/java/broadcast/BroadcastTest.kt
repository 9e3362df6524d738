/*
 * Drives the broadcast flow through a started bot and checks the requests it records as method and
 * form pairs. It also unit-tests templating and mapping.
 */
package broadcast

import core.BotProvider
import core.ExceptionHandlers
import core.FakeBotApi
import core.FakeBotApi.form
import core.Updating
import core.storage.Storages
import executables.Executable
import keyboard_markup.InlineKeyboardMarkup
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BroadcastTest {
    /**
     * The provider gets the free port as its only argument.
     */
    private val mBot = FakeBotApi.startedBot(FakeBotApi.freePort(), { BotProvider.Base(arrayOf(it), ExceptionHandlers()) })
    /**
     * Update ids start above 1000 and rise by one for each fetched update.
     */
    private var mUpdateId = 1000L

    /**
     * Pre-increment, so the update's id and lastUpdateId match.
     */
    private fun fetched(update: JSONObject) = mBot.fetchUpdates(listOf(Updating(update.put("update_id", ++mUpdateId))), mUpdateId)

    private fun write(userId: Long, text: String) = fetched(FakeBotApi.message(userId, text))

    private fun broadcast(message: String) {
        // Assumes user 1 is the configured admin.
        write(1, "/broadcast")
        // statMessageId is set only after the /broadcast reply succeeds, so by then the waiting
        // flag is already set.
        FakeBotApi.await { Storages.Main.Provider().stStateStorage.state(1).values.containsKey("statMessageId") }
        // With the flag set, this message supplies the broadcast content spliced in from the
        // message argument.
        fetched(JSONObject("""{"message":{"message_id":9,"from":{"id":1},"chat":{"id":1},$message}}"""))
        // Presses Send; the data matches BroadcastMessage.SEND_DATA.
        fetched(JSONObject("""{"callback_query":{"from":{"id":1},"message":{"message_id":9,"chat":{"id":1}},"data":"sendBroadcast"}}"""))
    }

    private fun lastSent(method: String, chatId: Long, param: String): String? {
        // A lambda, so the filter is run again on each wait, since requests arrive asynchronously.
        val sent = { FakeBotApi.sent.filter { it.first == method && it.second["chat_id"] == "$chatId" } }
        // Waits until at least one matching request has arrived.
        FakeBotApi.await { sent().isNotEmpty() }
        // Takes the requested parameter from the last matching request.
        return sent().last().second[param]
    }

    @Test
    fun adminBroadcastReachesEveryUserByName() {
        // Writing registers users 3 and 4; the expected names show that user n is named Nn.
        write(3, "hi")
        write(4, "hi")
        // ${'$'} puts a literal $ into the string, giving the placeholder $first_name.
        broadcast(""""text":"Hello, ${'$'}first_name"""")
        // Each user gets their own name filled in.
        assertEquals("Hello, N3", lastSent("sendMessage", 3, "text"))
        assertEquals("Hello, N4", lastSent("sendMessage", 4, "text"))
    }

    @Test
    fun photoGoesOutWithItsId() {
        write(6, "hi")
        // Two photo sizes; the broadcast must use the last one.
        broadcast(""""caption":"Look, ${'$'}first_name","photo":[{"file_id":"small"},{"file_id":"big"}]""")
        assertEquals("big", lastSent("sendPhoto", 6, "photo"))
        assertEquals("Look, N6", lastSent("sendPhoto", 6, "caption"))
    }

    @Test
    fun broadcastFromNonAdminGetsNothing() {
        write(5, "/broadcast")
        // An absence cannot be awaited, so the test waits a fixed time instead.
        Thread.sleep(500)
        assertTrue(FakeBotApi.sent.none { it.second["chat_id"] == "5" })
    }

    /**
     * An empty text maps to Executable.Dummy, which BaseBot never sends.
     */
    @Test
    fun emptyTextSendsNothing() = assertTrue(
        RawBroadcast("", listOf(), InlineKeyboardMarkup(listOf()), "id", BroadcastMessageType.Image)
            .map(RawBroadcastToExecutable("KEY", 2, "Ann") {}, "") is Executable.Dummy
    )

    @Test
    fun videoCaptionIsTemplatedAndItsIdPassedOn() {
        var sentId = 0
        // \$ keeps the placeholder literal in a normal string.
        val send = RawBroadcast("Look, \$first_name", listOf(), InlineKeyboardMarkup(listOf()), "v", BroadcastMessageType.Video)
            .map(RawBroadcastToExecutable("KEY", 2, "Ann") { sentId = it }, "")
        // map gets an empty update, and form reads the fields of the request body.
        assertEquals("Look, Ann", send.map(JSONObject()).form()["caption"])
        // Simulates a successful reply; the callback receives message_id 7.
        send.onResult(JSONObject().put("result", JSONObject().put("message_id", 7)))
        assertEquals(7, sentId)
    }

    @Test
    fun templateMovesAndGrowsEntities() {
        fun entity(offset: Int, length: Int) = CaptionEntity(JSONObject().put("offset", offset).put("length", length))
        // The key is at 3 and ends at 14, with a change of 3 - 11 = -8. (0,15) covers it and
        // becomes (0,7); (14,1) starts at its end and moves to (6,1).
        val (text, entities) = ApplyTemplateToText.Base(
            "Hi \$first_name!", listOf(entity(0, 15), entity(14, 1)), mapOf("\$first_name" to "Ann")
        ).applyTemplate()
        assertEquals("Hi Ann!", text)
        assertEquals(listOf(0 to 7, 6 to 1), entities.map { it.offset to it.length })
    }
}
