/*
 * Loads a Lottie animation and records its duration, its pixel bounds and those bounds divided by
 * display density. fromFile opens the file as a stream and hands it to fromStream, which parses
 * the JSON synchronously. The result is returned only when isValid passes, and any exception or
 * invalid size gives null.
 */
package app.animation;

import android.graphics.Rect;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.display.DisplayUtils;

public class CompositionSize {
    public final LottieComposition composition;
    public final int duration;
    public final int width;
    public final int height;
    public final int scaledWidth;
    public final int scaledHeight;

    public CompositionSize(LottieComposition composition) {
        this.composition = composition;
        // Rounds the composition's getDuration() value to the nearest int: 1999.6 becomes 2000.
        this.duration = (int) (composition.getDuration() + 0.5F);
        Rect bounds = composition.getBounds();
        if (bounds != null) {
            this.width = bounds.width();
            this.height = bounds.height();
        } else {
            // Missing bounds give zero sizes, which isValid later rejects.
            this.width = this.height = 0;
        }
        float density = DisplayUtils.getDensity();
        // A zero density leaves the scaled sizes at 0 instead of dividing by zero. A width of 300
        // at density 2.0 gives a scaledWidth of 150, while a width of 1 truncates to 0 and fails
        // isValid.
        if (density != 0) {
            this.scaledWidth = (int) (width / density);
            this.scaledHeight = (int) (height / density);
        } else {
            this.scaledWidth = 0;
            this.scaledHeight = 0;
        }
    }

    public static CompositionSize fromFile(File src) {
        CompositionSize compositionSize = null;
        if (src != null) {
            try {
                // A missing path or a directory returns null without opening anything.
                if (src.exists() && src.isFile()) {
                    compositionSize = fromStream(new FileInputStream(src));
                }
            } catch (Exception ignored) {
                compositionSize = null;
            }
        }

        return compositionSize;
    }

    public static CompositionSize fromStream(InputStream src) {
        CompositionSize compositionSize = null;
        if (src != null) {
            try {
                LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonInputStreamSync(src, null);
                LottieComposition composition = result.getValue();
                // A failed parse leaves the result's value null, which also ends in a null return.
                if (composition != null) {
                    CompositionSize temp = new CompositionSize(composition);
                    if (temp.isValid()) {
                        compositionSize = temp;
                    }
                }
            } catch (Exception ignored) {
                compositionSize = null;
            }
        }
        return compositionSize;
    }

    public boolean isValid() {
        // All four sizes must be positive, so a composition under one density-independent pixel
        // wide or tall is rejected.
        return composition != null
                && scaledWidth > 0
                && scaledHeight > 0
                && width > 0
                && height > 0;
    }
}
