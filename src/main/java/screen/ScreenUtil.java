package screen;

import android.content.Context;

/**
 * Display size helpers, read through the given Context's resources.
 */
public final class ScreenUtil {

    /**
     * The display width in pixels as the Context's resources report it, so it follows the
     * current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
