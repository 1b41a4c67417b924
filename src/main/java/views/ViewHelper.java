package views;

import android.view.View;

/**
 * View state checks.
 */
public abstract class ViewHelper {

    /** Whether the view is attached to a window. */
    public static boolean isAttached(View view) {
        // False before the view is attached and again once it is detached.
        return view.isAttachedToWindow();
    }
}
