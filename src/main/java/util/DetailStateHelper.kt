package util

import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity

/**
 * State the book detail screens hand to each other.
 */
object DetailStateHelper {

    /**
     * Drops the cover list a list screen handed to the next detail screen, so a book that is off
     * the shelf opens alone instead of among the list's books.
     */
    @JvmStatic
    fun reset() {
        // The field is static, so the list outlives the screen that set it until it is cleared
        // here.
        BookDetailKtActivity.sharedNovelInfoList = null
    }
}
