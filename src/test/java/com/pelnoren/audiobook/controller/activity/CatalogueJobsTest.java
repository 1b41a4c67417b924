/*
 * Exercises the catalogue screens end to end under Robolectric. Each test opens HomeActivity or
 * another screen and waits on the main looper until data from StandInServer has filled a
 * RecyclerView. It then clicks rows, chips, banners or buttons and checks the next started intent
 * or the list's book ids. The helpers share one pattern: row scrolls a position into view and
 * idles the looper, ids reads NovelInfo ids from a BaseAdapter, and loadMore fakes a pull-up on
 * the enclosing SmartRefreshLayout. setUp signs in a fresh account and sets preferenceNovel to 3;
 * tearDown resets that and gender to 0 before signing out and stopping the server.
 */
package com.pelnoren.audiobook.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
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
import com.pelnoren.audiobook.widget.StateFrameLayout;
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
import org.robolectric.shadows.ShadowDialog;

import adapters.BaseAdapter;
import app.config.AppConfig;
import app.db.BookShelfManager;
import app.home.HomeAdapter;
import app.home.discover.HomeDiscoverFragment;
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
    /**
     * The signed-in account, used to seed and read the data the server keeps for it, such as
     * marks, favorites and events.
     */
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Screens.freshStart();
        account = Screens.signIn(server);
        // a reader of girls' books: the discover page shows the girls' channel (2)
        AppConfig.getInstance().setPreferenceNovel(3);
    }

    @After
    public void tearDown() {
        // Both values are reset because setUp sets preferenceNovel and one test sets gender to 2.
        AppConfig.getInstance().setPreferenceNovel(0);
        AppConfig.getInstance().setGender(0);
        Screens.signOut();
        server.stop();
    }

    @Test
    public void theDiscoverTabShowsBannersSectionsAndChipsAndOpensABookAndAClassify() {
        HomeActivity home = openHome();
        RecyclerView list = discoverList(home);
        HomeAdapter adapter = (HomeAdapter) list.getAdapter();
        // Items arrive after an asynchronous load; until then the adapter is empty and the loop
        // below would collect nothing.
        Screens.waitUntil("the sections", () -> adapter.getItemCount() > 0);

        // the girls' channel: its two banners, its groups in the data file's order, its chips
        assertEquals(2, adapter.bannerList.size());
        List<String> titles = new ArrayList<>();
        List<String> picks = new ArrayList<>();
        // Rows whose getChapterCount2() is 3 are collected as section titles, the same test
        // titleRow uses, and rows with 13 are collected as picks. Other rows are skipped, and
        // adapter order is the order asserted.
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
        // The detail receives a parcelable NovelInfo under detail_info, not only an id.
        assertEquals(1, ((NovelInfo) detail.getParcelableExtra("detail_info")).getNovelId());

        // a chip opens its classify's book list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The chips are a nested RecyclerView in the adapter's last row. Child 1 is the second
        // laid-out chip and must carry classify 202.
        RecyclerView chips = row(list, adapter.getItemCount() - 1).findViewById(R.id.home_page_foot_rv);
        chips.getChildAt(1).performClick();
        Intent classify = Screens.nextStarted(home);
        assertEquals(BookClassifyDetailActivity.class.getName(), classify.getComponent().getClassName());
        assertEquals(202, ((ClassifyInfo) classify.getParcelableExtra("classify")).getClassifyId());
    }

    @Test
    public void theRankTabListsEachTypeInTheStandInsOrderAPageAtATime() {
        View rank = openRankTab(openHome());
        RecyclerView novels = rank.findViewById(R.id.pull_to_refresh_content);
        // trending of all time for girls' books, then the week's most collected, a page at a time
        Screens.waitUntil("the trending list", () -> ids(novels).equals(Arrays.asList(1, 5, 9, 3, 7)));
        RecyclerView types = rank.findViewById(R.id.rv_type);
        // Row 1 of the type strip switches the list. The new ids replace the old ones rather than
        // being appended.
        row(types, 1).performClick();
        Screens.waitUntil("the most collected", () -> ids(novels).equals(Arrays.asList(9, 3, 1, 5, 13)));
        ((SmartRefreshLayout) rank.findViewById(R.id.refresh_layout)).autoRefresh();
        Screens.waitUntil("the next page", () -> ids(novels).equals(Arrays.asList(9, 3, 1, 5, 13, 7, 11)));
    }

    @Test
    public void theRankTabOfABoysReaderListsTheBoysRanks() {
        // Set before Home opens so the rank tab loads with gender 2.
        AppConfig.getInstance().setGender(2);
        RecyclerView novels = openRankTab(openHome()).findViewById(R.id.pull_to_refresh_content);
        Screens.waitUntil("the boys' trending list", () -> ids(novels).equals(Arrays.asList(12, 8, 10, 2, 14)));
    }

    /** The discover page's rank tab, once resumed. */
    private static View openRankTab(HomeActivity home) {
        // The discover fragment is found by the tag it is added under, its class name.
        HomeDiscoverFragment discover = (HomeDiscoverFragment) home.getSupportFragmentManager()
                .findFragmentByTag(HomeDiscoverFragment.class.getName());
        ((TabLayout) home.findViewById(R.id.tab_discover)).getTabAt(2).select();
        // A one-element array lets the lambda store the fragment, since a lambda cannot assign a
        // local variable; if several resumed HomeRankFragments exist, the last one found is kept.
        HomeRankFragment[] rank = new HomeRankFragment[1];
        Screens.waitUntil("the rank page", () -> {
            for (Fragment fragment : discover.getChildFragmentManager().getFragments()) {
                if (fragment instanceof HomeRankFragment && fragment.isResumed()) {
                    rank[0] = (HomeRankFragment) fragment;
                }
            }
            return rank[0] != null;
        });
        // requireView throws if the fragment has no view; the wait above ensures the fragment is
        // resumed first.
        return rank[0].requireView();
    }

    @Test
    public void aBannersBookShowsItsDetailTakesARatingIsCollectedReadAndRanked() throws Exception {
        HomeActivity home = openHome();
        RecyclerView list = discoverList(home);
        Screens.waitUntil("the banners", () -> list.getAdapter().getItemCount() > 0);
        View[] banner = new View[1];
        // The banner is searched for by its BannerListInfo tag with id 1 in row 0. The assignment
        // inside the condition keeps the view once it is found.
        Screens.waitUntil("the first banner", () -> (banner[0] = bannerOf(row(list, 0), 1)) != null);
        // Seeds an earlier mark of 350 for key 12:0. The dialog below shows it as 3.5 stars, and 4
        // stars are later stored as 400, so the stored value is stars times 100.
        account.map("marks").put("12:0", 350);
        banner[0].performClick();
        BookDetailKtActivity detail = Robolectric.buildActivity(BookDetailKtActivity.class, Screens.nextStarted(home)).setup().get();

        TextView name = detail.findViewById(R.id.book_detail2_book_name);
        TextView firstChapter = detail.findViewById(R.id.book_detail2_book_see_first);
        Screens.waitUntil("the detail", () -> "The Sunken Crown".contentEquals(name.getText()));
        Screens.waitUntil("the first chapter", () -> firstChapter.getText().toString().startsWith("Below thirty meters"));
        assertTrue(((TextView) detail.findViewById(R.id.book_detail2_book_chapter)).getText().toString().contains("Adventure"));

        // a change of the last mark starts at its three and a half stars; four stars are kept by
        // the stand-in and shown
        detail.findViewById(R.id.iv_icon_modify).performClick();
        // Idling runs the transaction that adds the rating dialog, so findFragmentByTag can see
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment rating = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("SetBookDetailRatingDialog");
        CustomRatingBar stars = rating.requireView().findViewById(R.id.ratingbar_book);
        assertEquals(3.5f, stars.getRating(), 0f);
        stars.setRating(4f);
        rating.requireView().findViewById(R.id.tv_confirm).performClick();
        TextView rated = detail.findViewById(R.id.tv_rate_value);
        Screens.waitUntil("the rating", () -> "4.0".contentEquals(rated.getText()));
        assertEquals(400, account.map("marks").optInt("12:0"));

        // collected: the stand-in's favorites and the shelf hold it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        detail.findViewById(R.id.collect_icon).performClick();
        // The favorite is checked in the server's favorites JSON and the book separately on the
        // local shelf; both are polled because both update asynchronously.
        Screens.waitUntil("the favorite", () -> account.list("favorites").toString().contains("\"novelID\":12"));
        Screens.waitUntil("the shelf", () -> BookShelfManager.getInstance().findNovel(12) != null);

        // read opens the reader on its first chapter
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        detail.findViewById(R.id.read).performClick();
        Intent read = Screens.nextStarted(detail);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(12, ((NovelInfo) read.getParcelableExtra("novelInfo")).getNovelId());
        // The first chapter has index 1.
        assertEquals(1, ((ChapterInfo) read.getParcelableExtra("chapterInfo")).getChapterIndex());

        // its rank line: first of the trending boys' books, the list RankActivity opens on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView rankLine = detail.findViewById(R.id.tv_book_rank);
        // Read without a wait after the 600 ms idle, so the rank line must already be filled by
        // then.
        assertEquals("Trending #1", rankLine.getText().toString());
        rankLine.performClick();
        RankActivity rank = Robolectric.buildActivity(RankActivity.class, Screens.nextStarted(detail)).setup().get();
        RecyclerView novels = rank.findViewById(R.id.pull_to_refresh_content);
        // RankActivity opened from the detail lists the same ids as the boys' rank tab test.
        Screens.waitUntil("the rank list", () -> ids(novels).equals(Arrays.asList(12, 8, 10, 2, 14)));
    }

    @Test
    public void searchListsTheMatchesAPageAtATimeKeepsTheKeywordsAndShowsNoMatchEmpty() {
        HomeActivity home = openHome();
        home.getSupportFragmentManager().findFragmentByTag(HomeDiscoverFragment.class.getName())
                .requireView().findViewById(R.id.iv_search).performClick();
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class, Screens.nextStarted(home)).setup().get();
        // The search route includes the application's package name, and server.received filters
        // the recorded requests by it.
        String route = "/v3/" + RuntimeEnvironment.getApplication().getPackageName() + "/novel/search";

        // a blank keyword is not sent
        enter(search, "  ");
        // After 300 ms, zero requests on the route show the blank keyword was dropped before any
        // call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, server.received(route).size());
        // titles and authors holding "the", five a page
        enter(search, "the");
        // Pages hold five ids; the second load appends 11 and 12 to the first five.
        Screens.waitUntil("the first page", () -> ids(search.recyclerView).equals(Arrays.asList(1, 3, 6, 8, 9)));
        loadMore(search.recyclerView);
        Screens.waitUntil("the second page", () -> ids(search.recyclerView).equals(Arrays.asList(1, 3, 6, 8, 9, 11, 12)));
        enter(search, "zzz");
        Screens.waitUntil("the empty state", () -> search.stateLayout.getState() == StateFrameLayout.STATE_EMPTY);

        // the next search screen shows both keywords
        BookSearchActivity again = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.recordLayout.getVisibility());
        List<String> keywords = new ArrayList<>();
        for (int i = 0; i < again.recordAdapter.getCount(); i++) {
            keywords.add(again.recordAdapter.getItem(i).getKeyword());
        }
        assertTrue(keywords.toString(), keywords.containsAll(Arrays.asList("the", "zzz")) && keywords.size() == 2);
    }

    @Test
    public void aClassifyOfTheCategoriesListsItsBooksAndTheFilterNarrowsThem() {
        BookCategoryActivity categories = Robolectric.buildActivity(BookCategoryActivity.class).setup().get();
        // classifyData stays null until the categories have loaded.
        Screens.waitUntil("the classifies", () -> categories.classifyData != null);
        categories.findViewById(R.id.woman_classify).performClick();
        // Idling lets the fragment shown by the tab click create its view before requireView.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView classifies = categories.womanFragment.requireView().findViewById(R.id.recycler_view);
        // This fragment lists two classifies, and row 0 opens the one whose books are 3, 5, 7 and
        // 11.
        assertEquals(2, classifies.getAdapter().getItemCount());
        row(classifies, 0).performClick();
        BookClassifyDetailActivity romance = Robolectric.buildActivity(BookClassifyDetailActivity.class,
                Screens.nextStarted(categories)).setup().get();
        Screens.waitUntil("the romances", () -> ids(romance.recyclerView).equals(Arrays.asList(3, 5, 7, 11)));

        // finished ones only
        romance.findViewById(R.id.filter_tv2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter sheet is a dialog, so it is taken from the latest dialog's decor view, and
        // options are matched by their displayed strings.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.withText(sheet, romance.getString(R.string.screens_filter_completed)).performClick();
        Screens.withText(sheet, romance.getString(R.string.screens_filter_confirm)).performClick();
        // Confirming the completed filter reloads the list to the finished subset, 3 and 5 out of
        // 3, 5, 7 and 11.
        Screens.waitUntil("the finished romances", () -> ids(romance.recyclerView).equals(Arrays.asList(3, 5)));
    }

    @Test
    public void aSectionsMoreOpensItsBookListOrItsRecommendations() {
        HomeActivity home = openHome();
        RecyclerView list = discoverList(home);
        HomeAdapter adapter = (HomeAdapter) list.getAdapter();
        Screens.waitUntil("the sections", () -> adapter.getItemCount() > 0);

        // "Cozy Reads" is a book list (form 5)
        row(list, titleRow(adapter, "Cozy Reads")).findViewById(R.id.more).performClick();
        BookListDetailsActivity bookList = Robolectric.buildActivity(BookListDetailsActivity.class, Screens.nextStarted(home)).setup().get();
        RecyclerView books = bookList.findViewById(R.id.book_list_details_rv);
        Screens.waitUntil("the book list", () -> ids(books).equals(Arrays.asList(5, 7, 11, 3, 13)));
        assertEquals("Warm stories for cold nights", ((TextView) bookList.findViewById(R.id.book_list_details_text)).getText().toString());
        loadMore(books);
        // the next page, from the fifth book, is empty: the list stays as it is
        Screens.waitUntil("the next page", () -> server.received().stream().anyMatch(request -> request.target.contains("recommendID=22")
                && request.target.contains("offset=5")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Arrays.asList(5, 7, 11, 3, 13), ids(books));

        // "Secrets and Letters" opens the group's recommendations
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        row(list, titleRow(adapter, "Secrets and Letters")).findViewById(R.id.more).performClick();
        BookMoreRecommendActivity more = Robolectric.buildActivity(BookMoreRecommendActivity.class, Screens.nextStarted(home)).setup().get();
        RecyclerView recommends = more.findViewById(R.id.recycler_view);
        // The count is read from the adapter; the first row's name is read after row scrolls it
        // into view.
        Screens.waitUntil("the recommendations", () -> recommends.getAdapter().getItemCount() == 5);
        assertEquals("The Quiet Heir", ((TextView) row(recommends, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aBookTheServerDoesNotHaveShowsAsOffTheShelf() {
        // Opens book 99 directly with type 1. The server holds no book 99, so the detail is
        // expected to answer with the off-shelf toast.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BookDetailKtActivity.class)
                .putExtra("book_id", "99").putExtra("type", 1);
        BookDetailKtActivity detail = Robolectric.buildActivity(BookDetailKtActivity.class, open).setup().get();
        // Waits for any toast at all, then asserts that its text is novel_off_shelf.
        Screens.waitUntil("the answer", () -> Screens.toastText() != null);
        assertEquals(detail.getString(R.string.novel_off_shelf), Screens.toastText());
    }

    private static HomeActivity openHome() {
        // Home binds MyMqttService while it is set up, so the service's binder is registered with
        // the shadow application first. setup then runs the activity through create, start and
        // resume.
        MyMqttService mqtt = Robolectric.setupService(MyMqttService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyMqttService.class), mqtt.onBind(null));
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The list of the discover tab's first page (HomePageFragment). */
    private static RecyclerView discoverList(HomeActivity home) {
        // The discover page lives in the discover fragment's child fragment manager, not in the
        // activity's.
        FragmentManager fragments = home.getSupportFragmentManager()
                .findFragmentByTag(HomeDiscoverFragment.class.getName()).getChildFragmentManager();
        Fragment[] page = new Fragment[1];
        Screens.waitUntil("the discover page", () -> {
            for (Fragment fragment : fragments.getFragments()) {
                // Only a HomePageFragment that already has a view counts, because the list is
                // looked up inside that view.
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
        // Scrolling and 100 ms of looper time lay the row out. findViewHolderForAdapterPosition
        // returns null for a row that is not laid out, and reading itemView would then throw
        // NullPointerException.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Types a keyword into the search box and presses enter. */
    private static void enter(BookSearchActivity search, String keyword) {
        search.searchEdit.setText(keyword);
        // Enter is sent as a down and up pair, and the idle afterwards runs whatever the key
        // handling posted.
        search.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        search.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a list to its end and pulls it up, as a reader asks for the next page. */
    private static void loadMore(RecyclerView list) {
        // Scrolling by 100000 px reaches the end of any list in these tests.
        list.scrollBy(0, 100_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View refresh = list;
        // Walks up the parents to the nearest SmartRefreshLayout. One must be an ancestor, or the
        // walk ends in an exception.
        while (!(refresh instanceof SmartRefreshLayout)) {
            refresh = (View) refresh.getParent();
        }
        // The gesture is a down at y 400, then ten moves of 35 px up, 16 ms apart, then an up at y
        // 50 at 200 ms: a 350 px pull up.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, 400 - 35 * i, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The position of a section's title row. */
    private static int titleRow(HomeAdapter adapter, String name) {
        // Checks rows in adapter order and returns the first title row with a matching name. An
        // unknown name throws AssertionError, which fails the test and names the section.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            HomeNovelInfo row = adapter.getItemAt(i);
            if (row.getChapterCount2() == 3 && name.equals(row.getName())) {
                return i;
            }
        }
        throw new AssertionError("no section " + name);
    }

    /** The ids of the books a list shows. */
    private static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        // Reads the adapter's data rather than the laid-out rows, so off-screen books count too.
        // Each item must be a NovelInfo, or the cast fails.
        for (Object novel : ((BaseAdapter<?, ?>) list.getAdapter()).getData()) {
            ids.add(((NovelInfo) novel).getNovelId());
        }
        return ids;
    }

    /** The view that opens a banner, found in a row. */
    private static View bannerOf(View view, int bannerId) {
        // Matches any view in the row's tree whose tag is a BannerListInfo with that id. The
        // result of Screens.find is returned unchanged, and the calling wait treats null as not
        // found yet.
        return Screens.find(view, each -> each.getTag() instanceof BannerListInfo
                && ((BannerListInfo) each.getTag()).getBannerId() == bannerId);
    }
}
