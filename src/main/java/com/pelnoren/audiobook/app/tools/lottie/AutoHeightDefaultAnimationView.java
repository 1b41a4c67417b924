/*
 * Hosts a Lottie animation whose height follows from the offered width and the composition's
 * aspect ratio, with a transparent clickable overlay scaled onto the composition's bounds
 * rectangle. setComposition stores the composition and a one-shot SizeListener, then requests
 * layout. onMeasure sizes both children from the composition, and onLayout positions them and
 * passes the final size to the listener. The listener then loads the composition into the Lottie
 * view and starts playback, so the animation only starts after a layout pass with a nonzero size.
 */
package com.pelnoren.audiobook.app.tools.lottie;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.image.AnimationComposition;
import app.image.Bounds;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;

import androidx.core.view.ViewCompat;

public class AutoHeightDefaultAnimationView extends ViewGroup {

    /** Receives the laid-out size of the view from onLayout. */
    public static abstract class SizeListener{
        public abstract void onSizeChanged(int w, int h);
    }

    public final LottieAnimationView animationView;

    public AutoHeightDefaultAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoHeightDefaultAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animationView =
                new LottieAnimationView(context, attrs, defStyleAttr);
        animationView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeArea = new View(context);
        closeArea.setBackgroundColor(0x00000000);
        addView(animationView);
        addView(closeArea);
    }

    public final View closeArea;
    public AnimationComposition composition;
    public SizeListener sizeListener;

    public int getFrame() {
        return animationView.getFrame();
    }

    /**
     * The float max frame is truncated toward zero by the cast.
     */
    public int getMaxFrame() {
        return (int) animationView.getMaxFrame();
    }

    public int getMinFrame() {
        return (int) animationView.getMinFrame();
    }

    public void addAnimationListener(Animator.AnimatorListener listener){
        animationView.addAnimatorListener(listener);
    }

    /**
     * The pending sizeListener is left in place, but onLayout never calls it while composition is
     * null, so nothing loads until setComposition runs again.
     */
    public void clearComposition() {
        animationView.cancelAnimation();
        composition = null;
    }

    public void setComposition(final AnimationComposition composition){
        setComposition(composition, true);
    }

    /**
     * Each call replaces any pending listener, so only the most recent composition can be loaded
     * by the next layout.
     */
    public void setComposition(final AnimationComposition composition, boolean post){
        this.composition = composition;
        this.sizeListener = new SizeListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                // The animation is loaded once the view has a real size.
                if (w > 0 && h > 0) {
                    // Compared by identity, so the load is skipped if the field has been replaced
                    // since this listener was created.
                    if (AutoHeightDefaultAnimationView.this
                            .composition == composition) {
                        // Clearing the field first makes the load one-shot, so later layouts do
                        // not reload or restart playback.
                        sizeListener = null;
                        // Falls back to a fixed folder name when the composition has none.
                        animationView.setImageAssetsFolder(composition.hasImageFolder() ? composition.getImageFolder() : "fancied");
                        animationView.setComposition(composition.getComposition().composition);
                        animationView.setImageAssetDelegate(new ImageAssetDelegate() {
                            @Override
                            public Bitmap fetchBitmap(final LottieImageAsset asset) {
                                // A null asset yields no bitmap instead of being passed to the
                                // composition.
                                if (asset == null) {
                                    return null;
                                } else {
                                    return composition.getBitmap(asset);
                                }
                            }
                        });
                        animationView.playAnimation();
                    }
                }
            }
        };
        // With post set, layout is requested only while the view is attached; otherwise it is
        // always requested.
        if(post) {
            // While detached, no layout is requested here, and the load waits for a later layout
            // pass.
            if (ViewCompat.isAttachedToWindow(this)) {
                requestLayout();
            }
        }else{
            requestLayout();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child sits at the origin with its measured size, which fills the view when a
        // composition is set.
        animationView.layout(0, 0, animationView.getMeasuredWidth(), animationView.getMeasuredHeight());
        if (composition != null) {
            int w = r - l;
            int h = b - t;
            Bounds r1 = composition.getBounds();
            if (r1 != null){
                // Bounds are in composition units and are scaled by the laid-out size, e.g. left
                // 50 of width 540 at w 1080 gives 50/540*1080+0.5 = 100.5, truncated to 100.
                int cl = (int) (r1.left * 1.f / composition.getWidth() * w + 0.5f);
                int ct = (int) (r1.top * 1.f / composition.getHeight() * h + 0.5f);
                closeArea.layout(
                        cl,
                        ct,
                        cl + closeArea.getMeasuredWidth(),
                        ct + closeArea.getMeasuredHeight());
            }else{
                // A zero-size rectangle leaves the overlay nothing to receive touches on.
                closeArea.layout(0, 0, 0, 0);
            }
            // Read into a local because the listener may null the field during the call.
            SizeListener sizeListener = this.sizeListener;
            if (sizeListener != null) {
                sizeListener.onSizeChanged(w, h);
            }
        }else {
            closeArea.layout(0, 0, 0, 0);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (composition != null){
            int compW = composition.getWidth();
            int compH = composition.getHeight();
            // Keeps the composition's aspect ratio with rounding, e.g. w 1080 with a 540x960
            // composition gives 1080/540*960+0.5 = 1920.5, cast to 1920.
            int h = (int) (w * 1.f / compW * compH + 0.5f);
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            // With the bare EXACTLY constant as parent spec, getChildMeasureSpec returns an exact
            // spec of the given non-negative size, so the child gets exactly w by h.
            animationView.measure(
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, w),
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, h));
            Bounds r1 = composition.getBounds();
            if (r1 != null){
                // The overlay size is scaled like its position in onLayout, and onLayout uses the
                // measured size set here.
                int cW = (int) (r1.width * 1.f / compW * w + 0.5f );
                int cH = (int) (r1.height * 1.f / compH * h + 0.5f);
                closeArea.measure(
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, cW),
                        getChildMeasureSpec(MeasureSpec.EXACTLY, 0, cH));
            }
        }else {
            // Without a composition the child fills the offered height, and the view takes the
            // framework's default size.
            int h = MeasureSpec.getSize(heightMeasureSpec);
            animationView.measure(
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, w),
                    getChildMeasureSpec(MeasureSpec.EXACTLY, 0, h));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setCloseAreaListener(final OnClickListener l){
        closeArea.setOnClickListener(l);
    }

    public void setFrame(int frame) {
        animationView.setFrame(frame);
    }

    public void setLoop(boolean status){
        animationView.loop(status);
    }
}
