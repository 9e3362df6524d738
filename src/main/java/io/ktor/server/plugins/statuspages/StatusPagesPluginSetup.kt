/*
 * Sets up the status pages plugin by copying the configured exception and status handler maps and
 * registering three hooks: response body ready, call failed, and before fallback. One attribute
 * key is created here and handed to both the response and the call-failed handlers.
 * findHandlerByValue picks the handler for a thrown cause by matching its type against the
 * registered exception classes.
 */
package io.ktor.server.plugins.statuspages

import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.PluginBuilder
import io.ktor.server.application.hooks.CallFailed
import io.ktor.server.application.hooks.ResponseBodyReadyForSend
import io.ktor.util.AttributeKey
import io.ktor.util.reflect.instanceOf
import kotlin.reflect.KClass

internal object StatusPagesPluginSetup : (PluginBuilder<StatusPagesConfig>) -> Unit {
    override fun invoke(pluginBuilder: PluginBuilder<StatusPagesConfig>) {
        val statusPageMarker = AttributeKey<Any>("StatusPagesTriggered")
        // The maps are copied, so changes made to the config maps after setup do not reach the
        // registered handlers.
        val exceptions = HashMap(pluginBuilder.pluginConfig.exceptions)
        val statuses = HashMap(pluginBuilder.pluginConfig.statuses)
        val unhandled = pluginBuilder.pluginConfig.unhandled

        pluginBuilder.on(ResponseBodyReadyForSend, StatusPagesResponseHandler(statusPageMarker, statuses))

        pluginBuilder.on(CallFailed, StatusPagesCallFailedHandler(statusPageMarker, exceptions))

        pluginBuilder.on(BeforeFallback, BeforeFallbackHandler(unhandled))
    }

    internal fun findHandlerByValue(
        exceptions: HashMap<KClass<*>, (suspend (call: ApplicationCall, cause: Throwable) -> Unit)>,
        cause: Throwable
    ): (suspend (call: ApplicationCall, cause: Throwable) -> Unit)? {
        // instanceOf also matches supertypes, so an IllegalArgumentException cause matches both an
        // IllegalArgumentException key and a RuntimeException key.
        val keys = exceptions.keys.filter { type ->
            cause.instanceOf(type)
        }

        // With several matching types, the closest parent of the cause wins
        return when (keys.size) {
            0 -> null
            1 -> exceptions[keys.single()]
            else -> {
                val selectedType = selectNearestParentClass(cause, keys)
                exceptions[selectedType]
            }
        }
    }
}
