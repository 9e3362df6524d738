/*
 * A Ktor hook that runs its handler in its own pipeline phase, placed just before Fallback. The
 * handler therefore sees each call after the earlier phases and before fallback handling.
 */
package io.ktor.server.plugins.statuspages

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.Hook
import io.ktor.util.pipeline.PipelinePhase

internal object BeforeFallback : Hook<suspend (ApplicationCall) -> Unit> {
    override fun install(pipeline: ApplicationCallPipeline, handler: suspend (ApplicationCall) -> Unit) {
        // A new phase object is made on each install.
        val phase = PipelinePhase("BeforeFallback")
        pipeline.insertPhaseBefore(ApplicationCallPipeline.Fallback, phase)
        // context is the ApplicationCall being processed.
        pipeline.intercept(phase) { handler(context) }
    }
}
