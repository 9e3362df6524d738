/*
 * Decides whether a chain handles an update; Dummy accepts every update.
 */
package handlers

import core.Updating

fun interface BotRecognizerEvent {
    fun accepted(updating: Updating): Boolean

    object Dummy : BotRecognizerEvent {
        override fun accepted(updating: Updating) = true
    }
}
