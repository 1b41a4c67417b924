/*
 * Tests SmartRefreshLayout's pull-to-refresh. It checks that a short pull springs back, that a
 * long pull fires the listener and holds the content at the header until finishRefresh, and that
 * disabling refresh stops a long pull from firing. drag replays a finger gesture and then idles
 * the main looper so the layout's animations finish before the assertions read translation.
 */
package refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    /**
     * Sends a down event, ten evenly spaced moves 16 ms apart and an up event at 200 ms. The
     * one-second idle lets the spring-back or hold animation settle.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aPullPastTheHeaderRefreshesAndFinishRefreshBringsTheContentBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartRefreshLayout layout = new SmartRefreshLayout(activity);
        View content = new View(activity);
        layout.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The one-element array lets the listener lambda record which layout refreshed; null means
        // no refresh fired.
        final RefreshLayout[] refreshed = new RefreshLayout[1];
        layout.setOnRefreshListener(refreshLayout -> refreshed[0] = refreshLayout);
        // A fixed 300 by 400 size gives the layout room for the 300 px drags.
        activity.setContentView(layout, new ViewGroup.LayoutParams(300, 400));
        shadowOf(Looper.getMainLooper()).idle();

        drag(layout, 10, 160); // 150 px at drag rate 0.5: short of the 100 px header, springs back
        assertEquals(null, refreshed[0]);
        assertEquals(0f, content.getTranslationY(), 0f);

        // A 300 px drag at rate 0.5 moves 150 px, which is past the 100 px header, so release
        // starts a refresh.
        drag(layout, 10, 310);
        assertSame(layout, refreshed[0]);
        assertEquals(100f, content.getTranslationY(), 0f); // held at the header while refreshing
        refreshed[0].finishRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, content.getTranslationY(), 0f);

        // Resetting the holder first ensures a stale value cannot satisfy the final null check.
        // The same long drag must then fire nothing.
        refreshed[0] = null;
        ((RefreshLayout) layout).setEnableRefresh(false);
        drag(layout, 10, 310);
        assertEquals(null, refreshed[0]);
    }
}
