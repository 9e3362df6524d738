package helpers

interface ToMarkdownSupported {
    fun convertedString(): String

    /**
     * Puts a backslash before each character that MarkdownV2 reserves, and before a backslash.
     */
    class Base(private val mText: String) : ToMarkdownSupported {
        override fun convertedString() = mText.replace(Regex("""[\\_*\[\]()~`>#+\-=|{}.!]""")) { "\\" + it.value }
    }
}
