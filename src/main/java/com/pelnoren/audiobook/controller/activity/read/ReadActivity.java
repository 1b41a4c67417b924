package com.pelnoren.audiobook.controller.activity.read;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.material.tabs.TabLayout;
import com.pelnoren.audiobook.app.analysis.IEventReport;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.controller.activity.RewardActivity;
import com.pelnoren.audiobook.model.BookmarkDataItem;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.FloatWindowInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;
import com.pelnoren.audiobook.widget.InterceptConstraintLayout;
import com.pelnoren.audiobook.widget.NovelLinearLayoutManager;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.reward.RewardTimeView;

import read.chapter.adapter.ChapterListAdapter;
import ads.AdItem;
import app.filecache2.BookmarkManager;
import app.filecache2.CacheErrorLog;
import app.filecache2.ChapterPaginator;
import app.filecache2.ContentCallback;
import app.filecache2.Md5Utils;
import app.filecache2.TelbeVoController;
import app.filecache2.RewardPanel;
import app.meldelor.CallbackHost;
import app.config.AppConfig;
import app.db.BookShelfManager;
import app.dialog.ReadSettingDialog;
import app.download.ChapterDownloader;
import app.telbevo.BookmarkFragment;
import app.telbevo.ChapterFragment;
import app.event2.EventListener;
import app.book.ui.FloatWindowFragment;
import callback.FontManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import listener.ViewClickListener;
import app.progress.ProgressRecord;
import analytics.core.ParamsProvider;

import party.analytics.android.sdk.annotation.TrackTitle;

import app.user.AccountApi;
import app.user.ContentInfo;
import app.user.DownloadState;
import app.user.GearConfig;
import app.user.NovelApi;
import app.user.PayCenterInfo;
import app.user.PaymentApi;
import app.user.PlayLimit;
import app.user.ReadProgress;
import reader.ReadRecord;
import app.user.ReadTimeTask;
import app.user.TaskApi;

import task.DelayedTask;
import task.TaskCallback;

import app.util.CountdownTimer;
import util.EventLogger;
import app.util.StoragePaths;
import app.util.TimeUtils;
import app.util.ToastUtils;

/**
 * The reading screen. It shows chapters in a paged RecyclerView and also handles purchase and
 * auto-buy, ads, rewards, downloads, bookmarks, the chapter drawer, auto-scroll and read-time
 * reporting.
 */
