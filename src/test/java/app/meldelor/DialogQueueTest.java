/*
 * Drives the per-activity dialog queue through CallbackHost, where the number passed to
 * setDuration acts as the dialog's priority and show reports whether the dialog got the single
 * slot. A dismiss, a button click or a cancel frees the slot, but a refused dialog is not shown
 * later on its own and must be shown again. Priority 400 blocks even a later 500 until dismissed,
 * priority -1 dialogs replace one another, and the loading dialog gives way to a page dialog.
 * DialogManager and DialogOptions are shared singletons, so each test starts from a reset copy.
 */
package app.meldelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mayday.readit.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.MessageHelper;

@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {

    private Activity activity;

    @Before
    public void setUp() {
        // Without this reset, entries and settings left by one test would decide what the next one
        // may show.
        DialogManager.instance = null;
        DialogOptions.getInstance().setAutoDismiss(true).setCancelable(true).setCanceledOnTouchOutside(true);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * The int array lets the lambda count confirm clicks; the priority goes in through setDuration
     * as the code stands.
     */
    private CallbackHost alert(String text, int priority, int[] clicks) {
        return CallbackHost.createWithTitleAndButtons(DialogType.Cancelable, activity, text,
                R.string.confirm, () -> clicks[0]++, R.string.cancel, null).setDuration(priority);
    }

    @Test
    public void queueShowsOneDialogAtATimeByPriorityAndTheNextOnceOneIsGone() {
        int[] clicks = {0};
        CallbackHost first = alert("first", 200, clicks);
        assertTrue(first.show());
        // dialog is the Android Dialog behind the host, so isShowing tells whether it reached the
        // screen.
        assertTrue(first.dialog.isShowing());
        assertEquals("first", ((TextView) first.getContentView()).getText().toString());

        // a lower priority waits its turn: refused while the first is up
        CallbackHost lower = alert("lower", 100, clicks);
        assertFalse(lower.show());
        assertFalse(lower.dialog.isShowing());

        // an equal or higher one takes the place of the one showing
        CallbackHost higher = alert("higher", 300, clicks);
        assertTrue(higher.show());
        // The replaced dialog is hidden, not put back in line.
        assertFalse(first.dialog.isShowing());
        assertTrue(higher.dialog.isShowing());

        // its button runs the callback and frees the slot, so the next one shows
        higher.getRightButton().performClick();
        assertEquals(1, clicks[0]);
        assertFalse(higher.dialog.isShowing());
        // lower was refused earlier and has to be shown again; the click did not show it.
        assertTrue(lower.show());
        assertTrue(lower.dialog.isShowing());
        higher.getRightButton().performClick(); // a dismissed dialog's button does nothing more
        assertEquals(1, clicks[0]);

        // dismissFor closes whatever dialog is open for this activity.
        CallbackHost.dismissFor(activity);
        assertFalse(lower.dialog.isShowing());
    }

    @Test
    public void exclusiveDialogBlocksOthersUntilItIsDismissed() {
        int[] clicks = {0};
        CallbackHost page = alert("page", 200, clicks);
        page.show();
        CallbackHost exclusive = alert("exclusive", 400, clicks);
        assertTrue(exclusive.show());
        assertTrue(exclusive.dialog.isShowing());
        assertFalse(page.dialog.isShowing());
        // 500 is higher than 400 and is still refused.
        assertFalse(alert("blocked", 500, clicks).show());

        exclusive.dismiss();
        assertFalse(exclusive.dialog.isShowing());
        // Once it is dismissed, even priority 100 gets the slot.
        assertTrue(alert("after", 100, clicks).show());
    }

    @Test
    public void loadingDialogShowsHidesAndGivesWayToPageDialogs() {
        int[] cancels = {0};
        // With null arguments createForHost builds a LoadingDialog as its host.
        CallbackHost loading = CallbackHost.createForHost(activity, null, null)
                .setOnCancelListener(d -> cancels[0]++);
        LoadingDialog spinner = (LoadingDialog) loading.host;
        assertFalse(spinner.isShowing());
        assertTrue(loading.show());
        assertTrue(spinner.isShowing());
        // Showing starts an animation on the spinner image.
        assertTrue(spinner.dialog.findViewById(R.id.loadingDialog_iv_loading).getAnimation() != null);

        // the loading dialog has the lowest priority: a page dialog replaces it
        int[] clicks = {0};
        CallbackHost page = alert("page", 200, clicks);
        assertTrue(page.show());
        assertFalse(spinner.isShowing());
        page.dismiss();

        // a cancel (back key) frees the slot and reaches the caller's listener
        CallbackHost again = CallbackHost.createForHost(activity, null, null).setOnCancelListener(d -> cancels[0]++);
        assertTrue(again.show());
        ((LoadingDialog) again.host).dialog.cancel();
        // The cancel reaches the listener through the main looper, so it must be idled before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cancels[0]);
        // The activity's entry, keyed by its class name, is removed once the dialog is cancelled.
        assertNull(DialogManager.getInstance().entries.get(activity.getClass().getName()));

        // dismissed once only, and never before it is shown
        LoadingDialog unused = new LoadingDialog(activity, null);
        unused.dismiss();
        // dismiss on a dialog that was never shown leaves dismissing false.
        assertFalse(unused.dismissing);
    }

    @Test
    public void globalDialogReplacesTheGlobalOneAndMessageHelperShowsAnAlert() {
        int[] clicks = {0};
        // Both are priority -1; the second one shown replaces the first.
        CallbackHost one = alert("one", -1, clicks);
        CallbackHost two = alert("two", -1, clicks);
        assertTrue(one.show());
        assertTrue(two.show());
        assertFalse(one.dialog.isShowing());
        assertTrue(two.dialog.isShowing());
        two.dismiss();

        MessageHelper.showConfirmDialog(activity, "Saved");
        Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Saved", ((TextView) shown.findViewById(R.id.universalDialog_btv_content)).getText().toString());
        assertTrue(shown.isShowing());
        // With an application context instead of an activity no new dialog appears, and the latest
        // one is still the earlier alert.
        MessageHelper.showConfirmDialog(activity.getApplicationContext(), "ignored");
        assertTrue(shown == org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
