package obrania.statistic.storage

import java.util.concurrent.atomic.AtomicLong

/**
 * Counts the updates the bot got.
 */
class StatisticHandling {
    private val mUpdates = AtomicLong()

    fun count() {
        mUpdates.incrementAndGet()
    }

    fun updates() = mUpdates.get()
}
