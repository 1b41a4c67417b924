package transform;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import app.image.display.BitmapDisplayer;

/**
 * Shows a book cover cut to the shape of its view: the middle of the bitmap, at the view's aspect
 * ratio, so a cover of another ratio fills the view without being stretched. While the view has
 * no size yet the bitmap is shown as it is.
 */
public class CoverTransform implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        int viewWidth = imageAware.getWidth();
        int viewHeight = imageAware.getHeight();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            imageAware.setImageBitmap(bitmap);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Keep the full width when the bitmap is taller than the view's ratio, else the full height.
        int cropWidth = width;
        // Long math keeps width * viewHeight from overflowing int. Example: a 200x200 bitmap in a
        // 100x150 view gives 300 > 200, so the crop is 133x200, 33 px from the left.
        int cropHeight = (int) ((long) width * viewHeight / viewWidth);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * viewWidth / viewHeight);
        }
        // A crop that rounds to 0, or that covers the whole bitmap, shows the original without
        // making a copy.
        if (cropWidth <= 0 || cropHeight <= 0 || (cropWidth == width && cropHeight == height)) {
            imageAware.setImageBitmap(bitmap);
            return;
        }
        imageAware.setImageBitmap(Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight));
    }
}
