/*
 * Shows a text banner as its own window, added through the WindowManager just below the status
 * bar, and slides it in from above. The banner goes away after six seconds, after an upward swipe,
 * or on request. show adds the view and schedules the dismiss message on handler. addToWindow
 * posts onViewLaidOut so that the slide distance equals the banner's measured height before it
 * slides in. Touches drag the banner upward only; on release it is either dismissed or snapped
 * back. dismiss removes the view at once when it is already above its own height, and otherwise
 * animates it up and removes it when the animation ends.
 */
package app.webintent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mayday.readit.R;

import statusbar.StatusBarUtils;

import app.util.AppLogger;
import app.util.DensityUtils;
import app.util.NotificationPermissionUtils;

public class HeaderToast implements View.OnTouchListener {
    public String text;
    public Activity activity;
    /**
     * Message code of the timed dismissal; dismiss removes it, so a manual or swipe dismissal
     * cancels the timer.
     */
    public final int dismissWhat = 20;
    public WindowManager windowManager;
    public FrameLayout container;
    /**
     * Raw screen Y recorded on ACTION_DOWN, used as the reference point for the drag.
     */
    public int touchStartY;
    /**
     * Starts at 50dp and is replaced by the banner's measured height once laid out. It serves both
     * as the slide offset and as the base of the swipe threshold.
     */
    public int slideDistance = DensityUtils.dpToPx(50.0F);

    public HeaderToast(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public void show() {
        addToWindow();
        //定时关闭
        handler.sendEmptyMessageDelayed(dismissWhat, 6000);
    }

    //根据权限设置
    public void dismissIfNotPermitted(boolean isAgreePrivacyPolicy) {
        // Before Android M, when the privacy policy is not agreed, the banner is left showing.
        if (!isAgreePrivacyPolicy && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // When agreed, the banner is dismissed on any version. When not agreed on M or later, it
        // is dismissed only if overlay permission is missing.
        if (isAgreePrivacyPolicy || !NotificationPermissionUtils.isOverlayPermissionGranted(activity)) {
            dismiss();
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == dismissWhat) {
                dismiss();
            }
        }
    };


    public final void dismiss() {
        // Does nothing if the banner was never shown, has already been removed, or is hidden.
        if (container == null || container.getParent() == null || container.getVisibility() != View.VISIBLE) {
            return;
        }
        AppLogger.logDebug("tag", "dismiss--->" + container.getTranslationY() + "----" + slideDistance);
        handler.removeMessages(dismissWhat);
        // Beyond -slideDistance the banner is already fully above its slot and is removed without
        // animation: with height 150, a translation of -160 is removed at once, while -110
        // animates.
        if (container.getTranslationY() < -slideDistance) {
            if (container != null && container.getParent() != null) {
                container.setVisibility(View.GONE);
                windowManager.removeView(container);
            }
        } else {
            // Animates from the current offset up to -slideDistance over 500 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationY", container.getTranslationY(), -slideDistance);
            animator.setDuration(500);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Clearing container makes any later dismiss return at the first guard.
                    if (container != null && container.getParent() != null) {
                        container.setVisibility(View.GONE);
                        windowManager.removeView(container);
                        container = null;
                    }
                }
            });
        }
    }

    public final void slideIn() {
        // Slides from one full height above down to its resting position over 500 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container, "translationY", -slideDistance, 0);
        animator.setDuration(500);
        animator.start();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void addToWindow() {
        container = new FrameLayout(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        // With a root given, View.inflate attaches header_toast into container and returns
        // container itself, so the touch listener sits on the whole banner.
        View toast_header = View.inflate(activity, R.layout.header_toast, container);
        TextView contentTv = toast_header.findViewById(R.id.tv_show_content);
        contentTv.setText(text);
        toast_header.setOnTouchListener(this);

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params1 = new WindowManager.LayoutParams();
        params1.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the activity beneath the banner.
        params1.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // On M and later, the overlay type is used only with overlay permission, and the panel
        // type otherwise; before M the system alert type is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (NotificationPermissionUtils.isOverlayPermissionGranted(activity)) {//可显示在其他应用的上层
                params1.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params1.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            }
        } else {
            params1.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;//确保显示最上层
        }
        params1.gravity = Gravity.TOP;
        params1.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Offsetting by the status bar height places the banner directly beneath the bar.
        params1.y = StatusBarUtils.getStatusBarHeight(activity);
        windowManager.addView(container, params1);
        // Height is still 0 when addView returns, so measuring waits for a posted run after
        // layout.
        container.post(() -> onViewLaidOut());
    }

    public final void onViewLaidOut() {
        // For example, a banner measured at 150 px slides in from -150.
        slideDistance = container.getHeight();
        slideIn();
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because moving the container would shift
                // view-local ones.
                touchStartY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int touchMoveY = (int) event.getRawY();
                // Only upward movement is applied; dragging below the start point leaves the
                // translation unchanged.
                if (touchMoveY - touchStartY < 0) {
                    if (container != null) {
                        container.setTranslationY(touchMoveY - touchStartY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (container != null) {
                    // The threshold is two-thirds of the height: with 150 px, a drag past 100 px
                    // up dismisses, and a shorter one snaps back to 0.
                    if (Math.abs(container.getTranslationY()) > slideDistance / 1.5) {
                        Log.d("TAG", "回弹---->" + container.getTranslationY());
                        dismiss();
                    } else {
                        container.setTranslationY(0);
                    }
                }
                break;
        }

        // Returning false leaves the event to the view's own touch handling.
        return false;
    }


}
