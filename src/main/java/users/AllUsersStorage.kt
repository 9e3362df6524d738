package users

import java.util.concurrent.ConcurrentHashMap

/**
 * The users who wrote to the bot: id to first name.
 */
class AllUsersStorage {
    private val mUsers = ConcurrentHashMap<Long, String>()

    fun add(id: Long, firstName: String) {
        mUsers[id] = firstName
    }

    fun users(): Map<Long, String> = mUsers
}
