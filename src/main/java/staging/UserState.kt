/*
 * A read-only snapshot of one user's values, with typed reads and an editor bound to the same
 * user.
 */
package staging

class UserState(private val mUserId: Long, val values: Map<String, Any?>) {
    /**
     * The cast fails for a missing or non-Int value.
     */
    fun int(key: String) = values[key] as Int

    fun editor(stateHandling: StateHandling) = StateEditor(mUserId, stateHandling)
}

/**
 * Gives false for a missing or non-Boolean value.
 */
fun UserState.safetyBoolean(key: String) = values[key] as? Boolean ?: false
