package app.billing

import android.app.Activity

/**
 * Settles, without any screen, the purchases the store still holds for this user (charged but not
 * yet consumed or acknowledged), through one silent billing session at a time.
 */
object SilentPayController {

    @Volatile
    private var running = false

    /**
     * Starts a session unless the activity is gone or one is already running; the flag is cleared
     * when the session reports its result.
     */
    @JvmStatic
    fun checkSilentPay(activity: Activity?) {
        val act = activity ?: return
        // A finishing or destroyed activity starts nothing, and neither does a call made while a
        // session is still running.
        if (act.isFinishing || act.isDestroyed || running) {
            return
        }
        // Set before the session starts; only onComplete clears it, so later calls return until
        // the result arrives.
        running = true
        DialogFactory.createPayDialog(act.applicationContext, object : PayTaskCallbacks.Listener {
            override fun onComplete(success: Boolean) {
                running = false
            }
        }).execute("google")
    }
}
