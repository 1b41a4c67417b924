package resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Reads colours and drawables through the given Context, so its theme and night mode apply.
 */
public final class ResourceUtils {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getDrawable(Context context, int drawableRes) {
        // ContextCompat picks the right platform call for the API level; an unknown id throws
        // Resources.NotFoundException.
        return ContextCompat.getDrawable(context, drawableRes);
    }
}
