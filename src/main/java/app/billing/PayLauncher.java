package app.billing;

import android.app.Activity;

/**
 * Starts Google Play purchases for a screen: each startPay runs a {@link GooglePayCore} flow that
 * reports to the listener given here; cancel ends the running flow's connection.
 */
public class PayLauncher {
    public final PayListener listener;
    public GooglePayCore payCore;

    public PayLauncher(PayListener listener) {
        this.listener = listener;
    }

    public void startPay(Activity activity, String orderId, String productId, String accountId, String profileId,
                         boolean offerPersonalized, String extra) {
        // Any running flow is cancelled first, so only one GooglePayCore is live per launcher.
        cancel();
        payCore = new GooglePayCore(activity, listener);
        payCore.start(orderId, productId, accountId, profileId, offerPersonalized, extra);
    }

    public void cancel() {
        if (payCore != null) {
            payCore.cancel();
            // Cleared so that a second cancel does nothing.
            payCore = null;
        }
    }
}
