/*
 * Circular dot view: the constructor installs an oval ShapeDrawable background in the given color
 * and raises it with an elevation scaled by screen density.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;

public class DotView extends ImageView {

    public int dotRadius;

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolors the oval's paint instead of replacing the background, so the shape stays. With
        // any other background the call does nothing.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable)getBackground()).getPaint().setColor(color);
        }
    }

    public DotView(Context context, int color) {
        super(context);
        final float density = getResources().getDisplayMetrics().density;

        // 3.5 dp in pixels, truncated: density 2.0 gives 7, density 1.5 gives 5.
        dotRadius = (int) (1f * 3.5f * density);
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        setElevation(4.0f * density);
        drawable.getPaint().setColor(color);
        setBackground(drawable);
    }
}
