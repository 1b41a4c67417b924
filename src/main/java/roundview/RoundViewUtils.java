package roundview;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds a view's corners by clipping it to a rounded-rectangle outline.
 */
public abstract class RoundViewUtils {

    /** Clips the view, and what it draws, to its bounds with corners of the given radius in pixels. */
    public static void applyRound(View view, final float radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // Read on each outline update, so the size after a layout change is used.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
        // Recomputes the outline now, for a view that already has its size.
        view.invalidateOutline();
    }
}
