/*
 * Wraps the unhandled callback so it runs only for calls that nothing has answered yet.
 */
package io.ktor.server.plugins.statuspages

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.isHandled

internal fun BeforeFallbackHandler(unhandled: suspend (ApplicationCall) -> Unit): suspend (ApplicationCall) -> Unit =
    { call -> if (!call.isHandled) unhandled(call) }
