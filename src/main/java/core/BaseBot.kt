/*
 * Passes each incoming update through the interceptor and on to every listener. It sends an
 * update's executables as asynchronous HTTP calls, and each executable acts as the callback for
 * its own response.
 */
package core

import core.interceptor.UpdatesInterceptor
import executables.Executable
import okhttp3.OkHttpClient
import java.util.concurrent.CopyOnWriteArrayList

class BaseBot(
    private val mClient: OkHttpClient,
    private val mInterceptor: UpdatesInterceptor
) : Bot {
    /**
     * A copy-on-write list lets listeners be added while another thread is iterating over it to
     * dispatch updates.
     */
    private val mListeners = CopyOnWriteArrayList<EventRecognizing>()

    override fun addListener(listener: EventRecognizing) {
        mListeners.add(listener)
    }

    override fun fetchUpdates(updates: List<Updating>, lastUpdateId: Long) = updates.forEach { updating ->
        val intercepted = mInterceptor.intercepted(updating)
        mListeners.forEach { it.recognize(intercepted) }
    }

    override fun executeChain(updating: Updating, executables: List<Executable>) {
        // The identity mapper yields the update's raw JSON, which every executable builds its
        // request from.
        val json = updating.map { it }
        // Dummy executables are dropped before mapping because their map throws.
        executables.filter { it !is Executable.Dummy }.forEach {
            // enqueue returns at once, so replies are handled later on the client's threads.
            mClient.newCall(it.map(json)).enqueue(it)
        }
    }
}
