package app.billing

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * One purchase attempt started by a screen: [start] runs it, [cancel] drops it. The result goes to
 * the [listener]; a task's own failure codes go out through [dispatchCode], once.
 */
abstract class PayTask(val context: Context, val listener: PayListener) {

    /**
     * Set once a result code has been dispatched or the task was cancelled.
     */
    @Volatile
    var finished: Boolean = false
        /**
         * Subclasses set it on cancel, which also silences later dispatchCode calls.
         */
        protected set

    private val mainHandler = Handler(Looper.getMainLooper())

    abstract fun start(
        orderId: String?,
        productId: String?,
        accountId: String?,
        profileId: String?,
        offerPersonalized: Boolean,
        extra: String?
    )

    abstract fun cancel()

    /**
     * Reports a failure code of the task itself (no order attached) on the main thread. Only the
     * first code of a task is reported.
     */
    fun dispatchCode(code: Int) {
        if (finished) {
            return
        }
        // Set before posting, so any later code is dropped even before the first one is delivered.
        finished = true
        // Posted to the main looper, so the listener runs on the main thread whichever thread
        // reported the code.
        mainHandler.post { listener.onFailure(code, null) }
    }

    object Base {

        /**
         * A billing session without a screen: [execute] starts it, and [complete] ends it once,
         * handing the outcome to the listener.
         */
        abstract class PayTaskSession(context: Context, private val listener: PayTaskCallbacks.Listener?) {

            /**
             * The application context keeps the session from holding an activity; it falls back to
             * the given context when that is null.
             */
            val appContext: Context = context.applicationContext ?: context

            @Volatile
            var completed: Boolean = false
                private set

            abstract fun execute(flavor: String)

            open fun complete(result: Boolean) {
                // Repeat calls return early, so the listener hears at most one result.
                if (completed) {
                    return
                }
                completed = true
                listener?.onComplete(result)
            }
        }
    }
}
