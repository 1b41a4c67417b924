/*
 * An image view that spins about its centre without end while it is both attached to a window and
 * visible, and stops as soon as either no longer holds. The rotateAnimation field doubles as the
 * running flag: startRotate does nothing while it is set. stopRotate clears the view's animation
 * and nulls the field, so the next start builds a fresh animation.
 */
package com.pelnoren.audiobook.app.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import views.ViewHelper;

public class InfiniteRotateImageView extends AppCompatImageView {

    public RotateAnimation rotateAnimation;

    public InfiniteRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InfiniteRotateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void startRotate() {
        if (rotateAnimation != null) {
            return;
        }
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn per second at constant speed; a repeat count of -1 equals
        // Animation.INFINITE.
        rotateAnimation.setDuration(1000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        this.startAnimation(rotateAnimation);
    }

    public final void stopRotate() {
        if (rotateAnimation != null) {
            clearAnimation();
            rotateAnimation = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE) {
            startRotate();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRotate();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Visibility can change while detached; starting in that case is left to
            // onAttachedToWindow.
            if (ViewHelper.isAttached(this)) {
                startRotate();
            }
        } else {
            stopRotate();
        }
    }
}
