package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of an activity.
 */
public abstract class KeyboardUtil {

    /**
     * Hides the keyboard from the focused view's window, or the activity's window when nothing
     * has focus; returns whether it was showing.
     */
    public static boolean hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return false;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view gives the token of the activity's own window.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null manager counts as not hidden. Otherwise the platform call's result tells whether
        // the keyboard was hidden.
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean hideKeyboard(Activity activity) {
        return hideSoftKeyboard(activity);
    }
}
