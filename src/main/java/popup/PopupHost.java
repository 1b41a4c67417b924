package popup;

import android.app.Activity;

import app.dialog.DialogManager;

/**
 * Shows one dialog on its host screen, unless that screen is gone or the dialog is already up.
 */
public final class PopupHost {
    private final DialogManager.DialogContract dialog;

    private PopupHost(DialogManager.DialogContract dialog) {
        this.dialog = dialog;
    }

    public static PopupHost create(DialogManager.DialogContract dialog) {
        return new PopupHost(dialog);
    }

    public boolean show() {
        // A null dialog, or one already up, is not shown again; false tells the caller nothing
        // appeared.
        if (dialog == null || dialog.isShowing()) {
            return false;
        }
        Activity activity = dialog.getHostActivity();
        // A finishing or destroyed activity has no window left to attach a dialog to, so showing
        // is skipped.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        dialog.show();
        return true;
    }
}
