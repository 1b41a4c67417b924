package app.meldelor;

import android.app.Activity;
import android.content.Context;

import com.pelnoren.audiobook.model.MeldeLorInfo;

import org.json.JSONObject;

/**
 * Keeps the gift-pack (MeldeLor) offer the server configured last and shows it as one
 * {@link FlashGiftDialog} at a time.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private MeldeLorInfo meldeLorInfo;
    private FlashGiftDialog dialog;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public static ConfigManager get() {
        return INSTANCE;
    }

    /**
     * Takes the offer from its config object; a null object forgets the offer.
     */
    public synchronized void setData(JSONObject json) {
        // The offer is replaced whole; nothing of the previous one is kept.
        meldeLorInfo = json == null ? null : new MeldeLorInfo(json);
    }

    public synchronized MeldeLorInfo getMeldeLorInfo() {
        return meldeLorInfo;
    }

    public boolean isShowing() {
        // False once the dialog is dismissed by other means, even while the reference remains.
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows the offer unless a gift dialog is already up or the activity is going away.
     */
    public void show(Activity activity, Context context, MeldeLorInfo info) {
        // A second show while one dialog is up is dropped, not queued; a finishing or destroyed
        // activity cannot host the window.
        if (activity == null || info == null || activity.isFinishing() || activity.isDestroyed() || isShowing()) {
            return;
        }
        dialog = FlashGiftDialog.create(activity, context, info);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so isShowing turns false and the next show builds a new dialog.
            dialog = null;
        }
    }
}
