/*
 * Reports whether a view is at least partly visible, storing the view's window Y position as its
 * tag along the way.
 */
package app.webintent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import app.util.DensityUtils;

public abstract class ViewUtils {

    //判断View是否在屏幕内
    public static boolean isViewVisibleOnScreen(Context context, View view, int offsetDp) {
        Point screenSize = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        Rect screen = new Rect(0, 0, screenWidth, screenHeight);
        int[] location = new int[2];
        location[1] = location[1] + DensityUtils.dpToPx(offsetDp);
        view.getLocationInWindow(location);
        // Replaces any existing tag on the view with its window Y as an Integer.
        view.setTag(location[1]);
        // True when any part of the view is visible; the call overwrites screen with the visible
        // part in the view's own coordinates.
        if (view.getLocalVisibleRect(screen)) {
            return true;
        }
        return false;
    }

}
