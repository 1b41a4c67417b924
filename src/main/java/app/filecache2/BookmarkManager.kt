/*
 * Keeps bookmarks grouped by chapter index in a map and maps them onto the paragraph items that
 * the adapter shows in a list laid out by the given LinearLayoutManager. addBookmark,
 * removeBookmark, restoreBookmarks and clear edit the map, and getChapterBookmarks returns its
 * values. getFirstVisibleLine and getLineInfoAt find the text line at the top of the screen, and
 * addBookmarkToPage attaches a bookmark to that line's item. refreshBookmarks runs on a background
 * task: it matches saved bookmarks to paragraph items by offset and text, writes the in-paragraph
 * index into bookmarkType, and then posts item refreshes.
 */
package app.filecache2

import androidx.recyclerview.widget.LinearLayoutManager
import read.chapter.adapter.ChapterListAdapter
import com.pelnoren.audiobook.model.BookmarkDataItem
import com.pelnoren.audiobook.widget.TextContentView
import com.mayday.readit.R
import app.util.AppLogger
import kotlin.math.abs
import app.user.Chapter
import app.user.PageLineTopInfo
import task.DelayedTask

/**
 * 书签管理器，管理书籍的书签数据。
 */
class BookmarkManager(
    /**
     * 布局管理器
     */
    val mLinearLayoutManager: LinearLayoutManager,
    /**
     * 列表适配器
     */
    val adapter: ChapterListAdapter
) {
    /**
     * 书签数据集
     */
    private var mBookmarkDataMap: HashMap<Int, Chapter> = hashMapOf()
    /**
     * 添加书签
     */
    fun addBookmark(bookmarkDataItem: BookmarkDataItem) {
        // 目录中已添加了书签
        if (mBookmarkDataMap.containsKey(bookmarkDataItem.chapterIdx)) {
            // For a chapter index already in the map, the item is appended to that chapter's list
            // and no check for an equal bookmarkId is made; if that Chapter's bookmarks list is
            // null, nothing is added.
            mBookmarkDataMap[bookmarkDataItem.chapterIdx]?.bookmarks?.add(bookmarkDataItem)
            // 新加书签目录
        } else {
            // A new Chapter gets only its chapterIdx and a one-element list; its other fields keep
            // whatever Chapter(null) gives them.
            mBookmarkDataMap[bookmarkDataItem.chapterIdx] = Chapter(null).apply {
                chapterIdx = bookmarkDataItem.chapterIdx
                bookmarks = arrayListOf(bookmarkDataItem)
            }
        }
    }

    /**
     * 清除所有书签数据
     */
    fun clear() {
        // Only the map is emptied; bookmarks already attached to adapter items by refreshBookmarks
        // or addBookmarkToPage stay on those items.
        mBookmarkDataMap.clear()
    }

    /**
     * 删除书签
     */
    fun removeBookmark(bookmarkId: Int) {
        // Every chapter is searched, and in each chapter the first item with this id is removed; a
        // chapter whose list becomes empty stays in the map and is still returned by
        // getChapterBookmarks.
        mBookmarkDataMap.keys.forEach { chapterIdx ->
            val item = mBookmarkDataMap[chapterIdx]?.bookmarks?.firstOrNull { it.bookmarkId == bookmarkId }
            if (item != null) {
                mBookmarkDataMap[chapterIdx]?.bookmarks?.remove(item)
            }
        }
    }

    /**
     * 获取目录中书签集合
     */
    fun getChapterBookmarks(): List<Chapter>? {
        // An empty map gives null, not an empty list; the order follows HashMap key iteration, not
        // chapter order.
        if (mBookmarkDataMap.isNotEmpty()) {
            return mutableListOf<Chapter>().apply {
                mBookmarkDataMap.keys.forEach { chapterIdx ->
                    mBookmarkDataMap[chapterIdx]?.let { add(it) }
                }
            }
        }
        return null
    }

    /**
     * 获取屏幕中第一行的行信息。
     */
    fun getFirstVisibleLine(): PageLineTopInfo? {
        // Stays null unless the first visible adapter item passes isPayableDetail.
        var linePos: PageLineTopInfo? = null
        val firstVisiblePosition = mLinearLayoutManager.findFirstVisibleItemPosition()
        // 获取可见项的顶部行信息
        if (ReadTextMetrics.isPayableDetail(adapter.getItemAt(firstVisiblePosition))) {
            linePos = getLineInfoAt(firstVisiblePosition)
            // 如果在第一个可见项中未找到行信息，尝试获取第二个可见项中的行信息。
            if (linePos == null) {
                // When the top item yields no line, only a vertical list falls back to the next
                // position.
                if (mLinearLayoutManager.orientation == LinearLayoutManager.VERTICAL) {
                    linePos = getLineInfoAt(firstVisiblePosition + 1)
                }
            }
        }
        return linePos
    }

    /**
     * 获取行信息。
     */
    fun getLineInfoAt(position: Int): PageLineTopInfo? {
        // findViewByPosition gives null for a position that is not laid out, so such a position
        // yields null.
        mLinearLayoutManager.findViewByPosition(position)?.let {
            val itemDetail = adapter.getItemAt(position)
            if (itemDetail == null || !ReadTextMetrics.isPayableDetail(itemDetail)) {
                return null
            }
            // 获取视图顶部可见部分在该内容视图中哪一行。
            val textView = it.findViewById<TextContentView>(R.id.text_content_view)
            textView?.let { view ->
                var top = mLinearLayoutManager.getDecoratedTop(it)
                top = if (top > 0) 0 else abs(top)
                return view.findLinePos(top)?.let { pair ->
                    val lineIndex = pair.first + itemDetail.marginBottom
                    AppLogger.logDebug("log_bookmark", "$lineIndex ----- ${pair.second}")
                    PageLineTopInfo(lineIndex, pair.second, itemDetail, pair.third)
                }
            }
        }
        // 未找到返回null
        return null
    }

    /**
     * 还原书签数据。
     */
    fun restoreBookmarks(bookmarks: List<Chapter>?) {
        // Entries are replaced per chapterIdx and other chapters are kept; the given Chapter
        // objects are stored by reference, so later edits through the map change the caller's
        // objects.
        bookmarks?.let {
            bookmarks.forEach {
                mBookmarkDataMap[it.chapterIdx] = it
            }
        }
    }

    /**
     * 刷新书签，重新计算书签在段落中的位置。
     *
     * @param isReversed 是否倒序
     */
    @Synchronized
    fun refreshBookmarks(oldBookmarks: List<Chapter>?, isReversed: Boolean) {
        DelayedTask(0) { _, _, _ ->
            val needNotifyPosition = arrayListOf<Int>()
            oldBookmarks?.forEach { chapter ->
                val chapterGroup = adapter.getChapterGroup(chapter.chapterIdx)
                chapterGroup?.let {
                    val itemDataByChapterIdx = it.first
                    val firstDataPosition = it.second
                    if (firstDataPosition < 0) {
                        return@let
                    }
                    chapter.bookmarks?.forEach { item ->
                        // 计算当前阅读位置
                        val calcResultPos = item.startPosition
                        // 遍历当前章节的分段数据，寻找书签位置
                        itemDataByChapterIdx?.forEachIndexed { index, chapterItemDetail ->
                            val actualPosition = firstDataPosition + index
                            // 书签偏移量是否在段落的偏移量范围内
                            if (calcResultPos >= chapterItemDetail.marginBottom &&
                                calcResultPos < chapterItemDetail.marginBottom + chapterItemDetail.subtitle.length + 3) {
                                // 计算书签在段落中的偏移
                                val visibleStartIndex = calcResultPos - chapterItemDetail.marginBottom
                                // 在偏移量附近查找书签文本，以该索引设置为阅读位置
                                var actualIndex = findNearbyIndex(
                                    chapterItemDetail.subtitle, item.text, visibleStartIndex, 0
                                )
                                // 文本中没有找到 偏移量附近的索引，再根据偏移量后面的文本行查找阅读位置
                                if (actualIndex < 0 && chapterItemDetail.subtitle.isNotBlank()) {
                                    // Fallback: starting 4 characters before the expected offset
                                    // (for example, offset 10 starts at 6), the first non-blank
                                    // paragraph suffix that the bookmark text contains sets the
                                    // index; when the expected offset is past the text end, the
                                    // range is empty.
                                    for (i in maxOf(0, visibleStartIndex - 4) until chapterItemDetail.subtitle.length) {
                                        val offsetSubStr = chapterItemDetail.subtitle.substring(i)
                                        if (offsetSubStr.isNotBlank() && item.text.contains(offsetSubStr)) {
                                            actualIndex = i
                                            break
                                        }
                                    }
                                }
                                // 找到书签阅读位置
                                if (actualIndex >= 0) {
                                    // 记录书签在段落文本中的索引
                                    item.bookmarkType = actualIndex
                                    // If a bookmark with the same id is already on the item, only
                                    // its bookmarkType is updated; otherwise the item is appended,
                                    // or a new list is created when there was none.
                                    val bookmarkDataItemList = chapterItemDetail.bookmarks as MutableList<BookmarkDataItem>?
                                    if (!bookmarkDataItemList.isNullOrEmpty()) {
                                        val itemData = bookmarkDataItemList.firstOrNull {
                                            it.bookmarkId == item.bookmarkId
                                        }
                                        // 存在该书签，更新书签信息
                                        if (itemData != null) {
                                            itemData.bookmarkType = actualIndex
                                            // 不存在该书签 -> 新增书签
                                        } else {
                                            bookmarkDataItemList.add(item)
                                        }
                                        // 章节中不存在书签数据 -> 新增书签
                                    } else {
                                        chapterItemDetail.bookmarks = arrayListOf(item)
                                    }
                                    // 通知刷新当前段落
                                    if (!needNotifyPosition.contains(actualPosition)) {
                                        needNotifyPosition.add(actualPosition)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // 通知布局中的段落刷新
            if (!isReversed && needNotifyPosition.isNotEmpty()) {
                // 刷新列表项
                DelayedTask(0) { _, _, _ ->
                    needNotifyPosition.forEach {
                        // When isReversed is true, this step is skipped, although the items'
                        // bookmark data were still changed above.
                        adapter.notifyItemChanged(it)
                    }
                }.execute()
            }
        }.executeInBackground()
    }

    /**
     * 在段落文本中查找书签文本的位置，只采用与预期位置相差小于5的匹配。
     *
     * @param visibleLine   段落文本
     * @param styleParaText 书签文本
     * @param previousPos   预期位置
     * @param startIndex    开始搜索位置
     * @return 找到的索引，如果没有找到则返回-1。
     */
    fun findNearbyIndex(visibleLine: String, styleParaText: String, previousPos: Int, startIndex: Int): Int {
        // The search restarts one character after each match that is 5 or more away from
        // previousPos; for example, with matches at 0 and 8 and previousPos 9, index 0 is 9 away,
        // so the search goes on and returns 8; -1 means no match is close enough.
        var actualIndex = visibleLine.indexOf(styleParaText, startIndex)
        // 找到了字符串从actualIndex开始的偏移量
        if (actualIndex >= 0) {
            // 如果找到的索引与预期位置距离小于5，则采用找到的索引，否则继续搜索下一个索引
            if (abs(actualIndex - previousPos) >= 5) {
                actualIndex = findNearbyIndex(visibleLine, styleParaText, previousPos, actualIndex + 1)
            }
            return actualIndex
        }
        return -1
    }

    /**
     * 在页面行所在段落中添加书签，并刷新该段落。
     */
    fun addBookmarkToPage(bookmarkDataItem: BookmarkDataItem, pageLineTopInfo: PageLineTopInfo) {
        // The in-paragraph index is computed from offsets alone, with no text matching; for
        // example, startPosition 230 with marginBottom 200 gives 30. The bookmark map is not
        // changed here.
        bookmarkDataItem.bookmarkType = bookmarkDataItem.startPosition - pageLineTopInfo.itemDetail.marginBottom
        val bookmarks = pageLineTopInfo.itemDetail.bookmarks
        if (!bookmarks.isNullOrEmpty()) {
            bookmarks.add(bookmarkDataItem)
        } else {
            pageLineTopInfo.itemDetail.bookmarks = arrayListOf(bookmarkDataItem)
        }
        val position = adapter.indexOfItem(pageLineTopInfo.itemDetail)
        adapter.notifyItemChanged(position)
    }
}
