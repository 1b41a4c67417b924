package image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pelnoren.audiobook.app.base.BaseApplication;

/**
 * Loads an image from a web address, a file (a path or file:// address) or a drawable resource
 * into an ImageView, off the main thread, and shows it through the options' displayer or
 * transform. Universal Image Loader does the loading, decoding and caching.
 */
public final class ImageLoader {
    private static volatile ImageLoader instance;

    public static ImageLoader getInstance() {
        // Double-checked locking: volatile makes a fully built instance visible to other threads
        // once assigned.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    private ImageLoader() {
    }

    private com.nostra13.universalimageloader.core.ImageLoader engine() {
        com.nostra13.universalimageloader.core.ImageLoader engine = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The check and init run under one lock, so two threads cannot both initialise the engine.
        synchronized (this) {
            if (!engine.isInited()) {
                // The first display initialises the engine with the default configuration from the
                // app context.
                engine.init(ImageLoaderConfiguration.createDefault(BaseApplication.getAppContext()));
            }
        }
        return engine;
    }

    /** A plain file path becomes a file:// address; other addresses are kept. */
    private static String toUri(String uri) {
        return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
    }

    public void displayImage(String uri, ImageView view, ImageOptions options) {
        displayImage(uri, view, options, null);
    }

    /** As displayImage, and tells the listener when loading starts, completes, fails or is cancelled. */
    public void displayImage(String uri, ImageView view, ImageOptions options, final app.image2.ImageLoadingListener listener) {
        // With no listener, no wrapper is made and null is passed on.
        ImageLoadingListener engineListener = listener == null ? null : new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View v) {
                listener.onLoadingStarted(imageUri, v);
            }

            @Override
            public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
                listener.onLoadingFailed(imageUri, v, failReason);
            }

            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                listener.onLoadingComplete(imageUri, v, bitmap);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View v) {
                listener.onLoadingCancelled(imageUri, v);
            }
        };
        // Null options are passed as null.
        engine().displayImage(toUri(uri), view, options == null ? null : options.options, engineListener);
    }

    public void display(String uri, ImageView view, ImageOptions options) {
        displayImage(uri, view, options);
    }

    public void load(String uri, ImageView view, ImageOptions options) {
        displayImage(uri, view, options);
    }

    public void displayUrl(String url, ImageView view, ImageOptions options) {
        displayImage(url, view, options);
    }

    public void displayResource(int resId, ImageView view, ImageOptions options) {
        displayImage("drawable://" + resId, view, options);
    }
}
