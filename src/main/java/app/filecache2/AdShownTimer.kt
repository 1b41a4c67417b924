/*
 * Keeps one timestamp and checks it against a 30-hour limit, firing the callback only when the
 * limit has passed.
 */
package app.filecache2

object AdShownTimer {

    private var adShownTimestamp: Long = 0L

    fun setAdShownTimestamp(timestamp: Long) {
        adShownTimestamp = timestamp
    }

    fun expireIfStale(callback: ExpireCallback?) {
        if (adShownTimestamp == 0L) {
            return
        }
        // 距记录时间超过 30 小时才回调
        if (System.currentTimeMillis() - adShownTimestamp > 3 * 60L * 60L * 1000L * 10) {
            callback!!.onExpired()
        }
        // The stamp is cleared whether or not the limit was passed, so later checks return early
        // until a new stamp is set.
        adShownTimestamp = 0L
    }

    interface ExpireCallback {
        fun onExpired()
    }

}
