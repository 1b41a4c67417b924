/*
 * Robolectric tests for the app's dialogs and popups, each shown in a freshly set-up
 * AppCompatActivity. Tests open a dialog, idle the main looper so that posted work completes, and
 * click views found by id in the dialog's root. They then check the callbacks, the texts shown and
 * whether the dialog is still open. Fragment dialogs are looked up by tag afterwards to make sure
 * they were removed. The popup tests add a sized anchor to the content frame before showing, then
 * check the popup's content and layout.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mayday.readit.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;
import app.util.DensityUtils;
import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Showing and dismissing go through posted main-looper work, so this runs it before the next
     * assertion.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives null once the fragment with that tag has been removed.
     */
    private Fragment shown(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void downloadDialogOpensAndCallsBackOnItsButtons() {
        DownloadBookDialog dialog = DownloadBookDialog.Factory.newInstance(activity);
        // A one-element array lets the lambda increment the count.
        int[] downloads = {0};
        dialog.setCallback(() -> downloads[0]++);
        dialog.show();
        idle();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getDialog().isShowing());
        View root = dialog.getRootView();
        root.findViewById(R.id.tv_download).performClick();
        idle();
        assertEquals(1, downloads[0]);
        assertTrue(dialog.getDialog().isShowing()); // download leaves the closing to the callback
        // Cancel dismisses the dialog and removes its fragment, so the tag lookup finds nothing.
        root.findViewById(R.id.tv_cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shown("DownloadBookDialog"));

        // no activity: nothing is shown
        DownloadBookDialog orphan = DownloadBookDialog.Factory.newInstance(null);
        // With no activity, show returns without showing and without throwing.
        orphan.show();
        assertFalse(orphan.isShowing());
    }

    @Test
    public void checkInResultShowsTheRewardAndCallsBackOnWatchAd() {
        // The arguments are whether ads are offered, the ad bonus of 30 and the base reward of 10,
        // as the texts below show.
        RewardCheckResultDialog withAds = RewardCheckResultDialog.Factory.newInstance(activity, true, 30, 10);
        int[] watched = {0};
        withAds.setCallback(() -> watched[0]++);
        withAds.show();
        idle();
        View root = withAds.getRootView();
        // With ads on, the description shows the watch-ads tip, the bonus reads +30 coins and the
        // bonus buttons are visible.
        assertEquals(activity.getString(R.string.reward_checked_tip_watch_ads), text(root, R.id.tv_desc));
        assertEquals("+30 coins", text(root, R.id.tv_ad_bonus));
        assertEquals(View.VISIBLE, root.findViewById(R.id.group_btn_bonus).getVisibility());
        root.findViewById(R.id.btn_watch_ad).performClick();
        idle();
        assertEquals(1, watched[0]);
        // Watching the ad also closes the dialog.
        assertFalse(withAds.isShowing());

        RewardCheckResultDialog noAds = RewardCheckResultDialog.Factory.newInstance(activity, false, 30, 10);
        noAds.show();
        idle();
        View plain = noAds.getRootView();
        // Without ads, the base reward of 10 goes into the description and the bonus group is
        // gone.
        assertEquals("You got 10 coins", text(plain, R.id.tv_desc));
        assertEquals(View.GONE, plain.findViewById(R.id.group_btn_bonus).getVisibility());
        plain.performClick(); // the root has no branch: still showing
        idle();
        assertTrue(noAds.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600)); // past the click guard
        // The close icon dismisses the dialog.
        plain.findViewById(R.id.iv_close).performClick();
        idle();
        assertFalse(noAds.isShowing());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void readGuideOpensOverThePageAndATapClosesItAndRemembersIt() {
        // Reset first, so that only the tap below can set the flag.
        AppConfig.getReaderConfig().setReadGuideShown(false);
        ReadGuideDialog guide = ReadGuideDialog.Companion.create();
        guide.showDialog(activity.getSupportFragmentManager());
        idle();
        assertTrue(guide.getDialog().isShowing());
        View root = guide.getView().findViewById(R.id.ll_root_view);
        assertTrue(root != null);
        assertFalse(guide.draggable);
        // A tap on the root marks the guide as shown in the reader config and dismisses it, so no
        // fragment remains under the class-name tag.
        root.performClick();
        idle();
        assertTrue(AppConfig.getReaderConfig().isReadGuideShown());
        assertNull(shown(ReadGuideDialog.class.getName()));
    }

    @Test
    public void rankPeriodPopupPreselectsAndReportsTheChosenPeriod() {
        List<String> chosen = new ArrayList<>();
        // Period 2 is preselected as the week button; the lambda returns Unit because it stands
        // for a Kotlin function type.
        RankPeriodPopup popup = new RankPeriodPopup(activity, 2, (period, name) -> {
            chosen.add(period + " " + name);
            return Unit.INSTANCE;
        });
        View anchor = new View(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(anchor, 100, 40);
        popup.showAt(anchor);
        assertTrue(popup.isShowing());
        LinearLayout root = (LinearLayout) popup.getContentView();
        assertTrue(((RadioButton) root.findViewById(R.id.rb_period_week)).isChecked());
        assertEquals(List.of(), chosen); // the preselection reports nothing

        // Choosing month reports period 1 with its label Monthly and closes the popup.
        root.findViewById(R.id.rb_period_month).performClick();
        assertEquals(List.of("1 Monthly"), chosen);
        assertFalse(popup.isShowing());
    }

    @Test
    public void tipShowsItsTextBelowTheAnchorWithTheArrowPastIt() {
        TipPopupWindow tip = new TipPopupWindow(activity);
        // A null anchor shows nothing.
        tip.showTip(null, "ignored");
        assertFalse(tip.isShowing());

        View anchor = new View(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(anchor, 60, 40);
        // Idling lets the anchor be laid out at 60 by 40 before the tip reads its size.
        idle();
        tip.showTip(anchor, "Rank by reads");
        assertTrue(tip.isShowing());
        FrameLayout root = (FrameLayout) tip.getContentView();
        TextView text = root.findViewById(R.id.tv);
        assertEquals("Rank by reads", text.getText().toString());
        FrameLayout.LayoutParams arrow = (FrameLayout.LayoutParams) root.findViewById(R.id.iv_top_triangle).getLayoutParams();
        // The arrow's start margin is the anchor width plus 8 dp: 60 + dp2px(8).
        assertEquals(60 + DensityUtils.dp2px(8f), arrow.getMarginStart());
        // Short text keeps a wrap_content width.
        assertEquals(FrameLayout.LayoutParams.WRAP_CONTENT, text.getLayoutParams().width);

        StringBuilder longText = new StringBuilder();
        // Sixty repetitions of a five-character word make 300 characters, too wide for one line,
        // so the width is capped at getMaxWidth.
        for (int i = 0; i < 60; i++) {
            longText.append("word ");
        }
        tip.showTip(anchor, longText.toString());
        assertEquals(tip.getMaxWidth(), text.getLayoutParams().width); // capped, so it wraps
    }
}
