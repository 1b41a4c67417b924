/*
 * Holds a page line's start index, text, chapter item detail and bookmark ids.
 */
package app.user

import com.pelnoren.audiobook.model.ChapterItemDetail

data class PageLineTopInfo (
    var startIndex: Int,
    var lineContentStr: String,
    var itemDetail: ChapterItemDetail,
    var bookmarkIdList: List<*>,
)
