/*
 * Collects the handlers registered during plugin setup: by exception class, by HTTP status, and
 * one for calls nothing answered.
 */
package io.ktor.server.plugins.statuspages

import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import io.ktor.server.application.ApplicationCall
import kotlin.reflect.KClass

class StatusPagesConfig {
    /**
     * Keyed by exception class; lookup goes through selectNearestParentClass.
     */
    val exceptions = mutableMapOf<KClass<*>, suspend (ApplicationCall, Throwable) -> Unit>()
    /**
     * Keyed by exact status code.
     */
    val statuses = mutableMapOf<HttpStatusCode, suspend (ApplicationCall, OutgoingContent, HttpStatusCode) -> Unit>()
    /**
     * By default it does nothing.
     */
    var unhandled: suspend (ApplicationCall) -> Unit = {}

    /**
     * reified T supplies the map key.
     */
    inline fun <reified T : Throwable> exception(noinline handler: suspend (ApplicationCall, T) -> Unit) {
        // The wrapper casts the cause to T, so it must only receive causes of type T or a
        // subclass.
        exceptions[T::class] = { call, cause -> handler(call, cause as T) }
    }
}
