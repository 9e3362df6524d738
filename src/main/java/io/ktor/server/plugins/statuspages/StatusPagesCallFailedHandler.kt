/*
 * Handles a failed call with the handler for the exception's nearest registered class, and
 * rethrows the cause when none matches. The marker attribute is set before the handler runs, so
 * the response handler then skips status handling for that call.
 */
package io.ktor.server.plugins.statuspages

import io.ktor.server.application.ApplicationCall
import io.ktor.util.AttributeKey
import kotlin.reflect.KClass

internal fun StatusPagesCallFailedHandler(
    marker: AttributeKey<Any>,
    exceptions: HashMap<KClass<*>, suspend (ApplicationCall, Throwable) -> Unit>
): suspend (ApplicationCall, Throwable) -> Unit = { call, cause ->
    val handler = StatusPagesPluginSetup.findHandlerByValue(exceptions, cause) ?: throw cause
    call.attributes.put(marker, Unit)
    handler(call, cause)
}
