/*
 * Displays a loaded bitmap cropped to a 3:4 (width:height) area and drawn as a rounded rectangle
 * with a set radius and inset. CroppedDrawable chooses the source area once, from the bitmap size.
 * On every bounds change it maps that area onto the inset bounds through the shader matrix, and
 * draw fills it as a round rect. The inset shrinks only the drawn area and does not change the
 * crop. Targets other than ImageViewAware are rejected.
 */
package app.image.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class RoundedCornersTransform implements BitmapDisplayer {
    public final int cornerRadius;
    public final int margin;

    public RoundedCornersTransform(int cornerRadiusPixels) {
        this(cornerRadiusPixels, 0);
    }

    public RoundedCornersTransform(int cornerRadiusPixels, int marginPixels) {
        this.cornerRadius = cornerRadiusPixels;
        this.margin = marginPixels;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        if (imageAware instanceof ImageViewAware) {
            // Each call builds a new drawable, so the crop is recomputed for each bitmap.
            imageAware.setImageDrawable(new RoundedCornersTransform.CroppedDrawable(bitmap, this.cornerRadius, this.margin));
        } else {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }
    }

    public static class CroppedDrawable extends Drawable {
        public final float radius;
        public final int inset;

        public final RectF bitmapRect;
        public final BitmapShader shader;
        public final Paint paint;
        public final RectF contentRect = new RectF();

        public CroppedDrawable(Bitmap bitmap, int radius, int inset) {
            this.radius = (float) radius;
            this.inset = inset;
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            float bitmapRatio = (float) bitmapWidth * 1.0F / (float) bitmapHeight;
            // Target width-to-height ratio. Both branches produce a source area of this shape, up
            // to int truncation, so the later FILL mapping distorts the picture only when the
            // bounds are not 3:4.
            float contentRatio = 0.75F;
            int rectLeft = 0;
            int rectTop;
            int rectRight;
            int rectBottom;

            if (bitmapRatio < contentRatio) {/*偏高的图：裁掉顶部，保留下方*/
                // Example: a 300x600 bitmap has ratio 0.5. rectTop = 600 - 300/0.75 = 200, so the
                // area is (0,200)-(300,600), which is 300x400.
                rectTop = (int) ((float) bitmapHeight - (float) bitmapWidth / contentRatio);
                rectRight = bitmapWidth;
                rectBottom = bitmapHeight;
            } else {/*等比放大裁剪，保留中间（长）*/
                // Example: an 800x600 bitmap has ratio about 1.33. widthClip = (800 - 450) * 0.5 =
                // 175, so the area is (175,0)-(625,600), which is 450x600. A bitmap of exactly
                // 0.75 gives a clip of 0.
                float widthClip = ((float) bitmapWidth - contentRatio * (float) bitmapHeight) * 0.5F;
                rectRight = (int) ((float) bitmapWidth - widthClip);
                rectLeft = (int) widthClip;
                rectTop = 0;
                rectBottom = bitmapHeight;
            }
            this.bitmapRect = new RectF((float) rectLeft, (float) rectTop, (float) rectRight, (float) rectBottom);

            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setShader(this.shader);
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);
        }

        @Override
        public void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // The inset is measured from the bounds' own origin (0,0), not from bounds.left or
            // bounds.top.
            this.contentRect.set((float) this.inset, (float) this.inset, (float) (bounds.width() - this.inset), (float) (bounds.height() - this.inset));
            Matrix shaderMatrix = new Matrix();
            shaderMatrix.setRectToRect(this.bitmapRect, this.contentRect, Matrix.ScaleToFit.FILL);
            this.shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawRoundRect(this.contentRect, this.radius, this.radius, this.paint);
        }

        @Override
        public int getOpacity() {
            // Reported as PixelFormat.TRANSLUCENT because the rounded corners leave transparent
            // pixels.
            return -3;
        }

        @Override
        public void setAlpha(int alpha) {
            this.paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            this.paint.setColorFilter(cf);
        }
    }
}
