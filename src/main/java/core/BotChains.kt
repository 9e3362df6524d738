/*
 * A functional supplier of the chains that handle updates.
 */
package core

import chain.Chain

fun interface BotChains {
    fun chains(): List<Chain>
}
