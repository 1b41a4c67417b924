package banner

/**
 * Position helpers of the looping banner, whose adapter holds one extra page at each end: the
 * last real page before the first and the first real page after the last.
 */
object BannerUtils {

    /** The data index shown at an adapter position of the looping banner. */
    @JvmStatic
    fun getRealPosition(position: Int, realCount: Int): Int {
        if (realCount <= 0) {
            return 0
        }
        return ((position - 1) % realCount + realCount) % realCount
    }
}
