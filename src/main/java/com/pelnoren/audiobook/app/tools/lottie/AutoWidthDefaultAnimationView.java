/*
 * Hosts a Lottie animation whose width follows from the offered height and the composition's
 * aspect ratio, with a transparent overlay scaled onto the composition's bounds rectangle.
 * Measuring and laying out follow the same steps as the height-driven variant with the axes
 * swapped. The composition field only drives sizing and is never handed to the Lottie view here,
 * and nothing is loaded or played by this class.
 */
package com.pelnoren.audiobook.app.tools.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.image.AnimationComposition;
import app.image.Bounds;

import com.airbnb.lottie.LottieAnimationView;

public class AutoWidthDefaultAnimationView extends ViewGroup {

    public AutoWidthDefaultAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AutoWidthDefaultAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animationView =
                new LottieAnimationView(context, attrs, defStyleAttr);
        animationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeArea = new View(context);
        closeArea.setBackgroundColor(0x00000000);
        addView(animationView);
        addView(closeArea);
    }

    public final LottieAnimationView animationView;
    public final View closeArea;
    public AnimationComposition composition;

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The Lottie child is placed at the origin with the size measured in onMeasure.
        animationView.layout(0, 0, animationView.getMeasuredWidth(), animationView.getMeasuredHeight());
        if (composition != null) {
            int w = r - l;
            int h = b - t;
            Bounds r1 = composition.getBounds();
            if (r1 != null){
                // Maps the bounds' origin from composition units to pixels with rounding to the
                // nearest pixel.
                int cl = (int) (r1.left * 1.f / composition.getWidth() * w + 0.5f);
                int ct = (int) (r1.top * 1.f / composition.getHeight() * h + 0.5f);
                closeArea.layout(
                        cl,
                        ct,
                        cl + closeArea.getMeasuredWidth(),
                        ct + closeArea.getMeasuredHeight());
            }else{
                // Zero-size placement keeps the overlay from taking touches when there are no
                // bounds.
                closeArea.layout(0, 0, 0, 0);
            }
        }else {
            closeArea.layout(0, 0, 0, 0);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (composition != null){
            int compW = composition.getWidth();
            int compH = composition.getHeight();
            // Width is derived from height, e.g. h 960 with a 540x960 composition gives
            // 960/960*540+0.5 = 540.5, cast to 540.
            int w = (int) (h * 1.f / compH * compW + 0.5f);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            // An exact child spec of w by h makes the animation fill this view.
            animationView.measure(
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, w),
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, h));
            Bounds r1 = composition.getBounds();
            if (r1 != null){
                // These sizes are read back through getMeasuredWidth and getMeasuredHeight when
                // onLayout places the overlay.
                int cW = (int) (r1.width * 1.f / compW * w + 0.5f );
                int cH = (int) (r1.height * 1.f / compH * h + 0.5f);
                closeArea.measure(
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, cW),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, cH));
            }
        }else {
           // Without a composition the children are not measured, and only this view's default
           // size is set.
           super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setCloseAreaListener(final OnClickListener l){
        closeArea.setOnClickListener(l);
    }

    public void setLoop(boolean status){
        animationView.loop(status);
    }

    public void setMaxFrame(int frame) {
        animationView.setMaxFrame(frame);
    }
}
