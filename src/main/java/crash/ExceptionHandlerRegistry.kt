package crash

/**
 * Installs the app's handler for uncaught exceptions in front of the one already set: the
 * handler runs first, then the exception goes on to the previous default handler.
 */
object ExceptionHandlerRegistry {
    private var previous: Thread.UncaughtExceptionHandler? = null
    private var installed = false

    @JvmStatic
    @Synchronized
    fun register(handler: (Thread, Throwable) -> Unit) {
        if (!installed) {
            previous = Thread.getDefaultUncaughtExceptionHandler()
            installed = true
        }
        val next = previous
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                handler(thread, throwable)
            } finally {
                next?.uncaughtException(thread, throwable)
            }
        }
    }
}
