package app.dialog;

import android.app.Activity;

/**
 * Holds the contract of the app's dialog fragments (app.dialog2.BaseDialogFragment): a dialog that
 * shows itself over the activity it was given, takes itself down and tells whether it is showing.
 * The activity is the one handed to the dialog, not the fragment's host, since a dialog is asked
 * for it before it is attached.
 */
public final class DialogManager {

    /**
     * Only a holder for DialogContract; it is never instantiated.
     */
    private DialogManager() {
    }

    public interface DialogContract {

        boolean isShowing();

        void show();

        void dismiss();

        Activity getHostActivity();
    }
}
