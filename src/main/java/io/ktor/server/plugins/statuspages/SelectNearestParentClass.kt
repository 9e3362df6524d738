/*
 * Picks the registered exception class that is nearest to the cause in its superclass chain.
 */
package io.ktor.server.plugins.statuspages

import kotlin.reflect.KClass

/**
 * The distance is the index in the superclass chain, and interfaces are not counted. For an
 * IllegalArgumentException, RuntimeException scores 1 and Throwable 3, so RuntimeException wins.
 * Keys outside the chain score Int.MAX_VALUE, and an empty key list makes minBy throw.
 */
internal fun selectNearestParentClass(cause: Throwable, keys: List<KClass<*>>): KClass<*> =
    keys.minBy { key ->
        generateSequence<Class<*>>(cause.javaClass) { it.superclass }.indexOfFirst { it == key.java }
            .let { if (it < 0) Int.MAX_VALUE else it }
    }
