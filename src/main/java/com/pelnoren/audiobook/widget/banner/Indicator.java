/*
 * Dot indicator for the banner that, on each draw, copies the dot sizes from the attached
 * BannerView. It draws one rounded bar per real page in a horizontally centered row, with the
 * current page wider and in the selected paint. Nothing is drawn when the banner, pager or adapter
 * is missing, when dots are disabled, when the adapter is not looping, or with fewer than two
 * pages.
 */
package com.pelnoren.audiobook.widget.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import app.util.DensityUtils;

import app.banner.fragment.BannerAdapter;

/**
 * 轮播图指示器
 */
public class Indicator extends View {
    /**
     * Defaults in pixels, overwritten from the banner by the first draw that reaches the pager's
     * adapter.
     */
    public int dotWidth = DensityUtils.dp2px(4);
    public int dotRadius = dotWidth >> 1;
    public int dotSpace = DensityUtils.dp2px(4);
    public int selectedDotWidth = dotRadius + DensityUtils.dp2px(4);
    public BannerView bannerView;

    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Indicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setBannerView(BannerView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bannerView != null) {
            BannerViewPager viewPager = bannerView.viewPager;
            if (viewPager == null) {
                return;
            }
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter == null) {
                return;
            }
            this.dotRadius = (int) bannerView.dotRadius;
            this.dotWidth = (int) bannerView.dotWidth;
            this.dotSpace = (int) bannerView.dotSpace;
            this.selectedDotWidth = (int) bannerView.selectedDotWidth;
            int total = adapter.getCount();
            // The cast holds because BannerViewPager accepts only a BannerAdapter.
            if (bannerView.indicatorEnabled && ((BannerAdapter) adapter).isLooping()) {
                if (total > 0) {
                    int spaceWidth;
                    if (total < 2) {
                        return;
                    }
                    // The two copy pages get no dot.
                    int count = total - 2;
                    int currentItem = bannerView.viewPager.toRealPosition(bannerView.viewPager.getCurrentItem());
                    int center = getMeasuredWidth() >> 1;
                    // The row width counts one space per dot, one selected dot and count-1 normal
                    // dots. Example: 5 pages, space 4, width 4, selected 8 gives 3*4 + 8 + 2*4 =
                    // 28, so in a 100 px view the row starts at 50 - 14 = 36.
                    int startX = center - ((count * dotSpace + selectedDotWidth + (total - 3) * dotWidth) >> 1);
                    // Dots run from the top of the view down to dotWidth, so each is as tall as a
                    // normal dot is wide.
                    int startY = (int) (dotWidth);
                    for (int i = 0; i < count; i++) {
                        if (currentItem == i) {
                            canvas.drawRoundRect(startX, startY - dotWidth, startX + selectedDotWidth, startY, dotRadius, dotRadius, bannerView.selectedPaint);
                            spaceWidth = selectedDotWidth + dotSpace;
                        } else {
                            canvas.drawRoundRect(startX, startY - dotWidth, startX + dotWidth, startY, dotRadius, dotRadius, bannerView.normalPaint);
                            spaceWidth = dotWidth + dotSpace;
                        }
                        startX += spaceWidth;
                    }


                }
            }
        }
    }
}
