/*
 * Fills placeholder values into a message text and keeps its formatting entities aligned with the
 * new text. The result pairs the finished text with the shifted entities. Keys are applied one
 * after another, and every occurrence of each key is replaced.
 */
package broadcast

interface ApplyTemplateToText {
    fun applyTemplate(): Pair<String, List<CaptionEntity>>

    /**
     * Replaces each key of mValues in the text with its value. An entity that starts after a
     * replaced key moves by the change in length; one that holds the key grows or shrinks by it.
     */
    class Base(
        private val mText: String,
        private val mEntities: List<CaptionEntity>,
        private val mValues: Map<String, String>
    ) : ApplyTemplateToText {
        override fun applyTemplate(): Pair<String, List<CaptionEntity>> {
            var text = mText
            var entities = mEntities
            mValues.forEach { (key, value) ->
                var start = text.indexOf(key)
                while (start >= 0) {
                    val end = start + key.length
                    val change = value.length - key.length
                    // Entities are remapped before the text changes, because start and end still
                    // index the old text.
                    entities = entities.map {
                        when {
                            // An entity at or after the key's end shifts by the change in length.
                            // For example, replacing $first_name (11 chars) at 3 with Ann gives a
                            // change of -8, so an entity at 14 moves to 6.
                            it.offset >= end -> it.moved(it.offset + change, it.length)
                            // An entity that covers the whole key keeps its offset and grows or
                            // shrinks, so (0,15) becomes (0,7). An entity that only partly
                            // overlaps the key falls to the else branch and stays as it was.
                            it.offset <= start && it.offset + it.length >= end -> it.moved(it.offset, it.length + change)
                            else -> it
                        }
                    }
                    text = text.replaceRange(start, end, value)
                    // The search resumes after the inserted value, so a value that contains the
                    // key is not replaced again.
                    start = text.indexOf(key, start + value.length)
                }
            }
            return Pair(text, entities)
        }
    }
}
