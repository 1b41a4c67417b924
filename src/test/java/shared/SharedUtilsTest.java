/*
 * Checks shared helpers against Robolectric's device. It covers dp and sp conversions at xxhdpi,
 * status-bar fitting of fixed and wrap-content views, and the dark status-bar flag. It also covers
 * which value types BundleFactory accepts and the readiness and info of AppContext. Each test
 * reads its results from the real Android objects, such as layout params, padding, the window
 * insets controller and Bundle getters, rather than from the helpers themselves.
 */
package shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import androidx.core.view.WindowCompat;
import app.core.AppContext;
import app.util.DensityUtils;
import bundle.BundleFactory;
import kotlin.Pair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import statusbar.StatusBarUtils;

@RunWith(RobolectricTestRunner.class)
public class SharedUtilsTest {

    @Test
    @Config(qualifiers = "xxhdpi")
    public void densityUtilsConvertWithTheDisplayDensity() {
        assertEquals(37.5f, DensityUtils.dpToPxF(12.5f), 0f);
        assertEquals(38, DensityUtils.dpToPx(12.5f));
        assertEquals(354, DensityUtils.dp2px(118f));
        assertEquals(45, DensityUtils.dpToPxHeight(15f));
        assertEquals(6f, DensityUtils.dp(2f), 0f);
        // With the default font scale of 1, sp uses the same factor as dp: 16 × 3 is 48.
        assertEquals(48f, DensityUtils.sp(16), 0f);
    }

    @Test
    public void fitStatusBarGrowsFixedHeightsAndPadsOnlyWhenAsked() {
        Context context = RuntimeEnvironment.getApplication();
        int bar = StatusBarUtils.getStatusBarHeight(context);
        // The later expectations add this height, so a zero height would make them pass without
        // proving anything.
        assertTrue(bar > 0);

        View title = new View(context);
        title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 48));
        title.setPadding(0, 5, 0, 0);
        // With true, the fixed 48 px height grows by the bar height and the 5 px top padding grows
        // by it too.
        StatusBarUtils.fitTitleView(title, true);
        assertEquals(48 + bar, title.getLayoutParams().height);
        assertEquals(5 + bar, title.getPaddingTop());

        View wrapped = new View(context);
        wrapped.setLayoutParams(new ViewGroup.LayoutParams(10, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A wrap-content height is left as it is, and false leaves the padding untouched.
        StatusBarUtils.fitStatusBar(wrapped, false);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, wrapped.getLayoutParams().height);
        assertEquals(0, wrapped.getPaddingTop());
    }

    @Test
    public void darkStatusBarModeIsTheOppositeOfLight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Dark mode false means light status-bar icons, and true clears that flag.
        StatusBarUtils.setStatusBarDarkMode(activity, false);
        assertTrue(WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).isAppearanceLightStatusBars());
        StatusBarUtils.setStatusBarDarkMode(activity, true);
        assertFalse(WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView()).isAppearanceLightStatusBars());
    }

    @Test
    public void bundleFactoryKeepsEachValueType() {
        // Each pair's value type picks the bundle setter. A null value still stores its key, which
        // the checks below rely on.
        Bundle bundle = BundleFactory.create(new Pair<>("type", 4), new Pair<>("bundle_init_book", true),
                new Pair<>("source", "floatWindow"), new Pair<>("float_window_info", null));
        assertEquals(4, bundle.getInt("type"));
        assertTrue(bundle.getBoolean("bundle_init_book"));
        assertEquals("floatWindow", bundle.getString("source"));
        assertTrue(bundle.containsKey("float_window_info"));
        assertNull(bundle.get("float_window_info"));
        assertTrue(BundleFactory.create().isEmpty());
        // A double is not a supported type, so create rejects it instead of dropping it.
        assertThrows(IllegalArgumentException.class, () -> BundleFactory.create(new Pair<>("price", 1.5)));
    }

    @Test
    public void appContextIsReadyWithTheAppsContextAndInfo() throws Exception {
        // Under Robolectric the application is already created, so AppContext is expected to be
        // ready and to hold that application.
        assertTrue(AppContext.isReady());
        assertEquals(RuntimeEnvironment.getApplication(), AppContext.getContext());
        assertEquals("com.mayday.readit", new JSONObject(AppContext.getInfo()).getString("packageName"));
    }
}
