/*
 * Calls Canvas.saveLayerAlpha and returns its save count. Above API 21 it uses the overload
 * without flags, and on API 21 and below it passes Canvas.ALL_SAVE_FLAG.
 */
package app.graphics;

import android.graphics.Canvas;
import android.os.Build;

public abstract class CanvasCompat {

    public static int saveLayerAlphaCompat(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        return Build.VERSION.SDK_INT > 21? canvas.saveLayerAlpha(left, top, right, bottom, alpha):canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
    }

    public interface DrawCallback {
        void draw(Canvas canvas);
    }
}
