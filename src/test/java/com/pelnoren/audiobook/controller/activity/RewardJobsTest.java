/*
 * Exercises the reward page, reached from Home's reward tab or hosted in RewardActivity, under
 * Robolectric against a new StandInServer per test. setUp starts the server, resets through
 * Screens.freshStart, signs in, marks recommendation 7 as shown and sets gender 2. tearDown signs
 * out, sets gender back and stops the server. Tests tap rows found through row, then wait on the
 * account's coupons and on screen text. Expected values come from the rewards block of the data
 * file that rewards reads. home supplies the binder for the push service before Home is built, and
 * openRewardTab waits until the task lists are laid out.
 */
package com.pelnoren.audiobook.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.mayday.readit.R;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.mqtt.MyMqttService;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.controller.fragment.homepage.HomeRewardFragment;
import com.pelnoren.audiobook.widget.reward.RewardListView;
import com.unity3d.ads.UnityAds;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import app.dialog.RuleDialog;
import app.library.LibraryFragment;
import standin.Accounts;
import standin.Screens;
import standin.StandInServer;

/** The reward jobs from Home's reward tab and RewardActivity: check-in, tasks, ads, rules. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

    /**
     * Started per test in setUp and stopped in tearDown.
     */
    private StandInServer server;
    /**
     * Read for coupons after each reward; its adjustRecommends map is set up before Home opens.
     */
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Screens.freshStart();
        account = Screens.signIn(server);
        // the install's recommendation was shown before: no dialog stands in the queue before these
        account.map("adjustRecommends").put("7", true);
        // Set after sign-in and reset to 0 in tearDown.
        AppConfig.getInstance().setGender(2);
    }

    @After
    public void tearDown() {
        Screens.signOut();
        AppConfig.getInstance().setGender(0);
        server.stop();
    }

    @Test
    public void aClaimedTaskTheCheckInAndItsAdAddTheirBonusAndTheMeTabShowsIt() throws Exception {
        HomeActivity home = home();
        HomeRewardFragment reward = openRewardTab(home);
        LinearLayout days = reward.getView().findViewById(R.id.ll_check_in_days);
        // Seven day views, one per weekday, matching the checkinDays index bonusOfToday uses.
        assertEquals(7, days.getChildCount());
        // Today's check-in bonus comes from the data file, so the expected totals hold on any day.
        int bonus = bonusOfToday();

        TextView balance = reward.getView().findViewById(R.id.tv_reward_num);

        // notifications are on: the new-user task is claimed and its row dims (taps on it are dropped)
        row(reward.getNewUserList(), 0).findViewById(R.id.fl_operate).performClick();
        // Waits for the 0.5 alpha of a claimed row; the server then holds 20 coupons and the
        // balance reads 20.
        Screens.waitUntil("the claimed row", () -> row(reward.getNewUserList(), 0).findViewById(R.id.fl_operate).getAlpha() == 0.5f);
        assertEquals(20, account.coupons);
        assertEquals("20", balance.getText().toString());

        TextView checkIn = reward.getView().findViewById(R.id.tv_check_in);
        checkIn.performClick();
        // Done when the button reads check_in_done; coupons are then 20 plus today's bonus, e.g.
        // 20 + 10 = 30 if today's entry is 10.
        Screens.waitUntil("the check-in", () -> home.getString(R.string.check_in_done).equals(checkIn.getText().toString()));
        assertEquals(20 + bonus, account.coupons);
        // the result dialog offers the Unity ad, which the stand-in rewards
        DialogFragment result = (DialogFragment) waitForFragment(home, "RewardCheckResultDialog");
        result.getDialog().findViewById(R.id.btn_watch_ad).performClick();
        // The ad adds 5, so a bonus of 10 gives 20 + 10 + 5 = 35.
        Screens.waitUntil("the Unity ad's bonus", () -> String.valueOf(20 + bonus + 5).equals(balance.getText().toString()));
        assertEquals(20 + bonus + 5, account.coupons);

        home.findViewById(R.id.ll_user).performClick();
        // The Me tab must show the same total; tvTicketCount is null until that tab's layout
        // exists, so null counts as not yet.
        Screens.waitUntil("the Me tab's bonus", () -> {
            TextView count = home.findViewById(R.id.tvTicketCount);
            return count != null && String.valueOf(20 + bonus + 5).equals(count.getText().toString());
        });
    }

    @Test
    public void theWatchAdTaskShowsTheGoogleAdAndItsCountMoves() {
        HomeActivity home = home();
        HomeRewardFragment reward = openRewardTab(home);
        // The ad task is tapped only once the config holds a non-empty ad unit id.
        Screens.waitUntil("the ad settings", () -> !AppConfig.appConfig().getAdUnitId().isEmpty());
        View watch = row(reward.getDailyMissionList(), 0);
        // The first daily mission starts at 0 of 3.
        assertTrue(((TextView) watch.findViewById(R.id.tv_reward_amount)).getText().toString().endsWith("(0/3)"));

        watch.findViewById(R.id.fl_operate).performClick();

        // Watching pays 5 coupons, moves the count to 1/3 and shows the ad_reward_provide toast.
        Screens.waitUntil("the ad's reward", () -> account.coupons == 5);
        Screens.waitUntil("the task's count", () ->
                ((TextView) row(reward.getDailyMissionList(), 0).findViewById(R.id.tv_reward_amount)).getText().toString().endsWith("(1/3)"));
        assertEquals(home.getString(R.string.ad_reward_provide), Screens.toastText());
    }

    @Test
    public void theReadRechargeAndNotificationTasksOpenTheirScreens() {
        // With notifications off, the new-user task opens the app notification settings instead of
        // claiming.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        HomeActivity home = home();
        HomeRewardFragment reward = openRewardTab(home);

        // Daily row 2 starts GoldenRechargeActivity.
        row(reward.getDailyMissionList(), 2).findViewById(R.id.fl_operate).performClick();
        assertEquals(GoldenRechargeActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());
        row(reward.getNewUserList(), 0).findViewById(R.id.fl_operate).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, Screens.nextStarted(home).getAction());
        // Daily row 1 switches Home to the shelf; done when LibraryFragment is resumed and not
        // hidden.
        row(reward.getDailyMissionList(), 1).findViewById(R.id.fl_operate).performClick();
        Screens.waitUntil("the shelf", () -> {
            Fragment shelf = home.getSupportFragmentManager().findFragmentByTag(LibraryFragment.class.getName());
            return shelf != null && shelf.isResumed() && !shelf.isHidden();
        });
        // None of these taps pays any coupons.
        assertEquals(0, account.coupons);
    }

    @Test
    public void rewardActivityShowsTheTasksAndItsRules() throws Exception {
        RewardActivity screen = Robolectric.buildActivity(RewardActivity.class).setup().get();
        // RewardActivity hosts the same HomeRewardFragment in its fragment container.
        HomeRewardFragment reward = (HomeRewardFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container_view);
        Screens.waitUntil("the tasks", () -> reward.getDailyMissionList() != null && reward.getView().findViewById(R.id.iv_question).isShown());

        reward.getView().findViewById(R.id.iv_question).performClick();
        RuleDialog rules = (RuleDialog) waitForFragment(screen, RuleDialog.class.getName());
        // The rules dialog's title must equal ruleTitle in the data file's rewards.
        assertEquals(rewards().getString("ruleTitle"), ((TextView) rules.getRootView().findViewById(R.id.tvTitle)).getText().toString());
        rules.getRootView().findViewById(R.id.iv_close).performClick();
        Screens.waitUntil("the rules closed", () -> screen.getSupportFragmentManager().findFragmentByTag(RuleDialog.class.getName()) == null);

        // the page's buttons share one click listener, which drops a second tap within 500 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Back finishes the activity with RESULT_OK.
        reward.getView().findViewById(R.id.tv_back_title).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void homeStartsTheAdSdksOncePerProcess() {
        home();
        // Both SDKs report started; a further initAds call then returns false.
        Screens.waitUntil("the ad SDKs", () -> MobileAds.getInitializationStatus() != null && UnityAds.isInitialized());
        assertFalse(BaseApplication.getInstance().initAds());
    }

    /** Home, with the system's part in binding the push service that home binds. */
    private static HomeActivity home() {
        // Gives bindService the binder of a service set up here, so home's bind connects under
        // Robolectric.
        MyMqttService mqtt = Robolectric.setupService(MyMqttService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyMqttService.class), mqtt.onBind(null));
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static HomeRewardFragment openRewardTab(HomeActivity home) {
        home.findViewById(R.id.ll_reward).performClick();
        // Read from the activity's field after the tab click, and asserted non-null before
        // waiting.
        HomeRewardFragment reward = home.rewardFragment;
        assertNotNull(reward);
        // Done when both lists exist and daily row 0 has a holder.
        Screens.waitUntil("the reward page", () -> reward.getDailyMissionList() != null && reward.getNewUserList() != null
                && row(reward.getDailyMissionList(), 0) != null);
        return reward;
    }

    /** The row of a task list at that position, once laid out. */
    private static View row(RewardListView list, int position) {
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // Null while the position has no laid-out holder, which callers wait out.
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static Fragment waitForFragment(FragmentActivity activity, String tag) {
        Fragment[] found = new Fragment[1];
        // Needs the fragment resumed, not only added, so its dialog and views exist.
        Screens.waitUntil(tag, () -> (found[0] = activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && found[0].isResumed());
        return found[0];
    }

    /** The stand-in data file's rewards. */
    private static JSONObject rewards() throws Exception {
        // The relative path resolves against the working directory the tests run in.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/books.json")))).getJSONObject("rewards");
    }

    private static int bonusOfToday() throws Exception {
        // getDayOfWeek runs 1 for Monday to 7 for Sunday, so minus one gives index 0 to 6;
        // Wednesday reads checkinDays[2].
        return rewards().getJSONArray("checkinDays").getInt(LocalDate.now().getDayOfWeek().getValue() - 1);
    }
}
