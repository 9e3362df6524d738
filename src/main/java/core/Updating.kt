/*
 * Wraps one update's JSON and exposes it only through mappers that read it.
 */
package core

import org.json.JSONObject

class Updating(private val mJson: JSONObject) {
    fun <T> map(mapper: Mapper<T>): T = mapper.map(mJson)

    fun interface Mapper<T> {
        fun map(updating: JSONObject): T
    }
}
