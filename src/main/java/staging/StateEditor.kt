/*
 * Collects changes to one user's state and applies them together on commit. deleteValue records
 * null, which commit removes.
 */
package staging

class StateEditor(private val mUserId: Long, private val mStateHandling: StateHandling) {
    private val mChanges = HashMap<String, Any?>()

    fun putInt(key: String, value: Int) = apply { mChanges[key] = value }

    fun putBoolean(key: String, value: Boolean) = apply { mChanges[key] = value }

    fun deleteValue(key: String) = apply { mChanges[key] = null }

    /**
     * Applies the changes to the stored state; the editor itself stays unchanged after commit.
     */
    fun commit() = mStateHandling.commit(mUserId, mChanges)
}
