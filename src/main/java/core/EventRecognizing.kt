/*
 * Runs every chain whose event accepts an update and sends that chain's executables, going through
 * the chains in list order.
 */
package core

import chain.Chain
import kotlinx.coroutines.runBlocking

interface EventRecognizing {
    fun recognize(updating: Updating)

    class Base(private val mBot: Bot, private val mChains: List<Chain>) : EventRecognizing {
        // runBlocking waits for each suspend executableChain, so chains run one after another. A
        // state change made while one chain runs is seen by the next chain's accepted check.
        override fun recognize(updating: Updating) = runBlocking {
            mChains.forEach {
                if (it.event.accepted(updating)) mBot.executeChain(updating, it.executableChain(updating))
            }
        }
    }
}
