/*
 * Parses a minimal Lottie JSON into a CompositionSize, wraps it in an ImageConfig and an
 * AnimationComposition, and checks that the two auto-sizing views derive the free dimension from
 * the composition's aspect ratio. A zero width or a truncated document yields null instead of a
 * size.
 */
package com.pelnoren.audiobook.app.tools.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import app.animation.CompositionSize;
import app.image.AnimationComposition;
import app.image.Bounds;
import app.image.ImageConfig;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimationViewsTest {

    /**
     * Only w and h vary. The fixed 30 fps and the 60-frame out point give the duration and frame
     * rate checked below.
     */
    private static CompositionSize parse(int w, int h) {
        String json = "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":60,\"w\":" + w + ",\"h\":" + h
                + ",\"nm\":\"t\",\"ddd\":0,\"assets\":[],\"layers\":[]}";
        return CompositionSize.fromStream(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void autoSizedAnimationViewsKeepTheCompositionsShapeAndLoadItOnceLaidOut() {
        CompositionSize size = parse(400, 300);
        assertEquals(1999, size.duration); // Lottie ends 60 frames at 30 fps 0.01 frame early
        assertNull(parse(0, 300));
        assertNull(CompositionSize.fromStream(new ByteArrayInputStream("{".getBytes(StandardCharsets.UTF_8))));

        // Laid out 200 wide against a 400-wide composition, the scale is 0.5, and the asserted
        // close area matches it: 100 and 50 from these Bounds become a left of 50 and a width of
        // 25.
        ImageConfig config = new ImageConfig(7, new HashMap(), new ArrayList(), "anim/7/images/", size, new Bounds(100, 0, 50, 50));
        AnimationComposition composition = new AnimationComposition(config);
        assertEquals(30, composition.frameRate);
        AutoHeightDefaultAnimationView view = new AutoHeightDefaultAnimationView(RuntimeEnvironment.getApplication(), null);
        view.setComposition(composition, false);
        // With the width fixed and the height unspecified, the height follows the 400x300 shape:
        // 200 * 300 / 400 = 150.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(150, view.getMeasuredHeight());
        view.layout(0, 0, 200, 150);
        assertEquals(50, view.closeArea.getLeft());
        assertEquals(25, view.closeArea.getWidth());
        // After layout the inner view holds the very same parsed composition object, and
        // sizeListener is null.
        assertSame(size.composition, view.animationView.getComposition());
        assertNull(view.sizeListener);

        AutoWidthDefaultAnimationView wide = new AutoWidthDefaultAnimationView(RuntimeEnvironment.getApplication(), null);
        // The composition field is set directly here, without setComposition. A fixed height of
        // 150 gives a width of 150 * 400 / 300 = 200.
        wide.composition = composition;
        wide.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        assertEquals(200, wide.getMeasuredWidth());
    }
}
