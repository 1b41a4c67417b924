/*
 * Shows a titled recommendation block for a list of novels, and stays hidden until bindData gets a
 * non-empty list. With one or two novels it shows a single cover image. With two, a timer
 * alternates between them. With three or more it hands the list to a LibRecommendAdapter-backed
 * ViewPager and moves the pager forward on the same timer. The name and description text track the
 * novel on display, set either by onAutoScroll or by the pager's page-selected listener, which
 * reads the page view's NovelInfo tag. Tapping the block opens LibRecommendedActivity with the
 * stored title, category and list, and the timer stops on detach.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import listener.ClickListener
import com.pelnoren.audiobook.controller.activity.LibRecommendedActivity
import com.pelnoren.audiobook.model.NovelInfo
import com.mayday.readit.R
import app.util.CountdownTimer
import app.util.DensityUtils
import image.ImageRequestBuilder
import app.image.display.RoundedCornersTransform
import image.ImageLoader
import image.ImageOptions
import app.language.LanguageHelper
import app.home.ViewPagerScroller
import recommend.LibRecommendAdapter

class LibRecommendView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    /**
     * The last values passed to bindData. The click listener and onAutoScroll read them later, so
     * they are stored even when the list is empty and the block is hidden.
     */
    private var title: String? = null
    private var novels: List<NovelInfo>? = null
    private var categoryId: Int? = null
    /**
     * Created anew on each bind with three or more novels. The page-selected listener asks it for
     * page views, so while it is null, paging never changes the text.
     */
    private var adapter: LibRecommendAdapter? = null

    private var viewPager: ViewPager? = null
    private var titleView: TextView? = null
    private var novelNameView: TextView? = null
    private var novelDescView: TextView? = null

	private var coverImageView: ImageView? = null

    /**
     * Created by the first startAutoScroll call and reused afterwards, so repeated binds share one
     * timer.
     */
    private var autoScrollTimer: CountdownTimer? = null
    private var currentIndex = 0 //轮播只有两个 切换括号0的小说和1的小说

    private var pagerHelper: ViewPagerScroller? = null

    fun bindData(title: String?, novels: List<NovelInfo>?, categoryId: Int?) {
        this.title = title
        this.novels = novels
        this.categoryId = categoryId
        // A null or empty list hides the whole block and skips every other setup step.
        if (novels == null || novels.isEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            if (titleView != null) {
                if (title.isNullOrBlank()) {
                    titleView!!.visibility = View.GONE
                } else {
                    titleView!!.visibility = View.VISIBLE
                    titleView!!.text = LanguageHelper.getInstance().convertText(title)
                }
            }
            // The first novel supplies the starting name and description in both layouts. Its
            // cover goes into the single image view only with fewer than three novels, because
            // otherwise the pager shows the covers.
            val coverNovel = novels.firstOrNull()
            if (coverNovel != null) {
                novelNameView?.text = coverNovel.name
                novelDescView?.text = coverNovel.explain
                if (novels.size < 3) {
                    ImageLoader.getInstance()
                        .displayImage(coverNovel.cover, coverImageView, displayImageOptions)
                }
            }
            // Single-cover mode. For example, two novels start at currentIndex 0, so the first
            // timer tick switches to index 1.
            if (novels.size < 3) {
                coverImageView?.visibility = View.VISIBLE
                viewPager?.visibility = View.INVISIBLE
                // With one novel there is nothing to alternate, so a timer left running from an
                // earlier bind is stopped.
                if (novels.size == 1) {
                    stopAutoScroll()
                }
                if (novels.size == 2) {
                    currentIndex = 0
                    startAutoScroll()
                }
                // The name text is anchored to the end of whichever view is visible: 16 dp from
                // the single cover here, and 4 dp from the pager in the other branch.
                if (novelNameView != null) {
                    val params = novelNameView!!.layoutParams as LayoutParams
                    params.startToEnd = R.id.iv_cover_less
                    params.marginStart = DensityUtils.dpToPx(16f)
                    novelNameView!!.layoutParams = params
                }
            } else {
                coverImageView?.visibility = View.INVISIBLE
                viewPager?.visibility = View.VISIBLE
                if (viewPager != null) {
                    // A fresh adapter per bind, with the pager reset to item 0 so the page matches
                    // the text already taken from the first novel.
                    adapter = LibRecommendAdapter(context)
                    adapter!!.setup(viewPager, novels)
                    viewPager!!.adapter = adapter
                    viewPager!!.currentItem = 0
                }
                if (novelNameView != null) {
                    val params = novelNameView!!.layoutParams as LayoutParams
                    params.startToEnd = R.id.vp_recommend
                    params.marginStart = DensityUtils.dpToPx(4f)
                    novelNameView!!.layoutParams = params
                }
                startAutoScroll()
            }
        }
    }

    override fun detachAllViewsFromParent() {
        super.detachAllViewsFromParent()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_lib_recommend, this, true)
        setBackgroundResource(R.drawable.shape_bg_lib_recommend)
        viewPager = findViewById(R.id.vp_recommend)
        titleView = findViewById(R.id.tv_recommend_title)
        novelNameView = findViewById(R.id.tv_novel_name)
        novelDescView = findViewById(R.id.tv_novel_desc)
        coverImageView = findViewById(R.id.iv_cover_less)
        // Stays hidden until bindData receives at least one novel.
        visibility = GONE
        // The scroller is attached to the pager with a duration of 1200, so page changes made by
        // onAutoScroll go through it.
        pagerHelper = ViewPagerScroller(context)
        pagerHelper!!.setDuration(1200)
        pagerHelper!!.attachTo(viewPager)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                // Each page view carries its NovelInfo as its tag. A page without such a tag
                // leaves the name and description unchanged.
                val bigCover = adapter?.getPageView(position)
                if (bigCover != null) {
                    val tag = bigCover.tag
                    if (tag is NovelInfo) {
                        novelNameView?.text = tag.name
                        novelDescView?.text = tag.explain
                    }
                }
            }
        })
        setOnClickListener(object : ClickListener() {
            override fun onViewClick(view: View) {
                // A tap does nothing until bindData has stored both a list and a category id.
                if(novels != null && categoryId != null) {
                    LibRecommendedActivity.start(context, categoryId!!, title, novels as ArrayList<NovelInfo>)
                }
            }
        })
    }

    /**
     * Builds the 5000 ms timer once, with onAutoScroll as its callback. It starts the timer only
     * when it is not already running, so calling this again from bindData does not start it twice.
     */
    fun startAutoScroll() {
        if (autoScrollTimer == null) {
            autoScrollTimer = CountdownTimer(
                5 * 1000L
            ) { time: Long ->
                onAutoScroll(
                    time
                )
            }
        }
        if (autoScrollTimer == null || !autoScrollTimer!!.isRunning()) {
            autoScrollTimer?.start()
        }
    }

    fun stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer!!.stop()
        }
    }

    /**
     * Picks its action from what is visible. A visible pager moves one page forward. Otherwise,
     * with exactly two novels and the cover showing, it flips currentIndex between 0 and 1 and
     * redraws the name, description and cover. With one novel neither branch acts.
     */
    private fun onAutoScroll(time: Long) {
        if (viewPager != null && viewPager!!.visibility == VISIBLE) {
            viewPager!!.currentItem = viewPager!!.currentItem + 1
            return
        }
        if (novels != null && novels!!.size == 2 && coverImageView != null && coverImageView!!.visibility == VISIBLE) {
            currentIndex = if (currentIndex == 0) 1 else 0
            val novel = novels!![currentIndex]
            if (novel != null) {
                novelNameView?.text = novel.name
                novelDescView?.text = novel.explain
                ImageLoader.getInstance()
                    .displayImage(novel.cover, coverImageView, displayImageOptions)
            }
        }
    }

    /**
     * Rounded 5 dp corners, the cover_bg drawable while loading, for an empty URI and on failure,
     * and no memory caching. The options are built on first use and reused for every later cover
     * load in this view.
     */
    private val displayImageOptions: ImageOptions
        private get() = displayImageOptionsLazy.value
    private val displayImageOptionsLazy: Lazy<ImageOptions> = lazy {
        ImageRequestBuilder.newBuilder()
            .displayer(RoundedCornersTransform(DensityUtils.dpToPx(5f)))
            .showImageOnLoading(ContextCompat.getDrawable(context, R.drawable.cover_bg))
            .showImageForEmptyUri(ContextCompat.getDrawable(context, R.drawable.cover_bg))
            .showImageOnFail(ContextCompat.getDrawable(context, R.drawable.cover_bg))
            .cacheInMemory(false).build()
    }

    /**
     * Keeps the timer from driving the pager or cover while off screen. Only another bindData or
     * startAutoScroll call starts it again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoScroll()
    }
}
