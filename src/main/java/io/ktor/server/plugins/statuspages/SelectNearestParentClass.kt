package io.ktor.server.plugins.statuspages

import kotlin.reflect.KClass

/**
 * Of the given types, the one with the fewest superclass steps above the cause's class.
 */
internal fun selectNearestParentClass(cause: Throwable, keys: List<KClass<*>>): KClass<*> =
    keys.minBy { key ->
        generateSequence<Class<*>>(cause.javaClass) { it.superclass }.indexOfFirst { it == key.java }
            .let { if (it < 0) Int.MAX_VALUE else it }
    }
