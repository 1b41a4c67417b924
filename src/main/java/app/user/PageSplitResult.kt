package app.user

import com.pelnoren.audiobook.model.ChapterItemDetail

/**
 * The pages one chapter was split into, with the page index and y offset of the bookmark on them
 * (both -1 when the bookmark is not in this chapter or could not be placed).
 */
data class PageSplitResult(
    val pages: ArrayList<ChapterItemDetail>,
    val bookmarkPageIndex: Int,
    val bookmarkYPos: Int
)
