package com.pelnoren.audiobook.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.mayday.readit.R;
import com.pelnoren.audiobook.app.mqtt.MyMqttService;
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.fragment.homepage.HomePageFragment;
import com.pelnoren.audiobook.controller.fragment.homepage.HomeRankFragment;
import com.pelnoren.audiobook.model.BannerListInfo;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.model.HomeNovelInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.CustomRatingBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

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

import adapters.BaseAdapter;
import anr.GraphStandIn;
import app.config.AppConfig;
import app.db.BookShelfManager;
import app.home.HomeAdapter;
import app.home.discover.HomeDiscoverFragment;
import app.util.ActivityTracker;
import request.AuthTokenStore;
import standin.Accounts;
import standin.Screens;
import standin.StandInServer;

/**
 * The catalogue jobs from the screens a reader reaches them by: the discover tab, rank, search,
 * categories, book lists and a book's detail, all answered by the stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    private StandInServer server;
    private Accounts.Account account;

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
        account = Screens.signIn(server);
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

    @Test
    public void theRankTabListsEachTypeInTheStandInsOrderAPageAtATime() {
        HomeActivity home = openHome();
        HomeDiscoverFragment discover = (HomeDiscoverFragment) home.getSupportFragmentManager()
                .findFragmentByTag(HomeDiscoverFragment.class.getName());
        ((TabLayout) home.findViewById(R.id.tab_discover)).getTabAt(2).select();
        HomeRankFragment[] rank = new HomeRankFragment[1];
        Screens.waitUntil("the rank page", () -> {
            for (Fragment fragment : discover.getChildFragmentManager().getFragments()) {
                if (fragment instanceof HomeRankFragment && fragment.isResumed()) {
                    rank[0] = (HomeRankFragment) fragment;
                }
            }
            return rank[0] != null;
        });
        RecyclerView novels = rank[0].requireView().findViewById(R.id.pull_to_refresh_content);
        // trending of all time for girls' books, then the week's most collected, a page at a time
        Screens.waitUntil("the trending list", () -> ids(novels).equals(Arrays.asList(1, 5, 9, 3, 7)));
        RecyclerView types = rank[0].requireView().findViewById(R.id.rv_type);
        row(types, 1).performClick();
        Screens.waitUntil("the most collected", () -> ids(novels).equals(Arrays.asList(9, 3, 1, 5, 13)));
        ((SmartRefreshLayout) rank[0].requireView().findViewById(R.id.refresh_layout)).autoRefresh();
        Screens.waitUntil("the next page", () -> ids(novels).equals(Arrays.asList(9, 3, 1, 5, 13, 7, 11)));
    }

    @Test
    public void aBannersBookShowsItsDetailTakesARatingIsCollectedReadAndRanked() {
        HomeActivity home = openHome();
        RecyclerView list = discoverList(home);
        Screens.waitUntil("the banners", () -> list.getAdapter().getItemCount() > 0);
        View[] banner = new View[1];
        Screens.waitUntil("the first banner", () -> (banner[0] = bannerOf(row(list, 0), 1)) != null);
        banner[0].performClick();
        BookDetailKtActivity detail = Robolectric.buildActivity(BookDetailKtActivity.class, Screens.nextStarted(home)).setup().get();

        TextView name = detail.findViewById(R.id.book_detail2_book_name);
        TextView firstChapter = detail.findViewById(R.id.book_detail2_book_see_first);
        Screens.waitUntil("the detail", () -> "The Sunken Crown".contentEquals(name.getText()));
        Screens.waitUntil("the first chapter", () -> firstChapter.getText().toString().startsWith("Below thirty meters"));
        assertTrue(((TextView) detail.findViewById(R.id.book_detail2_book_chapter)).getText().toString().contains("Adventure"));

        // four stars, kept by the stand-in and shown
        detail.findViewById(R.id.view_rate_book).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rating = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("SetBookDetailRatingDialog");
        ((CustomRatingBar) rating.requireView().findViewById(R.id.ratingbar_book)).setRating(4f);
        rating.requireView().findViewById(R.id.tv_confirm).performClick();
        TextView rated = detail.findViewById(R.id.tv_rate_value);
        Screens.waitUntil("the rating", () -> "4.0".contentEquals(rated.getText()));
        assertEquals(400, account.map("marks").optInt("12:0"));

        // collected: the stand-in's favorites and the shelf hold it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        detail.findViewById(R.id.collect_icon).performClick();
        Screens.waitUntil("the favorite", () -> account.list("favorites").toString().contains("\"novelID\":12"));
        Screens.waitUntil("the shelf", () -> BookShelfManager.getInstance().findNovel(12) != null);

        // read opens the reader on its first chapter
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        detail.findViewById(R.id.read).performClick();
        Intent read = Screens.nextStarted(detail);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(12, ((NovelInfo) read.getParcelableExtra("novelInfo")).getNovelId());
        assertEquals(1, ((ChapterInfo) read.getParcelableExtra("chapterInfo")).getChapterIndex());

        // its rank line: first of the trending boys' books, the list RankActivity opens on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView rankLine = detail.findViewById(R.id.tv_book_rank);
        assertEquals("Trending #1", rankLine.getText().toString());
        rankLine.performClick();
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, Screens.nextStarted(detail)).setup().get();
        RecyclerView novels = rank.findViewById(R.id.pull_to_refresh_content);
        Screens.waitUntil("the rank list", () -> ids(novels).equals(Arrays.asList(12, 8, 10, 2, 14)));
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

    /** The ids of the books a list shows. */
    private static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (Object novel : ((BaseAdapter<?, ?>) list.getAdapter()).getData()) {
            ids.add(((NovelInfo) novel).getNovelId());
        }
        return ids;
    }

    /** The view that opens a banner, found in a row. */
    private static View bannerOf(View view, int bannerId) {
        if (view.getTag() instanceof BannerListInfo && ((BannerListInfo) view.getTag()).getBannerId() == bannerId) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = bannerOf(((ViewGroup) view).getChildAt(i), bannerId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
