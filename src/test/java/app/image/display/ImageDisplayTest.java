/*
 * Loads PNG files written to a temporary folder through ImageLoader and checks which drawable each
 * transform leaves in the ImageView, then checks the crop and inset rectangles those drawables
 * compute from bitmap sizes. waitFor both sleeps and advances the main looper, so work done off
 * the main thread and results posted back to it both get time to finish. A missing file must reach
 * the listener as an IO_ERROR and leave the configured error drawable in the view.
 */
package app.image.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import app.image2.SimpleImageLoadingListener;
import com.mayday.readit.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import image.ImageLoader;
import image.ImageOptions;
import image.ImageRequestBuilder;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageDisplayTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls up to 200 times at 25 ms each, about 5 seconds in all, then asserts the condition so
     * that running out of time fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    private File writePng(int w, int h) throws Exception {
        File file = tmp.newFile("cover" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An empty ARGB_8888 bitmap is enough, since only the image's size matters to these
            // checks.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void filesLoadIntoTheViewRoundedOrCircleCroppedAndMissingOnesFail() throws Exception {
        ImageView rounded = new ImageView(RuntimeEnvironment.getApplication());
        ImageOptions roundedOptions = ImageRequestBuilder.create().transform(new RoundedCornersTransform(10)).build();
        ImageLoader.getInstance().displayImage(writePng(30, 40).getPath(), rounded, roundedOptions);
        waitFor(() -> rounded.getDrawable() instanceof RoundedCornersTransform.CroppedDrawable);
        // The radius given to RoundedCornersTransform is kept on the drawable it produces.
        assertEquals(10f, ((RoundedCornersTransform.CroppedDrawable) rounded.getDrawable()).radius, 0f);

        ImageView circle = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.getInstance().load("file://" + writePng(20, 20).getPath(), circle,
                ImageRequestBuilder.newBuilder().displayer(new CircleCropTransform(10)).build());
        waitFor(() -> circle.getDrawable() instanceof CircleCropTransform.RoundedDrawable);

        ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
        final FailReason[] failure = new FailReason[1];
        // error names the drawable put into the view when loading fails.
        ImageOptions failOptions = ImageRequestBuilder.create().error(R.drawable.sign_icn_love_big_grey).build();
        ImageLoader.getInstance().displayImage(new File(tmp.getRoot(), "none.png").getPath(), missing, failOptions,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        failure[0] = failReason;
                    }
                });
        waitFor(() -> failure[0] != null);
        // A file that does not exist fails with IO_ERROR rather than a decoding failure.
        assertEquals(FailReason.FailType.IO_ERROR, failure[0].getType());
        assertEquals(R.drawable.sign_icn_love_big_grey, shadowOf(missing.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void coverCropKeepsTheBottomOfTallImagesAndTheMiddleOfWideOnes() {
        Bitmap tall = Bitmap.createBitmap(30, 100, Bitmap.Config.ARGB_8888);
        // A 30x100 bitmap is cut to 30x40, a 3:4 shape as wide as the image, taken from the
        // bottom: rows 60 to 100.
        assertEquals(new RectF(0, 60, 30, 100), new RoundedCornersTransform.CroppedDrawable(tall, 4, 0).bitmapRect);
        Bitmap wide = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        // A 100x40 bitmap keeps its full height and a 30-wide 3:4 column from the middle: (100 -
        // 30) / 2 = 35, so columns 35 to 65.
        assertEquals(new RectF(35, 0, 65, 40), new RoundedCornersTransform.CroppedDrawable(wide, 4, 0).bitmapRect);
        Drawable circle = new CircleCropTransform.RoundedDrawable(wide, 8, 2);
        circle.setBounds(0, 0, 50, 20);
        // The content rectangle is the 50x20 bounds shrunk by 2 on each side, giving 2,2 to 48,18.
        assertEquals(new RectF(2, 2, 48, 18), ((CircleCropTransform.RoundedDrawable) circle).contentRect);

        NonViewAware notAView = new NonViewAware(new ImageSize(10, 10), ViewScaleType.CROP);
        // Both transforms need a real view to display into; NonViewAware has none, so each throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new CircleCropTransform(4).display(wide, notAView, LoadedFrom.NETWORK));
        assertThrows(IllegalArgumentException.class, () -> new RoundedCornersTransform(4).display(wide, notAView, LoadedFrom.NETWORK));
    }
}
