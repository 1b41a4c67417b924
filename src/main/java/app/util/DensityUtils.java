package app.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.pelnoren.audiobook.app.base.BaseApplication;

/**
 * Converts dp and sp sizes to pixels with the display metrics of the app's resources.
 */
public final class DensityUtils {

    private static DisplayMetrics displayMetrics() {
        // Read on every call, so a change of display metrics is picked up.
        return BaseApplication.getAppContext().getResources().getDisplayMetrics();
    }

    /**
     * Exact pixels, not rounded: 12.5dp at density 3 gives 37.5.
     */
    public static float dpToPxF(float dp) {
        return dp * displayMetrics().density;
    }

    /**
     * Rounded to the nearest whole pixel: 12.5dp at density 3 gives 37.5, so 38.
     */
    public static int dpToPx(float dp) {
        // Truncating after adding 0.5 rounds positive sizes half up.
        return (int) (dpToPxF(dp) + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    /**
     * dp are the same size on both axes, so a vertical length converts like any other.
     */
    public static int dpToPxHeight(float dp) {
        return dpToPx(dp);
    }

    public static float dp(float dp) {
        return dpToPxF(dp);
    }

    /**
     * Text sizes follow the user's font scale as well as the density.
     */
    public static float sp(int sp) {
        // Example: 14sp at density 3 and font scale 1.3 gives 14 × 3.9 = 54.6 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics());
    }
}
