/*
 * parsed turns any JSONException from its reader into UpdatingBadParsingException naming what
 * failed; userIdOrNull catches that exception.
 */
package updating

import org.json.JSONException

class UpdatingBadParsingException(message: String) : RuntimeException(message)

internal inline fun <T> parsed(what: String, reader: () -> T) = try {
    reader()
} catch (e: JSONException) {
    throw UpdatingBadParsingException("I can't parse $what")
}
