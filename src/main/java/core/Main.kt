/*
 * Entry point. It builds the bot provider with a handler that logs any uncaught exception as a
 * warning and answers 500. It then starts polling when the second argument is polling, and
 * otherwise calls createdBot.
 */
package core

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import logs.LogLevel
import logs.Logging

fun main(args: Array<String>) {
    val provider = BotProvider.Base(args, ExceptionHandlers(object : ExceptionHandler<Throwable> {
        override suspend fun handleException(call: ApplicationCall, cause: Throwable) {
            Logging.ConsoleLog.logToFile(cause.stackTraceToString(), LogLevel.Warning)
            call.respond(HttpStatusCode.InternalServerError)
        }
    }))
    // args[1] picks the mode; the whole args array also goes to the provider.
    if (args.getOrNull(1) == "polling") provider.createBotPolling() else provider.createdBot(arrayOf()) {}
}
