/*
 * A keyboard that can render itself as reply_markup JSON.
 */
package keyboard_markup

import org.json.JSONObject

interface KeyboardMarkup {
    fun filed(): JSONObject
}
