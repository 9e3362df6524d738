/*
 * Rebuilds an inline keyboard from its JSON rows, keeping each button's text and callback data.
 */
package keyboard_markup

import org.json.JSONArray

class InlineKeyboardFactory(private val mRows: JSONArray) {
    fun createMarkup(): KeyboardMarkup = InlineKeyboardMarkup(
        List(mRows.length()) { row ->
            val buttons = mRows.getJSONArray(row)
            List(buttons.length()) {
                // getString throws for a button without text or callback_data.
                buttons.getJSONObject(it).run { getString("text") to getString("callback_data") }
            }
        }
    )
}
