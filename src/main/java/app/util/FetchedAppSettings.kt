package app.util

/**
 * Process-wide flag that the video lists changed (a video added to or removed from the shelf or
 * the history), so the theater page reloads its recommendations when next shown and clears it.
 */
object FetchedAppSettings {
    @JvmStatic
    @Volatile
    var needsRefresh: Boolean = false

    /** The shelf pages' name for raising the flag. */
    @JvmStatic
    fun setChanged(changed: Boolean) {
        // Both setters only assign, so passing false clears the flag just as the reader does.
        needsRefresh = changed
    }

    /** The history page raises the flag under this name when it adds a video to the shelf. */
    @JvmStatic
    fun setAutoCollect(changed: Boolean) {
        needsRefresh = changed
    }
}
