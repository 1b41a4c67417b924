/*
 * Shows each hint toast in a real activity and inspects the view it adds to the content frame: its
 * icon resource, text, background colour or drawable, and the order of its children. The failed
 * hint also has its timing checked against the main looper clock. The warning hint carries an
 * action label instead of an icon.
 */
package app.hint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.mayday.readit.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintToastsTest {

    @Test
    public void hintsShowTheirTextAndIconAndLeaveAfterTheirTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // show returns the view it attached, which is added directly under android.R.id.content.
        ViewGroup failed = (ViewGroup) new FailedHintToast(activity).setText("Payment failed").show(activity);
        assertSame(content, failed.getParent());
        assertEquals(R.drawable.public_immersed_failed, shadowOf(((ImageView) failed.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals("Payment failed", ((TextView) failed.getChildAt(1)).getText().toString());
        assertEquals(activity.getColor(R.color.alert), ((ColorDrawable) failed.getBackground()).getColor());
        failed.performClick(); // not cancelable
        // Idling the main looper for a set time runs the posted removal only once its delay has
        // passed; 2400 ms is still too early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertSame(content, failed.getParent());
        // 700 ms more, 3100 ms in all, is past the display time, so the view has been detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(failed.getParent());

        ViewGroup succeed = (ViewGroup) new SucceedHintToast(activity).setText("Saved").show(activity);
        assertEquals(R.drawable.public_immersed_succeed, shadowOf(((ImageView) succeed.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getColor(R.color.green), ((ColorDrawable) succeed.getBackground()).getColor());

        ViewGroup warning = (ViewGroup) new WarningHintToast(activity).setText("Careful")
                .setAction("Undo", null).show(activity);
        TextView text = (TextView) warning.getChildAt(0); // no icon
        assertEquals("Careful", text.getText().toString());
        // Without an icon the text is centred across the hint.
        assertEquals(Gravity.CENTER, text.getGravity());
        assertEquals("Undo", ((TextView) warning.getChildAt(1)).getText().toString());

        View plain = new HintBackgroundToast(activity).setText("Hello").show(activity);
        assertEquals(R.drawable.shape_immersive_hint_bg, shadowOf(plain.getBackground()).getCreatedFromResId());
        // The hint is not the first child of the content frame, so it is drawn above what was
        // already there.
        assertTrue(content.indexOfChild(plain) > 0);
    }
}
