/*
 * Severity levels for log lines; only Warning exists.
 */
package logs

enum class LogLevel {
    Warning
}
