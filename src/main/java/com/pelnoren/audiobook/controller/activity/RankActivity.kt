/*
 * Shows the rank list for one book in a HomeRankFragment hosted by a FragmentContainerView. The
 * BookDetailRankData arrives as a Parcelable extra under "rankdata", put there by the companion's
 * start. onPreCreate reads it and installs the fragment's factory, so the fragment is built with
 * that data.
 */
package com.pelnoren.audiobook.controller.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentContainerView
import com.pelnoren.audiobook.app.base.BaseActivity
import com.pelnoren.audiobook.controller.fragment.homepage.HomeRankFragment
import com.pelnoren.audiobook.model.BookDetailRankData
import com.mayday.readit.R
import statusbar.StatusBarUtils
import app.util.DeviceUtil
import app.util.ParcelableCompat

class RankActivity : BaseActivity() {
    private var fragmentContainer: FragmentContainerView? = null

    override fun initEvent() {

    }

    override fun initData() {
        setContentView(R.layout.activity_rank)
        fragmentContainer = findViewById(R.id.fragment_container_view)
    }

    override fun initView() {

    }

    override fun applySystemBarStyle() {
        StatusBarUtils.setStatusBarLightMode(this, !DeviceUtil.isSystemNightMode(this))
    }

    /**
     * The factory must be in place before setContentView in initData inflates the container. If
     * the extra is missing, the default factory stays and the fragment gets no rank data.
     */
    override fun onPreCreate() {
        rankData = ParcelableCompat.getParcelableExtra(intent, "rankdata", BookDetailRankData::class.java as Class<BookDetailRankData?>)
        rankData?.let {
            val fm = supportFragmentManager
            val homeRankFragment = HomeRankFragment.BookDetailRankFragmentFactory(it)
            fm.fragmentFactory = homeRankFragment
        }
    }

    private var rankData: BookDetailRankData? = null
    companion object Launcher {
        fun start(context: Context, bookDetailRankData: BookDetailRankData) {
            val intent = Intent(context, RankActivity::class.java)
            intent.putExtra("rankdata", bookDetailRankData)
            context.startActivity(intent)
        }
    }
}
