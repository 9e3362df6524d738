/*
 * On the admin's /broadcast, marks the admin as waiting for the broadcast message and replies with
 * the user and update counts. The reply's id is saved as statMessageId.
 */
package obrania.base

import chain.Chain
import core.Updating
import core.storage.Storages
import executables.Executable
import executables.SendMessage
import helpers.ToMarkdownSupported

class BroadcastCommand : Chain(AdminEvent { it.optJSONObject("message")?.optString("text") == "/broadcast" }) {
    override suspend fun executableChain(updating: Updating): List<Executable> {
        val storages = Storages.Main.Provider()
        // The flag is set before the reply is even built, so the admin's next message finds it.
        mStates.state(updating).editor(mStates).putBoolean("waitForBroadcastMessage", true).commit()
        val text = "Users: ${storages.stUsersStorage.users().size}\n" +
            "Updates: ${storages.stStatistics.updates()}\n" +
            "Send the message to broadcast."
        // Escaped because a message without entities is parsed as MarkdownV2.
        return listOf(SendMessage(mKey, ToMarkdownSupported.Base(text).convertedString()) {
            // Runs on an OkHttp thread only after the reply succeeds; the test waits for this key.
            mStates.state(updating).editor(mStates).putInt("statMessageId", it).commit()
        })
    }
}
