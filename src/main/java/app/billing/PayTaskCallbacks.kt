package app.billing

/**
 * Callbacks of a silent billing session ([PayTask.Base.PayTaskSession]), which settles the
 * purchases the store still holds without any screen.
 */
class PayTaskCallbacks {

    /**
     * onComplete arrives at most once per session, as PayTaskSession.complete enforces.
     */
    interface Listener {
        /**
         * @param success whether every owned purchase was verified and consumed or acknowledged
         */
        fun onComplete(success: Boolean)
    }
}