@TrackTitle(title = "阅读页")
public class ReadActivity extends BaseActivity implements
        NovelApi.EventCallback,
        ChapterListAdapter.ChapterListener, ReadSettingDialog.OperationListener, ParamsProvider,
        TaskApi.TaskInfoListener, ContentCallback,
        ChapterFragment.ChapterHost, BookmarkFragment.BookmarkHost {

    /**
     * Notified when reloadChapter finishes or fails. Callers may pass null when they do not need
     * the result.
     */
    public interface ReloadCallback {
        void onFinished();

        void onFailed();
    }

    public static final String LOG_TAG;
    public boolean pageScrollable;
    public int chapterOffset;
    public NovelApi novelApi;
    public int currentPosition;
    public PlayLimit playLimit;
    public ReadPageConfig pageConfig;
    public TaskApi taskApi;
    public CallbackHost loadingDialog;
    public TextView titleView;
    public ReadSettingDialog settingDialog;
    public TextView progressView;
    public ChapterItemDetail chapterDetail;
    public ChapterItemDetail nextChapterDetail;
    public RecyclerView recyclerView;
    public View emptyView;
    public DrawerLayout drawerLayout;
    public ChapterInfo lastChapter;
    public ConstraintLayout rootLayout;
    public InterceptConstraintLayout contentLayout;
    public int lastRequestChapterId;
    public BaseTextView novelTitleView;
    public BaseTextView nextButton;
    public AdRequest adRequest;
    public ImageView leftImageView;
    public CallbackHost autoBuyDialog;
    public ImageView rightImageView;
    public FloatWindowInfo floatWindowInfo;
    public int maxBufferSize;
    public AppCompatImageView backIcon;
    public TextView autoScrollHint;
    public Group groupView;
    public ViewPager2 drawerPager;
    public RewardPanel rewardPanel;
    public View anchorView;
    public TabLayout drawerTabs;
    public RewardTimeView rewardTimeView;
    public TextView rewardAmountView;
    public TextView pageNumberView;
    public LinearLayout bottomBar;
    public ContentInfo contentInfo;
    public ImageView bookmarkIcon;
    public ReadPageHelper pageHelper;
    public CountdownTimer slider;
    public CountdownTimer countDownTimer;
    public GearConfig gearConfig;
    public PaymentApi paymentApi;
    public BookmarkDataItem bookmark;
    public FloatWindowFragment floatWindowFragment;
    public ViewStub adStub;
    public IEventReport eventReport;
    public ChapterListAdapter chapterAdapter;
    public NovelInfo novelInfo;
    public AdItem pendingAd;
    public int novelId;
    public String sourceTag;
    public int chapterId;
    public ReadTimeTask readTimeTask;
    public int pageIndex;
    public StateFrameLayout stateLayout;
    public BookmarkManager bookmarkManager;
    public SparseArray chapterCache;
    public ChapterPaginator paginator;
    public ArrayList chapterIdList;
    public TelbeVoController drawerController;
    public ChapterInfo currentChapter;
    public CallbackHost offShelfDialog;
    public NovelLinearLayoutManager layoutManager;
    public CallbackHost promptDialog;
    public PagerSnapHelper snapHelper;
    public AccountApi accountApi;
    public Long readTimeMillis;
    public boolean descOrder;
    public boolean firstLoad;
    /**
     * The final lists are created once in the constructor and never replaced, so the references
     * given out by getChapterBuffer and getPrevChaptersData stay valid for the whole life of the
     * activity.
     */
    public final ArrayList chapterBuffer;
    public boolean downloadInProgress;
    public int bufferStart;
    public int pageNumber;
    public final ArrayList nextChaptersData;
    public final ArrayList prevChaptersData;
    public String errorMessage;
    public List chapters;
    public boolean bookmarkShown;
    public boolean adLoaded;
    public boolean autoScrolling;
    public boolean loadingMore;
    public int errorCount;
    public int autoScrollDelay;
    public boolean floatWindowShown;
    public final boolean isOfflineReading;
    public final boolean autoPlay;
    public boolean hasPendingLoad;
    public boolean pageTurning;
    public boolean adShown;
    public boolean nextAvailable;
    public boolean isDataReady;
    public boolean scrollLocked;
    public Boolean pendingFlag;
    public boolean autoScrollStarted;
    public boolean autoScrollInterrupted;
    public boolean autoScrollEnabled;
    public boolean bookmarkPending;
    public boolean panelEnabled;
    public final DownloadState downloadState;
    public final ReadProgress readProgress;
    public final ReadRecord readRecord;
    public final EventListener eventListener;
    public final ActivityResultLauncher<Intent> rewardLauncher;
    public final ViewClickListener clickListener;
    public int pendingCount;
    public TaskCallback dataListener;
    public boolean loadedFromCache;
    public ChapterItemDetail pendingDetail;
    public boolean autoScrollDelayFlag;
    public final NovelApi.PlayCallback chapterLoadCallback;
    public boolean pageLoaded;
    public boolean canScrollDown;
    public int downloadProgress;
    public int downloadTotal;
    public ChapterDownloader.DownloadListener progressCallback;
    public boolean firstResume;
    public boolean canLoad;
    public long lastLoadTime;
    public boolean waiting;
    public boolean ttsActive;
    public int adRetryCount;
    public int preloadCount;
    public String pendingMessage;
    public final NovelApi.ReadFailCallback readFailListener;
    public int scrollCount;
    /**
     * pageCounter and startTime are volatile because they can be read from threads other than the
     * UI thread.
     */
    public volatile int pageCounter;
    public int longInterval;
    public int mediumInterval;
    public int shortInterval;
    public volatile Long startTime;
    public Long lastReportTime;
    public Long pausedTime;
    public int adCount;
    public HashMap reportParams;

    static {
        LOG_TAG = "ReadActivity";
    }

    public ReadActivity() {
        // readTimeMillis and pausedTime both start from this same boxed 0L.
        Long initialTime = readTimeMillis = 0L;
        descOrder = true;
        firstLoad = false;
        chapterBuffer = new ArrayList<>();
        downloadInProgress = false;
        bufferStart = 0;
        // Page numbers start at 1, not 0.
        pageNumber = 1;
        nextChaptersData = new ArrayList<>();
        prevChaptersData = new ArrayList<>();
        errorMessage = "";
        chapters = new ArrayList<>();
        bookmarkShown = false;
        adLoaded = false;
        autoScrolling = false;
        loadingMore = false;
        errorCount = 0;
        autoScrollDelay = 0;
        floatWindowShown = false;
        // isOfflineReading and autoPlay are final and always true for every instance.
        isOfflineReading = true;
        autoPlay = true;
        hasPendingLoad = false;
        pageTurning = true;
        adShown = false;
        nextAvailable = true;
        isDataReady = true;
        scrollLocked = false;
        pendingFlag = Boolean.FALSE;
        autoScrollStarted = false;
        autoScrollInterrupted = false;
        autoScrollEnabled = false;
        bookmarkPending = false;
        panelEnabled = false;
        downloadState = new DownloadState();
        readProgress = new ReadProgress();
        readRecord = new ReadRecord();
        eventListener = this::handleReadEvent;
        // registerForActivityResult has to be called before the activity is started, which is why
        // it is registered here during construction and not in a later callback.
        rewardLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onRewardLauncherResult(this, result));
        clickListener = new ViewClickListener() {
            @Override
            public void onViewClick(View view) {
                switch (view.getId()) {
                    case com.mayday.readit.R.id.back_iv:
                        ReadActivity.this.finish();
                        break;
                    case com.mayday.readit.R.id.cl_read_content:
                        ReadActivity.this.toggleMenu();
                        break;
                    case com.mayday.readit.R.id.tv_auto_scrolling:
                        toggleAutoScroll();
                        break;
                    case com.mayday.readit.R.id.tv_reverse:
                        {
                            // The flag is flipped before updateOrder reads it through
                            // getOrderFlag, so the new order is the one applied. The paginator is
                            // refreshed afterwards so the pages follow the new order.
                            descOrder = !descOrder;
                            updateOrder(ReadActivity.getOrderFlag(ReadActivity.this));
                            if (paginator != null) {
                                paginator.refresh();
                            }
                            break;
                        }
                    case com.mayday.readit.R.id.view_reward_bg:
                        {
                            Intent intent = new Intent(ReadActivity.this, RewardActivity.class);
                            // The result comes back through onRewardLauncherResult, which is
                            // registered in the constructor.
                            rewardLauncher.launch(intent);
                            break;
                        }
                    default:
                        break;
                }
            }
        };
        pendingCount = 0;
        dataListener = new TaskCallback() {
            @Override
            public void onTaskEvent(DelayedTask task, int type, Object[] args) {
                // Task events are told apart by number. Type 2 carries a chapter list in args[0],
                // type 3 shows the "more" image, and type 153 marks the ad as shown. Every other
                // type is ignored.
                if (type != 2) {
                    if (type != 3) {
                        if (type == 153) {
                            ReadActivity.setAdShown(ReadActivity.this, true);
                        }
                    } else if (!ReadActivity.this.isFinishing()) {
                        waiting = true;
                        ReadActivity.getMoreImageView(ReadActivity.this).setVisibility(View.VISIBLE);
                    }
                } else {
                    // The cast of args[0] and the calls after it sit inside the catch. A wrong
                    // payload type, a null list or a missing argument is only printed; nothing is
                    // reloaded.
                    try {
                        ArrayList chapters = (ArrayList) args[0];
                        // The chapter is reloaded with the current order either way. Loaded
                        // chapters are merged first only when the list holds any.
                        if (chapters.isEmpty()) {
                            reloadChapter(canLoad, descOrder, false, false, null);
                        } else {
                            onChaptersLoaded(chapters, false, canLoad, true);
                            reloadChapter(canLoad, descOrder, false, false, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        loadedFromCache = true;
        pendingDetail = null;
        autoScrollDelayFlag = true;
        chapterLoadCallback = new NovelApi.PlayCallback() {
            @Override
            public void onLoaded(PayCenterInfo playCenterInfo, boolean isAutoBuy) {
                // Responses without a chapter are dropped before any page data or float window is
                // applied.
                ChapterInfo chapter = playCenterInfo.getChapter();
                if (chapter == null) {
                    return;
                }
                // Progress is recorded only when auto-buy is on and the server reports the chapter
                // as bought while the local copy still shows it unpaid with a price above zero.
                // That is, only on the transition to purchased.
                if (AppConfig.getInstance().isAutoBuyEnabled() && chapter.isPurchased()
                        && !findOrCreateChapter(chapter.getChapterId(), true).isPurchased()
                        && findOrCreateChapter(chapter.getChapterId(), true).getPrice() > 0) {
                    getChapterStore().recordProgress(novelId,
                            new ProgressRecord(playCenterInfo.getChapter().getChapterId(), TimeUtils.currentTime()));
                    // Background download of the following chapters starts only for novels not
                    // marked as favorite. It also needs novelInfo to be loaded.
                    if (novelInfo != null && !novelInfo.isFavorite()) {
                        downloadChapters(2);
                    }
                }
                applyPageData(playCenterInfo, isAutoBuy);
                floatWindowInfo = playCenterInfo.getFloatWindow();
                // The float window is created only the first time. Later responses just pass the
                // new info into the existing fragment, so no second fragment is added.
                if (floatWindowFragment == null) {
                    showFloatWindow(playCenterInfo.getFloatWindow());
                } else {
                    floatWindowFragment.setWindowInfo(floatWindowInfo);
                }
            }

            @Override
            public void onError(int chapterIndex, int errorType, String message) {
                // Only two error codes are acted on: 402 goes to handleLoadError, and 404000 shows
                // the off-shelf dialog. Every other code is ignored silently.
                if (errorType == 402) {
                    handleLoadError(chapterIndex, errorType, message);
                } else if (errorType == 404000) {
                    showOffShelfDialog();
                }
            }
        };
        pageLoaded = false;
        canScrollDown = false;
        downloadProgress = 0;
        downloadTotal = 0;
        progressCallback = new ChapterDownloader.DownloadListener() {
            @Override
            public void onProgress(int bookId, int progress, int total) {
                // Download progress can arrive off the main thread, so the dialog and the fields
                // are updated on the UI thread.
                runOnUiThread(() -> progressAuto(bookId, progress, total));
            }

            public final void progressAuto(int bookId, int progress, int total) {
                // The dialog is updated only for this activity's novel while it is still running,
                // and only when progress does not exceed total. That keeps events from other books
                // or bad counts out of the bar.
                if (getSettingDialog() != null && !ReadActivity.this.isFinishing()
                        && novelInfo != null && bookId == novelId
                        && progress <= total) {
                    downloadInProgress = true;
                    getSettingDialog().updateDownloadProgress(progress, total);
                    downloadProgress = progress;
                    downloadTotal = total;
                }
                // the whole book has been cached
                if (bookId == novelId && chapterBuffer != null
                        && chapterBuffer.size() > 0 && progress == total) {
                    ToastUtils.show(formatString(com.mayday.readit.R.string.novel_download_success));
                    CacheErrorLog.record(StoragePaths.downloadDir
                            + Md5Utils.md5Half(String.valueOf(novelInfo.getNovelId())));
                }
            }
        };
        firstResume = true;
        canLoad = true;
        lastLoadTime = 0L;
        waiting = false;
        ttsActive = false;
        adRetryCount = 0;
        preloadCount = 0;
        pendingMessage = "";
        // A read failure is logged to the event log and also reported, both with the same message.
        readFailListener = new NovelApi.ReadFailCallback() {
            @Override
            public void onFailed(String message) {
                EventLogger.logEvent("log_event_read_fail", message);
                reportReadFail(message);
            }
        };
        scrollCount = 0;
        pageCounter = 0;
        // These three intervals stay fixed at 180, 60 and 20 unless they are assigned elsewhere.
        longInterval = 180;
        mediumInterval = 60;
        shortInterval = 20;
        // Both timestamps start at construction, so the first report interval is measured from
        // when the activity was created rather than from when reading began.
        startTime = System.currentTimeMillis();
        lastReportTime = System.currentTimeMillis();
        pausedTime = initialTime;
        adCount = 0;
        reportParams = new HashMap<>();
    }

    /**
     * The static call* and get/set helpers take the activity explicitly so that code outside the
     * instance can reach its private members. The setters return the value they just stored.
     */
    public static void callApplyPageData(ReadActivity activity, PayCenterInfo info, boolean isAutoBuy) {
        activity.applyPageData(info, isAutoBuy);
    }

    public static int getAdCount(ReadActivity activity) {
        return activity.adCount;
    }

    public static int getBufferStart(ReadActivity activity) {
        return activity.bufferStart;
    }

    public static void callUpdateReadTimer(ReadActivity activity) {
        activity.updateReadTimer();
    }

    public static int getNovelId(ReadActivity activity) {
        return activity.novelId;
    }

    public static void callCheckAutoScroll(ReadActivity activity) {
        activity.checkAutoScroll();
    }

    public static NovelInfo getNovelInfo(ReadActivity activity) {
        return activity.novelInfo;
    }

    public static ContentInfo getContentInfo(ReadActivity activity) {
        return activity.contentInfo;
    }

    public static NovelInfo setNovelInfo(ReadActivity activity, NovelInfo novelInfo) {
        activity.novelInfo = novelInfo;
        return novelInfo;
    }

    public static boolean isBookmarkShown(ReadActivity activity) {
        return activity.bookmarkShown;
    }

    public static FloatWindowFragment getFloatWindowFragment(ReadActivity activity) {
        return activity.floatWindowFragment;
    }

    public static ReadPageConfig getPageConfig(ReadActivity activity) {
        return activity.pageConfig;
    }

    public static void callShowOffShelfDialog(ReadActivity activity) {
        activity.showOffShelfDialog();
    }

    public static void callUpdateProgress(ReadActivity activity, int value) {
        activity.updateProgress(value);
    }

    public static StateFrameLayout getStateLayout(ReadActivity activity) {
        return activity.stateLayout;
    }

    public static TelbeVoController getDrawerController(ReadActivity activity) {
        return activity.drawerController;
    }

    public static SparseArray getChapterCache(ReadActivity activity) {
        return activity.chapterCache;
    }

    public static void callRefreshPage(ReadActivity activity) {
        activity.refreshPage();
    }

    public static ChapterPaginator getPaginator(ReadActivity activity) {
        return activity.paginator;
    }

    public static ChapterItemDetail getCurrentDetail(ReadActivity activity) {
        return activity.chapterDetail;
    }

    public static boolean isPageTurning(ReadActivity activity) {
        return activity.pageTurning;
    }

    public static ImageView getBookmarkIcon(ReadActivity activity) {
        return activity.bookmarkIcon;
    }

    public static void callShowLoadError(ReadActivity activity, int code, String message) {
        activity.showLoadError(code, message);
    }

    public static DrawerLayout getDrawerLayout(ReadActivity activity) {
        return activity.drawerLayout;
    }

    public static AdItem getPendingAd(ReadActivity activity) {
        return activity.pendingAd;
    }

    public static void callUpdateBookmarkIcon(ReadActivity activity) {
        activity.updateBookmarkIcon();
    }

    public static AdItem setPendingAd(ReadActivity activity, AdItem pendingAd) {
        activity.pendingAd = pendingAd;
        return pendingAd;
    }

    public static ChapterItemDetail setPendingDetail(ReadActivity activity, ChapterItemDetail detail) {
        activity.pendingDetail = detail;
        return detail;
    }

    public static boolean setScrollLocked(ReadActivity activity, boolean scrollLocked) {
        activity.scrollLocked = scrollLocked;
        return scrollLocked;
    }

    public static boolean callIsAdChapter(ReadActivity activity, ChapterItemDetail detail) {
        return activity.isAdChapter(detail);
    }

    public static NovelApi callGetNovelApi(ReadActivity activity) {
        return activity.getNovelApi();
    }

    public static boolean isFloatWindowShown(ReadActivity activity) {
        return activity.floatWindowShown;
    }

    public static void callBindAd(ReadActivity activity, AdItem ad, ChapterItemDetail detail) {
        activity.bindAd(ad, detail);
    }

    public static ArrayList getPrevChaptersData(ReadActivity activity) {
        return activity.prevChaptersData;
    }

    public static boolean setBookmarkPending(ReadActivity activity, boolean bookmarkPending) {
        activity.bookmarkPending = bookmarkPending;
        return bookmarkPending;
    }

    public static boolean setFloatWindowShown(ReadActivity activity, boolean floatWindowShown) {
        activity.floatWindowShown = floatWindowShown;
        return floatWindowShown;
    }

    public static String callGetBookId(ReadActivity activity) {
        return activity.getBookId();
    }

    public static void callDownloadChapters(ReadActivity activity, int mode) {
        activity.downloadChapters(mode);
    }

    public static FloatWindowInfo getFloatWindowInfo(ReadActivity activity) {
        return activity.floatWindowInfo;
    }

    public static FloatWindowInfo setFloatWindowInfo(ReadActivity activity, FloatWindowInfo info) {
        activity.floatWindowInfo = info;
        return info;
    }

    /**
     * Returns 1, 0 or -1 from the id difference, in the direction set by isDescending. Descending
     * puts the larger id first: ids 7 and 3 give -1, ids 3 and 7 give 0, equal ids give 0.
     * Ascending puts the smaller id first: ids 7 and 3 give 1, ids 3 and 7 give -1. In descending
     * mode a smaller first id counts as equal, not as 1, so a sort using this leaves those pairs
     * where they were.
     */
    public static int compareChapters(boolean isDescending, ChapterInfo chapterInfo, ChapterInfo chapterInfo2) {
        // The plain int subtraction can overflow when the two ids lie far apart in sign, for
        // example a large positive and a large negative id, which flips the sign of diff and so
        // the order.
        int diff = chapterInfo.getChapterId() - chapterInfo2.getChapterId();
        int result = 0;
        if (diff != 0) {
            if (isDescending) {
                // In descending mode a first id that is not larger returns 0 here; only a larger
                // first id falls through to -1.
                if (diff <= 0) {
                    return result;
                }
            } else if (diff > 0) {
                return 1;
            }
            result = -1;
        }
        return result;
    }

    public static ReadSettingDialog callGetSettingDialog(ReadActivity activity) {
        return activity.getSettingDialog();
    }

    public static ActivityResultLauncher<Intent> getRewardLauncher(ReadActivity activity) {
        return activity.rewardLauncher;
    }

    public static boolean setAdLoaded(ReadActivity activity, boolean adLoaded) {
        activity.adLoaded = adLoaded;
        return adLoaded;
    }

    public static void callToggleAutoScroll(ReadActivity activity) {
        activity.toggleAutoScroll();
    }

    public static boolean setDownloadInProgress(ReadActivity activity, boolean downloadInProgress) {
        activity.downloadInProgress = downloadInProgress;
        return downloadInProgress;
    }

    public static void onRewardLauncherResult(ReadActivity activity, ActivityResult result) {
        activity.onRewardResult(result);
    }

    public static NovelLinearLayoutManager getLayoutManager(ReadActivity activity) {
        return activity.layoutManager;
    }

    public static int setDownloadProgress(ReadActivity activity, int progress) {
        activity.downloadProgress = progress;
        return progress;
    }

    /**
     * This toggles the font cache. An empty cache loads fonts from the bookshelf font path, and a
     * filled one is cleared. Calling it twice therefore leaves the fonts unloaded.
     */
    public static void reloadFonts(DelayedTask task, int taskType, Object[] args) {
        FontManager fontManager = FontManager.INSTANCE;
        if (fontManager.getFonts().isEmpty()) {
            fontManager.loadFonts(BookShelfManager.getInstance().getFontPath(), true);
        } else {
            fontManager.clearFonts();
        }
    }

    public static ChapterInfo getCurrentChapter(ReadActivity activity) {
        return activity.currentChapter;
    }

    public static int setDownloadTotal(ReadActivity activity, int total) {
        activity.downloadTotal = total;
        return total;
    }

    public static ChapterListAdapter getChapterAdapter(ReadActivity activity) {
        return activity.chapterAdapter;
    }

    public static ArrayList getChapterBuffer(ReadActivity activity) {
        return activity.chapterBuffer;
    }

    public static RecyclerView getRecyclerView(ReadActivity activity) {
        return activity.recyclerView;
    }

    public static String callFormatString(ReadActivity activity, int resId, Object[] args) {
        return activity.formatString(resId, args);
    }

    public static int getAutoScrollDelay(ReadActivity activity) {
        return activity.autoScrollDelay;
    }

    public static IEventReport getEventReport(ReadActivity activity) {
        return activity.eventReport;
    }

    public static InterceptConstraintLayout getContentLayout(ReadActivity activity) {
        return activity.contentLayout;
    }

    public static void callHideLoading(ReadActivity activity) {
        activity.hideLoading();
    }

    public static boolean isNextAvailable(ReadActivity activity) {
        return activity.nextAvailable;
    }

    public static Long setLastReportTime(ReadActivity activity, Long lastReportTime) {
        activity.lastReportTime = lastReportTime;
        return lastReportTime;
    }

    public static boolean setNextAvailable(ReadActivity activity, boolean nextAvailable) {
        activity.nextAvailable = nextAvailable;
        return nextAvailable;
    }

    public static void callStopAutoScroll(ReadActivity activity) {
        activity.stopAutoScroll();
    }

    public static boolean setPageScrollable(ReadActivity activity, boolean pageScrollable) {
        activity.pageScrollable = pageScrollable;
        return pageScrollable;
    }

    public static void callOnChapterChanged(ReadActivity activity, ChapterInfo info) {
        activity.onChapterChanged(info);
    }

    public static int setChapterOffset(ReadActivity activity, int chapterOffset) {
        activity.chapterOffset = chapterOffset;
        return chapterOffset;
    }

    public static void callShowAutoBuyDialog(ReadActivity activity) {
        activity.showAutoBuyDialog();
    }

    public static boolean isDescOrder(ReadActivity activity) {
        return activity.descOrder;
    }

    public static boolean setHasPendingLoad(ReadActivity activity, boolean hasPendingLoad) {
        activity.hasPendingLoad = hasPendingLoad;
        return hasPendingLoad;
    }

    public static Long getReadTimeMillis(ReadActivity activity) {
        return activity.readTimeMillis;
    }

    public static boolean setDataReady(ReadActivity activity, boolean isDataReady) {
        activity.isDataReady = isDataReady;
        return isDataReady;
    }

    public static Long setReadTimeMillis(ReadActivity activity, Long readTimeMillis) {
        activity.readTimeMillis = readTimeMillis;
        return readTimeMillis;
    }

    public static boolean isTtsActive(ReadActivity activity) {
        return activity.ttsActive;
    }

    public static boolean setDescOrder(ReadActivity activity, boolean descOrder) {
        activity.descOrder = descOrder;
        return descOrder;
    }

    public static int getChapterId(ReadActivity activity) {
        return activity.chapterId;
    }

    public static void callInitDrawer(ReadActivity activity) {
        activity.initDrawer();
    }

    public static void callScrollToChapter(ReadActivity activity, int chapterIndex, int offset, boolean smooth) {
        activity.scrollToChapter(chapterIndex, offset, smooth);
    }

    public static void callJumpToChapter(ReadActivity activity, int chapterIndex) {
        activity.jumpToChapter(chapterIndex);
    }

    public static ChapterItemDetail callFindChapterDetail(ReadActivity activity, int chapterIndex, int position) {
        return activity.findChapterDetail(chapterIndex, position);
    }

    public static int getCurrentPosition(ReadActivity activity) {
        return activity.currentPosition;
    }

    public static int callGetCurrentChapterIndex(ReadActivity activity) {
        return activity.getCurrentChapterIndex();
    }

    public static void callShowBookmarkPanel(ReadActivity activity) {
        activity.showBookmarkPanel();
    }

    public static void callReportReadFail(ReadActivity activity, String message) {
        activity.reportReadFail(message);
    }

    public static boolean isLoadingMore(ReadActivity activity) {
        return activity.loadingMore;
    }

    public static int getMaxBufferSize(ReadActivity activity) {
        return activity.maxBufferSize;
    }

    public static boolean setLoadingMore(ReadActivity activity, boolean loadingMore) {
        activity.loadingMore = loadingMore;
        return loadingMore;
    }

    public static void callResetReadTimer(ReadActivity activity) {
        activity.resetReadTimer();
    }

    /**
     * Raw id difference for ascending order: ids 5 and 9 give -4. The same overflow as in
     * compareChapters applies when the ids are far apart.
     */
    public static int compareById(ChapterInfo chapterInfo, ChapterInfo chapterInfo1) {
        return chapterInfo.getChapterId() - chapterInfo1.getChapterId();
    }

    public static void callStartReadTimer(ReadActivity activity) {
        activity.startReadTimer();
    }

    public static void callSaveReadProgress(ReadActivity activity) {
        activity.saveReadProgress();
    }

    public static boolean getCanLoad(ReadActivity activity) {
        return activity.canLoad;
    }

    public static String setSourceTag(ReadActivity activity, String sourceTag) {
        activity.sourceTag = sourceTag;
        return sourceTag;
    }

    /**
     * Passes canLoad, the order flag and the two booleans through to reloadChapter unchanged.
     */
    public static void callReloadChapter(ReadActivity activity, boolean canLoad, boolean descOrder, boolean first,
            boolean second, ReloadCallback callback) {
        activity.reloadChapter(canLoad, descOrder, first, second, callback);
    }

    public static void callUpdateDownloadState(ReadActivity activity, int progress, int total) {
        activity.updateDownloadState(progress, total);
    }

    public static boolean setWaiting(ReadActivity activity, boolean waiting) {
        activity.waiting = waiting;
        return waiting;
    }

    public static int setScrollCount(ReadActivity activity, int scrollCount) {
        activity.scrollCount = scrollCount;
        return scrollCount;
    }
}
