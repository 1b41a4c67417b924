/*
 * Draws one reading page by hand: optional title lines with a separator line under them, then
 * content lines taken from a StaticLayout, with a bookmark icon on each line that holds a bookmark
 * offset. setContent and setTitleAndContent store the layouts and paints, clear both position maps
 * and request a redraw. onDraw then refills contentLinePosMap and bookmarkYMap. findLinePos reads
 * those maps to turn a vertical offset into a line, so it returns null until a draw has run after
 * the last set call.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import app.filecache2.ReadTextMetrics
import resource.ResourceUtils
import app.user.ContentLinePos
import app.util.DensityUtils
import com.pelnoren.audiobook.model.BookmarkDataItem
import com.pelnoren.audiobook.model.ChapterItemDetail
import com.mayday.readit.R

class TextContentView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val testBgPaint: Paint by lazy {
        Paint().apply {
            color = Color.RED
        }
    }

    private var titleLayout: StaticLayout? = null
    private var titlePaint: TextPaint? = null
    private var titleLineHeight: Float = 0f
    private var contentLayout: StaticLayout? = null
    private var contentPaint: TextPaint? = null
    private var contentLineHeight: Float = 0f
    private var hasTitle: Boolean = false

    // 标题区域的高度
    var titleAreaHeight = 0

    private var chapterDetail: ChapterItemDetail? = null
    private var hideBookmarkIcon = false

    private val titleTopMargin by lazy {
        resources.getDimensionPixelOffset(R.dimen.read_title_top_margin)
    }

    private val titleContentMargin by lazy {
        resources.getDimensionPixelOffset(R.dimen.read_title_content_margin)
    }

    private val titleLineMargin by lazy {
        resources.getDimensionPixelOffset(R.dimen.read_title_line_margin)
    }

    private val contentMarginStart by lazy {
        resources.getDimensionPixelOffset(R.dimen.read_content_margin_start)
    }

    /**
     * Maps a line's start character offset to its drawn baseline y and its text. mutableMapOf
     * keeps insertion order, so iteration follows the order in which lines were first drawn.
     */
    private val contentLinePosMap = mutableMapOf<Int, Pair<Float, String>>()
    /**
     * Maps a bookmark id to the baseline y of the content line that holds it; findLinePos matches
     * on this y.
     */
    private val bookmarkYMap = mutableMapOf<Int, Float>()

    /**
     * Decoded once per view and scaled into bookmarkRect on each draw.
     */
    private val bookmarkBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_read_bookmark_line)
    private val bookmarkWidth: Float = DensityUtils.dpToPxF(20f)
    private val bookmarkHeight: Float = DensityUtils.dpToPxF(14.3f)

    /**
     * Walks the lines in drawn order and returns the first non-blank line whose baseline minus one
     * font spacing is at or below offsetY. When offsetY is 0 it returns the first non-blank line.
     * With fontSpacing 40, offsetY 100 and lines at y 60, 100, 140, the line at 140 is picked
     * because 140 - 40 >= 100.
     */
    fun findLinePos(offsetY: Int): ContentLinePos<Int, String, MutableList<Int>>? {
        // Uses the paint's fontSpacing here, not the contentLineHeight field that onDraw uses.
        val contentLineHeight = contentPaint?.fontSpacing ?: 0f
        if (contentLinePosMap.isEmpty() || contentLineHeight <= 0f) {
            return null
        }

        contentLinePosMap.keys.forEach { pStart ->
            val pair = contentLinePosMap[pStart]
            pair?.let { (y, text) ->
                if (offsetY == 0 || y - contentLineHeight >= offsetY) {
                    if (TextUtils.isEmpty(text) || TextUtils.equals(text, "\n") || TextUtils.equals(text, "\t")) {
                        // Leaves only this entry's let block, so a blank line is skipped and the
                        // loop goes on to the next line.
                        return@let
                    }
                    val bookmarkIds = mutableListOf<Int>()
                    val bookmarkMap = mutableMapOf<Int, Float>()
                    // A line's bookmarks are those recorded at exactly the same y as the line.
                    bookmarkYMap.forEach { (key, value) ->
                        if (value == y) {
                            bookmarkMap[key] = value
                        }
                    }
                    bookmarkMap.keys.forEach { id ->
                        bookmarkIds.add(id)
                    }
                    return ContentLinePos(pStart, text, bookmarkIds)
                }
            }
        }
        return null
    }

    /**
     * 只有内容
     */
    fun setContent(contentStaticLayout: StaticLayout, contentPaint: TextPaint, detail: ChapterItemDetail?, hideBookmarkIcon: Boolean) {
        this.contentLayout = contentStaticLayout
        this.contentPaint = contentPaint
        this.contentLineHeight = ReadTextMetrics.getLineHeight(contentPaint, contentStaticLayout)
        hasTitle = false
        this.chapterDetail = detail
        this.hideBookmarkIcon = hideBookmarkIcon
        // Old positions would point at the previous page's lines, so both maps are emptied and
        // refilled by the next onDraw.
        contentLinePosMap.clear()
        bookmarkYMap.clear()
        postInvalidate()
    }

    /**
     * Title only: content layout and paint become null, so no content lines are drawn.
     */
    fun setTitle(titleStaticLayout: StaticLayout, titlePaint: TextPaint) {
        setTitleAndContent(titleStaticLayout, titlePaint)
    }

    /**
     * 有标题和内容
     */
    fun setTitleAndContent(
            titleStaticLayout: StaticLayout,
            titlePaint: TextPaint,
            contentStaticLayout: StaticLayout? = null,
            contentPaint: TextPaint? = null,
            detail: ChapterItemDetail? = null,
            hideBookmarkIcon: Boolean = false) {
        this.titleLayout = titleStaticLayout
        this.titlePaint = titlePaint
        this.titleLineHeight = ReadTextMetrics.getLineHeight(titlePaint, titleStaticLayout)
        this.contentLayout = contentStaticLayout
        this.contentPaint = contentPaint
        // When no content is given, contentLineHeight keeps its earlier value.
        if (contentStaticLayout != null && contentPaint != null) {
            this.contentLineHeight = ReadTextMetrics.getLineHeight(contentPaint, contentStaticLayout)
        }
        hasTitle = true
        this.chapterDetail = detail
        this.hideBookmarkIcon = hideBookmarkIcon
        contentLinePosMap.clear()
        bookmarkYMap.clear()
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        titleAreaHeight = 0

        // 标题部分
        if (hasTitle) titleLayout?.let { t ->
            titlePaint?.let { tp ->
                for (i in 0 until t.lineCount) {
                    // 填充文字
                    val tText = t.text.subSequence(t.getLineStart(i), t.getLineEnd(i)).toString()
                    val ty = t.getLineBaseline(0).toFloat() + i * titleLineHeight + titleTopMargin
                    canvas.drawText(tText, contentMarginStart.toFloat(), ty, tp)
                }

                // 填充间隔
                val lineY = titleTopMargin + titleLineHeight * t.lineCount + titleLineMargin
                titleAreaHeight = lineY.toInt()
                // 填充一根线
                canvas.drawLine(contentMarginStart.toFloat(), lineY, contentMarginStart + t.width.toFloat(), lineY, mLinePaint)
            }
        }

        // 内容部分
        contentLayout?.let { c ->
            contentPaint?.let { cp ->
                for (i in 0 until c.lineCount) {
                    val start = c.getLineStart(i)
                    val end = c.getLineEnd(i)
                    // 填充文字
                    val cText = c.text.subSequence(start, end).toString()

                    // Caps the first baseline at the line height minus 8. With height 50 and a
                    // layout baseline of 45, the baseline is 42.
                    val baseLine = minOf(contentLineHeight - 8, c.getLineBaseline(0).toFloat())
                    // Under a title, content starts after the top margin, the title-content margin
                    // and all title lines. For example, 20 + 30 + 2×40 = 130, and line i then sits
                    // at baseLine + 130 + i × line height.
                    val cy = baseLine + ((if (hasTitle) (titleTopMargin + titleContentMargin + titleLineHeight * (titleLayout?.lineCount
                            ?: 0)) else 0f) + i * contentLineHeight)
                    // 填充书签
                    var hasBookmark = false
                    chapterDetail?.bookmarks?.filterIsInstance<BookmarkDataItem>()?.forEach {
                        // A bookmark falls on this line when its bookmarkType lies in [start,
                        // end). Its y is recorded even when the icon is hidden.
                        if (start <= it.bookmarkType && it.bookmarkType < end) {
                            // 当前行中的书签，记录每一个书签的y
                            bookmarkYMap[it.bookmarkId] = cy
                            hasBookmark = true
                        }
                    }
                    if (!hideBookmarkIcon && hasBookmark) {
                        // The icon is right-aligned, with its bottom edge on the line's baseline.
                        bookmarkRect.set(width - bookmarkWidth, cy - bookmarkHeight, width.toFloat(), cy)
                        canvas.drawBitmap(bookmarkBitmap, null, bookmarkRect, null)
                    }
                    contentLinePosMap[start] = Pair(cy, cText)
                    // Newlines are removed only from the drawn text. The stored text keeps them,
                    // and findLinePos compares against that stored text.
                    canvas.drawText(cText.replace("\n", ""), contentMarginStart.toFloat(), cy, cp)
                }
            }
        }
    }

    /**
     * A single rectangle is reused for every bookmark icon, so onDraw does not allocate one per
     * line.
     */
    private var bookmarkRect = RectF()

    /**
     * Paint for the 1dp separator under the title.
     */
    private val mLinePaint by lazy {
        Paint().apply {
            strokeWidth = DensityUtils.dpToPxF(1f)
            color = ResourceUtils.getColor(context, R.color.color_black_to_white_8)
        }
    }
}
