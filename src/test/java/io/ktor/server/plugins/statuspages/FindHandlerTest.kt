/*
 * Checks that findHandlerByValue picks the handler registered for the nearest superclass of the
 * exception, or null when none matches.
 */
package io.ktor.server.plugins.statuspages

import io.ktor.server.application.ApplicationCall
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import kotlin.reflect.KClass

class FindHandlerTest {
    @Test
    fun nearestParentHandlerIsFound() {
        val handlers = listOf(Throwable::class, RuntimeException::class, IllegalArgumentException::class)
            .associateWithTo(HashMap<KClass<*>, suspend (ApplicationCall, Throwable) -> Unit>()) { type -> { _, _ -> println(type) } }
        // NumberFormatException extends IllegalArgumentException, so that handler beats
        // RuntimeException and Throwable.
        val found = StatusPagesPluginSetup.findHandlerByValue(handlers, NumberFormatException())
        assertSame(handlers[IllegalArgumentException::class], found)
        handlers.remove(Throwable::class)
        // Exception is above RuntimeException, so once Throwable is gone no entry matches.
        assertNull(StatusPagesPluginSetup.findHandlerByValue(handlers, Exception()))
    }
}
