/*
 * Robolectric tests of reading flows, driven through the screens a reader uses and answered by a
 * StandInServer. Each test starts the server, resets the app and signs in a fresh account. Tests
 * set or check server-side state through the account's fields, maps and lists. The host draws no
 * frames, so the helpers at the end measure and lay out the page list by hand before finding a
 * page's view holder. They then tap that page's left, middle or right areas. Most checks poll with
 * Screens.waitUntil, because answers come back on background threads. App singletons such as
 * AppConfig, BookShelfManager and FontManager carry state between the steps of a test.
 */
package com.pelnoren.audiobook.controller.activity.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mayday.readit.R;
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.model.ChapterItemDetail;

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
import org.robolectric.android.controller.ActivityController;

import app.config.AppConfig;
import androidx.fragment.app.DialogFragment;
import catalog.ui.CatalogAdapter;
import app.dialog.BookCatalogueDialog;
import app.dialog.ChapterBuyPopup;
import com.pelnoren.audiobook.model.ChapterInfo;
import app.dialog.DownloadBookDialog;
import app.dialog.ReadSettingDialog;
import app.user.AccountApi;
import app.util.DensityUtils;
import callback.FontManager;
import com.google.android.material.tabs.TabLayout;
import java.util.List;
import app.http.BackendHosts;
import app.download.ChapterDownloader;
import app.filecache2.Md5Utils;
import app.filecache2.PathUtils;
import app.user.NovelApi;
import app.user.PriceTierInfo;
import app.db.BookShelfManager;
import read.chapter.adapter.ChapterListAdapter;
import standin.Accounts;
import standin.Screens;
import standin.StandInServer;

