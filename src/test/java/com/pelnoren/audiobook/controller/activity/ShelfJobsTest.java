/*
 * Tests Home's shelf tab, the history screen, the shelf edit screen and the daily recommendation
 * under Robolectric. Each runs against a new StandInServer with a freshly signed-in account. Tests
 * set the account up through the app's own NovelApi and VideoApi calls. Each waits until the
 * server's account shows the change, then opens the screens and compares their lists with the
 * account's favorites and play records. page finds a pager's fragment by type once its view
 * exists, and row scrolls a RecyclerView to a position and returns its item view. waitForFragment
 * waits for a tagged fragment to be resumed, and later screens are built from the intent each
 * click started.
 */
package com.pelnoren.audiobook.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mayday.readit.R;
import com.pelnoren.audiobook.app.mqtt.MyMqttService;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.EpisodeVideoEntity;
import com.pelnoren.audiobook.model.NovelInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.BookShelfManager;
import app.dialog.LibBookDetailDialog;
import app.historyvideo.HistoryBookFragment;
import app.historyvideo.HistoryVideoFragment;
import app.library.BookEditFragment;
import app.library.LibBookFragment;
import app.library.LibVideoFragment;
import app.library.LibraryFragment;
import app.user.NovelApi;
import app.user.VideoApi;
import standin.Accounts;
import standin.Screens;
import standin.StandInServer;

