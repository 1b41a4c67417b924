package app.display;

import com.pelnoren.audiobook.app.base.BaseApplication;

/**
 * Display metrics of the app's screen.
 */
public abstract class DisplayUtils {

    /** Logical density of the display (1.0 at mdpi, 2.0 at xhdpi ...). */
    public static float getDensity() {
        // Multiply dp by it for pixels, e.g. 8 dp at 2.0 is 16 px.
        return BaseApplication.getAppContext().getResources().getDisplayMetrics().density;
    }
}
