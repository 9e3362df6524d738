/*
 * Checks that send executables build Telegram requests from an update and read the API's reply,
 * with FakeBotApi as the server. Requests come from map(update), and their form fields are read
 * with form().
 */
package executables

import broadcast.CaptionEntity
import broadcast.toJSONString
import core.FakeBotApi
import core.FakeBotApi.form
import core.FileIdFailed
import core.mClient
import helpers.FileUrl
import keyboard_markup.InlineKeyboardMarkup
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class SendsTest {
    private val mUpdate = FakeBotApi.message(2, "hi")

    @Test
    fun requestsTakeChatAndFormatting() {
        val entities = listOf(CaptionEntity(JSONObject().put("type", "bold").put("offset", 0).put("length", 2)))
        val keyboard = InlineKeyboardMarkup(listOf())
        // Each pair sets a plain build against one given keyboard, chat 5 and bold entities.
        listOf(
            SendAnimation("KEY", "a", "hi") to SendAnimation("KEY", "a", "hi", keyboard, 5, entities),
            SendMessage("KEY", "hi") to SendMessage("KEY", "hi", keyboard, false, 5, 0, entities)
        ).forEach { (plain, formatted) ->
            assertEquals(listOf("2", "MarkdownV2"), plain.map(mUpdate).form().let { listOf(it["chat_id"], it["parse_mode"]) })
            val form = formatted.map(mUpdate).form()
            assertEquals("5", form["chat_id"])
            // Once entities are given, parse_mode is left out and the entities go as JSON under
            // the single key ending in "entities".
            assertNull(form["parse_mode"])
            assertEquals(entities.toJSONString(), form.filterKeys { it.endsWith("entities") }.values.single())
        }
    }

    @Test
    fun sentIdReachesOnId() {
        var sentId = 0
        val send = SendMessage("KEY", "hi") { sentId = it }
        val call = mClient.newCall(send.map(mUpdate))
        // onResponse reads the reply to the executed call and passes the sent message id to the
        // callback.
        send.onResponse(call, call.execute())
        assertEquals(FakeBotApi.sent.last().first, "sendMessage")
        // Fake replies start at 101, so a larger id shows it came from the response.
        assertEquals(true, sentId > 100)
    }

    @Test
    fun fileUrlReadsGetFile() {
        // Only file_id "known" resolves, to photos/a.jpg, which is joined to the file URL with the
        // key.
        assertEquals("https://api.telegram.org/file/botKEY/photos/a.jpg", FileUrl.Base("KEY", "known").fileUrl())
        val failed = assertThrows(FileIdFailed::class.java) { FileUrl.Base("KEY", "other").fileUrl() }
        // The description and error_code from the fake 400 body reach FileIdFailed.
        assertEquals("Bad Request" to 400, failed.errorMessage to failed.code)
    }
}
