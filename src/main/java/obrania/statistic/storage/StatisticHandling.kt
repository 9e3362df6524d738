/*
 * A thread-safe count of the updates seen since the process started.
 */
package obrania.statistic.storage

import java.util.concurrent.atomic.AtomicLong

class StatisticHandling {
    private val mUpdates = AtomicLong()

    fun count() {
        mUpdates.incrementAndGet()
    }

    fun updates() = mUpdates.get()
}
