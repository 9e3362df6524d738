/*
 * When the admin presses Send, this sends the prepared broadcast to every user and then confirms
 * it to the admin.
 */
package obrania.base

import broadcast.BroadcastHandling
import chain.Chain
import core.Updating
import executables.Executable
import obrania.broadcasting.BroadcastMessage

class SendBroadcast : Chain(AdminEvent {
    it.optJSONObject("callback_query")?.optString("data") == BroadcastMessage.SEND_DATA
}) {
    override suspend fun executableChain(updating: Updating): List<Executable> {
        // Needs setupBroadcast to have run. This only enqueues the requests, so the confirmation
        // can arrive before they finish.
        BroadcastHandling.Base.Instance().sendBroadcast(updating)
        return listOf(BroadcastMessage(updating).message(true))
    }
}
