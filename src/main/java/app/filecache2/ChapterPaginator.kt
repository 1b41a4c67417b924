/*
 * Splits one chapter's text into screen-height pages for the reader. It lays out the whole chapter
 * once with StaticLayout to count lines, then turns the page height into a line capacity for the
 * first page (below the title block) and for later pages. It cuts the text at those line ends and
 * lays out each slice again on its own. Paint colour, size and typeface come from the read-page
 * config and can be overridden through the setters. The result also carries trailing placeholder
 * pages for recommendations, locked previews or the rate selector, and the page and y offset of a
 * same-chapter bookmark.
 */
package app.filecache2

import android.content.Context
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import app.config.AppConfig
import app.language.LanguageHelper
import app.user.PageSplitResult
import app.user.PayCenterInfo
import app.util.AppLogger
import app.util.DensityUtils
import app.util.ListUtils
import resource.ResourceUtils
import screen.ScreenUtil
import callback.FontManager
import com.pelnoren.audiobook.model.BookmarkDataItem
import com.pelnoren.audiobook.model.ChapterInfo
import com.pelnoren.audiobook.model.ChapterItemDetail
import com.pelnoren.audiobook.model.NovelInfo
import com.pelnoren.audiobook.model.ReadPageConfig
import com.mayday.readit.R
import kotlin.math.ceil
import kotlin.math.max

/**
 * pageHeight is the visible page height in the same pixel units as the layouts; every line
 * capacity and the rate-selector fit check are measured against it.
 */
class ChapterPaginator(private val context: Context, private val pageHeight: Int) {
    /**
     * Built on first access, so it takes pageConfig as it is at that moment; refreshPaintConfig
     * and the setters change it afterwards.
     */
    private val titlePaint: Lazy<TextPaint> = lazy {
        TextPaint().apply {
            //设置字间距
            letterSpacing = 0.02f
            // 抗锯齿
            isAntiAlias = true
            //  画笔颜色
            color = ResourceUtils.getColor(context, pageConfig.theme.fontColorRes)
            //  字体大小
            textSize = DensityUtils.sp(pageConfig.paragraphSpacing + 5)
            typeface = FontManager.getTypeface()
        }
    }

    /**
     * Follows the same first-access rule as titlePaint; this paint measures every content line, so
     * its size decides how many lines a page holds.
     */
    private val contentPaint: Lazy<TextPaint> = lazy {
        TextPaint().apply {
            //设置字间距
            letterSpacing = 0.02f
            // 抗锯齿
            isAntiAlias = true
            //  画笔颜色
            color = ResourceUtils.getColor(context, pageConfig.theme.fontColorRes)
            //  字体大小
            textSize = DensityUtils.sp(pageConfig.paragraphSpacing)

            typeface = FontManager.getTypeface()
        }
    }

    /**
     * Screen width less the start and end margins. It is fixed after first use and serves as the
     * wrap width of every layout.
     */
    private val contentWidth: Lazy<Int> = lazy {
        ScreenUtil.getScreenWidth(context) -
                context.resources.getDimensionPixelOffset(R.dimen.read_content_margin_start) -
                context.resources.getDimensionPixelOffset(R.dimen.read_content_margin_end)
    }

    private val titleContentMargin: Lazy<Int> = lazy {
        context.resources.getDimensionPixelOffset(R.dimen.read_title_content_margin)
    }

    /**
     * Room the rate selector needs on the last page: its height plus its top margin.
     */
    private val rateHeight: Lazy<Int> = lazy {
        context.resources.getDimensionPixelOffset(R.dimen.read_rate_height) + context.resources.getDimensionPixelOffset(R.dimen.read_rate_content_top_margin)
    }

    private val titleSpacingExtra = lazy {
        context.resources.getDimensionPixelOffset(R.dimen.read_title_spacing_extra)
    }

    private val titleTopMargin = lazy {
        context.resources.getDimensionPixelOffset(R.dimen.read_title_top_margin)
    }

    /**
     * Extra pixels added to each content line on top of the pageConfig.fontSize multiplier.
     */
    val lineSpacing = DensityUtils.dp(2f)


    /**
     * Read at construction and again in refreshPaintConfig; the lazy paints read it on their first
     * access.
     */
    private var pageConfig: ReadPageConfig = AppConfig.user().readPageConfig


