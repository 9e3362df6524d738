/*
 * A contract for a suspend handler of one Throwable type within a Ktor call.
 */
package core

import io.ktor.server.application.ApplicationCall

interface ExceptionHandler<T: Throwable> {
    suspend fun handleException(
        call: ApplicationCall,
        cause: T
    )
}
