package com.pelnoren.audiobook.widget.banner.bookDetail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * A cover carousel: a [ViewPager2] whose neighbouring pages show at the sides (padding or reveal
 * widths), scaled down by the page scale, with a margin between pages. Pages come from a
 * [BookCoverAdapter]; setData / refreshData hand it the items.
 */
class BookCoverViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val viewPager = ViewPager2(context)
    private var coverAdapter: BookCoverAdapter? = null
    private var pageScale = 1f
    private var pageMargin = 0
    private var revealLeft = 0
    private var revealRight = 0
    private var sideItemLeft = 0
    private var sideItemRight = 0
    private var loop = false

    /**
     * Milliseconds a programmatic page change should take (kept for callers; ViewPager2 uses its
     * own smooth scroll).
     */
    var scrollDuration = 0
        private set

    init {
        addView(viewPager, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        viewPager.offscreenPageLimit = 1
        (viewPager.getChildAt(0) as? RecyclerView)?.apply {
            clipToPadding = false
            clipChildren = false
        }
        clipChildren = false
        applyTransformer()
    }

    val adapter: BookCoverAdapter?
        get() = coverAdapter

    val currentItem: Int
        get() = viewPager.currentItem

    val data: List<Any?>?
        get() = coverAdapter?.getDataList()

    fun setCoverAdapter(adapter: BookCoverAdapter?) {
        coverAdapter = adapter
        viewPager.adapter = adapter
    }

    fun setBannerAdapter(adapter: BookCoverAdapter?) = setCoverAdapter(adapter)

    /**
     * Both sides show this much of the neighbouring pages.
     */
    fun setPagePadding(padding: Int): BookCoverViewPager = setRevealWidth(padding, padding)

    fun setRevealWidth(left: Int, right: Int): BookCoverViewPager {
        revealLeft = left
        revealRight = right
        applyPadding()
        return this
    }

    fun setDuration(duration: Int): BookCoverViewPager {
        scrollDuration = duration
        return this
    }

    fun setScrollDuration(duration: Int): BookCoverViewPager = setDuration(duration)

    /**
     * How much of the left and right neighbouring pages shows, on top of the page padding: the
     * centre page is the pager's width less both.
     */
    fun setItemSize(left: Int, right: Int): BookCoverViewPager {
        sideItemLeft = left
        sideItemRight = right
        applyPadding()
        return this
    }

    private fun applyPadding() {
        (viewPager.getChildAt(0) as? RecyclerView)?.setPadding(revealLeft + sideItemLeft, 0, revealRight + sideItemRight, 0)
    }

    fun setPageMargin(margin: Int): BookCoverViewPager {
        pageMargin = margin
        applyTransformer()
        return this
    }

    fun setScale(scale: Float): BookCoverViewPager {
        pageScale = scale
        applyTransformer()
        return this
    }

    fun setPageScale(scale: Float): BookCoverViewPager = setScale(scale)

    fun setLoop(loop: Boolean): BookCoverViewPager {
        this.loop = loop
        return this
    }

    fun setData(list: List<*>?): BookCoverViewPager {
        coverAdapter?.setData(list)
        return this
    }

    fun refreshData(list: List<*>?) {
        coverAdapter?.setData(list)
    }

    fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        viewPager.setCurrentItem(item, smoothScroll)
    }

    fun getCurrentActPosition(): Int = if (coverAdapter == null || coverAdapter!!.itemCount == 0) -1 else viewPager.currentItem

    fun getmViewPager(): ViewPager2 = viewPager

    fun registerOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) {
        viewPager.registerOnPageChangeCallback(callback)
    }

    fun unregisterOnPageChangeCallback(callback: ViewPager2.OnPageChangeCallback) {
        viewPager.unregisterOnPageChangeCallback(callback)
    }

    /**
     * Drops the pager's adapter when the owner is destroyed, so the pages let go of the screen.
     */
    fun bindLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                viewPager.adapter = null
            }
        })
    }

    fun bindHost(owner: LifecycleOwner) = bindLifecycle(owner.lifecycle)

    /**
     * Pages away from the centre shrink towards the page scale; each is moved so that the gap to
     * its neighbour is the page margin.
     */
    private fun applyTransformer() {
        viewPager.setPageTransformer { page: View, position: Float ->
            val scale = pageScale + (1 - pageScale) * (1 - abs(position).coerceAtMost(1f))
            page.scaleX = scale
            page.scaleY = scale
            val shrink = page.width * (1 - scale) / 2
            page.translationX = position * pageMargin - position * shrink
        }
    }
}
