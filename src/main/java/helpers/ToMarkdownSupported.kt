/*
 * Escapes every MarkdownV2 special character with a backslash so it shows literally; for example,
 * a.b becomes a\.b.
 */
package helpers

interface ToMarkdownSupported {
    fun convertedString(): String

    class Base(private val mText: String) : ToMarkdownSupported {
        override fun convertedString() = mText.replace(Regex("""[\\_*\[\]()~`>#+\-=|{}.!]""")) { "\\" + it.value }
    }
}
