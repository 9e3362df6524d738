/*
 * Builds the admin-facing message about a broadcast. Before sending, it is a prompt with a Send
 * button carrying SEND_DATA; afterwards, a plain confirmation. It always goes to the chat of the
 * given update.
 */
package obrania.broadcasting

import core.Updating
import core.storage.Storages
import executables.Executable
import executables.SendMessage
import helpers.ToMarkdownSupported
import keyboard_markup.InlineKeyboardMarkup
import updating.UpdatingChatId

class BroadcastMessage(private val mUpdating: Updating) {
    private val mKey = Storages.Main.Provider().stConfig.configValueString("botKey")

    /**
     * The chat id comes from the message, or from the message under a callback query.
     */
    fun message(sent: Boolean): Executable = SendMessage(
        mKey,
        ToMarkdownSupported.Base(
            if (sent) "The broadcast was sent." else "The broadcast is ready. Press Send to send it to every user."
        ).convertedString(),
        InlineKeyboardMarkup(if (sent) listOf() else listOf(listOf("Send" to SEND_DATA))),
        false,
        mUpdating.map(UpdatingChatId()).second
    )

    companion object {
        // SendBroadcast matches callback data against this value.
        const val SEND_DATA = "sendBroadcast"
    }
}
