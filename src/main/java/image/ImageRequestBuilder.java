/*
 * Collects image display settings on one Universal Image Loader DisplayImageOptions.Builder and
 * wraps the result in ImageOptions through build. Every static factory returns a fresh builder
 * with no settings. Each group of instance methods forwards to a single setting, so aliases in a
 * group are interchangeable and the last call wins. Fading is not a builder setting of its own:
 * crossFade records a duration that the wrapped displayer reads when it shows a bitmap. Without a
 * displayer, crossFade has no effect.
 */
package image;

import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import app.image.display.BitmapDisplayer;

/**
 * Builds ImageOptions. The app's code calls the same settings by several names; each group below
 * sets one thing.
 */
public final class ImageRequestBuilder {
    /**
     * One builder per instance; build may be called more than once, and each call snapshots the
     * settings made so far.
     */
    private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

    // ---- a new builder
    public static ImageRequestBuilder create() {
        // This and the five factories below are identical: each returns a new, empty builder.
        return new ImageRequestBuilder();
    }

    public static ImageRequestBuilder newBuilder() {
        return new ImageRequestBuilder();
    }

    public static ImageRequestBuilder builder() {
        return new ImageRequestBuilder();
    }

    public static ImageRequestBuilder getInstance() {
        return new ImageRequestBuilder();
    }

    public static ImageRequestBuilder defaultOptions() {
        return new ImageRequestBuilder();
    }

    public static ImageRequestBuilder defaultBuilder() {
        return new ImageRequestBuilder();
    }

