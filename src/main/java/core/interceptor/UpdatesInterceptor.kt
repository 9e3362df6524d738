/*
 * A hook that can transform each update before listeners see it; Dummy returns the update
 * unchanged.
 */
package core.interceptor

import core.Updating

interface UpdatesInterceptor {
    fun intercepted(updating: Updating): Updating

    object Dummy : UpdatesInterceptor {
        override fun intercepted(updating: Updating) = updating
    }
}