    /**
     * Changes only the line-spacing multiplier used by content layouts created afterwards; the
     * paints are untouched.
     */
    fun setReadSpacing(speed: Float) {
        pageConfig.fontSize = speed
    }

    fun setTextColor(color: Int) {
        // 颜色覆盖后直接作用于现有Paint
        titlePaint.value.color = color
        contentPaint.value.color = color
    }

    fun setTypeface2(typeface: android.graphics.Typeface?) {
        titlePaint.value.typeface = typeface
        contentPaint.value.typeface = typeface
    }

    /**
     * Keeps the title at textSize + 5 before sp conversion, matching refreshPaintConfig.
     */
    fun setTextSize2(textSize: Int) {
        titlePaint.value.textSize = DensityUtils.sp(textSize + 5)
        contentPaint.value.textSize = DensityUtils.sp(textSize)
    }

    fun getTextPaint(): TextPaint = getContentPaint()

    fun getRateHeight(): Int {
        return rateHeight.value
    }

    fun getTitleContentMargin(): Int {
        return titleContentMargin.value
    }

    fun getHeadingPaint(): TextPaint = getTitlePaint()

    fun getTitleSpacingExtra(): Int {
        return titleSpacingExtra.value
    }

    private fun getTitleTopMargin(): Int {
        return titleTopMargin.value
    }

    fun getContentWidth(): Int {
        return contentWidth.value
    }

    fun getTitlePaint(): TextPaint {
        return titlePaint.value
    }

    fun getContentPaint(): TextPaint {
        return contentPaint.value
    }

    fun createTitleLayout(title: String): StaticLayout {
        return createTitleLayoutLimited(title, false)
    }

