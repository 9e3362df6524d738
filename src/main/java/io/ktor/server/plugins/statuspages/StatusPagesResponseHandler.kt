/*
 * Runs the status handler registered for a response's status just before the body is sent, at most
 * once per call.
 */
package io.ktor.server.plugins.statuspages

import io.ktor.http.HttpStatusCode
import io.ktor.http.content.OutgoingContent
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.hooks.ResponseBodyReadyForSend
import io.ktor.util.AttributeKey

internal fun StatusPagesResponseHandler(
    marker: AttributeKey<Any>,
    statuses: HashMap<HttpStatusCode, suspend (ApplicationCall, OutgoingContent, HttpStatusCode) -> Unit>
): suspend ResponseBodyReadyForSend.Context.(ApplicationCall, OutgoingContent) -> Unit = { call, content ->
    val status = content.status ?: call.response.status()
    val handler = statuses[status]
    if (handler != null && !call.attributes.contains(marker)) {
        // The marker stops a second run when the handler itself responds, and also stops a run
        // after an exception handler has already marked the call.
        call.attributes.put(marker, Unit)
        // Non-null here, because a handler was found under this status key.
        handler(call, content, status!!)
    }
}
