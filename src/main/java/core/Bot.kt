/*
 * What a bot offers: registering listeners, taking in updates and sending executables.
 */
package core

import executables.Executable

interface Bot {
    fun addListener(listener: EventRecognizing)
    fun fetchUpdates(updates: List<Updating>, lastUpdateId: Long)
    fun executeChain(updating: Updating, executables: List<Executable>)
}
