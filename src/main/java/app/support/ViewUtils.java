package app.support;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Helpers for the app's views and the permissions they depend on.
 */
public abstract class ViewUtils {

    /** Whether the app holds the permission; false without a context. */
    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
