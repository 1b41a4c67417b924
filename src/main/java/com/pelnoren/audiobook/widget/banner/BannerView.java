/*
 * Banner carousel container that inflates a pager, a dot indicator and a close button. It reads
 * dot paints, sizes, margins, alignment and an optional clipping background from XML attributes,
 * then hands itself to the indicator, which reads those values back on each draw. Page events come
 * from the pager already mapped to real item positions and reach innerPageListener. That listener
 * forwards them to the single client listener and redraws the indicator when a page is selected.
 * Auto-play, adapter, current item and touch blocking are passed on to the pager, and the close
 * button stays hidden until a close listener is set.
 */
package com.pelnoren.audiobook.widget.banner;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.mayday.readit.R;

import app.res.StyleableIds;

import listener.ClickListener;

import app.banner.fragment.BannerAdapter;

public class BannerView extends FrameLayout {
    public BannerViewPager viewPager;
    public Indicator indicator;
    /**
     * Dot sizes and margins in pixels, set only inside the attribute branch of initView, so
     * without attributes they stay zero. Indicator copies the four dot sizes on every draw.
     */
    public float dotRadius;
    public float dotWidth;
    public float dotSpace;
    public float selectedDotWidth;
    public float bottomMargin;
    public float horizontalMargin;
    public boolean indicatorEnabled;
    public int pageMargin;
    /**
     * Paints that Indicator draws with: normalPaint for the other dots and selectedPaint for the
     * current one.
     */
    public final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ImageView closeButton;

