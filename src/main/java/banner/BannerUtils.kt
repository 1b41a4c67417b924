package banner

/**
 * Position helpers of the cover banner. A looping banner may show more pages than it has items;
 * each page stands for the item at its position modulo the item count.
 */
object BannerUtils {

    /** The data index shown at an adapter position of the banner; 0 when there is no data. */
    @JvmStatic
    fun getRealPosition(position: Int, realCount: Int): Int {
        // No items: avoids dividing by zero.
        if (realCount <= 0) {
            return 0
        }
        // Adding realCount keeps negatives in range: position -1 of 5 gives 4, position 12 gives
        // 2.
        return ((position % realCount) + realCount) % realCount
    }
}
