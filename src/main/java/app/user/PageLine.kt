package app.user

import com.pelnoren.audiobook.model.ChapterItemDetail

/**
 * One text line of a reader page: where it starts in the chapter text, its text, the paragraph
 * item it belongs to and the ids of the bookmarks set on it (null or empty when none).
 */
class PageLine(
    val startIndex: Int,
    val lineContent: String?,
    val itemDetail: ChapterItemDetail,
    val bookmarkIdList: List<Int>?
)
