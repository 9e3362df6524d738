/*
 * Holds handlers for mixed exception types as one list, through an unchecked cast, and returns it
 * on invoke.
 */
package core

class ExceptionHandlers(vararg handlers: ExceptionHandler<out Throwable>) {
    private val mHandlers: List<ExceptionHandler<Throwable>> = handlers.toList() as
            List<ExceptionHandler<Throwable>>

    operator fun invoke() = mHandlers
}