    // 支持可选单行+末尾省略
    fun createTitleLayoutLimited(title: String, singleLine: Boolean): StaticLayout {
        // Below API 23, the constructor path ignores singleLine but applies the same extra title
        // spacing.
        val layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val builder = StaticLayout.Builder.obtain(
                title, 0, title.length, getTitlePaint(),
                getContentWidth()
            ).setLineSpacing(getTitleSpacingExtra().toFloat(), 1.0f)
            if (singleLine) {
                builder.setMaxLines(1)
                builder.setEllipsize(TextUtils.TruncateAt.END)
            }
            builder.build()
        } else {
            StaticLayout(
                title,
                getTitlePaint(),
                getContentWidth(),
                Layout.Alignment.ALIGN_NORMAL,
                1.0f,
                getTitleSpacingExtra().toFloat(),
                true
            )
        }
        return layout
    }

    fun createContentLayout(content: String): StaticLayout {
        // pageConfig.fontSize acts as the line-spacing multiplier and lineSpacing as the added
        // pixels; both paths pass the same pair.
        val layout = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(
                content,
                0,
                content.length,
                getContentPaint(),
                getContentWidth()
            )
                .setLineSpacing(lineSpacing, pageConfig.fontSize)
                .build()
        } else {
            StaticLayout(
                content,
                getContentPaint(),
                getContentWidth(),
                Layout.Alignment.ALIGN_NORMAL,
                pageConfig.fontSize,
                lineSpacing,
                true
            )
        }
        return layout
    }


    // 标题区高度：行高 × 行数 + 标题与正文间距 + 标题上边距
    fun measureLayoutHeight(textPaint: TextPaint, staticLayout: StaticLayout): Float =
        ReadTextMetrics.getLineHeight(textPaint, staticLayout) * staticLayout.lineCount +
                getTitleContentMargin() +
                getTitleTopMargin()

    // 按当前阅读配置重新设置画笔的颜色、字号和字体
    fun refreshPaintConfig() {
        // Reassigning pageConfig first makes later content layouts use the new fontSize multiplier
        // too.
        pageConfig = AppConfig.user().readPageConfig
        val color = ResourceUtils.getColor(context, pageConfig.theme.fontColorRes)
        getTitlePaint().color = color
        getContentPaint().color = color
        getContentPaint().textSize = DensityUtils.sp(pageConfig.paragraphSpacing)
        getTitlePaint().textSize = DensityUtils.sp(pageConfig.paragraphSpacing + 5)
        val typeface = FontManager.getTypeface()
        getTitlePaint().typeface = typeface
        getContentPaint().typeface = typeface
    }

    fun splitChapterPages(
        chapterInfo: ChapterInfo,
        mRecommendPlayInfos: ArrayList<PayCenterInfo>,
        mShowRateChapters: ArrayList<Int>,
        item: BookmarkDataItem?
    ): PageSplitResult {
        // 标题为空时以空格占位，正文为空时直接返回空结果
        val title = chapterInfo.name?.takeIf { it.isNotEmpty() } ?: " "
        val content = LanguageHelper.getInstance().convertText(chapterInfo.content) ?: ""
        val chapterItemDetails: ArrayList<ChapterItemDetail> = arrayListOf()
        if (content.isBlank()) return PageSplitResult(chapterItemDetails, -1, -1)
        var pageIndex = -1
        var yPos = -1
        val chapterId = chapterInfo.chapterIndex
        val titleLayout = createTitleLayout(title)
        val contentLayout = createContentLayout(content)
        val lineHeight = ReadTextMetrics.getLineHeight(getContentPaint(), contentLayout)
        // Holds the title paint despite its name, because the title block is measured with the
        // paint its layout used.
        val contentPaint = getTitlePaint()
        val layoutHeight = measureLayoutHeight(contentPaint, titleLayout)
        // 需要以当前已排版后的高度来计算初始的item data
        val firstPageHeight = ((pageHeight - layoutHeight) / lineHeight).toInt()
        val otherPageHeight = (pageHeight / lineHeight).toInt()
        AppLogger.logDebug(
            "log_split",
            "rvheight-->${pageHeight} =====contentHeight-->${lineHeight} =====otherPageCount-->${otherPageHeight}"
        )
        // With those capacities, 100 lines give ceil(75 / 30) + 1 = 4 pages holding 25, 30, 30 and
        // 15 lines; 25 or fewer lines give one page.
        val pageNum: Int =
            if (contentLayout.lineCount <= firstPageHeight) 1 else (ceil((contentLayout.lineCount - firstPageHeight).toFloat() / otherPageHeight).toInt() + 1)
        val isShowRate = mShowRateChapters.contains(chapterId)
        val rvList: ArrayList<NovelInfo> = arrayListOf()
        var isNovel = false
        // Only the first entry for this chapter counts. The loop stops there even when its novel
        // list is empty, which leaves isNovel false.
        for (playInfo in mRecommendPlayInfos) {
            if (playInfo.chapter?.chapterIndex == chapterInfo.chapterIndex) {
                if (!ListUtils.isCollectionEmpty(playInfo.novelList)) {
                    rvList.addAll(playInfo.novelList)
                    isNovel = true
                }
                break
            }
        }
        // -1 unless the bookmark belongs to this chapter; otherwise it is a character offset into
        // the converted content.
        val bookmarkStartPosition = item?.takeIf { chapterId == it.chapterIdx }?.startPosition ?: -1
        // Character offset in content where the current page starts; it is stored on each page and
        // advanced to endLine after it.
        var marginBottom = 0
        val isContentLocked = chapterInfo.isPreview()
        for (index in 0 until pageNum) {
            val startLine =
                if (index == 0) firstPageHeight else (index * otherPageHeight + firstPageHeight)
            val endLine: Int =
                if (index == pageNum - 1) content.length else contentLayout.getLineEnd(startLine - 1)
            var subContent = content.substring(marginBottom, endLine)
            // 去掉换行后小说出现的空白段落问题
            if (subContent.startsWith("\n")) {
                // Only a leading newline is removed, and the start offset moves past it so
                // offsets still match the source text.
                subContent = subContent.substring(1)
                marginBottom += 1
            }
            // These trims change only the displayed slice; the next page still starts at endLine.
            if (subContent.endsWith("\n\n")) {
                subContent = subContent.substring(0, subContent.length - 1)
            }
            if (subContent.endsWith("\n")) {
                subContent += '\t'
            }
            // Page numbers are 1-based; the total counts one extra page when a placeholder will
            // follow the text.
            val itemDetail = ChapterItemDetail(
                chapterId,
                title,
                subContent,
                true,
                0,
                index + 1,
                if (isNovel || isContentLocked) pageNum + 1 else pageNum,
                3
            )
            itemDetail.isPlaying = isNovel
            itemDetail.marginBottom = marginBottom
            itemDetail.isExpanded = isContentLocked
            // Only the first page carries the title layout, matching the title height reserved in
            // firstPageHeight.
            if (index == 0) {
                itemDetail.titlePaint = getTitlePaint()
                itemDetail.titleLayout = titleLayout
            }

            itemDetail.subtitlePaint = getContentPaint()
            // Each slice is laid out again, so its own line count and line height drive the page
            // height and bookmark position.
            val subtitleLayout = createContentLayout(subContent)
            itemDetail.subtitleLayout = subtitleLayout
            // 算出分页后的真实行高
            val realLineHeight = ReadTextMetrics.getLineHeight(getContentPaint(), subtitleLayout)
            // The bookmark is matched against this page's character range, which starts at
            // marginBottom and spans the edited slice length.
            if (item != null && bookmarkStartPosition > -1 && marginBottom <= bookmarkStartPosition && bookmarkStartPosition < marginBottom + subContent.length) {
                val subOffsetPos = bookmarkStartPosition - marginBottom
                // Line ranges within one slice do not overlap, so at most one line here sets
                // pageIndex and yPos.
                for (lineIndex in 0 until subtitleLayout.lineCount) {
                    val startLineOffset = subtitleLayout.getLineStart(lineIndex)
                    val endLineOffset = subtitleLayout.getLineEnd(lineIndex)
                    //包含在当前行时，进行匹配的中心点纠正
                    if (subOffsetPos < endLineOffset &&
                        startLineOffset <= subOffsetPos
                    ) {
                        val bookmarks = if (item != null) {
                            item.bookmarkType = subOffsetPos
                            mutableListOf(item)
                        } else {
                            mutableListOf()
                        }
                        itemDetail.bookmarks = bookmarks
                        val correction = if (index == 0) layoutHeight else 0f
                        val bookmarkBottom = (lineIndex * realLineHeight + correction)
                        pageIndex = index
                        yPos = max(0, (bookmarkBottom - realLineHeight * 0.3).toInt())
                    }
                }

            }
            // Page height in pixels: slice lines times their line height, plus the title block on
            // page one. It is passed to setFontSize.
            val correction = if (index == 0) layoutHeight else 0f
            val contentHeight = subtitleLayout.lineCount * realLineHeight + correction
            itemDetail.setFontSize(contentHeight)
            chapterItemDetails.add(itemDetail)
            if (index == pageNum - 1) {
                var optionDetail: ChapterItemDetail? = null
                // Recommendations or a locked preview add one placeholder page holding the
                // recommended novels. It is highlighted only for a locked chapter that shows the
                // rate selector.
                if (isNovel || isContentLocked) {
                    optionDetail = ChapterItemDetail.createPlaceholderWithItems(
                        chapterId,
                        pageNum + 1,
                        rvList
                    ).apply {
                        timestamp = chapterInfo.updateTime
                        isExpanded = isContentLocked
                        isHighlighted = if (isContentLocked) {
                            isShowRate
                        } else {
                            false
                        }
                    }
                    chapterItemDetails.add(optionDetail)
                }
                // The rate selector goes under the text when the last page keeps at least
                // rateHeight free; for example, 1800 - 900 >= 400 highlights that page.
                if (isShowRate && !isContentLocked) {
                    //一页列表没法显示的情况，把选择器加在末尾
                    if (pageHeight - contentHeight >= rateHeight.value) {
                        itemDetail.isHighlighted = true
                    } else {
                        //全部正在播放
                        if (optionDetail == null) {
                            // With no placeholder yet, every page's total rises by one and all are
                            // marked playing before a highlighted placeholder is added; with one,
                            // that placeholder is highlighted instead.
                            chapterItemDetails.forEach {
                                it.total = pageNum + 1
                                it.isPlaying = true
                            }
                            optionDetail =
                                ChapterItemDetail.createHighlightedPlaceholder(chapterId, pageNum + 1)
                                    .apply {
                                        isExpanded = isContentLocked
                                    }
                            chapterItemDetails.add(optionDetail)
                        } else {
                            optionDetail.isHighlighted = true
                        }
                    }
                }
            }
            marginBottom = endLine
        }
        // pageIndex and yPos stay -1 when no bookmark fell in this chapter.
        return PageSplitResult(chapterItemDetails, pageIndex, yPos)
    }

}
