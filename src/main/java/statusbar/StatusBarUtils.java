package statusbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;

/**
 * Status bar look (icon colour, background, drawing behind it) and room for it in layouts. A
 * "light" status bar has dark icons, for a light page behind it.
 */
public final class StatusBarUtils {

    /**
     * Read from the system dimension; 0 when the system defines none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looked up by name in the android package, since the status bar height has no public
        // resource id.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 for a missing name.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static void setLightStatusBar(Window window, boolean light) {
        // WindowCompat picks the mechanism for the running API level.
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        setLightStatusBar(activity.getWindow(), light);
    }

    /**
     * This and the setters below are aliases of setLightStatusBar and behave the same.
     */
    public static void setLightMode(Window window, boolean light) {
        setLightStatusBar(window, light);
    }

    public static void setLightMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void setStatusBarLight(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    public static void setStatusBarLightMode(Activity activity, boolean light) {
        setLightStatusBar(activity, light);
    }

    /**
     * A dark status bar is the opposite of a light one: it gets light icons.
     */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        setLightStatusBar(activity, !dark);
    }

    public static void setStatusBarColor(Activity activity, boolean light, int color) {
        Window window = activity.getWindow();
        // color is an ARGB value, not a resource id.
        window.setStatusBarColor(color);
        setLightStatusBar(window, light);
    }

    /**
     * A transparent status bar needs the window to draw the bar backgrounds itself, which the
     * platform allows from Lollipop on.
     */
    public static boolean isImmersiveSupported() {
        // setImmersive uses Lollipop window calls; callers check this first.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Makes the status bar transparent and lays the content out behind it; the icon colour is left
     * as it was.
     */
    public static void setImmersive(Activity activity) {
        Window window = activity.getWindow();
        // With FLAG_TRANSLUCENT_STATUS set the platform ignores setStatusBarColor, so it is
        // cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // ORed into the current flags, so flags already set, such as the icon colour, survive.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setTranslucentStatusBar(Activity activity, boolean light) {
        // Immersive first; the icon colour set afterwards is the one that stays.
        setImmersive(activity);
        setLightStatusBar(activity, light);
    }

    /**
     * Makes room for the status bar above a view that sits under it. A fixed height grows by the
     * status bar height so the content keeps its size, e.g. 48px plus 24px gives 72px;
     * WRAP_CONTENT and MATCH_PARENT are left alone. With enablePadding the top padding grows by
     * the same amount, which pushes the content below the bar. The view stops fitting system
     * windows itself, so the bar is not made room for twice.
     */
    public static void fitStatusBar(View view, boolean enablePadding) {
        int statusBarHeight = getStatusBarHeight(view.getContext());
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Without layout params, as before the view has a parent, only the padding can change.
        if (layoutParams != null) {
            int height = layoutParams.height;
            if (height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && height != ViewGroup.LayoutParams.MATCH_PARENT) {
                // Each call adds the height again, so call it once per view.
                layoutParams.height = height + statusBarHeight;
            }
        }
        view.setFitsSystemWindows(false);
        if (enablePadding) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight, view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /**
     * This and the methods below are aliases of fitStatusBar.
     */
    public static void fitTitleView(View view, boolean enablePadding) {
        fitStatusBar(view, enablePadding);
    }

    public static void fitStatusBarHeight(View view, boolean enablePadding) {
        fitStatusBar(view, enablePadding);
    }

    public static void setTopBarPadding(View view, boolean enablePadding) {
        fitStatusBar(view, enablePadding);
    }

    public static void setStatusBarPadding(View view, boolean enablePadding) {
        fitStatusBar(view, enablePadding);
    }
}
