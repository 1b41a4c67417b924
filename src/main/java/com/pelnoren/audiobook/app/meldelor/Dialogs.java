package com.pelnoren.audiobook.app.meldelor;

import android.content.DialogInterface;

import app.meldelor.CallbackHost;

/**
 * The faces a dialog shows the dialog queue (app.meldelor.CallbackHost in front of DialogManager):
 * a dialog that implements DialogContract can be wrapped by CallbackHost and queued; one that is
 * also a ResultListener hands its cancel over to the queue, and a SizedDialog gives the queue its
 * priority.
 */
public final class Dialogs {

    /**
     * Holder of interfaces only, never instantiated.
     */
    private Dialogs() {
    }

    /**
     * A dialog the queue shows and takes down. The queue counts it as on screen while isShowing
     * is true.
     */
    public interface DialogContract extends CallbackHost.DialogContract {

        boolean isShowing();

        @Override
        default boolean isReady() {
            return isShowing();
        }
    }

    /**
     * A dialog whose cancel (back key, tap outside) the queue listens to, so the queue frees the
     * dialog's slot and then tells the caller's own cancel listener.
     */
    public interface ResultListener extends CallbackHost.CancelListenerHolder {

        void setOnCancelListener(DialogInterface.OnCancelListener listener);

        @Override
        default void setCancelListener(DialogInterface.OnCancelListener listener) {
            setOnCancelListener(listener);
        }
    }

    /**
     * A dialog that tells the queue its own value instead of the default priority.
     */
    public interface SizedDialog extends CallbackHost.ResultListener {

        int getLayoutHeight();

        @Override
        default int getDuration() {
            return getLayoutHeight();
        }
    }
}
