/*
 * An in-memory map from user id to first name.
 */
package users

import java.util.concurrent.ConcurrentHashMap

class AllUsersStorage {
    private val mUsers = ConcurrentHashMap<Long, String>()

    fun add(id: Long, firstName: String) {
        mUsers[id] = firstName
    }

    /**
     * Returns the live concurrent map, not a copy.
     */
    fun users(): Map<Long, String> = mUsers
}
