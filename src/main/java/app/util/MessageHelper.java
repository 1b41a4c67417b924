/*
 * Shows a cancelable single-button confirmation dialog with the given message; since the builder
 * takes an Activity, any other context is silently ignored.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import app.meldelor.CallbackHost;
import app.meldelor.DialogType;
import com.mayday.readit.R;

public abstract class MessageHelper {
    public MessageHelper() {
    }
    public static void showConfirmDialog(Context context, String message) {
        if (context instanceof Activity) {
            CallbackHost.createSingleButton(DialogType.Cancelable, (Activity)context, message, R.string.confirm, null).show();
        }
    }
}
