package com.pelnoren.audiobook.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.mayday.readit.R;
import com.pelnoren.audiobook.app.mqtt.MyMqttService;
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity;
import com.pelnoren.audiobook.controller.fragment.homepage.HomePageFragment;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.model.HomeNovelInfo;
import com.pelnoren.audiobook.model.NovelInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import anr.GraphStandIn;
import app.config.AppConfig;
import app.home.HomeAdapter;
import app.home.discover.HomeDiscoverFragment;
import app.util.ActivityTracker;
import request.AuthTokenStore;
import standin.Screens;
import standin.StandInServer;

/**
 * The catalogue jobs from the screens a reader reaches them by: the discover tab, rank, search,
 * categories, book lists and a book's detail, all answered by the stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // what the Facebook and Firebase init providers do in the packaged app before any screen
        GraphStandIn.initSdk();
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                    .setApplicationId("1:1:android:1").setProjectId("readit-test").setApiKey("test-key").build());
        }
        ActivityTracker.getActivities().clear();
        Screens.signIn(server);
        // a reader of girls' books: the discover page shows the girls' channel (2)
        AppConfig.getInstance().setPreferenceNovel(3);
    }

    @After
    public void tearDown() {
        AppConfig.getInstance().setPreferenceNovel(0);
        AppConfig.getInstance().clearLoginInfo();
        AuthTokenStore.clearToken();
        server.stop();
    }

    @Test
    public void theDiscoverTabShowsBannersSectionsAndChipsAndOpensABookAndAClassify() {
        HomeActivity home = openHome();
        RecyclerView list = discoverList(home);
        HomeAdapter adapter = (HomeAdapter) list.getAdapter();
        Screens.waitUntil("the sections", () -> adapter.getItemCount() > 0);

        // the girls' channel: its two banners, its groups in the data file's order, its chips
        assertEquals(2, adapter.bannerList.size());
        List<String> titles = new ArrayList<>();
        List<String> picks = new ArrayList<>();
        for (Object item : adapter.getItems()) {
            HomeNovelInfo row = (HomeNovelInfo) item;
            if (row.getChapterCount2() == 3) {
                titles.add(row.getName());
            } else if (row.getChapterCount2() == 13) {
                picks.add(row.getName());
            }
        }
        assertEquals(Arrays.asList("Editor's Picks", "Cozy Reads", "Secrets and Letters"), titles);
        assertEquals(Arrays.asList("The Lighthouse Keeper", "The Glass Orchard", "A Winter of Letters"), picks);
        assertEquals("Romance", ((ClassifyInfo) adapter.classifyList.get(0)).getName());

        // a book of the first section opens its detail
        View book = row(list, 2);
        book.performClick();
        Intent detail = Screens.nextStarted(home);
        assertEquals(BookDetailKtActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((NovelInfo) detail.getParcelableExtra("detail_info")).getNovelId());

        // a chip opens its classify's book list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView chips = row(list, adapter.getItemCount() - 1).findViewById(R.id.home_page_foot_rv);
        chips.getChildAt(1).performClick();
        Intent classify = Screens.nextStarted(home);
        assertEquals(BookClassifyDetailActivity.class.getName(), classify.getComponent().getClassName());
        assertEquals(202, ((ClassifyInfo) classify.getParcelableExtra("classify")).getClassifyId());
    }

    private static HomeActivity openHome() {
        MyMqttService mqtt = Robolectric.setupService(MyMqttService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyMqttService.class), mqtt.onBind(null));
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The list of the discover tab's first page (HomePageFragment). */
    private static RecyclerView discoverList(HomeActivity home) {
        FragmentManager fragments = home.getSupportFragmentManager()
                .findFragmentByTag(HomeDiscoverFragment.class.getName()).getChildFragmentManager();
        Fragment[] page = new Fragment[1];
        Screens.waitUntil("the discover page", () -> {
            for (Fragment fragment : fragments.getFragments()) {
                if (fragment instanceof HomePageFragment && fragment.getView() != null) {
                    page[0] = fragment;
                }
            }
            return page[0] != null;
        });
        return page[0].getView().findViewById(R.id.content_recycler);
    }

    /** The row at a position of a list, scrolled to. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
