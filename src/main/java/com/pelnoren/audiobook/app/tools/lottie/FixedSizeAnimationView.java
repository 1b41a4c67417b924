/*
 * Holds one Lottie child that fills exactly the size the parent offers, regardless of any
 * composition. The started flag turns true once the child's animator reports a start, and the
 * stored composition only supplies an id for callers.
 */
package com.pelnoren.audiobook.app.tools.lottie;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.image.AnimationComposition;

import com.airbnb.lottie.LottieAnimationView;

public class FixedSizeAnimationView extends ViewGroup {

    public final LottieAnimationView animationView;

    public FixedSizeAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public FixedSizeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animationView =
                new LottieAnimationView(context, attrs, defStyleAttr);
        animationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(animationView);
        // The child's id is set after addView.
        animationView.setId(-1);
        animationView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Stays true after the first start. Nothing in this class resets it later.
                started = true;
            }
        });
        this.started = false;
    }

    public boolean started = false;

    public AnimationComposition composition;

    public int getCurrentAnimationId(){
        // Returns -1 when no composition is set.
        return composition != null ? composition.getSourceId() : -1;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        animationView.layout(0, 0, animationView.getMeasuredWidth(), animationView.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Both dimensions come from the offered specs' sizes, ignoring their modes, so the child
        // gets exactly that size.
        animationView.measure(
                getChildMeasureSpec(MeasureSpec.EXACTLY, 0, w),
                getChildMeasureSpec(MeasureSpec.EXACTLY, 0, h));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setLoop(boolean status){
        animationView.loop(status);
    }

}
