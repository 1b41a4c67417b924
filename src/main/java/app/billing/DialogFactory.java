/*
 * Static factory for payment objects: each call builds a new instance, a GooglePayCore from an
 * activity for createShareDialog, a BillingManager from a context for createPayDialog.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;

/**
 * Dialog工厂
 */

public abstract class DialogFactory {

    public static PayTask createShareDialog(Activity activity, PayListener listener) {
        return new GooglePayCore(activity, listener);
    }


    public static PayTask.Base.PayTaskSession createPayDialog(final Context context, PayTaskCallbacks.Listener listener) {
        return new BillingManager(context, listener);
    }
}