/**
 * The shelf jobs from Home's shelf tab: the collected books and videos, the reading history, the
 * bulk edit and the daily recommendation, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfJobsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test has its own server.
     */
    private StandInServer server;
    /**
     * Its favorites list and plays-novel, plays-video and videoFavorites maps are what the checks
     * read.
     */
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Screens.freshStart();
        account = Screens.signIn(server);
        // the install's recommendation was shown before: no dialog stands in front of the shelf
        account.map("adjustRecommends").put("7", true);
    }

    @After
    public void tearDown() {
        Screens.signOut();
        server.stop();
    }

    @Test
    public void theShelfListsTheCollectedBooksWithTheirProgressOpensTheLastChapterAndALongPressRemovesOne() {
        HomeActivity home = openHome();
        // Collects book 1, then book 3; the shelf is expected to list them as 1, 3.
        collect(home, 1, 3);
        // Chapter 2 of book 1 read gives the 66.7% progress and the chapter the row opens.
        read(home, 1, 2);
        new VideoApi().addFavorite(home, 101, "detail", null, null);
        Screens.waitUntil("the video collected", () -> account.map("videoFavorites").has("101"));

        LibraryFragment shelf = openShelf(home);
        LibBookFragment books = page(shelf, LibBookFragment.class);
        // Compares ids in order, so a different order fails too.
        Screens.waitUntil("the shelf's books", () -> ids(books.getAdapterData()).equals(Arrays.asList(1, 3)));
        RecyclerView list = books.requireView().findViewById(R.id.rv_content);
        // chapter 2 of 3 read
        assertEquals("66.7%", ((TextView) row(list, 0).findViewById(R.id.tv_read_progress)).getText().toString());

        // Opens ReadActivity at novel 1, chapter 2, the last chapter reported.
        row(list, 0).performClick();
        Intent read = Screens.nextStarted(home);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("novel_id", 0));
        assertEquals(2, read.getIntExtra("chapter_id", 0));

        // A long press on book 3 opens its detail dialog; removing drops it from the adapter, the
        // server's favorites and BookShelfManager.
        row(list, 1).performLongClick();
        DialogFragment detail = (DialogFragment) waitForFragment(home, LibBookDetailDialog.class.getName());
        detail.requireView().findViewById(R.id.tv_remove).performClick();
        Screens.waitUntil("the book removed", () -> ids(books.getAdapterData()).equals(Arrays.asList(1)));
        assertEquals(Arrays.asList(1), favorites());
        assertTrue(BookShelfManager.getInstance().queryAllBooks().stream().noneMatch(book -> book.getNovelId() == 3));

        // the video page lists the collected video
        shelf.getViewPager().setCurrentItem(1, false);
        // page waits until the LibVideoFragment child has a view.
        LibVideoFragment videos = page(shelf, LibVideoFragment.class);
        Screens.waitUntil("the shelf's videos", () -> videos.getVideoList() != null && videos.getVideoList().size() == 1);
        assertEquals(101, videos.getVideoList().get(0).getVideoId());
    }

    @Test
    public void theHistoryListsTheBooksReadLatestFirstContinuesOneAndDeletesOneAndAVideo() {
        HomeActivity home = openHome();
        read(home, 1, 2);
        // Book 3 is read after book 1, so it heads the latest-first history as row 0.
        read(home, 3, 1);
        // Fetching episode 1 of video 101 records a video play on the server.
        new VideoApi().fetchEpisode(home, 101, 1, "detail", null, false, null);
        Screens.waitUntil("the video watched", () -> account.map("plays-video").has("101"));

        LibraryFragment shelf = openShelf(home);
        shelf.requireView().findViewById(R.id.iv_history).performClick();
        // Built from the intent the history icon started.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, Screens.nextStarted(home)).setup().get();
        HistoryBookFragment bookPage = page(history, HistoryBookFragment.class);
        RecyclerView list = bookPage.requireView().findViewById(R.id.recyclerView);
        Screens.waitUntil("the books read", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("The Glass Orchard", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        // Row 1 is book 1, shown as history_read_progress formatted with chapter 2.
        assertEquals(history.getString(R.string.history_read_progress, 2),
                ((TextView) row(list, 1).findViewById(R.id.tv_progress)).getText().toString());

        // continue the first book read: its last chapter
        row(list, 1).performClick();
        Intent read = Screens.nextStarted(history);
        assertEquals(1, read.getIntExtra("novel_id", 0));
        assertEquals(2, read.getIntExtra("chapter_id", 0));

        // Deleting row 0 also removes book 3's play record on the server.
        row(list, 0).findViewById(R.id.tv_delete).performClick();
        Screens.waitUntil("the record deleted", () -> list.getAdapter().getItemCount() == 1);
        assertFalse(account.map("plays-novel").has("3"));

        // the video tab likewise
        history.findViewById(R.id.rb_type_video).performClick();
        HistoryVideoFragment videoPage = page(history, HistoryVideoFragment.class);
        RecyclerView videos = videoPage.requireView().findViewById(R.id.recyclerView);
        Screens.waitUntil("the videos watched", () -> videos.getAdapter().getItemCount() == 1);
        row(videos, 0).findViewById(R.id.tv_delete).performClick();
        Screens.waitUntil("the video record deleted", () -> videos.getAdapter().getItemCount() == 0);
        assertFalse(account.map("plays-video").has("101"));
    }

    @Test
    public void theEditScreenRemovesTheBooksChosen() {
        HomeActivity home = openHome();
        collect(home, 1, 3, 5);
        LibraryFragment shelf = openShelf(home);
        LibBookFragment books = page(shelf, LibBookFragment.class);
        Screens.waitUntil("the shelf's books", () -> books.getAdapterData().size() == 3);

        // The more icon opens MoreSettingsDialog, whose edit entry starts LibEditActivity.
        shelf.requireView().findViewById(R.id.iv_more).performClick();
        DialogFragment more = (DialogFragment) waitForFragment(home, "MoreSettingsDialog");
        more.requireView().findViewById(R.id.ll_edit_lib).performClick();
        LibEditActivity edit = Robolectric.buildActivity(LibEditActivity.class, Screens.nextStarted(home)).setup().get();
        RecyclerView list = page(edit, BookEditFragment.class).requireView().findViewById(R.id.rv_content);
        // Selects rows 0 and 2, books 1 and 5, leaving 3; the delete button then reads lib_remove
        // with 2.
        row(list, 0).performClick();
        row(list, 2).performClick();
        assertEquals(edit.getString(R.string.lib_remove, 2), ((TextView) edit.findViewById(R.id.tv_delete)).getText().toString());

        edit.findViewById(R.id.tv_delete).performClick();
        // Runs the main looper so the confirm dialog is showing before ShadowDialog is asked for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms with the right button; favorites then become [3].
        ShadowDialog.getLatestDialog().findViewById(R.id.universalDialog_btv_rightButton).performClick();
        Screens.waitUntil("the books removed", () -> favorites().equals(Arrays.asList(3)));
        Screens.waitUntil("the edit list", () -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theDailyRecommendationAddsABookToTheShelfAndOpensIt() {
        HomeActivity home = openHome();
        collect(home, 12);
        LibraryFragment shelf = openShelf(home);
        LibBookFragment books = page(shelf, LibBookFragment.class);
        View recommend = books.requireView().findViewById(R.id.recommend_view);
        Screens.waitUntil("the recommendation", () -> recommend.getVisibility() == View.VISIBLE);

        recommend.performClick();
        LibRecommendedActivity daily = Robolectric.buildActivity(LibRecommendedActivity.class, Screens.nextStarted(home)).setup().get();
        // the shelf's picks less the one collected
        assertEquals("The Glass Orchard", ((TextView) daily.findViewById(R.id.book_detail2_book_name)).getText().toString());

        daily.findViewById(R.id.collect_icon).performClick();
        // Collecting appends 3 after 12 on the server and marks it favorite in the local shelf.
        Screens.waitUntil("the book collected", () -> favorites().equals(Arrays.asList(12, 3)));
        Screens.waitUntil("the local shelf", () -> BookShelfManager.getInstance().findNovel(3) != null
                && BookShelfManager.getInstance().findNovel(3).isFavorite());

        // Lets 600 ms of main-looper time pass between the collect tap and the read tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        daily.findViewById(R.id.read).performClick();
        Intent read = Screens.nextStarted(daily);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        // ReadActivity gets novel 3 and chapter index 1 as parcelables.
        assertEquals(3, ((NovelInfo) read.getParcelableExtra("novelInfo")).getNovelId());
        assertEquals(1, ((ChapterInfo) read.getParcelableExtra("chapterInfo")).getChapterIndex());
    }

    /** Home, with the system's part in binding the push service that home binds. */
    private static HomeActivity openHome() {
        // Gives bindService the binder of a service set up here, so home's bind connects under
        // Robolectric.
        MyMqttService mqtt = Robolectric.setupService(MyMqttService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyMqttService.class), mqtt.onBind(null));
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static LibraryFragment openShelf(HomeActivity home) {
        home.findViewById(R.id.cl_book).performClick();
        // Idles the main looper so the tab switch completes before getLibraryFragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getLibraryFragment();
    }

    /** What the detail page's collect sends, one book after the other. */
    private void collect(HomeActivity home, int... novelIds) {
        for (int novelId : novelIds) {
            // Waits for the server's favorites to grow by one before the next book, so requests
            // never overlap and the order is kept.
            int before = favorites().size();
            new NovelApi().setFavorite(home, novelId, true, null);
            Screens.waitUntil("book " + novelId + " collected", () -> favorites().size() == before + 1);
        }
    }

    /** What the reader reports of a chapter read. */
    private void read(HomeActivity home, int novelId, int chapterIdx) {
        new NovelApi().reportPlayProgress(home, novelId, chapterIdx, 0, null);
        // Done once plays-novel has the novel's id as a key.
        Screens.waitUntil("book " + novelId + " read", () -> account.map("plays-novel").has(String.valueOf(novelId)));
    }

    /** The ids of the stand-in's favorites of the account. */
    private List<Integer> favorites() {
        List<Integer> ids = new ArrayList<>();
        // Reads the account's favorites on each call, in stored order; a missing novelID gives 0
        // through optInt.
        for (int i = 0; i < account.list("favorites").length(); i++) {
            ids.add(account.list("favorites").optJSONObject(i).optInt("novelID"));
        }
        return ids;
    }

    private static List<Integer> ids(List<NovelInfo> novels) {
        List<Integer> ids = new ArrayList<>();
        for (NovelInfo novel : novels) {
            ids.add(novel.getNovelId());
        }
        return ids;
    }

    /** The page fragment of that type that a pager shows, once its view is made. */
    private static <T extends Fragment> T page(Object host, Class<T> type) {
        Object[] found = new Object[1];
        BooleanSupplier shown = () -> {
            // A Fragment host is searched through its child manager; any other host is cast to
            // FragmentActivity.
            List<Fragment> fragments = host instanceof Fragment ? ((Fragment) host).getChildFragmentManager().getFragments()
                    : ((FragmentActivity) host).getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                // Keeps the last matching fragment that has a view, not the first.
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    found[0] = fragment;
                }
            }
            return found[0] != null;
        };
        Screens.waitUntil(type.getSimpleName(), shown);
        return type.cast(found[0]);
    }

    /** The row at a position of a list, scrolled to. */
    private static View row(RecyclerView list, int position) {
        // Scrolls first and runs the main looper 600 ms so the holder at that position is laid out
        // before it is read.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Fragment waitForFragment(FragmentActivity activity, String tag) {
        Fragment[] found = new Fragment[1];
        // Needs the fragment resumed, not only added, so requireView has a view to return.
        Screens.waitUntil(tag, () -> (found[0] = activity.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && found[0].isResumed());
        return found[0];
    }
}
