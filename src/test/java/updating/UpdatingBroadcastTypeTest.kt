/*
 * Checks how UpdatingBroadcastType turns an update's message into a file id and a
 * BroadcastMessageType.
 */
package updating

import broadcast.BroadcastMessageType
import broadcast.NoMessageInBroadcastException
import core.Updating
import org.json.JSONObject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class UpdatingBroadcastTypeTest {
    private fun type(update: String) = Updating(JSONObject(update)).map(UpdatingBroadcastType())

    @Test
    fun typeFollowsTheMessage() {
        val photo = """"photo":[{"file_id":"small"},{"file_id":"big"}]"""
        // A photo wins over an animation, and the last photo size, "big", gives the id.
        assertEquals("big" to BroadcastMessageType.Image, type("""{"message":{$photo,"animation":{"file_id":"a"}}}"""))
        assertEquals("a" to BroadcastMessageType.Animation, type("""{"message":{"animation":{"file_id":"a"}}}"""))
        // A text message yields an empty id.
        assertEquals("" to BroadcastMessageType.Text, type("""{"message":{"text":"hi"}}"""))
        // An update with no message throws.
        assertThrows(NoMessageInBroadcastException::class.java) { type("{}") }
    }
}
