/*
 * Resolves theme overlays from a view's attributes and wraps a Context with them. wrapWithStyle
 * reads materialThemeOverlay through resolveStyleId. It returns the context unchanged when no
 * overlay is set or when the context is already a ContextThemeWrapper on that overlay. Otherwise
 * it creates a new wrapper and then applies over it the android:theme or app theme that
 * resolveThemeStyle finds in the attributes.
 */
package app.theme2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.mayday.readit.R;

public abstract class ThemeUtils {
    public static final int[] THEME_ATTRS = {android.R.attr.theme, R.attr.theme};
    public static final int[] STYLE_ATTRS = {R.attr.materialThemeOverlay};

    public static int resolveThemeStyle(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, THEME_ATTRS);
        int theme = ta.getResourceId(0, 0);
        int parentTheme = ta.getResourceId(1, 0);
        ta.recycle();
        // android:theme takes priority over the app theme attribute; 0 is returned when neither is
        // set.
        if (theme != 0) {
            return theme;
        }
        return parentTheme;
    }

    public static int resolveStyleId(Context context, AttributeSet attrs, int styleAttr, int styleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, STYLE_ATTRS, styleAttr, styleRes);
        int theme = ta.getResourceId(0, 0);
        ta.recycle();
        return theme;
    }

    public static Context wrapWithStyle(Context context, AttributeSet attrs, int styleAttr, int styleRes) {
        Context result = context;
        int themeResId = resolveStyleId(context, attrs, styleAttr, styleRes);
        boolean createNewTheme = true;
        if (result instanceof ContextThemeWrapper) {
            createNewTheme = ((ContextThemeWrapper) result).getThemeResId() != themeResId;
        }
        if (themeResId == 0 || !createNewTheme) {
            return result;
        }
        ContextThemeWrapper sc = new ContextThemeWrapper(result, themeResId);
        int defaultTheme = resolveThemeStyle(context, attrs);
        if (defaultTheme != 0) {
            // force=true lets the view's own theme values override those from the overlay.
            sc.getTheme().applyStyle(defaultTheme, true);
        }
        return sc;
    }
}