    // ---- the displayer or transform that puts the loaded bitmap into the view
    public ImageRequestBuilder displayer(final BitmapDisplayer displayer) {
        // The lambda captures this builder and reads fadeMillis each time a bitmap is shown, not
        // when displayer is called.
        builder.displayer((bitmap, imageAware, loadedFrom) -> {
            displayer.display(bitmap, imageAware, loadedFrom);
            // A bitmap from the memory cache is shown at once; one from disk or network fades in
            // after the given displayer has placed it.
            if (fadeMillis > 0 && loadedFrom != LoadedFrom.MEMORY_CACHE) {
                FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), fadeMillis);
            }
        });
        return this;
    }

    public ImageRequestBuilder transform(BitmapDisplayer displayer) {
        // The three aliases below all route through displayer, so they get the same fade wrapping.
        return displayer(displayer);
    }

    public ImageRequestBuilder setDisplayer(BitmapDisplayer displayer) {
        return displayer(displayer);
    }

    public ImageRequestBuilder transformation(BitmapDisplayer displayer) {
        return displayer(displayer);
    }

    // ---- shown while loading
    public ImageRequestBuilder showImageOnLoading(Drawable drawable) {
        // The Drawable and resource-id overloads set the same loading image; each alias below
        // forwards to one of them.
        builder.showImageOnLoading(drawable);
        return this;
    }

    public ImageRequestBuilder showImageOnLoading(int resId) {
        builder.showImageOnLoading(resId);
        return this;
    }

    public ImageRequestBuilder placeholder(Drawable drawable) {
        return showImageOnLoading(drawable);
    }

    public ImageRequestBuilder placeholder(int resId) {
        return showImageOnLoading(resId);
    }

    public ImageRequestBuilder loadingImage(Drawable drawable) {
        return showImageOnLoading(drawable);
    }

    public ImageRequestBuilder loadingImage(int resId) {
        return showImageOnLoading(resId);
    }

    public ImageRequestBuilder loadingDrawable(Drawable drawable) {
        return showImageOnLoading(drawable);
    }

    public ImageRequestBuilder setLoadingImage(Drawable drawable) {
        return showImageOnLoading(drawable);
    }

    public ImageRequestBuilder setLoadingImage(int resId) {
        return showImageOnLoading(resId);
    }

    public ImageRequestBuilder placeholderRid(int resId) {
        return showImageOnLoading(resId);
    }

    // ---- shown for an empty address
    public ImageRequestBuilder showImageForEmptyUri(Drawable drawable) {
        // Used when the address passed to the loader is empty; every alias in this group forwards
        // here.
        builder.showImageForEmptyUri(drawable);
        return this;
    }

    public ImageRequestBuilder showImageForEmptyUri(int resId) {
        builder.showImageForEmptyUri(resId);
        return this;
    }

    public ImageRequestBuilder fallback(Drawable drawable) {
        return showImageForEmptyUri(drawable);
    }

    public ImageRequestBuilder fallback(int resId) {
        return showImageForEmptyUri(resId);
    }

    public ImageRequestBuilder emptyImage(Drawable drawable) {
        return showImageForEmptyUri(drawable);
    }

    public ImageRequestBuilder emptyImage(int resId) {
        return showImageForEmptyUri(resId);
    }

    public ImageRequestBuilder emptyDrawable(Drawable drawable) {
        return showImageForEmptyUri(drawable);
    }

    public ImageRequestBuilder setEmptyImage(Drawable drawable) {
        return showImageForEmptyUri(drawable);
    }

    public ImageRequestBuilder setEmptyImage(int resId) {
        return showImageForEmptyUri(resId);
    }

    public ImageRequestBuilder defaultRid(int resId) {
        return showImageForEmptyUri(resId);
    }

    // ---- shown when loading fails
    public ImageRequestBuilder showImageOnFail(Drawable drawable) {
        // Used when loading or decoding fails; every alias in this group forwards here.
        builder.showImageOnFail(drawable);
        return this;
    }

    public ImageRequestBuilder showImageOnFail(int resId) {
        builder.showImageOnFail(resId);
        return this;
    }

    public ImageRequestBuilder error(Drawable drawable) {
        return showImageOnFail(drawable);
    }

    public ImageRequestBuilder error(int resId) {
        return showImageOnFail(resId);
    }

    public ImageRequestBuilder errorImage(Drawable drawable) {
        return showImageOnFail(drawable);
    }

    public ImageRequestBuilder errorImage(int resId) {
        return showImageOnFail(resId);
    }

    public ImageRequestBuilder failImage(Drawable drawable) {
        return showImageOnFail(drawable);
    }

    public ImageRequestBuilder errorDrawable(Drawable drawable) {
        return showImageOnFail(drawable);
    }

    public ImageRequestBuilder setFailImage(int resId) {
        return showImageOnFail(resId);
    }

    public ImageRequestBuilder setErrorImage(Drawable drawable) {
        return showImageOnFail(drawable);
    }

    public ImageRequestBuilder errorRid(int resId) {
        return showImageOnFail(resId);
    }

    // ---- whether loaded bitmaps are kept in the memory cache
    public ImageRequestBuilder cacheInMemory(boolean cache) {
        // Only the memory cache is set here; every alias below forwards to this call.
        builder.cacheInMemory(cache);
        return this;
    }

    public ImageRequestBuilder cacheable(boolean cache) {
        return cacheInMemory(cache);
    }

    public ImageRequestBuilder cacheEnabled(boolean cache) {
        return cacheInMemory(cache);
    }

    public ImageRequestBuilder setCacheEnabled(boolean cache) {
        return cacheInMemory(cache);
    }

    public ImageRequestBuilder setCache(boolean cache) {
        return cacheInMemory(cache);
    }

    // ---- whether a bitmap loaded from disk or network fades in (set before the displayer)
    private int fadeMillis;

    public ImageRequestBuilder crossFade(boolean fade) {
        // Fade is on with 300 ms or off with 0, which the displayer test above skips.
        fadeMillis = fade ? 300 : 0;
        return this;
    }

    public ImageRequestBuilder animate(boolean fade) {
        return crossFade(fade);
    }

    public ImageOptions build() {
        // The returned options hold UIL's built DisplayImageOptions, which ImageLoader passes
        // through to the engine.
        return new ImageOptions(builder.build());
    }
}
