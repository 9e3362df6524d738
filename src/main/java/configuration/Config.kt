/*
 * Reads a JSON config file once at construction and returns values by key; a missing key makes
 * getString or getLong throw JSONException.
 */
package configuration

import org.json.JSONObject
import java.io.File

interface Config {
    fun configValueString(key: String): String
    fun configValueLong(key: String): Long

    class Base(file: File) : Config {
        private val mJson = JSONObject(file.readText())

        override fun configValueString(key: String): String = mJson.getString(key)

        override fun configValueLong(key: String) = mJson.getLong(key)
    }
}
