/*
 * Prints timestamped lines and appends them to a log file; initBot moves that file under basePath.
 */
package logs

import core.Bot
import java.io.File
import java.time.LocalDateTime

interface Logging {
    fun initBot(bot: Bot, basePath: String)
    fun logToFile(text: String, level: LogLevel)

    object ConsoleLog : Logging {
        private var mFile = File("bot.log")

        override fun initBot(bot: Bot, basePath: String) {
            // basePath is joined directly, so it needs a trailing separator.
            mFile = File("${basePath}bot.log")
        }

        // Synchronized, so lines from different threads neither interleave nor race on mFile.
        @Synchronized
        override fun logToFile(text: String, level: LogLevel) {
            val line = "${LocalDateTime.now()} $level: $text"
            println(line)
            // appendText opens and closes the file for each line.
            mFile.appendText(line + "\n")
        }
    }
}
