/*
 * A banner strip that stays hidden until bindBanners receives non-empty data, then shows pages
 * through a BannerPagerAdapter with an indicator and autoplay. Autoplay stops when the view leaves
 * the window; only startAutoScroll or another bindBanners call starts it again.
 */
package com.pelnoren.audiobook.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import app.banner.BannerPagerAdapter
import com.pelnoren.audiobook.widget.banner.BannerView
import com.pelnoren.audiobook.widget.banner.Indicator
import com.mayday.readit.R

class LibBannerView(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs) {

    private var bannerView: BannerView?
    private var indicator: Indicator?
    private var loadingView: View?

    init {

        LayoutInflater.from(context).inflate(R.layout.layout_lib_banner, this, true)
        loadingView = findViewById(R.id.loadingView)
        indicator = findViewById(R.id.bannerIndicator)
        bannerView = findViewById(R.id.activity_user_profile_fragment_ll_BannerView)
        bannerView?.setDisableTouch(true)
        // Stays gone until bindBanners has at least one item.
        visibility = View.GONE
    }

    fun bindBanners(supportFragmentManager: FragmentManager, mData: List<*>?) {

        bannerView?.let {
            // A new adapter is built and set on every call, replacing the previous one even when
            // the data turns out empty.
            val bannerPagerAdapter = BannerPagerAdapter(supportFragmentManager, it, "bookshelf")
        	it.setAdapter(bannerPagerAdapter)
        	it.setIndicator(indicator)
            // Null or empty data hides the whole banner, leaving the empty adapter in place and
            // loadingView untouched.
            if (mData.isNullOrEmpty()) {
                visibility = View.GONE
                return@let
            }
            // The loading placeholder is hidden only once real data has arrived.
            loadingView?.visibility = View.GONE
            visibility = View.VISIBLE
        	bannerPagerAdapter.setData(mData)
            it.startAutoPlay(5000, 300)
        }
    }

    fun startAutoScroll() {
        bannerView?.startAutoPlay(5000, 300)
    }

    fun stopAutoScroll() {
        bannerView?.stopAutoPlay()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Nothing here restarts autoplay on reattach; the owner must call startAutoScroll.
        stopAutoScroll()
    }
}
