/*
 * Handles the update that carries the broadcast message while a wait flag is set in the sender's
 * stored state. It clears the flag, saves the message id and registers a builder with the shared
 * broadcast handling. The builder reads text, entities and inline buttons from the update into a
 * RawBroadcast. It then returns two actions: deleting the message saved as statMessageId and
 * sending the BroadcastMessage reply.
 */
package obrania.broadcasting

import broadcast.BroadcastHandling
import broadcast.RawBroadcast

import chain.Chain

import core.Updating

import executables.DeleteMessage
import executables.Executable

import handlers.BotRecognizerEvent

import keyboard_markup.InlineKeyboardFactory
import keyboard_markup.InlineKeyboardMarkup
import keyboard_markup.KeyboardMarkup

import org.json.JSONException

import staging.safetyBoolean

import updating.UpdatingBroadcastType
import updating.UpdatingInlineButtons
import updating.UpdatingMarkupEntities
import updating.UpdatingMessage
import updating.UpdatingMessageId
import updating.UserIdUpdating

class BroadcastMessageGotten : Chain(BotRecognizerEvent.Dummy) {
    override suspend fun executableChain(updating: Updating): List<Executable> {
        // An update without the waitForBroadcastMessage flag gives no actions.
        if (!mStates.state(updating).safetyBoolean("waitForBroadcastMessage")) return listOf()
        val messageId = updating.map(UpdatingMessageId())
        val editor = mStates.state(updating).editor(mStates)
        // Deleting the flag in the same commit means a later message is not taken as another
        // broadcast.
        editor.deleteValue("waitForBroadcastMessage")
        editor.putInt("broadcastMessageId", messageId)
        editor.commit()
        // The media id and type are read here, outside the builder, and the builder captures them.
        val (mediaId, messageType) = updating.map(UpdatingBroadcastType())
        BroadcastHandling.Base.Instance().setupBroadcast({
            val text = updating.map(UpdatingMessage())
            val markupEntities = updating.map(UpdatingMarkupEntities())
            // Buttons that fail JSON parsing fall back to a markup with one empty row.
            val keyboardMarkup: KeyboardMarkup = try {
                InlineKeyboardFactory(
                    updating.map(UpdatingInlineButtons())
                ).createMarkup()
            }
            catch (
                _: JSONException
            ) {
                InlineKeyboardMarkup(listOf(listOf()))
            }
            RawBroadcast(
                text,
                markupEntities,
                keyboardMarkup,
                mediaId,
                messageType
            )
        }, "")
        // The chat id for the deletion is the user id as a string.
        return listOf(
            DeleteMessage(
                mKey,
                updating.map(UserIdUpdating()).toString(),
                mStates.state(updating).int("statMessageId")
            ),
            BroadcastMessage(
                updating
            ).message(
                false
            )
        )
    }
}
