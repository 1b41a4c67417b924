/*
 * Shows a centred, wrap-sized loading dialog with a spinning image for an activity that it holds
 * weakly. The constructor builds the dialog once. Each time show actually opens the dialog, it
 * starts an endless rotation of the spinner. dismiss closes the dialog through a synchronized
 * flag, so only the first dismiss call that finds it showing can close it, since nothing in this
 * class clears that flag.
 */
package app.meldelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface.OnCancelListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.pelnoren.audiobook.app.meldelor.Dialogs.DialogContract;
import com.pelnoren.audiobook.app.meldelor.Dialogs.ResultListener;
import com.pelnoren.audiobook.app.meldelor.Dialogs.SizedDialog;
import com.mayday.readit.R;

import java.lang.ref.WeakReference;

/**
 * Helper class for showing / hiding Loading dialog window.
 */
public class LoadingDialog implements DialogContract, ResultListener, SizedDialog{

    public Dialog dialog;
    public WeakReference activityRef;
    public View spinnerView;
    /**
     * Set by the first dismiss call that finds the dialog showing; it is volatile so that other
     * threads see the change.
     */
    public volatile boolean dismissing = false;
    
    public LoadingDialog(final Activity activity, final OnCancelListener listener) {
        activityRef = new WeakReference(activity);
        setupDialog(activity, listener);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        if (dialog != null) {
            // Replaces any listener that was passed to the constructor.
            dialog.setOnCancelListener(listener);
        }
    }

    @Override
    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public final void setupDialog(Activity activity, OnCancelListener listener) {
        dialog = new Dialog(activity, R.style.dialog_loading);
        // The owner activity is what dismiss checks for destruction before closing.
        dialog.setOwnerActivity(activity);
        dialog.setContentView(R.layout.dialog_loading);
        // Tapping outside or pressing Back cancels the dialog, which reaches the cancel listener
        // if one was given.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        if (listener != null) {
            dialog.setOnCancelListener(listener);
        }
        spinnerView = dialog.findViewById(R.id.loadingDialog_iv_loading);
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(params);
        }
    }

    @Override
    public void show() {
        Activity acti = (Activity) activityRef.get();
        if (null != acti && !acti.isFinishing()) {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                if (spinnerView != null) {
                    // The pivot sits at half the view's own width and height, so the image spins
                    // about its centre.
                    RotateAnimation ra = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    // One full turn every 1200 ms, repeated without end, at constant speed because
                    // of the linear interpolator.
                    ra.setDuration(1200L);
                    ra.setFillAfter(true);
                    ra.setRepeatCount(Animation.INFINITE);
                    LinearInterpolator lir = new LinearInterpolator();
                    ra.setInterpolator(lir);
                    spinnerView.startAnimation(ra);
                }
            }
        }
    }

    @Override
    public void dismiss() {
        boolean showing = dialog != null && dialog.isShowing();
        // For example, with two calls while the dialog is showing, the first gets false and closes
        // it, and the second gets true and does nothing. The flag is set even when the owner
        // activity is destroyed and nothing is closed.
        if (showing && !checkAndSetDismissing()) {
            Activity activity = dialog.getOwnerActivity();
            if(activity != null && !activity.isDestroyed()){
                dialog.dismiss();
            }
        }
    }

    @Override
    public Activity getActivity() {
        return (Activity) (activityRef != null ? activityRef.get() : null);
    }

    /**
     * Marks the dialog as dismissing and returns whether it already was.
     */
    public final synchronized boolean checkAndSetDismissing() {
        // Synchronized so that two callers cannot both read false; only the first caller gets
        // false back.
        boolean saved = dismissing;
        if (!dismissing) {
            dismissing = true;
        }
        return saved;
    }

    @Override
    public int getLayoutHeight() {
        // Matches the wrap-content height given to the window in setupDialog.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
