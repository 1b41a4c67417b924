package image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How images are shown: the drawables for loading, an empty address and a failure, the displayer
 * (or transform) that puts the bitmap into the view, and whether bitmaps are kept in memory.
 * Made by ImageRequestBuilder; Universal Image Loader's DisplayImageOptions carry them.
 */
public final class ImageOptions {
    /**
     * Package-private, so only ImageLoader in this package unwraps them.
     */
    final DisplayImageOptions options;

    ImageOptions(DisplayImageOptions options) {
        this.options = options;
    }
}
