/*
 * Holds the parts of a broadcast (text, entities, keyboard, media id and type) and hands them all
 * at once to a Mapper. The mapper decides what they become, such as a request addressed to one
 * user.
 */
package broadcast

import keyboard_markup.KeyboardMarkup

class RawBroadcast(
    private val mText: String,
    private val mMarkupEntities: List<CaptionEntity>,
    private val mKeyboardMarkup: KeyboardMarkup,
    private val mMediaId: String,
    private val mMessageType: BroadcastMessageType
) {
    /**
     * mainMessageName is not stored; each caller supplies it with the mapper.
     */
    fun <T> map(mapper: Mapper<T>, mainMessageName: String) =
        mapper.map(mText, mMarkupEntities, mKeyboardMarkup, mMediaId, mMessageType, mainMessageName)

    interface Mapper<T> {
        fun map(
            text: String,
            markupEntities: List<CaptionEntity>,
            keyboardMarkup: KeyboardMarkup,
            mediaId: String,
            messageType: BroadcastMessageType,
            mainMessageName: String,
        ): T
    }
}