/**
 * The reading jobs from the screens a reader reaches them by: a book's detail opens the reader,
 * whose pages, settings, catalogue, bookmarks, buying, ad unlock, downloads and chapter feedback
 * are answered by the stand-in's data file.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    private StandInServer server;
    /**
     * The signed-in server account; tests set its coins or ad plays and read its bought,
     * bookmarks, feedback and reading records.
     */
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Screens.freshStart();
        account = Screens.signIn(server);
    }

    @After
    public void tearDown() {
        Screens.signOut();
        server.stop();
    }

    @Test
    public void theChapterShowsInPagesTurnsToTheNextAndTheReaderReopensWhereItStopped() {
        // Book 1 opens from its detail at chapter 1, with the first page already holding text.
        ActivityController<ReadActivity> opened = readFromDetail(1);
        ReadActivity reader = opened.get();
        assertTrue(pageText(reader, 0).startsWith("The last boat left the island at dusk."));
        // its two paragraphs stay apart
        assertTrue(chapterText(reader, 1).contains("in grey.\n"));

        // the right third of the last page turns to the next chapter
        turnPage(reader);
        Screens.waitUntil("the next chapter", () -> shownChapter(reader) == 2);
        assertTrue(pageText(reader, firstVisible(reader)).startsWith("By midnight the storm had found the island."));
        // kept when the reader is left; the shelf opens the book again at its record
        opened.pause().stop().destroy();
        Screens.waitUntil("the progress", () -> BookShelfManager.getInstance().getRecord(1) != null
                && BookShelfManager.getInstance().getRecord(1).getChapterIndex() == 2);
        // startReadActivity only records the intent on the application, which
        // getNextStartedActivity then hands to the new reader.
        ReadActivity.startReadActivity(RuntimeEnvironment.getApplication(), 1,
                BookShelfManager.getInstance().getRecord(1).getChapterIndex(), 0, "bookshelf");
        ReadActivity again = Robolectric.buildActivity(ReadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Screens.waitUntil("the chapter it stopped at", () -> shownChapter(again) == 2);
        assertTrue(pageText(again, firstVisible(again)).startsWith("By midnight the storm had found the island."));
        // the stand-in keeps the reading record the reader reported
        Screens.waitUntil("the report of chapter 2", () -> account.map("plays-novel").optJSONObject("1") != null
                && account.map("plays-novel").optJSONObject("1").optInt("index") == 2);
    }

    @Test
    public void chapterFeedbackListsTheReasonsAndSendsAReportOnlyWithWhatTheReasonNeeds() {
        // the screen's own start, from the screen the reader is on
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ReadChapterFeedbackActivity.start(from, 1, "The Lighthouse Keeper", 2, "Storm Signals");
        ReadChapterFeedbackActivity feedback = Robolectric.buildActivity(ReadChapterFeedbackActivity.class,
                Screens.nextStarted(from)).setup().get();
        RecyclerView reasons = feedback.findViewById(R.id.chapter_feedback_rv);
        // The test expects the server to answer with three reasons.
        Screens.waitUntil("the reasons", () -> reasons.getAdapter().getItemCount() == 3);
        TextView commit = feedback.findViewById(R.id.chapter_feedback_commit);
        // the last reason is chosen at first, and it asks for a description: nothing can be sent
        assertFalse(commit.isEnabled());

        // View holders exist only after a layout pass: width is exactly 320 and height at most
        // 470.
        reasons.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
        reasons.layout(0, 0, 320, reasons.getMeasuredHeight());
        View first = reasons.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Text is missing", ((TextView) first.findViewById(R.id.item_chapter_feedback_title)).getText().toString());
        // Picking the first reason, which needs no description, is expected to enable the send
        // button.
        first.performClick();
        assertTrue(commit.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        commit.performClick();
        // The screen is expected to finish once the report is answered, so finishing is the signal
        // to wait on.
        Screens.waitUntil("the report", () -> feedback.isFinishing());
        assertEquals(feedback.getString(R.string.commit_chapter_feedback_success), Screens.toastText());
        // The first entry in the server's chapterFeedback list must carry book 1 and chapter index
        // 2.
        JSONObject report = account.list("chapterFeedback").optJSONObject(0);
        assertEquals(1, report.optInt("itemId"));
        assertEquals(2, report.optInt("chapterIdx"));
    }

    @Test
    public void aLockedChapterIsBoughtFromTheBuyPanelOrSendsTheReaderToRecharge() {
        // 5 coins is less than the chapter's price tier of 10, so the panel should offer to pay,
        // not to buy.
        account.coins = 5;
        ActivityController<ReadActivity> opened = readFromDetail(3);
        ReadActivity reader = opened.get();
        turnPage(reader);
        Screens.waitUntil("the locked chapter", () -> shownChapter(reader) == 2);
        // The locked page is not visible and has no subtitle, so pageText gives "".
        assertFalse(pages(reader).getItemAt(firstVisible(reader)).isVisible());
        assertEquals("", pageText(reader, firstVisible(reader)));

        // too few coins: the panel's button opens the recharge screen
        ChapterBuyPopup panel = buyPanel(reader);
        // The panel keeps its price tier as the button's tag_0; buyPanel waits until it is set.
        assertEquals(10, ((PriceTierInfo.PriceTier) panel.buyButton.getTag(R.id.tag_0)).getCost());
        assertEquals(reader.getString(R.string.buy_panel_to_pay_coin), panel.buyButton.getText().toString());
        panel.buyButton.performClick();
        assertEquals(GoldenRechargeActivity.class.getName(), Screens.nextStarted(reader).getComponent().getClassName());

        // back with coins (as a paid order credits them): the panel buys the chapter and its text shows
        account.coins = 25;
        // Pausing and resuming is expected to make the reader fetch the balance again; the check
        // waits for AppConfig to show 25.
        opened.pause().resume();
        Screens.waitUntil("the new balance", () -> AppConfig.getInstance().getCoinBalance() == 25);
        panel = buyPanel(reader);
        assertEquals(reader.getString(R.string.novel_subscription), panel.buyButton.getText().toString());
        panel.buyButton.performClick();
        Screens.waitUntil("the bought chapter's text", () -> chapterText(reader, 2).startsWith("He arrived at noon with a lawyer"));
        // 25 coins minus the 10-coin chapter leaves 15.
        assertEquals(15, account.coins);
        // The bought map is keyed by book id "3" and lists chapter 2.
        assertEquals("[2]", account.map("bought").optJSONArray("3").toString());
    }

    @Test
    public void aRewardedAdGivesTheCoinsThatUnlockALockedChapter() {
        // the app's settings (as the splash fetches them) name the rewarded ad unit
        new NovelApi().fetchSettings(RuntimeEnvironment.getApplication(), null);
        Screens.waitUntil("the settings", () -> !AppConfig.getSettings().getThirdAdUnitId().isEmpty());
        account.coins = 2;
        ActivityController<ReadActivity> opened = readFromDetail(6);
        ReadActivity reader = opened.get();
        // Auto-buy must be on both in the server account and in AppConfig before the page is
        // turned.
        reader.enableAutoBuy();
        Screens.waitUntil("auto-buy", () -> account.autoBuy == 1 && AppConfig.getInstance().isAutoBuyEnabled());
        turnPage(reader);
        Screens.waitUntil("the locked chapter", () -> shownChapter(reader) == 2);

        // the locked page's watch button: the ad stand-in rewards, the reward is reported and its
        // coins buy the chapter
        View[] watch = new View[1];
        Screens.waitUntil("the watch button", () -> {
            RecyclerView.ViewHolder page = laidOut(reader).findViewHolderForAdapterPosition(firstVisible(reader));
            if (page == null) {
                return false;
            }
            // the buy panel's button, or the pay layout's once the pay items were seen (PayInfoCache)
            watch[0] = page.itemView.findViewById(R.id.ll_watch_ad);
            // The ll_watch_ad button counts only once it is shown and has its tag_0; otherwise the
            // pay layout's watch button is tried.
            if (watch[0].isShown() && watch[0].getTag(R.id.tag_0) != null) {
                return true;
            }
            watch[0] = page.itemView.findViewById(R.id.tv_unlock_format_watch_ad);
            return watch[0] != null && watch[0].isShown();
        });
        // 600 ms of looper time passes before the tap, as before every other tap in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        watch[0].performClick();
        Screens.waitUntil("the unlocked chapter's text", () -> chapterText(reader, 2).startsWith("Every gear inside it ticked a different song."));
        // The ad play is recorded under a key that starts with "reading:".
        assertTrue(account.map("adPlays").toString().contains("\"reading:"));
        assertEquals("[2]", account.map("bought").optJSONArray("6").toString());
        // After the reward and the chapter purchase, the balance is 0.
        assertEquals(0, account.coins);
    }

    @Test
    public void adLimitsOfALaterPlayAnswerReachALockedPageBuiltBeforeIt() throws Exception {
        // today's reading ads are all watched: the locked chapter's page is built with limits
        // under which it shows no watch button
        String today = "reading:" + LocalDate.now();
        account.map("adPlays").put(today, 5);
        ReadActivity reader = readFromDetail(6).get();
        // The page for chapter 2 must exist and the reader must have seen 5 plays before the limit
        // is lifted.
        Screens.waitUntil("the locked chapter's page", () -> pages(reader).containsChapter(2) && playsSeen(reader, 5));

        // a new day's ads: the reader's next play answer, still of chapter 1, brings new limits
        account.map("adPlays").remove(today);
        // A reload asks for chapter 1's play answer again, which now reports 0 plays.
        reader.reloadChapters();
        Screens.waitUntil("the new limits", () -> playsSeen(reader, 0));
        turnPage(reader);
        Screens.waitUntil("the locked chapter", () -> shownChapter(reader) == 2);
        View page = laidOut(reader).findViewHolderForAdapterPosition(firstVisible(reader)).itemView;
        // The locked page was built while the limit was reached; it must still show the watch
        // button after the new answer.
        assertTrue(page.findViewById(R.id.ll_watch_ad).isShown());
    }

    @Test
    public void chaptersDownloadedFromTheDetailReadWithTheStandInStopped() {
        BookDetailKtActivity detail = openDetail(1);
        // the book is downloaded once it is on the shelf
        detail.findViewById(R.id.collect_icon).performClick();
        Screens.waitUntil("the book collected", () -> account.list("favorites").length() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        detail.findViewById(R.id.ll_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadBookDialog dialog = (DownloadBookDialog) detail.getSupportFragmentManager().findFragmentByTag("DownloadBookDialog");
        dialog.getView().findViewById(R.id.tv_download).performClick();
        // The check treats a downloader bookId of 0 as finished. Chapter 2's file must be in the
        // book's directory, which is named by Md5Utils.md5Half("1"). Chapter 3 must not be there.
        Screens.waitUntil("the free chapters on disk", () -> ChapterDownloader.getInstance().bookId == 0
                && PathUtils.existsInPrimary(Md5Utils.md5Half("1"), "2"));
        assertFalse(PathUtils.existsInPrimary(Md5Utils.md5Half("1"), "3"));

        // the stand-in stops; the app's hosts still point at its address, where nothing answers
        String backend = System.getProperty(BackendHosts.PROPERTY);
        server.stop();
        System.setProperty(BackendHosts.PROPERTY, backend);
        ReadActivity.startReadActivity(RuntimeEnvironment.getApplication(), 1, 2, 0, "bookshelf");
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Screens.waitUntil("the downloaded chapter", () -> chapterText(reader, 2).startsWith("By midnight the storm had found the island."));
    }

    @Test
    public void theSettingsPanelChangesThePageAtOnceAndTheNextOpenKeepsIt() {
        // the fonts of the settings answer, as Home takes them
        new AccountApi().loadSettings(RuntimeEnvironment.getApplication(), new AccountApi.SettingsListener() {
            @Override
            public void onSettingsLoaded(List fonts) {
                FontManager.updateFonts(fonts, false);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
        Screens.waitUntil("the fonts", () -> FontManager.getFontList().size() == 1);
        // The test expects the font size shown after one plus tap to equal paragraphSpacing + 1.
        int size = AppConfig.getReadSettings().getReadPageConfig().paragraphSpacing + 1;
        ActivityController<ReadActivity> opened = readFromDetail(1);
        ReadActivity reader = opened.get();
        ReadSettingDialog menu = openMenu(reader);

        // Each tap below is matched by one check in assertPage: size, spacing child 1, theme child
        // 2, scroll mode and the font.
        menu.findViewById(R.id.tv_font_size_plus).performClick();
        assertEquals(String.valueOf(size), ((TextView) menu.findViewById(R.id.tv_font_size)).getText().toString());
        ((ViewGroup) menu.findViewById(R.id.ll_line_spacing)).getChildAt(1).performClick();
        ((ViewGroup) menu.findViewById(R.id.ll_read_themes)).getChildAt(2).performClick();
        menu.findViewById(R.id.tv_page_mode_scroll).performClick();
        // the font is downloaded by its first tap and chosen by the next
        RecyclerView fonts = menu.findViewById(R.id.rv_read_fonts);
        Screens.waitUntil("the font row", () -> fonts.getChildCount() == 1);
        fonts.getChildAt(0).performClick();
        // The first tap downloads the font; its entry becomes enabled once the file is in.
        Screens.waitUntil("the font file", () -> FontManager.getFontList().get(0).getEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        fonts.getChildAt(0).performClick();
        Screens.waitUntil("the font", () -> FontManager.getTypeface() != Typeface.DEFAULT
                && reader.getTextStyle().getTextPaint().getTypeface() == FontManager.getTypeface());
        assertPage(reader, size, FontManager.getTypeface());

        // the next open lays its pages out the same way
        opened.pause().stop().destroy();
        ReadActivity again = readFromDetail(1).get();
        // The reopened reader must lay its pages out with the same size, theme, spacing, mode and
        // typeface.
        assertPage(again, size, FontManager.getTypeface());

        FontManager.getTypeface(-1, null);
    }

    /** The page as the settings above made it: size, spacing, the third theme, scrolling, the font. */
    private static void assertPage(ReadActivity reader, int size, Typeface typeface) {
        TextPaint paint = reader.getTextStyle().getTextPaint();
        // Size is compared after DensityUtils.sp converts it, within 0.01.
        assertEquals(DensityUtils.sp(size), paint.getTextSize(), 0.01f);
        assertEquals(typeface, paint.getTypeface());
        assertEquals(reader.getColor(R.color.en_read_font_3), paint.getColor());
        // Spacing child 1 is expected to give a line spacing multiplier of 1.3.
        assertEquals(1.3f, reader.getTextStyle().createContentLayout("text").getSpacingMultiplier(), 0.001f);
        assertEquals(reader.getColor(R.color.en_read_bg_3),
                ((ColorDrawable) reader.findViewById(R.id.cl_read_content).getBackground()).getColor());
        // Scroll page mode makes the page list's layout manager vertical.
        assertEquals(RecyclerView.VERTICAL, ((LinearLayoutManager) laidOut(reader).getLayoutManager()).getOrientation());
    }

    @Test
    public void theDetailsChapterListShowsTheChaptersInBothOrdersAndOpensTheOneTapped() {
        BookDetailKtActivity detail = openDetail(1);
        detail.findViewById(R.id.rlCatalogue).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The catalogue dialog is found by its class name, used as the fragment tag.
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(BookCatalogueDialog.class.getName());
        RecyclerView list = dialog.requireView().findViewById(R.id.recyclerView);
        CatalogAdapter chapters = (CatalogAdapter) list.getAdapter();
        Screens.waitUntil("the chapters", () -> chapters.getItemCount() == 3);
        assertEquals("Storm Signals", chapters.getChapters().get(1).getName());
        // The order icon reverses the list, so chapter index 3 comes first.
        dialog.requireView().findViewById(R.id.catalog_order_icon).performClick();
        assertEquals(3, chapters.getChapters().get(0).getChapterIndex());

        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 640);
        // After the reversal, position 0 is chapter 3, so the reader's ChapterInfo extra carries
        // index 3.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent read = Screens.nextStarted(detail);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(3, ((ChapterInfo) read.getParcelableExtra("chapterInfo")).getChapterIndex());
    }

    @Test
    public void theFirstOpenOfAFreshInstallLaysThePageOutAtAReadableSize() {
        ReadActivity reader = readFromDetail(1).get();
        // With no stored settings, the text size and spacing multiplier must still be above zero.
        assertTrue(reader.getTextStyle().getTextPaint().getTextSize() > 0);
        assertTrue(reader.getTextStyle().createContentLayout("text").getSpacingMultiplier() > 0);
    }

    @Test
    public void readingATouchedPageReportsItsPagesToTheReadTask() {
        ReadActivity reader = readFromDetail(1).get();
        turnPage(reader);
        // The server counts pages read under today's ISO date.
        Screens.waitUntil("the pages read", () -> account.map("pagesRead").optInt(LocalDate.now().toString()) > 0);
    }

    @Test
    public void theCatalogueJumpsToAChapterAndABookmarkAddedIsListedAndDeleted() {
        ReadActivity reader = readFromDetail(1).get();
        openMenu(reader).findViewById(R.id.tv_read_catalogue).performClick();
        RecyclerView chapters = laidOutList(reader, R.id.rv_chapter);
        assertEquals(3, chapters.getAdapter().getItemCount());
        // Position 1 of the three chapters is chapter 2, and the reader must show its first line.
        chapters.findViewHolderForAdapterPosition(1).itemView.performClick();
        Screens.waitUntil("the chapter chosen", () -> shownChapter(reader) == 2
                && pageText(reader, firstVisible(reader)).startsWith("By midnight the storm had found the island."));

        // a bookmark on the chapter's first line, as the menu's bookmark sends it for the line
        // drawn at the page's top (the host's default graphics give text lines no height to find)
        new NovelApi().addBookmark(reader, 1, 2, 0, "By midnight the storm had found the island.", null);
        Screens.waitUntil("the bookmark kept", () -> account.list("bookmarks").length() == 1);
        openMenu(reader).findViewById(R.id.tv_read_catalogue).performClick();
        ((TabLayout) reader.findViewById(R.id.tab_drawer)).getTabAt(1).select();
        RecyclerView[] bookmarks = new RecyclerView[1];
        // the chapter's header row, then its bookmark
        Screens.waitUntil("the bookmark listed", () -> {
            bookmarks[0] = laidOutList(reader, R.id.rv_content);
            // Two rows are expected: chapter 2's header, then its one bookmark.
            return bookmarks[0] != null && bookmarks[0].getAdapter() != null && bookmarks[0].getAdapter().getItemCount() == 2;
        });
        View header = bookmarks[0].findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Storm Signals", ((TextView) header.findViewById(R.id.tv_chapter_title)).getText().toString());
        bookmarks[0].findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_delete).performClick();
        // Deleting must empty the server's list and shrink the adapter below two rows.
        Screens.waitUntil("the bookmark deleted", () -> account.list("bookmarks").length() == 0
                && bookmarks[0].getAdapter().getItemCount() < 2);
    }

    /** The reader's menu, as a tap on the page's middle opens it. */
    private static ReadSettingDialog openMenu(ReadActivity reader) {
        RecyclerView list = laidOut(reader);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The middle area of the first visible page opens the menu; looper time runs before and
        // after so the tap is not dropped and the panel can show.
        list.findViewHolderForAdapterPosition(firstVisible(reader)).itemView.findViewById(R.id.middle_space_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(reader.getSettingDialog().isShowingPanel());
        return reader.getSettingDialog();
    }

    /** A list of the reader's drawer, laid out afresh. */
    private static RecyclerView laidOutList(ReadActivity reader, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView list = reader.findViewById(id);
        // The list can be null before the drawer has built it, so callers that poll check for null
        // themselves.
        if (list != null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 640);
        }
        return list;
    }

    /** The buy panel the reader's menu opens on the first chapter to buy, with its prices loaded. */
    private static ChapterBuyPopup buyPanel(ReadActivity reader) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The download request shows the buy panel as a popup window, which is taken as the latest
        // one Robolectric saw.
        reader.onDownloadRequested();
        ChapterBuyPopup panel = (ChapterBuyPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.waitUntil("the prices", () -> panel.buyButton.getTag(R.id.tag_0) != null);
        return panel;
    }

    /** Opens the book's detail and taps read; gives the reader with its first page laid out. */
    private static ActivityController<ReadActivity> readFromDetail(int bookId) {
        BookDetailKtActivity detail = openDetail(bookId);
        detail.findViewById(R.id.read).performClick();
        // setup runs create, start and resume; the wait then lasts until a laid-out first page has
        // text.
        ActivityController<ReadActivity> reader = Robolectric.buildActivity(ReadActivity.class, Screens.nextStarted(detail)).setup();
        Screens.waitUntil("the first page", () -> pageText(reader.get(), firstVisible(reader.get())).length() > 0);
        return reader;
    }

    /** A book's detail, loaded. */
    private static BookDetailKtActivity openDetail(int bookId) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BookDetailKtActivity.class)
                .putExtra("book_id", String.valueOf(bookId)).putExtra("type", 1);
        BookDetailKtActivity detail = Robolectric.buildActivity(BookDetailKtActivity.class, open).setup().get();
        TextView name = detail.findViewById(R.id.book_detail2_book_name);
        Screens.waitUntil("the detail", () -> name.getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return detail;
    }

    /** Whether the reader's ad limits, from its latest play answer, count that many ads watched. */
    private static boolean playsSeen(ReadActivity reader, int plays) {
        // Integer.equals returns false when getPlayTimes is null, so a missing answer never counts
        // as a match.
        return reader.chapterSource != null && Integer.valueOf(plays).equals(reader.chapterSource.getPlayTimes());
    }

    private static ChapterListAdapter pages(ReadActivity reader) {
        return ReadActivity.getChapterAdapter(reader);
    }

    private static int firstVisible(ReadActivity reader) {
        // findFirstVisibleItemPosition gives -1 when nothing is laid out; clamping to 0 keeps the
        // position usable.
        return Math.max(((LinearLayoutManager) laidOut(reader).getLayoutManager()).findFirstVisibleItemPosition(), 0);
    }

    /** The page list, laid out afresh (the host draws no frames of its own). */
    private static RecyclerView laidOut(ReadActivity reader) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = ReadActivity.getRecyclerView(reader);
        // The list is measured at its own current size and laid out in place, so the view holders
        // match what is scrolled on screen now.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list;
    }

    /** The text of a page (its items: the chapter's pages, locked and loading ones without text). */
    private static String pageText(ReadActivity reader, int position) {
        ChapterItemDetail page = pages(reader).getItemAt(position);
        // Locked or loading pages have no subtitle and give "".
        return page == null || page.getSubtitle() == null ? "" : page.getSubtitle();
    }

    /** The text of a chapter's pages. */
    private static String chapterText(ReadActivity reader, int chapterId) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pages(reader).getItemCount(); i++) {
            // Pages are matched by chapter id and their text is joined in list order.
            if (pages(reader).getItemAt(i).getChapterId() == chapterId) {
                text.append(pageText(reader, i));
            }
        }
        return text.toString();
    }

    private static int shownChapter(ReadActivity reader) {
        ChapterItemDetail page = pages(reader).getItemAt(firstVisible(reader));
        // 0 means no page is at that position.
        return page == null ? 0 : page.getChapterId();
    }

    /** A tap on the right third of the page on screen. */
    private static void turnPage(ReadActivity reader) {
        RecyclerView list = laidOut(reader);
        View page = list.findViewHolderForAdapterPosition(firstVisible(reader)).itemView;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The right area of the page is tapped, with looper time on both sides so the tap
        // registers and the turn can run.
        page.findViewById(R.id.right_space_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }
}
