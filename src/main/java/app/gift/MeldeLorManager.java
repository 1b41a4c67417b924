package app.gift;

import android.app.Activity;
import android.content.Context;

import com.pelnoren.audiobook.model.MeldeLorInfo;

import app.meldelor.CallbackHost;
import app.meldelor.FlashGiftDialog;

/**
 * Opens the gift bag (the limited-time offer) as a dialog through the app's dialog queue.
 */
public final class MeldeLorManager {
    private static final MeldeLorManager INSTANCE = new MeldeLorManager();

    private MeldeLorManager() {
    }

    public static MeldeLorManager getInstance() {
        return INSTANCE;
    }

    /** Shows the offer over the activity; nothing happens without an activity or an offer. */
    public boolean showMeldeLor(Activity activity, Context context, MeldeLorInfo meldeLorInfo) {
        if (activity == null || meldeLorInfo == null || !CallbackHost.isActivityAlive(activity)) {
            return false;
        }
        return CallbackHost.wrapHost(FlashGiftDialog.create(activity, context == null ? activity : context, meldeLorInfo)).show();
    }
}
