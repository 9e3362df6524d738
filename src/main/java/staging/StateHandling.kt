/*
 * Stores each user's key/value map. Reads return snapshots, and the map changes only by merging an
 * editor's changes.
 */
package staging

import core.Updating
import updating.userIdOrNull
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps each user's state in memory. An update without a sender gets the empty state of user 0.
 */
class StateHandling {
    private val mStates = ConcurrentHashMap<Long, Map<String, Any?>>()

    fun state(updating: Updating) = state(updating.userIdOrNull() ?: 0)

    /**
     * A snapshot: later commits do not change a UserState already returned.
     */
    fun state(userId: Long) = UserState(userId, mStates[userId].orEmpty())

    internal fun commit(userId: Long, changes: Map<String, Any?>) {
        // compute applies the merge atomically for each user. Changes override old keys, and null
        // values drop keys, so {a=1} plus {a=null, b=true} gives {b=true}.
        mStates.compute(userId) { _, values ->
            (values.orEmpty() + changes).filterValues { it != null }
        }
    }
}
