/*
 * Turns rows of (text, callback data) pairs into reply_markup JSON; no rows gives
 * {"inline_keyboard":[]}.
 */
package keyboard_markup

import org.json.JSONArray
import org.json.JSONObject

class InlineKeyboardMarkup(private val mRows: List<List<Pair<String, String>>>) : KeyboardMarkup {
    override fun filed(): JSONObject = JSONObject().put(
        "inline_keyboard",
        JSONArray(mRows.map { row ->
            JSONArray(row.map { JSONObject().put("text", it.first).put("callback_data", it.second) })
        })
    )
}
