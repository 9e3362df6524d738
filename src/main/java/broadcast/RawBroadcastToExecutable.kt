/*
 * Turns a stored raw broadcast into one send action for a single recipient. The mapper holds a
 * key, the recipient's id and first name, and a callback that takes the sent message id. map fills
 * the $first_name placeholder. When no entities remain, it converts the text to the
 * Markdown-supported form. It then picks a send action by message type. Empty text and the Voice
 * and VideoNote types give a Dummy executable.
 */
package broadcast

import executables.Executable
import executables.SendAnimation
import executables.SendMessage
import executables.SendPhoto
import executables.SendVideo

import helpers.ToMarkdownSupported

import keyboard_markup.KeyboardMarkup

/**
 * mIdAction gets the id of the sent message from whichever send action is built.
 */
class RawBroadcastToExecutable(
    private val mKey: String,
    private val mUserId: Long,
    private val mFirstName: String,
    private val mIdAction: (Int) -> Unit,
) : RawBroadcast.Mapper<Executable> {
    override fun map(
        text: String,
        markupEntities: List<CaptionEntity>,
        keyboardMarkup: KeyboardMarkup,
        mediaId: String,
        messageType: BroadcastMessageType,
        mainMessageName: String,
    ): Executable {

        // The placeholder map has one entry. The result pairs the new text with its entity list,
        // and that list is used from here on instead of markupEntities.
        val templated = ApplyTemplateToText.Base(
            text,
            markupEntities,
            mapOf(
                "\$first_name" to mFirstName
            )
        ).applyTemplate()
        var str = templated.first
        val entities = templated.second

        // The conversion runs only without entities, so text whose formatting comes as entities is
        // sent just as templated.
        if (entities.isEmpty()) {
            str = ToMarkdownSupported.Base(str).convertedString()
        }

        // This checks the original text, not the templated one, so a media broadcast with an empty
        // caption also maps to Dummy.
        return if (text.isEmpty()) {
            Executable.Dummy()
        } else {
            when (messageType) {
                BroadcastMessageType.Image -> {
                    // The photo callback takes two values, and only the message id is passed on to
                    // mIdAction.
                    SendPhoto(
                        mKey,
                        str,
                        mediaId,
                        null,
                        keyboardMarkup,
                        { messageId, _ -> mIdAction(messageId) },
                        entities,
                        mUserId
                    )
                }

                BroadcastMessageType.Animation -> {
                    SendAnimation(
                        mKey,
                        mediaId,
                        str,
                        keyboardMarkup,
                        mUserId,
                        entities,
                        mIdAction
                    )
                }

                BroadcastMessageType.Voice -> {
                    Executable.Dummy()
                }

                // Unlike the other sending branches, this one passes no entity list.
                BroadcastMessageType.Video -> {
                    SendVideo(
                        mKey,
                        mediaId,
                        templated.first,
                        mUserId,
                        0,
                        keyboardMarkup,
                        mIdAction
                    )
                }

                // Like Image and Animation, this branch sends str, the templated and converted text.
                BroadcastMessageType.Text -> {
                    SendMessage(
                        mKey,
                        str,
                        keyboardMarkup,
                        false,
                        mUserId,
                        0,
                        entities,
                        mIdAction
                    )
                }

                BroadcastMessageType.VideoNote -> {
                    Executable.Dummy()
                }
            }
        }
    }
}
