package app.core

/** The app's [Logger] as a value, for Kotlin code that writes `logger.error(...)`. */
object logger {
    /**
     * The * spread passes the arguments one by one, not as a single array.
     */
    fun error(format: String, vararg args: Any?) = Logger.error(format, *args)
}
