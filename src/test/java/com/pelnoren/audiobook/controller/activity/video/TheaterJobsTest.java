/*
 * Robolectric tests drive the theater screens (home tab, episode player, feed player) against a
 * server started for each test, and they check results through the requests that server recorded
 * and the account state it keeps. setUp starts the server. tearDown releases the player's media
 * cache, signs out, resets gender and stops the server, so no test inherits another's state.
 * Helpers poll through Screens.waitUntil for fragments, list items and reported events, because
 * screens load them asynchronously on the main looper.
 */
package com.pelnoren.audiobook.controller.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mayday.readit.R;
import com.pelnoren.audiobook.app.mqtt.MyMqttService;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.model.TheaterRecommendEntity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.AppConfig;
import app.dialog.EpisodeSelector;
import app.theater.HomeTheaterFragment;
import app.theater.TheaterFragment;
import app.theater.TheaterRecommendAdapter;
import app.theater.TheaterRecommendFragment;
import dialog.EpisodeListDialog;
import standin.Accounts;
import standin.Screens;
import standin.StandInServer;

/**
 * The theater's jobs from their screens against the stand-in: the home tab's feed and sections,
 * an episode played through media3 from the stand-in's media file, a locked episode bought with
 * coins, and the feed player's addresses going to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TheaterJobsTest {

    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server and its own
     * recorded requests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Screens.restartAnimationClock();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        // the media cache as the player screen leaves it, so the next test's media comes from the stand-in
        VideoActivityInit.Companion.release();
        Screens.signOut();
        // AppConfig is a shared singleton, so the gender of 2 set by the first test would
        // otherwise carry into later tests.
        AppConfig.getInstance().setGender(0);
        server.stop();
    }

    @Test
    public void theTheaterTabShowsTheFeedAndTheSectionsAndATapOpensThatVideo() throws Exception {
        Screens.freshStart();
        Screens.signIn(server);
        // Set before HomeActivity is built, so the theater tab loads with this gender already in
        // place.
        AppConfig.getInstance().setGender(2);
        // Must run before building HomeActivity, because home binds MyMqttService during setup and
        // needs a registered binder to connect to.
        bindPushService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.ll_theater).performClick();
        HomeTheaterFragment theater = home.getTheaterFragment();
        // Four items means two sections, each counted as a title item plus its row or grid item.
        RecyclerView sections = list(theater, TheaterFragment.class);
        // two sections, each a title and its row or grid
        Screens.waitUntil("the home sections", () -> sections.getAdapter().getItemCount() == 4);
        ((TabLayout) theater.requireView().findViewById(R.id.tab_theater)).getTabAt(0).select();
        // Selecting tab 0 first makes the pager create the feed page that list() then waits for.
        RecyclerView feed = list(theater, TheaterRecommendFragment.class);
        Screens.waitUntil("the feed", () -> feed.getAdapter().getItemCount() == 2);
        // a video answered without its first episode is listed (twice, as one item is) and played
        ((TheaterRecommendAdapter) feed.getAdapter()).setData(
                Collections.singletonList(new TheaterRecommendEntity(new JSONObject().put("videoId", 103))));
        assertEquals(2, feed.getAdapter().getItemCount());
        // One second of main-looper time lets the feed bind and start the item just set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Adapter position 1 is the first section's row, since position 0 is its title. Its item
        // 1, the second video, is expected to open videoId 102.
        RecyclerView row = sections.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_content);
        row.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = Screens.nextStarted(home);
        assertEquals(EpisodePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("videoId", 0));
    }

    @Test
    public void anEpisodePlaysFromTheStandInAndTheListSwitchesAndCollectKeepsIt() {
        Accounts.Account account = Screens.signIn(server);
        // With a null episode no episodeId extra is added, so the player chooses the episode
        // itself, which is expected to be episode 1.
        EpisodePlayActivity play = open(101, null);
        // The source "theater" is the one controller passes to createIntent.
        Screens.waitUntil("episode 1 played to its end", () -> stopped(account, 1, "theater"));
        assertFalse(server.received("/media/videos/101/1.mp4").isEmpty());

        PlayerView player = currentPlayer(play);
        // The ">>" control opens the episode list sheet. tap idles 600 ms before looking for it.
        tap(player.getController(), ">>");
        EpisodeListDialog sheet = fragment(play, EpisodeListDialog.class);
        Screens.waitUntil("the episode list", () -> sheet.getView() != null);
        RecyclerView episodes = sheet.requireView().findViewById(R.id.rv_episodes);
        Screens.waitUntil("its episodes", () -> episodes.getChildCount() == 4);
        episodes.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking from the list is reported with the source "manualPlay", not "theater", so this
        // wait cannot be met by the first play's event.
        Screens.waitUntil("episode 1, picked again, played to its end", () -> stopped(account, 1, "manualPlay"));

        player.getController().getCollectView().performClick();
        // Collecting is seen as the key "101" in the account's videoFavorites map.
        Screens.waitUntil("the collect", () -> account.map("videoFavorites").has("101"));
    }

    @Test
    public void aLockedEpisodeIsBoughtWithCoinsAndTooFewOpenTheRecharge() {
        Accounts.Account account = Screens.signIn(server);
        // With 40 coins, buying episode 3 leaves 10, so that episode costs 30. Those 10 are then
        // too few for episode 4, which opens the recharge screen and leaves the balance unchanged.
        account.coins = 40;
        EpisodePlayActivity play = open(101, 3);
        unlock(play);
        Screens.waitUntil("the bought episode played", () -> stopped(account, 3, "afterBuy"));
        assertEquals(10, account.coins);

        // the sheet that the system recreates with its screen (the first one, before the reload
        // shows another) still knows the episode it unlocks
        ActivityController<EpisodePlayActivity> again = controller(101, 4);
        // Waits until the buy sheet is attached under its tag, so that recreate has a sheet to
        // restore.
        fragment(again.get(), EpisodeSelector.class);
        again.recreate();
        EpisodeSelector restored = (EpisodeSelector) again.get().getSupportFragmentManager().getFragments().get(0);
        restored.requireView().findViewById(R.id.tv_unlock).performClick();
        assertEquals(GoldenRechargeActivity.class.getName(), Screens.nextStarted(again.get()).getComponent().getClassName());
        assertEquals(10, account.coins);
    }

    @Test
    public void theFeedPlayerGetsItsMediaFromTheStandIn() {
        // The feed player needs the media cache set up just as the episode player does.
        VideoActivityInit.Companion.init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(PlayVideoActivity.class).setup();
        // Only the path and the start of the query up to "Expires=" are compared, so the rest of
        // the query string can be anything.
        Screens.waitUntil("the first video's media", () -> server.received().stream()
                .anyMatch(request -> request.target.startsWith("/video-en/ab899a0220709b9cc1ef4a2d8f902b3c.mp4?Expires=")));
    }

    /** The player screen on a video (and episode), with the media cache home sets up. */
    private static EpisodePlayActivity open(int videoId, Integer episode) {
        return controller(videoId, episode).get();
    }

    private static ActivityController<EpisodePlayActivity> controller(int videoId, Integer episode) {
        // Called on every open, because tearDown releases the cache after each test.
        VideoActivityInit.Companion.init(RuntimeEnvironment.getApplication());
        Intent intent = EpisodePlayActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), videoId, "theater", null);
        // The extra is added only when an episode is given. Without it, the player chooses.
        if (episode != null) {
            intent.putExtra("episodeId", episode);
        }
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(EpisodePlayActivity.class, intent).setup();
    }

    /** Taps unlock on the buy sheet the player shows for its locked episode. */
    private static void unlock(EpisodePlayActivity play) {
        EpisodeSelector sheet = fragment(play, EpisodeSelector.class);
        // The sheet is found by tag before its view is created, so the test waits for the view
        // before clicking.
        Screens.waitUntil("the buy sheet", () -> sheet.getView() != null);
        sheet.requireView().findViewById(R.id.tv_unlock).performClick();
    }

    /** True once the app reported that episode, played from that source, played through. */
    private static boolean stopped(Accounts.Account account, int episode, String source) {
        // Events are scanned from the start each time, so an event reported before the wait began
        // still matches.
        JSONArray events = account.list("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            JSONObject extra = event.optJSONObject("extra");
            // optInt returns 0 for a missing key, so an event without isDone never counts as
            // played through.
            if ("videoStop".equals(event.optString("eventType")) && extra.optInt("episodesIdx") == episode
                    && extra.optInt("isDone") == 1 && source.equals(extra.optString("source"))) {
                return true;
            }
        }
        return false;
    }

    private static PlayerView currentPlayer(EpisodePlayActivity play) {
        RecyclerView list = play.findViewById(R.id.rv_content);
        // A one-element array lets the lambda hand the found child back to this method.
        View[] shown = new View[1];
        // Child 0 is the page on screen, and it is read only once the list has laid out at least
        // one child.
        Screens.waitUntil("the episode page", () -> list.getChildCount() > 0 && (shown[0] = list.getChildAt(0)) != null);
        return shown[0].findViewById(R.id.player_view);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        Object[] found = new Object[1];
        Screens.waitUntil(type.getSimpleName(), () ->
                (found[0] = activity.getSupportFragmentManager().findFragmentByTag(type.getCanonicalName())) != null);
        return type.cast(found[0]);
    }

    /** The list of a page of the theater tab's pager, once that page is there. */
    private static RecyclerView list(HomeTheaterFragment theater, Class<? extends Fragment> page) {
        Fragment[] found = new Fragment[1];
        Screens.waitUntil(page.getSimpleName(), () -> {
            // Until theater is added, an empty list is scanned instead of calling
            // getChildFragmentManager. If several pages match, the last one with a view is kept.
            for (Fragment fragment : theater.isAdded() ? theater.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                if (page.isInstance(fragment) && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        });
        return found[0].requireView().findViewById(R.id.rv_content);
    }

    /** Taps the control with that text. */
    private static void tap(View root, String text) {
        // Lets pending main-looper work run first, so the control is there when searched by text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Screens.withText(root, text).performClick();
    }

    /** The system's part in binding the push service that home binds. */
    private static void bindPushService() {
        // setupService creates the service, and its binder is registered so that home's
        // bindService connects to that instance.
        MyMqttService mqtt = Robolectric.setupService(MyMqttService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyMqttService.class), mqtt.onBind(null));
    }
}
