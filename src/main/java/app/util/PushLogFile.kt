/*
 * Keeps a weakly held context, a file name defaulting to "push.log" and a lock, while writeLine
 * discards every message.
 */
package app.util

import android.content.Context
import java.lang.ref.WeakReference
import java.util.concurrent.locks.ReentrantLock

class PushLogFile @JvmOverloads constructor(context: Context, private val fileName: String = "push.log") {
    private val contextRef = WeakReference(context)
    private val lock = ReentrantLock()

    fun writeLine(message: String?) {
        // No-op.
    }

}