    /**
     * pageChangeListener is the client's listener and starts out null. innerPageListener is the
     * one registered on the pager.
     */
    public ViewPager.OnPageChangeListener pageChangeListener, innerPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);

            }
            // Redrawing moves the highlighted dot to the new page, and it happens even without a
            // client listener.
            indicator.invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };
    public BannerViewPager.IndicatorAlign indicatorAlign;

    public BannerView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BannerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        // In the layout editor, or with a null context, nothing is inflated and every child field
        // stays null.
        if (!isInEditMode() && context != null) {
            LayoutInflater.from(context).inflate(R.layout.banner_view_layout, this, true);
            viewPager = this.findViewById(R.id.viewPager);
            // A generated id, unique like ViewPager2's RecyclerView's: the pager's fragments go
            // into the view this id finds, which a random small id could make that RecyclerView.
            viewPager.setId(View.generateViewId());
            indicator = this.findViewById(R.id.indicator);
            // The pager treats any listener other than its own internal one as its outer listener.
            // This one therefore receives real item positions rather than padded ones.
            viewPager.setOnPageChangeListener(innerPageListener);
            closeButton = this.findViewById(R.id.close);
            Resources res = getResources();
            // These resource values act only as fallbacks for attributes missing from attrs.
            int dotNormalColor = res.getColor(R.color.ffc04e);
            int dotFillColor = res.getColor(R.color.default_banner_dot_fill_color);
            int dotStrokeColor = res.getColor(R.color.default_banner_dot_stroke_color);
            float dotStrokeWidth = res.getDimension(R.dimen.default_banner_dot_stroke_width);
            float dotRadius = res.getDimension(R.dimen.default_banner_dot_radius);
            float dotWidth = res.getDimension(R.dimen.default_banner_dot_with);
            float dotSpace = res.getDimension(R.dimen.default_banner_dot_space);
            float dotSelectWidth = res.getDimension(R.dimen.default_banner_dot_select_with);
            float indicatorMarginBottom = res.getDimension(R.dimen.default_banner_dot_margin_bottom);
            float indicatorMarginHorizontal = res.getDimension(R.dimen.default_banner_dot_margin_left_right);
            boolean indicatorEnabled = res.getBoolean(R.bool.default_banner_dot_enable);
            int viewPagerOffsetLeft = 0;

            // When attrs is null, none of the paints, sizes, margins or alignment is set.
            if (attrs != null) {
                // indices below refer to entries of the banner view's styleable attribute array
                TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.attrIds26);
                normalPaint.setStyle(Paint.Style.FILL);
                normalPaint.setColor(a.getColor(8, dotNormalColor));
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(a.getColor(12, dotStrokeColor));
                strokePaint.setStrokeWidth(a.getDimension(13, dotStrokeWidth));
                selectedPaint.setStyle(Paint.Style.FILL);
                selectedPaint.setColor(a.getColor(4, dotFillColor));
                this.dotRadius = a.getDimension(9, dotRadius);
                this.dotWidth = a.getDimension(14, dotWidth);
                this.dotSpace = a.getDimension(11, dotSpace);
                this.selectedDotWidth = a.getDimension(10, dotSelectWidth);
                this.indicatorEnabled = a.getBoolean(3, indicatorEnabled);

                this.horizontalMargin = a.getDimension(7, indicatorMarginHorizontal);
                this.bottomMargin = a.getDimension(6, indicatorMarginBottom);
                // The page margin is truncated to whole pixels. A value of zero or less is never
                // applied below.
                this.pageMargin = (int) a.getDimension(15, viewPagerOffsetLeft);

                // A value of -1 means no background resource was given.
                int bg = a.getResourceId(0, -1);
                // Any alignment value other than left or right, including a missing one, becomes
                // centry.
                int indicatorPosition = a.getInteger(5, BannerViewPager.IndicatorAlign.centry.value);
                if (indicatorPosition == BannerViewPager.IndicatorAlign.left.value) {
                    indicatorAlign = BannerViewPager.IndicatorAlign.left;
                } else if (indicatorPosition == BannerViewPager.IndicatorAlign.right.value) {
                    indicatorAlign = BannerViewPager.IndicatorAlign.right;
                } else {
                    indicatorAlign = BannerViewPager.IndicatorAlign.centry;
                }
                // The background id is already copied into bg, so the TypedArray can be released
                // before it is applied.
                a.recycle();
                if (-1 != bg) {
                    viewPager.setBackgroundResource(bg);
                    // With the background as the outline and clipping on, the pages are cut to
                    // that background's outline.
                    viewPager.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                    viewPager.setClipToOutline(true);
                }
            }
            // Done even without attrs, because the indicator reaches the pager and the adapter
            // through this reference.
            indicator.setBannerView(BannerView.this);
            if (pageMargin > 0) {
                viewPager.setPageMargin(pageMargin);
            }
        }
    }

    /**
     * The indicator is shown only when the adapter holds more than one page. A missing pager or
     * adapter hides it.
     */
    public void updateIndicatorVisibility() {
        if (indicator != null) {
            indicator.invalidate();
            if (viewPager != null && viewPager.getAdapter() != null) {
                if (viewPager.getAdapter().getCount() > 1) {
                    indicator.setVisibility(View.VISIBLE);
                } else {
                    indicator.setVisibility(View.GONE);
                }
            } else {
                indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handing in the current indicator again is a no-op. The old indicator is detached from its
     * parent, but the new one is not added to any layout here, so the caller must place it.
     */
    public void setIndicator(Indicator view) {
        if (indicator == view) {
            return;
        }
        ViewGroup parent = (ViewGroup) indicator.getParent();
        if (parent != null) {
            parent.removeView(indicator);
        }
        this.indicator = view;
        view.setBannerView(BannerView.this);
        updateIndicatorVisibility();
    }

    /**
     * Does nothing unless the banner is VISIBLE. The pager uses duration as the pause before each
     * automatic move and interval as the scroll animation time.
     */
    public void startAutoPlay(int duration, int interval) {
        if (getVisibility() == View.VISIBLE)
            viewPager.startAutoPlay(duration, interval);
    }

    public void stopAutoPlay() {
        viewPager.stopAutoPlay();
    }

    public void setAdapter(BannerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }

    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Passing innerPageListener is ignored, since storing it would make it forward to itself
        // without end.
        if (innerPageListener != listener) {
            pageChangeListener = listener;
        }
    }

    public void setDisableTouch(boolean touchDisable) {
        viewPager.setDisableTouch(touchDisable);
    }

    public void setOnCloseClickListener(View.OnClickListener onCloseClickListener) {
        // A null listener hides the button but does not clear a listener set earlier.
        closeButton.setVisibility(onCloseClickListener == null ? GONE : VISIBLE);
        if (onCloseClickListener != null) {
            closeButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The whole banner hides before the client's listener runs.
                    setVisibility(GONE);
                    onCloseClickListener.onClick(v);
                }
            });
        }
    }
}
