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
import app.util.AppLogger;
import app.util.StoragePaths;
import app.util.TimeUtils;
import app.util.ToastUtils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.MotionEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity;
import com.pelnoren.audiobook.model.UserInfo;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.user.EventReporter;
import app.user.PageLine;
import api.PurchaseResult;
import app.dialog.ReviewDialog;
import app.home.ChapterAdapter;
import helper.ReadHelper;
import app.filecache2.ReadTextMetrics;
import app.util.AppLogger;
import app.util.ListUtils;
import app.util.StringCodec;
import androidx.core.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.WindowManager;
import com.pelnoren.audiobook.app.analysis.EventManager;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.mayday.readit.R;
import app.dialog.ReadGuideDialog;
import app.event2.GlobalEventBus;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import guide.GuideState;
import helper.ReadPageHelper;
import listener.ClickListener;
import app.user.BookDetail;
import app.user.PageType;
import app.user.PaySource;
import statusbar.StatusBarUtils;
import app.util.DensityUtils;
import app.core.DeviceInfo;
import party.analytics.android.sdk.autotrack.Helper;
import android.os.Looper;
import android.view.Window;
import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import app.dialog.BookmarkTipDialog;
import image.ImageLoader;
import image.ImageRequestBuilder;
import resource.ResourceUtils;
import app.theme.ReadTheme;
import app.image.display.RoundedCornersTransform;
import app.util.ApiErrorHandler;
import app.util.CountFormatter;
import app.util.NetworkUtils;
import app.webintent.AdViewHelper;
import android.view.animation.LinearInterpolator;
import app.user.PriceTierInfo;
import click.ClickUtils;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.model.SimpleNovelInfo;
import app.dialog.ChapterBuyPopup;
import app.filecache2.PathUtils;
import java.util.Iterator;
import app.language.LanguageHelper;
import app.meldelor.DialogType;
import android.util.Pair;
import androidx.core.view.GravityCompat;
import com.pelnoren.audiobook.widget.TextContentView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import app.dialog.DownloadBookDialog;
import app.filecache2.AdWatchCallbackBase;

import app.util.ActivityTracker;
import app.util.ParcelableCompat;
import app.dialog.RatingDialog;
import menu.ReadMenuController;
import java.util.Map;
import analytics.core.DataApi;
import analytics.core.SourceType;
import app.filecache2.ChapterFileStore;
import app.user.PlayQuotaInfo;
import api.ReadStatus;
import popup.PopupHost;

/**
 * The activity is itself the listener for the novel and task APIs, the chapter list adapter, the
 * settings dialog, the content download and both drawer fragments. All of their callbacks
 * therefore land in the methods below and share the fields declared here.
 */
@TrackTitle(title = "阅读页")
public class ReadActivity extends BaseActivity implements
        NovelApi.EventCallback,
        ChapterListAdapter.ChapterListener, ReadSettingDialog.OperationListener, ParamsProvider,
        TaskApi.TaskInfoListener, ContentCallback,
        ChapterFragment.ChapterHost, BookmarkFragment.BookmarkHost,
        NovelApi.DownloadCallback {

    /**
     * Lets a caller of reloadChapter learn how its chapter request ended: onFinished after the
     * shared callback's onPlayed has run, onFailed after its onPlayFailed.
     */
    public interface ReloadCallback {
        void onFinished();

        void onFailed();
    }

    /**
     * Tag for the debug and error logs; it is set in the static block below.
     */
    public static final String LOG_TAG;
    public boolean pageScrollable;
    /**
     * Position sent with reloadChapter's progress request when its first flag is false. A rewarded
     * ad watched to the end sets it to the ad limit's play count.
     */
    public int chapterOffset;
    public NovelApi novelApi;
    /**
     * Adapter position the next jump goes to. Jumps mostly reset it to 1 afterwards, and
     * buildChapterList reads 1 as "take the chapter's first row". onLeftSpaceClick sets -1 on the
     * first row, which both scrollToTarget methods treat as 1.
     */
    public int currentPosition;
    public PlayLimit playLimit;
    public ReadPageConfig pageConfig;
    public TaskApi taskApi;
    public CallbackHost loadingDialog;
    public TextView titleView;
    public ReadSettingDialog settingDialog;
    public TextView progressView;
    /**
     * The row updateVisibleChapters last made current. Comparing against it keeps the same row
     * from being handled again on every scroll step.
     */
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
    public ImageView leftImageView, coverView;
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
    /**
     * Ticks every second into reportReadTime. startTimer makes it only once, onPause stops it and
     * onResume starts it again.
     */
    public CountdownTimer countDownTimer;
    /**
     * Gear settings from the latest chapter response (applyPageData). applyPageStyle and the speed
     * panel read its speed map.
     */
    public GearConfig gearConfig;
    public PaymentApi paymentApi;
    public BookmarkDataItem bookmark;
    public FloatWindowFragment floatWindowFragment;
    public ViewStub adStub;
    public IEventReport eventReport;
    public ChapterListAdapter chapterAdapter;
    public NovelInfo novelInfo;
    /**
     * Ad held for a row by bindAd, which then redraws that row.
     */
    public AdItem pendingAd;
    /**
     * Book id from the intent. getNovelId prefers novelInfo's id once the book itself is known.
     */
    public int novelId;
    public String sourceTag;
    /**
     * Chapter index the reader opened on or last switched to. getCurrentChapterIndex falls back to
     * it until currentChapter is set, and getChapterCount returns it.
     */
    public int chapterId;
    public ReadTimeTask readTimeTask;
    public int pageIndex;
    public StateFrameLayout stateLayout;
    public BookmarkManager bookmarkManager;
    public ChapterPaginator paginator;
    /**
     * Indexes of the chapters whose text has been laid out, kept sorted. buildChapterList walks
     * the chapters in this order.
     */
    public ArrayList chapterIdList;
    public TelbeVoController drawerController;
    public ChapterInfo currentChapter;
    public CallbackHost offShelfDialog;
    public NovelLinearLayoutManager layoutManager;
    public CallbackHost promptDialog;
    public PagerSnapHelper snapHelper;
    public AccountApi accountApi;
    /**
     * Time of the last onScrolled pass that got past the throttle. Scroll callbacks less than 50
     * ms after it skip the page and auto-scroll checks.
     */
    public Long readTimeMillis;
    public boolean descOrder;
    public boolean firstLoad;
    /**
     * Chapter responses whose recommended-novel lists processChapterUpdate shows after a chapter.
     * handleReadEvent keeps the favourite flags in these lists in step with shelf changes.
     */
    public final ArrayList<PayCenterInfo> chapterBuffer;
    public boolean downloadInProgress;
    /**
     * Auto-scroll step from the chosen gear (applyPageStyle). Each 10-second glide covers ten
     * times this many pixels.
     */
    public int bufferStart;
    public int pageNumber;
    public final ArrayList nextChaptersData;
    public final ArrayList prevChaptersData;
    public String errorMessage;
    public List<Integer> chapters;
    public boolean bookmarkShown;
    public boolean adLoaded;
    public boolean autoScrolling;
    public boolean loadingMore;
    /**
     * Holds the chapter id reportUnlockPanel last reported, so the unlock panel display is
     * reported only once for the same chapter in a row.
     */
    public int errorCount;
    /**
     * Seconds since the last progress report after which reportReadTime reports again. At its
     * start value of 0, every tick that gets past the one-second throttle sends a report.
     */
    public int autoScrollDelay;
    public boolean floatWindowShown;
    public final boolean isOfflineReading;
    public final boolean autoPlay;
    public boolean hasPendingLoad;
    /**
     * Mirrors the book's isBroughtPaidChapter flag whenever the detail or the chapter list is
     * loaded.
     */
    public boolean pageTurning;
    public boolean adShown;
    /**
     * Mirrors the book's isEnteredPaidChapter flag whenever the detail or the chapter list is
     * loaded.
     */
    public boolean nextAvailable;
    /**
     * While this is true (its start value), every onResume asks for the current chapter page again
     * through loadPendingData.
     */
    public boolean isDataReady;
    public boolean scrollLocked;
    public Boolean pendingFlag;
    public boolean autoScrollStarted;
    //自动滚动被中断
    public boolean autoScrollInterrupted;
    //自动滚动开启
    public boolean autoScrollEnabled;
    /**
     * Set while a rewarded ad loads or is on screen; onWatchAd ignores taps as long as it is true.
     * checkAdPlayState clears it 1.5 s after the ad is shown, and a failed load clears it too.
     */
    public boolean bookmarkPending;
    /**
     * True from onResume until onPause or onStop. Read-time tasks that arrive while it is false
     * wait in settingsModel until the next resume, and reportReadTime's early report after a
     * reward step needs it to be true.
     */
    public boolean panelEnabled;
    public final DownloadState downloadState;
    /**
     * Holds the open reading period and the chapter of the novelPlayStart and novelPlayStop
     * reports, plus the reading duration summed across pauses.
     */
    public final ReadProgress readProgress;
    public final ReadRecord readRecord;
    public final EventListener eventListener;
    public final ActivityResultLauncher<Intent> rewardLauncher;
    public final ViewClickListener clickListener;
    /**
     * Chapter whose third-party ad exposure was last reported. reportThirdAdExposure sends the
     * event only once for the same chapter in a row.
     */
    public int pendingCount;
    /**
     * Task handler keyed by type: type 2 carries a stored chapter list, type 3 marks a wait, and
     * type 153 records that an ad was shown.
     */
    public TaskCallback dataListener;
    public boolean loadedFromCache;
    /**
     * Set through setPendingDetail. When the reader moves to another row while it is set,
     * applyChapterDetail asks the adapter to remove its unlocked item and then clears it.
     */
    public ChapterItemDetail pendingDetail;
    public boolean autoScrollDelayFlag;
    /**
     * Shared handler for chapter page responses. reloadChapter wraps it, and updateVisibleChapters
     * passes it straight to reportPlayProgress for auto-buy.
     */
    public final NovelApi.PlayCallback chapterLoadCallback;
    public boolean pageLoaded;
    public boolean canScrollDown;
    public int downloadProgress;
    public int downloadTotal;
    /**
     * Download progress listener that toggleDownloadListener adds and removes. It moves each
     * report onto the UI thread before touching any views.
     */
    public ChapterDownloader.DownloadListener progressCallback;
    public boolean firstResume;
    /**
     * Passed as areMissingChapters to onChaptersLoaded. It stays true until the first chapter list
     * has started a load, then turns false, so later lists only refresh the data.
     */
    public boolean canLoad;
    public long lastLoadTime;
    public boolean waiting;
    public boolean ttsActive;
    public int adRetryCount;
    /**
     * Seconds since the last report that reportReadTime waits for before reporting right after a
     * reward step. It starts at 0.
     */
    public int preloadCount;
    public String pendingMessage;
    /**
     * Logs and reports a chapter read failure with the message from the novel API.
     */
    public final NovelApi.ReadFailCallback readFailListener;
    public int scrollCount;
    /**
     * Active reading seconds counted by reportReadTime and sent by reportPageProgress. onTaskInfo
     * zeroes it when its isAutoReport flag is set, and resetPageState zeroes it for a new book.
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

    /**
     * Sets every starting value before onCreate, so callbacks that arrive early find empty lists
     * rather than nulls.
     */
    public ReadActivity() {
        // readTimeMillis starts at 0, so the first onScrolled always passes the 50 ms throttle;
        // pausedTime shares the same 0.
        Long initialTime = readTimeMillis = 0L;
        descOrder = true;
        firstLoad = false;
        chapterBuffer = new ArrayList<>();
        downloadInProgress = false;
        bufferStart = 0;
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
        // A timer tick counts as reading while the reader was touched in the last minute.
        maxBufferSize = 60;
        floatWindowShown = false;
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
        // Receives the global bus events 6, 7 and 8, which initData subscribes to and onDestroy
        // unsubscribes from.
        eventListener = this::handleReadEvent;
        // Results of the novelPlayStart and novelPlayStop reports come back to this activity's
        // onReported.
        errorCallback = this;
        chapterInfos = new ArrayList<>();
        chapterInfoCache = new SparseArray<>();
        chapterIdList = new ArrayList();
        cacheMap = new HashMap();
        recommendNovelIds = new ArrayList();
        bookmarkList = new ArrayList<>();
        // Registered in the constructor, as the Activity Result API requires registration before
        // the activity starts. Any result from the reward page ends in onRewardResult, which
        // reloads the user's balances.
        rewardLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onRewardLauncherResult(this, result));
        // One click handler for the back icon, the page area, the auto-scroll hint, the order icon
        // and the reward banner, told apart by view id.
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
                            // Flips the order, re-sorts the drawer's chapter list and its icon,
                            // and then lets the paginator rebuild its paints.
                            descOrder = !descOrder;
                            updateOrder(ReadActivity.getOrderFlag(ReadActivity.this));
                            if (paginator != null) {
                                paginator.refreshPaintConfig();
                            }
                            break;
                        }
                    case com.mayday.readit.R.id.view_reward_bg:
                        {
                            // The reward page opens through rewardLauncher, so coming back always
                            // refreshes the user info.
                            Intent intent = new Intent(ReadActivity.this, RewardActivity.class);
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
            public void onExecute(DelayedTask task, int type, Object... args) {
                // Type 3 marks the reader as waiting and shows the back icon, but only while the
                // activity is not finishing. Type 153 only records that the ad was shown.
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
                    try {
                        // args[0] is the chapter list runAdTask read from the shelf store. It is
                        // passed with isAlreadySaved true, since it came from storage, and the
                        // chapter page is requested whether or not the list was empty.
                        ArrayList chapters = (ArrayList) args[0];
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
            public void onPlayed(PayCenterInfo playCenterInfo, boolean isAutoBuy) {
                // A response without a chapter is dropped before anything is applied.
                ChapterInfo chapter = playCenterInfo.getChapter();
                if (chapter == null) {
                    return;
                }
                // All three checks hold only when auto-buy is on, the server now says bought, and
                // the local copy still shows a priced, unbought chapter. That case is an automatic
                // purchase: the progress is recorded, and a book not yet in favourites is added
                // through downloadChapters(2).
                if (AppConfig.getInstance().isAutoBuyEnabled() && chapter.isBought()
                        && !findOrCreateChapter(chapter.getChapterIndex(), true).isBought()
                        && findOrCreateChapter(chapter.getChapterIndex(), true).getAmount() > 0) {
                    getBookShelfManager().recordProgress(novelId,
                            new ProgressRecord(playCenterInfo.getChapter().getChapterIndex(), TimeUtils.getServerTimeSeconds()));
                    if (novelInfo != null && !novelInfo.isFavorite()) {
                        downloadChapters(2);
                    }
                }
                // The gear, ad limit, gift and chapter are applied first; the float window is
                // handled after them.
                applyPageData(playCenterInfo, isAutoBuy);
                floatWindowInfo = playCenterInfo.getFloatWindow();
                // The first response adds the float window fragment. Later responses only hand the
                // new window info to the existing one.
                if (floatWindowFragment == null) {
                    showFloatWindow(playCenterInfo.getFloatWindow());
                } else {
                    floatWindowFragment.setWindowInfo(floatWindowInfo);
                }
            }

            @Override
            public void onPlayFailed(int chapterIndex, int errorType, String message) {
                // 402 shows the failed state with the error text and 404000 shows the off-shelf
                // dialog; any other error is ignored here.
                if (errorType == 402) {
                    showLoadError(errorType, message);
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
                // Progress reports are moved onto the UI thread, as the settings panel and toasts
                // need it.
                runOnUiThread(() -> progressAuto(bookId, progress, total));
            }

            public final void progressAuto(int bookId, int progress, int total) {
                // Only this book's progress is shown, and only while the panel exists and the
                // count does not overshoot, e.g. 12 of 40 is shown but 41 of 40 is not.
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
                    ToastUtils.showText(formatString(com.mayday.readit.R.string.novel_download_success));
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
        readFailListener = new NovelApi.ReadFailCallback() {
            @Override
            public void onFailed(String message) {
                // Logs the failure with its message, then sends it as a novel:read:fail event.
                AppLogger.log("log_event_read_fail", null, null, message, "info");
                reportReadFail(message);
            }
        };
        scrollCount = 0;
        pageCounter = 0;
        longInterval = 180;
        mediumInterval = 60;
        shortInterval = 20;
        // startTimeValue spaces reportReadTime's counts one second apart. lastReadTime marks the
        // last progress report and starts as now.
        startTime = System.currentTimeMillis();
        startTimeValue = startTime;
        lastReportTime = System.currentTimeMillis();
        lastReadTime = lastReportTime;
        pausedTime = initialTime;
        adCount = 0;
        reportParams = new HashMap<>();
    }

    /**
     * The static helpers from here on give the anonymous callbacks and helper classes access to
     * the activity's fields and methods. Each setter returns the value it stored.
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

    /**
     * Returns chapterInfoCache, the chapters keyed by index.
     */
    public static SparseArray getChapterCache(ReadActivity activity) {
        return activity.chapterInfoCache;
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
     * puts the larger id first: ids 7 and 3 give -1, ids 3 and 7 give 1, equal ids give 0.
     * Ascending puts the smaller id first: ids 7 and 3 give 1, ids 3 and 7 give -1.
     */
    public static int compareChapters(boolean isDescending, ChapterInfo chapterInfo, ChapterInfo chapterInfo2) {
        int diff = chapterInfo.getChapterIndex() - chapterInfo2.getChapterIndex();
        int result = 0;
        if (diff != 0) {
            if (isDescending) {
                // In descending mode a smaller first id returns 1 here; only a larger first id
                // falls through to -1.
                if (diff <= 0) {
                    return 1;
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
     * Toggles the font cache: an empty list is filled from the read font folder, and a filled one
     * is cleared.
     */
    public static void reloadFonts(DelayedTask task, int taskType, Object[] args) {
        FontManager fontManager = FontManager.INSTANCE;
        if (fontManager.getFonts().isEmpty()) {
            fontManager.loadFonts(app.util.StoragePaths.readFontDir, true);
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
        activity.dismissDialog();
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
        activity.updateChapter(info);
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
     * Plain difference of the two indexes, so a negative result puts the first chapter earlier;
     * e.g. 3 and 7 give -4.
     */
    public static int compareById(ChapterInfo chapterInfo, ChapterInfo chapterInfo1) {
        return chapterInfo.getChapterIndex() - chapterInfo1.getChapterIndex();
    }

    public static void callStartReadTimer(ReadActivity activity) {
        activity.startTimer();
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

    /** Touch-down clears the fling flag, a fling sets it; onTouch reads it to tell a tap from a fling. */
    public static boolean setDataLoaded(ReadActivity activity, boolean flinging) {
        activity.flinging = flinging;
        return flinging;
    }

    public boolean longPressed;

    public static boolean setLongPressed(ReadActivity activity, boolean longPressed) {
        activity.longPressed = longPressed;
        return longPressed;
    }

    public long lastSaveTime;

    public static long setLastSaveTime(ReadActivity activity, long lastSaveTime) {
        activity.lastSaveTime = lastSaveTime;
        return lastSaveTime;
    }

    public static boolean setAutoScrolling(ReadActivity activity, boolean autoScrolling) {
        activity.autoScrolling = autoScrolling;
        return autoScrolling;
    }

    /** A scroll step settles which page is on screen. */
    public static void selectPage(ReadActivity activity, int dy) {
        activity.dealChoosePosition(0);
    }

    /** The list came to rest: no fling is in progress any more. */
    public static void restoreState(ReadActivity activity) {
        activity.flinging = false;
    }

    /** Opening the drawer drops any touch in progress on the pages. */
    public static void clearState(ReadActivity activity) {
        activity.flinging = false;
        activity.longPressed = false;
    }

    /**
     * Once the list is idle (state 0), the first visible item becomes the current page, and its
     * chapter the current chapter (applyChapterDetail).
     */
    public final void dealChoosePosition(int scrollState) {
        // Only state 0 (idle) counts. onScrolled also calls this with 0 after a jump, and
        // onLayoutChanged calls it after each layout.
        if (scrollState != 0 || layoutManager == null || chapterAdapter == null) {
            return;
        }
        int position = layoutManager.findFirstVisibleItemPosition();
        ChapterItemDetail detail = chapterAdapter.getItemAt(position);
        if (detail == null) {
            return;
        }
        currentPosition = position;
        applyChapterDetail(detail, false);
    }

    /** Tells the drawer which chapter is being read. */
    public final void dispatchCurrentDetail() {
        if (drawerController != null) {
            drawerController.updateChapter(currentDetail);
        }
    }

    /** After the pages were rebuilt, the drawer follows the current page. */
    public final void updateReadingState() {
        dispatchCurrentDetail();
    }

    /** Tapping the pages opens the reader settings, or closes them when they are up. */
    public final void toggleMenu() {
        if (getSettingDialog() != null && getSettingDialog().isShowing()) {
            getSettingDialog().dismiss();
        } else {
            showMenu();
        }
    }

    /** The reading menu: the settings panel (made on first use) for the book being read. */
    public final void showMenu() {
        // The dialog is kept after first use. The book is set again on every show, since novelInfo
        // can change after a detail load or a new intent.
        if (settingDialog == null) {
            settingDialog = new ReadSettingDialog(this, this);
        }
        settingDialog.setNovelInfo(novelInfo);
        settingDialog.show();
    }

    /** The menu's catalogue: the drawer opens on the book's chapter list. */
    public final void openCatalog() {
        // Attaches the drawer's controller before opening, so the catalogue tab has its pages.
        drawerController.attach();
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /** Sorts the drawer's chapter list in the given order and updates the order icon. */
    public final void updateOrder(boolean desc) {
        // chapterInfos is sorted in place, so findChapterAtOffset and every index lookup over it
        // follow the new order too.
        sortChapters(chapterInfos, desc);
        if (drawerController != null) {
            drawerController.setChapterList(chapterInfos);
        }
        updateOrderIcon(leftImageView);
    }

    /** Shows the float window over the pages; the fragment is made once. */
    public final void showFloatWindow(FloatWindowInfo info) {
        if (info == null || isFinishing()) {
            return;
        }
        floatWindowFragment = new FloatWindowFragment();
        android.os.Bundle args = new android.os.Bundle();
        // The arguments give the fragment its type, the window data, its source and the page it
        // sits on. commitAllowingStateLoss lets the add go through even after the state was saved,
        // since the response that triggers it can arrive late.
        args.putInt("type", 4);
        args.putParcelable("float_window_info", info);
        args.putString("source", "floatWindow");
        args.putString("pageLocation", "read");
        floatWindowFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.cl_root_view, floatWindowFragment).commitAllowingStateLoss();
        floatWindowShown = true;
    }

    /** The chapter's text laid out into page items by the paginator. */
    public final ArrayList buildChapterPages(ChapterInfo info) {
        // splitChapterPages gets the chapter, the buffered chapter responses and a fresh list, and
        // its pages are returned. An empty result makes buildChapterList fall back to a single
        // placeholder row.
        return getTextStyle().splitChapterPages(info, chapterBuffer, new ArrayList<>(), null).getPages();
    }

    /** A VIP-only unlock sends the reader to the VIP page. */
    @Override
    public void onVipRequired() {
        com.pelnoren.audiobook.controller.activity.VipActivity.launchWithSource(this, "read", PaySource.READ, String.valueOf(getNovelId()));
    }

    /** The reader pressed unlock: one chapter is bought with coins, auto-buy as set. */
    @Override
    public void onUnlockChapter(int chapterIndex) {
        getNovelApi().buyChapter(this, getNovelId(), chapterIndex, 1, AppConfig.getInstance().isAutoBuyEnabled() ? 1 : 0, getUnlockCallbackOf(this));
    }

    /** The bookmark manager's first visible line, as the reader's PageLine. */
    public static PageLine toPageLine(app.user.PageLineTopInfo top) {
        // A null top line stays null, so callers can test for "no line on screen".
        return top == null ? null : new PageLine(top.getStartIndex(), top.getLineContentStr(), top.getItemDetail(), (List<Integer>) top.getBookmarkIdList());
    }

    /** The reader's PageLine as the bookmark manager's line type. */
    public static app.user.PageLineTopInfo toTopInfo(PageLine line) {
        // Null text becomes an empty string and a null id list an empty list, so the bookmark
        // manager gets no nulls from here.
        return new app.user.PageLineTopInfo(line.getStartIndex(), line.getLineContent() == null ? "" : line.getLineContent(), line.getItemDetail(), line.getBookmarkIdList() == null ? new ArrayList<Integer>() : line.getBookmarkIdList());
    }

    /** The review-for-coins prompt; rating opens the app's store page. */
    public final void showProgressDialog() {
        ReviewDialog dialog = ReviewDialog.newInstance(this, 0);
        dialog.setRateCallback(() -> ApiErrorHandler.openMarketForRating(this, null));
        PopupHost.create(dialog).show();
    }

    /** Puts the chapter list in index order, lowest first when ascending. */
    public final void onLoaded(ArrayList list, boolean ascending) {
        // ascending true passes desc false, so the list ends with the lowest index first; e.g. 9,
        // 2, 5 becomes 2, 5, 9.
        sortChapters((List<ChapterInfo>) list, !ascending);
    }

    /** The chapter's text (args[0]) arrived: it is kept on the cached chapter, which is laid out again. */
    public final void onChapterLoaded(int position, DelayedTask task, int what, Object[] args) {
        ChapterInfo info = (ChapterInfo) chapterInfoCache.get(position);
        if (info != null && args != null && args.length > 0) {
            info.setContent((String) args[0]);
            // the text laid out in pages takes the chapter's place in the list, and the chapters
            // after it are made ready (on the main thread, as the list is changed)
            runOnUiThread(() -> {
                onChapterLoaded(info);
                ArrayList pages = buildChapterPages(info);
                // Each laid-out chapter index is recorded once and the list re-sorted; e.g. adding
                // 5 to [3, 8] gives [3, 5, 8].
                if (!chapterIdList.contains(position)) {
                    chapterIdList.add(position);
                    Collections.sort(chapterIdList);
                }
                // The chapter's old rows give way to its new pages at the same place, for this
                // book.
                chapterAdapter.replaceChapters(pages, position, getNovelId());
                if (!pages.isEmpty()) {
                    // The chapters after it are prepared from its first page, starting just before
                    // the chapter's first row.
                    preloadFollowingChapters((ChapterItemDetail) pages.get(0), position, chapterAdapter.indexOfChapter(position) - 1, task, what, args);
                }
            });
        }
    }

    /** The chosen gear's speed from the server's gear map becomes the auto-scroll distance. */
    public static void applyPageStyle(ReadActivity activity, int gear) {
        // ReadTextMetrics.resolveFontSize maps the gear through the gear config. The result is the
        // per-step distance that smoothScrollByDistance multiplies by ten.
        activity.bufferStart = ReadTextMetrics.resolveFontSize(getGearSpeedHolder(activity), gear);
    }

    /** The speed panel's exit: auto-scroll ends and the reader is back to manual reading. */
    public static void onReaderReady(ReadActivity activity) {
        activity.stopAutoScroll();
    }

    /** The retry of a page that failed to load: its chapter is fetched again. */
    @Override
    public void onDetailChanged(int position, ChapterItemDetail chapter) {
        if (chapter != null) {
            refreshChapter(chapter.getChapterId());
        }
    }

    public int scrollDirection;
    /**
     * The list orientation last set by setReadOrientation: 0 for paging, 1 for scrolling. The item
     * decoration, the bookmark icon and the footer branch on it.
     */
    public int chapterLoadMode;
    public AccountApi chapterDialog;
    public TaskApi adHelper;
    public TextView infoView;
    /**
     * The page row the reader is on. The footer, bookmark icon, drawer, settings panel and page
     * analytics all read it.
     */
    public ChapterItemDetail currentDetail;
    public ChapterInfo lastChapterInfo;
    public int chapterIndex;
    /**
     * First visible line in scroll mode, caught by onMoreOpened. onCatalogOpened then adds a
     * bookmark there or deletes its bookmark.
     */
    public PageLine currentAdChapter;
    public ReadHelper readHelper;
    /**
     * Loaded rewarded ad, kept until it is shown. A watched or failed ad resets it to null so the
     * next tap loads a fresh one.
     */
    public RewardedAd payHelper;
    public String adUnitId;
    /**
     * Third-party ad limit from the latest chapter response. It is attached to placeholder rows
     * and updated after each reward.
     */
    public PlayLimit chapterSource;
    /**
     * Target page from the intent or the shelf record. switchChapter resets it to 1 when the
     * chapter has a predecessor and to 0 otherwise.
     */
    public int chapterFlag;
    /**
     * Chapters keyed by index: the loaded ones plus the placeholders for neighbours. switchChapter
     * empties it so every row is built afresh.
     */
    public SparseArray<ChapterInfo> chapterInfoCache;
    /**
     * Every chapter of the book in display order. It feeds the drawer, findOrCreateChapter,
     * findChapterAtOffset and the neighbour lookups.
     */
    public final ArrayList<ChapterInfo> chapterInfos;
    public boolean tapToggleEnabled;
    /**
     * While true, checkAutoScrollStop leaves auto-scroll running even on a page that needs paying.
     */
    public boolean dialogShowing;
    public int lastScrollState;
    public boolean flinging;
    public boolean tapCandidate;
    /**
     * Gates reportNewUserSubscribed. The two Reported flags below keep each new-user event to at
     * most one per screen.
     */
    public boolean newUser;
    public boolean newUserBuyReported;
    public boolean newUserSubscribeReported;
    public boolean readStarted;
    public boolean loadingNext;
    public boolean chapterChanging;
    public boolean fromChapterList;
    public boolean firstPageShown;
    /**
     * Book, chapter and loaded flag of the last start report, joined with commas, e.g.
     * "120,7,true".
     */
    public String lastReportKey;
    public final NovelApi.EventCallback errorCallback;
    /**
     * Time of the last progress report. reportReadTime measures its preloadCount and
     * autoScrollDelay waits from here.
     */
    public volatile Long lastReadTime;
    /**
     * Time of the reader's last touch or menu action. A timer tick counts only within
     * maxBufferSize seconds of it, and onPause sets it to 0 so nothing counts until the next
     * resume.
     */
    public Long lastInteractionTime;
    /**
     * Number of user info requests made by refreshUserInfoWithRetry; retries run only while it is
     * below 3.
     */
    public int userInfoRetryCount;

    /**
     * 跳转指定章节
     */
    public static void startReadActivity(Context context, int novelId, int chapterId, int chapterTargetPageNum, String from) {
        // Non-positive ids are ignored and no screen opens. FLAG_ACTIVITY_NEW_TASK lets a Context
        // that is not an Activity start it.
        if (context == null || novelId <= 0 || chapterId <= 0) {
            return;
        }
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("novel_id", novelId);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_target_page_num", chapterTargetPageNum);
        intent.putExtra("source", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static ImageView getLeftImageView(ReadActivity activity) {
        return activity.leftImageView;
    }

    /**
     * Returns chapterSource, the third-party ad limit from the latest chapter response.
     */
    public static PlayLimit getWatchAdProgress(ReadActivity activity) {
        return activity.chapterSource;
    }

    /**
     * 跳转小说
     */
    public static void startReadActivityByNovel(Context context, int novelId, String from) {
        if (context == null || novelId <= 0) {
            return;
        }
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("novel_id", novelId);
        intent.putExtra("source", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns backIcon, the back button of the top bar.
     */
    public static AppCompatImageView getMoreImageView(ReadActivity activity) {
        return activity.backIcon;
    }

    public static NovelApi.PlayCallback getPageListener(ReadActivity activity) {
        return activity.chapterLoadCallback;
    }

    /**
     * 跳转指定章节，display 为 true 时恢复上次阅读的页码
     */
    public static void startReadActivityWithInfo(Context context, NovelInfo novelInfo, ChapterInfo chapterInfo, boolean display, String from) {
        if (novelInfo == null || chapterInfo == null) {
            return;
        }
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("novelInfo", novelInfo);
        intent.putExtra("chapterInfo", chapterInfo);
        // The saved page is used only when the shelf record sits on the same chapter. With a
        // record at chapter 12 page 4, opening chapter 12 passes page 4; opening chapter 13 passes
        // nothing, and initView reads 0.
        if (display) {
            SimpleNovelRecordEntity entity =
                    BookShelfManager.getInstance().getRecord(novelInfo.getNovelId());
            if (entity != null && entity.getChapterIndex() == chapterInfo.getChapterIndex()) {
                intent.putExtra("chapter_target_page_num", entity.getPageIndex());
            }
        }
        intent.putExtra("source", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean setPendingFlag(ReadActivity activity, boolean pendingFlag) {
        activity.pendingFlag = pendingFlag;
        return pendingFlag;
    }

    public static boolean checkChapterPaid(ReadActivity activity, ChapterItemDetail detail) {
        return ReadTextMetrics.isPayableDetail(detail);
    }

    public static ArrayList<Integer> getBookmarkList(ReadActivity activity) {
        return activity.bookmarkList;
    }

    /**
     * Returns chapterLoadMode, the list orientation (0 paging, 1 scrolling).
     */
    public static int getLastPosition(ReadActivity activity) {
        return activity.chapterLoadMode;
    }

    /**
     * The book id as text, sent as the payment source id.
     */
    public static String getReadTitle(ReadActivity activity) {
        return String.valueOf(activity.getNovelId());
    }

    public static boolean getOrderFlag(ReadActivity activity) {
        return activity.descOrder;
    }

    public static RewardedAd getPayHelper(ReadActivity activity) {
        return activity.payHelper;
    }

    public static RewardedAd setPayHelper(ReadActivity activity, RewardedAd payHelper) {
        activity.payHelper = payHelper;
        return payHelper;
    }

    public static int getUserInfoRetryCount(ReadActivity activity) {
        return activity.userInfoRetryCount;
    }

    /**
     * Callbacks check this before touching views, since server responses can arrive after finish
     * or destroy.
     */
    public static boolean isClosing(ReadActivity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /** Auto-scroll is on. */
    public static boolean isNightMode(ReadActivity activity) {
        return activity.autoScrollEnabled;
    }

    /** Auto-scroll was interrupted (by the drawer or a dialog). */
    public static boolean isLoading(ReadActivity activity) {
        return activity.autoScrollInterrupted;
    }

    public static boolean setLoading(ReadActivity activity, boolean interrupted) {
        activity.autoScrollInterrupted = interrupted;
        return interrupted;
    }

    /**
     * True unless isPaused is set.
     */
    public static boolean isPageVisible(ReadActivity activity) {
        return !activity.isPaused;
    }

    public static void retryRefreshUserInfo(ReadActivity activity) {
        activity.refreshUserInfoWithRetry();
    }

    public static boolean setAdShown(ReadActivity activity, boolean adShown) {
        activity.adShown = adShown;
        return adShown;
    }

    public static boolean setPageTurning(ReadActivity activity, boolean pageTurning) {
        activity.pageTurning = pageTurning;
        return pageTurning;
    }

    public static boolean setTtsActive(ReadActivity activity, boolean ttsActive) {
        activity.ttsActive = ttsActive;
        return ttsActive;
    }

    /**
     * Returns bookmarkManager.
     */
    public static BookmarkManager getRewardHelper(ReadActivity activity) {
        return activity.bookmarkManager;
    }

    public static GearConfig getGearSpeedHolder(ReadActivity activity) {
        return activity.gearConfig;
    }

    /**
     * bufferEnd is the list height measured once layout is done.
     */
    public static int getBufferEnd(ReadActivity activity) {
        return activity.bufferEnd;
    }

    /**
     * Returns chapterId, the chapter index the reader opened on.
     */
    public static int getChapterCount(ReadActivity activity) {
        return activity.chapterId;
    }

    public final ReadSettingDialog getSettingDialog() {
        return settingDialog;
    }

    public final TaskApi getTaskApi() {
        // Made on first use and then kept for the whole screen, like the other lazy API getters
        // here.
        if (taskApi == null) {
            taskApi = new TaskApi();
        }
        return taskApi;
    }

    public final PaymentApi getPaymentApi() {
        if (paymentApi == null) {
            paymentApi = new PaymentApi();
        }
        return paymentApi;
    }

    public static int setPageIndex(ReadActivity activity, int pageIndex) {
        activity.pageIndex = pageIndex;
        return pageIndex;
    }

    /**
     * The class-level download callback: a chapter file that could not be fetched is marked failed
     * (status 5) and redrawn on the UI thread; the state layout leaves loading either way.
     */
    @Override
    public void onFailed(int seq) {
        runOnUiThread(() -> {
            stateLayout.setState(StateFrameLayout.STATE_CONTENT);
            ChapterInfo failedInfo = chapterInfoCache.get(seq);
            if (failedInfo != null) {
                failedInfo.setLoadingStatus(5);
                chapterAdapter.updateChapter(failedInfo, chapterSource);
            }
        });
    }

    /** Loads the signed-in user's info again (no reset, no loading dialog). */
    public final void fetchUserInfo(AccountApi.UserInfoListener listener) {
        getReadHelper().loadUserInfo(this, false, false, listener);
    }

    /** Orders chapters by their index, lowest first. */
    public final int chapterIndexDiff(ChapterInfo lhs, ChapterInfo rhs) {
        // Integer.compare gives -1, 0 or 1 without subtracting, so large indexes cannot overflow;
        // 4 and 9 give -1.
        return Integer.compare(lhs.getChapterIndex(), rhs.getChapterIndex());
    }

    public static void pauseAutoScroll(ReadActivity activity) {
        activity.pauseScrolling();
    }

    public final String getBookId() {
        return String.valueOf(getNovelId());
    }

    /** The index of the chapter on screen, or the one the screen was opened with. */
    public final int getCurrentChapterIndex() {
        return currentChapter != null ? currentChapter.getChapterIndex() : chapterId;
    }

    /** Lock status 1 marks the ad/recommend rows of the list. */
    public final boolean isAdChapter(ChapterItemDetail detail) {
        return detail != null && detail.getLockStatus() == 1;
    }

    /** The row at position when it belongs to the chapter, otherwise the chapter's last row. */
    public final ChapterItemDetail findChapterDetail(int chapterIndex, int position) {
        ChapterItemDetail detail = chapterAdapter.getItemAt(position);
        if (detail != null && detail.getChapterId() == chapterIndex) {
            return detail;
        }
        return chapterAdapter.getItemAt(chapterAdapter.lastIndexOfChapter(chapterIndex));
    }

    public final void jumpToChapter(int chapterIndex) {
        // Offset 0 puts the chapter's last row at the top with no glide. A chapter not listed is
        // switched to instead.
        scrollToChapter(chapterIndex, 0, false);
    }

    /**
     * Scrolls to the chapter's row when the list holds it; a chapter not in the list yet is
     * switched to, which loads it.
     */
    public final void scrollToChapter(int chapterIndex, int offset, boolean smooth) {
        // lastIndexOfChapter gives the chapter's last row. A negative result means no row of the
        // chapter is in the list yet.
        int index = chapterAdapter.lastIndexOfChapter(chapterIndex);
        if (index < 0) {
            switchChapter(findOrCreateChapter(chapterIndex, true));
        } else if (smooth) {
            layoutManager.smoothScrollTo(recyclerView, index);
        } else {
            layoutManager.scrollToPositionWithOffset(index, offset);
        }
    }

    /** Opens the drawer on its bookmark tab. */
    public final void showBookmarkPanel() {
        drawerLayout.openDrawer(GravityCompat.START);
        // Pager page 1 is the bookmark tab; false skips the swipe animation.
        drawerPager.setCurrentItem(1, false);
    }

    public final void initDrawer() {
        // An existing controller is kept, so repeated calls do not attach a second one.
        if (drawerController == null) {
            drawerController = new TelbeVoController(this, getNovelId(), drawerPager, drawerTabs, leftImageView);
            drawerController.attach();
        }
    }

    /** Reports a chapter that could not be read, with the book, the chapter and the reason. */
    public final void reportReadFail(String message) {
        JSONObject params = new JSONObject();
        try {
            params.put("novelId", getNovelId());
            params.put("chapterId", getCurrentChapterIndex());
            params.put("message", message);
        } catch (JSONException e) {
            AppLogger.logError(LOG_TAG, e);
        }
        EventReporter.getInstance().reportEvent("novel:read:fail", params);
    }

    public final void showLoadError(int code, String message) {
        // The failed view's retry button runs onStateRetry; the server's error is shown as a
        // toast.
        stateLayout.setState(StateFrameLayout.STATE_FAILED);
        ApiErrorHandler.showErrorToast(code, message);
    }

    public final void updateDownloadState(int progress, int total) {
        // The counts are stored even with no panel open. They reach the panel only while it exists
        // and the activity is not finishing.
        downloadProgress = progress;
        downloadTotal = total;
        if (getSettingDialog() != null && !isFinishing()) {
            getSettingDialog().updateDownloadProgress(progress, total);
        }
    }

    public final void refreshPage() {
        // A full redraw of every row. Balance changes use payload updates instead (updateBalances,
        // onUserInfoRefreshed).
        chapterAdapter.notifyDataSetChanged();
    }

    /** After the user's info is loaded again, every row redraws its coin balances. */
    public final void onUserInfoRefreshed() {
        if (chapterAdapter != null) {
            // The notify_coin payload goes to the adapter's partial bind, not a full rebind of
            // each row.
            chapterAdapter.notifyItemRangeChanged(0, chapterAdapter.getItemCount(), "notify_coin");
        }
    }

    /** Starts a new reading period now, with nothing counted yet. */
    public final void resetReadTimer() {
        // Elapsed holds the start time of the open period, not a length.
        readProgress.setDuration(0L);
        readProgress.setElapsed(System.currentTimeMillis());
    }

    /** Adds the time since the period started to the reading duration and starts a new period. */
    public final void updateReadTimer() {
        long now = System.currentTimeMillis();
        // A start of zero means no period is open, so nothing is added. For example, duration 2000
        // and start 1000 at now 4000 give duration 5000 and start 4000.
        if (readProgress.getElapsed() > 0L) {
            readProgress.setDuration(readProgress.getDuration() + (now - readProgress.getElapsed()));
        }
        readProgress.setElapsed(now);
    }

    /** The auto-scroll timer; null until auto-scroll first starts. */
    public final CountdownTimer getAutoScrollHelper() {
        return adHelper2;
    }

    /**
     * Starts auto-scroll: the list glides down at once and again on every tick of the auto-scroll
     * timer (smoothScrollByDistance takes 10 s per glide, so ticks are 10 s apart).
     */
    public final void startAutoScroll2() {
        autoScrollEnabled = true;
        autoScrollInterrupted = false;
        autoScrollHint.setVisibility(View.VISIBLE);
        if (adHelper2 == null) {
            // Timer and glide both last 10000 ms, so each glide ends as the next tick starts
            // another.
            adHelper2 = new CountdownTimer(10000L, this::smoothScrollByDistance);
        }
        // A timer already running is left alone, so starting twice does not stack glides.
        if (!adHelper2.isRunning()) {
            smoothScrollByDistance(0L);
            adHelper2.start();
        }
    }

    /** Stops the auto-scroll timer and the glide in progress. */
    public final void stopTimer() {
        if (adHelper2 != null) {
            adHelper2.cancel();
        }
        // stopScroll also ends a glide that is under way, not only future ticks.
        recyclerView.stopScroll();
    }

    public static void resumeAutoScroll(ReadActivity activity) {
        activity.startAutoScroll2();
    }

    /** Auto-scroll goes on after an interruption (drawer, dialog) has ended. */
    public static void toggleBookmark(ReadActivity activity) {
        activity.startAutoScroll2();
    }

    public final void toggleAutoScroll() {
        if (autoScrollEnabled) {
            // stopAutoScroll also shows the "off" toast and may return to paging mode.
            stopAutoScroll();
        } else {
            startAutoScroll2();
        }
    }

    public final void scrollToCurrentChapter() {
        scrollToPage(currentPosition);
    }

    /** Closes the reader's settings panel when it is up. */
    public final void dismissPopup() {
        if (getSettingDialog() != null && getSettingDialog().isShowing()) {
            getSettingDialog().dismiss();
        }
    }

    public final void closeLeftDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /** The book was taken off the shelf: the reader says so and closes when it is confirmed. */
    public final void showOffShelfDialog() {
        // Returns early while a dialog is already up, so repeated not-found answers show only one.
        if (isFinishing() || (offShelfDialog != null && offShelfDialog.dialog != null && offShelfDialog.dialog.isShowing())) {
            return;
        }
        ReadActivity activity = this;
        offShelfDialog = CallbackHost.createSimple(DialogType.UnCancelable, this,
                R.string.novel_off_shelf, R.string.confirm, () -> activity.finish());
        offShelfDialog.show();
    }

    public static void onNotFound(ReadActivity activity) {
        activity.showOffShelfDialog();
    }

    /** Moves the list to an adapter position, gliding or at once with the given offset. */
    public static void scrollToPosition(ReadActivity activity, int position, int offset, boolean smooth) {
        if (smooth) {
            activity.layoutManager.smoothScrollTo(activity.recyclerView, position);
        } else {
            activity.layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }

    /** Redraws the coin balances on the rows of the chapter. */
    public final void updateBalances(ChapterItemDetail detail) {
        if (detail == null) {
            return;
        }
        // A negative index means the chapter has no rows, so nothing is redrawn.
        int index = chapterAdapter.lastIndexOfChapter(detail.getChapterId());
        if (index >= 0) {
            chapterAdapter.notifyItemChanged(index, "notify_coin");
        }
    }

    /**
     * Asks the server again for the current chapter's page (its pay state and text come back
     * through chapterLoadCallback, which the reader always uses for this request). canLoad and the
     * order flag are kept for the pages loaded next; first asks for the chapter's start rather
     * than the saved position, second forces the page list to rebuild. The callback, when given,
     * hears whether the request finished.
     */
    public final void reloadChapter(boolean canLoad, boolean descOrder, boolean first, boolean second, ReloadCallback callback) {
        this.canLoad = canLoad;
        this.descOrder = descOrder;
        // second drops every cached chapter, so each one counts as not loaded when its rows are
        // built again.
        if (second) {
            chapterInfoCache.clear();
        }
        int chapterIndex = getCurrentChapterIndex();
        // first sends position 0; otherwise chapterOffset is sent, e.g. 3 after an ad watched
        // three times.
        getNovelApi().reportPlayProgress(this, getNovelId(), chapterIndex, first ? 0 : chapterOffset, new NovelApi.PlayCallback() {
            @Override
            public void onPlayed(PayCenterInfo data, boolean balanceChanged) {
                // The page is applied through the shared callback first; only then does the caller
                // hear that it finished.
                chapterLoadCallback.onPlayed(data, balanceChanged);
                if (callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onPlayFailed(int seq, int code, String msg) {
                chapterLoadCallback.onPlayFailed(seq, code, msg);
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * A chapter's data has arrived: it is cached and its rows are redrawn with it; data not yet
     * loaded into its rows (status 0, as the server sends it) loads them now.
     */
    public final void onChapterLoaded(ChapterInfo info) {
        chapterInfoCache.put(info.getChapterIndex(), info);
        chapterAdapter.updateChapter(info, chapterSource);
        if (info.getLoadingStatus() == 0 && chapterAdapter.containsChapter(info.getChapterIndex())) {
            preloadNextChapter(chapterAdapter.indexOfChapter(info.getChapterIndex()), info.getChapterIndex());
        }
    }

    /** Opens the chapter: the list starts over at it. */
    public static void showChapter(ReadActivity activity, ChapterInfo chapter) {
        activity.switchChapter(chapter);
    }

    /** Coming back from the reward page: the balances may have changed, so the user is loaded again. */
    public final void onRewardResult(ActivityResult result) {
        refreshUserInfo();
    }

    /** The retry button of the failed state loads the book again. */
    public final void onStateRetry() {
        stateLayout.setState(StateFrameLayout.STATE_LOADING);
        loadNovel();
    }

    /** The page settings changed: every page is laid out again with them. */
    public final void refreshReadContent() {
        chapterAdapter.setPageConfig(pageConfig, true);
    }

    /** Asks for the book's gift-bag offer; the locked pages show it while it lasts. */
    public final void requestMeldeLor() {
        getNovelApi().showMeldeLor(this, String.valueOf(getNovelId()), new NovelApi.MeldeLorCallback() {
            @Override
            public void onLoaded(MeldeLorInfo data) {
                // The response can arrive after finish, so the adapter is touched only while the
                // activity is alive.
                if (!isFinishing() && chapterAdapter != null) {
                    chapterAdapter.setMeldeLor(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    /** Loads the book again: the cached copy at once, then its detail from the server. */
    public static void refreshNovelInfo(ReadActivity activity) {
        activity.loadNovel();
    }

    /**
     * The auto-scroll hint and the scrolling under the reader's panels: (true, -) shows the hint
     * once auto-scroll runs; (false, false) hides it and holds auto-scroll while a panel is up;
     * (false, true) is the panel going away, so auto-scroll goes on.
     */
    public final void updateMenuVisibility(boolean showHint, boolean resume) {
        // The hint shows only when asked for and auto-scroll is on. Every other call hides it.
        autoScrollHint.setVisibility(showHint && autoScrollEnabled ? View.VISIBLE : View.GONE);
        if (showHint) {
            return;
        }
        if (resume) {
            if (autoScrollEnabled) {
                startAutoScroll2();
            }
        } else if (autoScrollEnabled) {
            autoScrollInterrupted = true;
            stopTimer();
        }
    }

    /** Keeps the chapter being read as the book's reading position on the shelf. */
    public final void saveReadRecord(ChapterItemDetail detail, ChapterInfo chapterInfo, DelayedTask task, int what, Object[] args) {
        if (chapterInfo == null) {
            return;
        }
        getBookShelfManager().recordProgress(getNovelId(),
                new ProgressRecord(chapterInfo.getChapterIndex(), TimeUtils.getServerTimeSeconds()));
    }

    /**
     * The reader's text layout (paints for titles and body), made on first use with the same page
     * height as the list's pages.
     */
    public final ChapterPaginator getTextStyle() {
        if (paginator == null) {
            // Page height is the raw screen height less 80 dp.
            paginator = new ChapterPaginator(this, DeviceInfo.getRawHeight() - DensityUtils.dpToPx(80));
        }
        return paginator;
    }

    /** Keeps the chapter on screen as the book's reading position. */
    public final void saveReadProgress() {
        if (currentChapter != null) {
            // chapterDetail is the row that updateVisibleChapters last made current.
            requestReadRecord(chapterDetail, currentChapter);
        }
    }

    /**
     * Keeps the chapter in the reader's cache and in its chapter list, at the front or the end;
     * a chapter already listed is not added twice.
     */
    public final synchronized void cacheChapter(boolean atStart, ChapterInfo info) {
        // The cache entry is always replaced, even when the list already holds the chapter.
        chapterInfoCache.put(info.getChapterIndex(), info);
        for (ChapterInfo listed : chapterInfos) {
            if (listed.getChapterIndex() == info.getChapterIndex()) {
                return;
            }
        }
        if (atStart) {
            chapterInfos.add(0, info);
        } else {
            chapterInfos.add(info);
        }
    }

    /** The chapter that many places after (or before, when negative) the given one in the list. */
    public final synchronized ChapterInfo findChapterAtOffset(int chapterIndex, int offset) {
        // For example, with chapters 2, 3, 5 in the list, index 3 at offset 1 gives 5, offset -1
        // gives 2, and offset 2 gives null.
        for (int i = 0; i < chapterInfos.size(); i++) {
            if (chapterInfos.get(i).getChapterIndex() == chapterIndex) {
                int target = i + offset;
                return target >= 0 && target < chapterInfos.size() ? chapterInfos.get(target) : null;
            }
        }
        return null;
    }

    /** The reading-event reports (novelPlayStart, novelPlayStop) are only logged once sent. */
    @Override
    public void onReported(String event) {
        AppLogger.logDebug(LOG_TAG, "event reported--->" + event);
    }

    public static void notifyUserInfoRefreshed(ReadActivity activity) {
        activity.onUserInfoRefreshed();
    }

    public final void reportReadStart() {
        // No chapter means no open period, so nothing is reported.
        if (readProgress.getChapterIdx() <= 0) {
            return;
        }
        // 同一本书、同一章节、同一加载状态只上报一次
        if (TextUtils.equals(lastReportKey, getNovelId() + "," + readProgress.getChapterIdx() + "," + readProgress.isLoaded())) {
            return;
        }
        lastReportKey = getNovelId() + "," + readProgress.getChapterIdx() + "," + readProgress.isLoaded();
        // reportReadEnd closes the previous period and zeroes the chapter, so the chapter index is
        // saved first and put back afterwards.
        int chapterIdx = readProgress.getChapterIdx();
        reportReadEnd();
        readProgress.setChapterIdx(chapterIdx);
        // A chapter not yet loaded only closes the previous period; its own start is reported once
        // the key changes with loaded true.
        if (!readProgress.isLoaded()) {
            return;
        }
        JSONObject json = new JSONObject();
        // Server time stamps the start. The loadDuration below uses local time since the load
        // began, or 0 when no load time was set.
        long startTime = TimeUtils.getServerTimeMillis();
        try {
            json.put("novelId", getNovelId());
            json.put("chapterIdx", readProgress.getChapterIdx());
            json.put("isLocalLoad", readProgress.isLocalLoad() ? 1 : 0);
            json.put("startTime", startTime);
            long loadStartTime = readProgress.getLoadStartTime();
            json.put("loadDuration", loadStartTime > 0L ? System.currentTimeMillis() - loadStartTime : 0L);
            json.put("source", AppConfig.getInstance().getSource());
            json.put("sourceId", AppConfig.getInstance().getSourceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.info("log_event_read_start", json);
        EventReporter.getInstance().reportEvent("novelPlayStart", json, errorCallback);
        // The new period begins: not done, no play or pause time yet, last time now.
        readProgress.setNovelId(getNovelId());
        readProgress.setChapterIdx(readProgress.getChapterIdx());
        readProgress.setStartTime(startTime);
        readProgress.setDone(false);
        readProgress.setLastTime(System.currentTimeMillis());
        readProgress.setPlayDuration(0L);
        readProgress.setPauseDuration(0L);
    }

    /**
     * Runs after a lift that was not a fling (see onTouchJudge). When the last visible row is the
     * first page of a chapter, its visible height decides, through scrollAction, whether the list
     * moves on to it or back.
     */
    public final void onTouchUpCheck(DelayedTask task, int what, Object[] args) {
        String tag = LOG_TAG;
        AppLogger.logDebug(tag, "onTouch--->ACTION_UP----isMoveUp->");
        try {
            // Skipped only when the list sits on row 0 and that row's chapter has no previous
            // chapter, i.e. at the top of the first chapter.
            if (layoutManager.findFirstVisibleItemPosition() != 0 || chapterAdapter.getItemAt(0) == null
                    || chapterAdapter.getItemAt(0).getPreviousChapterIdx() != 0) {
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                ChapterItemDetail detail = chapterAdapter.getItemAt(lastPosition);
                // getDownloaded() is the page number updateFooter shows, so 1 means the row opens
                // a chapter.
                if (detail != null && detail.getDownloaded() == 1) {
                    View view = layoutManager.findViewByPosition(lastPosition);
                    Rect rect = new Rect();
                    // getGlobalVisibleRect returns false when none of the row is on screen; then
                    // nothing moves.
                    if (view.getGlobalVisibleRect(rect)) {
                        int showHeight = rect.bottom - rect.top;
                        AppLogger.logDebug(tag,
                                (scrollDirection == 1 ? "上滑" : "下滑") + "--showHeight-->" + showHeight);
                        new DelayedTask(0, (task1, what1, args1) -> onLastItemVisible(showHeight, lastPosition, task1, what1, args1)).executeImmediately();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logError(LOG_TAG, e);
        }
    }

    /**
     * Keeps the reading position across a relayout, such as a font change. It notes the first
     * visible row's chapter and, for readable pages, the start of its text, then rebuilds every
     * page on a task.
     */
    public final void loadChapterTitle() {
        // 1 tells buildChapterList to start from the first row of the noted chapter.
        currentPosition = 1;
        LinearLayoutManager manager = layoutManager;
        String excerpt = "";
        boolean charged;
        boolean unlocked;
        int detailChapterId;
        if (manager != null && chapterAdapter != null) {
            int firstPosition = manager.findFirstVisibleItemPosition();
            ChapterItemDetail detail = chapterAdapter.getItemAt(firstPosition);
            if (detail != null) {
                charged = detail.getChargeType() == 1;
                unlocked = detail.isUnlocked();
                detailChapterId = detail.getChapterId();
                if (!charged || !unlocked) {
                    // 取当前页开头最多 30 个字符用于重新定位
                    int min = Math.min(detail.getContent().length(), 30);
                    // Excerpts of 5 characters or fewer are dropped as too short to find the page
                    // again, so a 4-character page keeps an empty excerpt.
                    if (min > 5) {
                        excerpt = detail.getContent().substring(0, min);
                    }
                }
            } else {
                charged = false;
                unlocked = true;
                detailChapterId = 0;
            }
        } else {
            charged = false;
            unlocked = true;
            detailChapterId = 0;
        }
        int targetChapterId = detailChapterId;
        // A charged or locked row is found again by its complete row rather than by text.
        boolean locked = charged || !unlocked;
        String targetExcerpt = excerpt;
        // The rebuild runs as a task; buildChapterList posts the new rows back through
        // onChaptersLoaded.
        new DelayedTask(0, (task, what, args) -> relocateReadPosition(targetChapterId, locked, targetExcerpt, task, what, args)).execute();
    }

    /** A bookmark deleted in the drawer goes from the pages too, and the icon follows. */
    @Override
    public void onBookmarkDeleted(int chapterId, int bookmarkId) {
        if (bookmarkManager != null) {
            bookmarkManager.removeBookmark(bookmarkId);
        }
        updateBookmarkIcon();
    }

    @Override
    public void onBookmarksLoaded(List list) {
        BookmarkManager manager = this.bookmarkManager;
        if (manager != null) {
            // The list loaded in the drawer is handed to the manager, which keeps the bookmarks of
            // the pages.
            manager.restoreBookmarks(list);
        }
    }

    @Override
    public void onWatchAd(ChapterItemDetail detail) {
        // 观看广告
        lastInteractionTime = System.currentTimeMillis();
        // A load or show already under way swallows further taps.
        if (bookmarkPending) {
            return;
        }

        PlayLimit limit = this.chapterSource;
        if (limit != null) {
            Integer playTimes = limit.getPlayTimes();
            Integer maxPlayTimes = limit.getMaxPlayTimes();
            // Watching stops once the play count has reached its maximum, e.g. 5 of 5. A missing
            // count on either side lets the watch go on.
            if (playTimes != null && maxPlayTimes != null && playTimes.intValue() >= maxPlayTimes.intValue()) {
                //已经看够了
                ToastUtils.showToast(com.mayday.readit.R.string.watch_ad_has_completed);
                return;
            }
        }
        // No ad unit from the server means there is nothing to load, and any dialog up is closed.
        if (TextUtils.isEmpty(adUnitId)) {
            ToastUtils.showToast(com.mayday.readit.R.string.no_available_ads);
            dismissDialog();
            return;
        }
        AppLogger.logDebug("log_ad", "click__ad");
        RewardedAd loadedAd = this.payHelper;
        // An ad loaded earlier is shown at once, without a new request.
        if (loadedAd != null) {
            showRewardAd(loadedAd, detail);
            return;
        }

        // Set before the request, so a second tap while loading is ignored.
        bookmarkPending = true;
        long startTime = System.currentTimeMillis();
        // getAdRequest gives one cached request with a 10-second HTTP timeout. Load time is
        // measured for the success and failure reports.
        RewardedAd.load(this, adUnitId, getAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                long loadDuration = System.currentTimeMillis() - startTime;
                super.onAdFailedToLoad(adError);
                AppLogger.logDebug("log_ad", "onAdFailedToLoad");
                // On failure the cached ad is cleared and the guard released, so a later tap tries
                // again.
                ReadActivity.setPayHelper(ReadActivity.this, null);
                ToastUtils.showToast(com.mayday.readit.R.string.no_available_ads);
                ReadActivity.setBookmarkPending(ReadActivity.this, false);
                ReadActivity.callGetNovelApi(ReadActivity.this).reportAdLoadFailure(loadDuration, adError, "watch", "reading");
            }

            @Override
            public void onAdLoaded(RewardedAd loadedInfo) {
                long loadDuration = System.currentTimeMillis() - startTime;
                super.onAdLoaded(loadedInfo);
                ReadActivity.callGetNovelApi(ReadActivity.this).reportAdLoadSuccess(loadDuration, loadedInfo, "watch", "reading");
                AppLogger.logDebug("log_ad", "onAdLoaded");
                ReadActivity.setPayHelper(ReadActivity.this, loadedInfo);
                ReadActivity activity = ReadActivity.this;
                // The fresh ad is shown at once; showRewardAd releases the guard if the activity
                // finished in the meantime.
                ReadActivity.showRewardAdFor(activity, ReadActivity.getPayHelper(activity), detail);
            }
        });
    }

    public void reportAdExposure(String pageLocation, List idList) {
        JSONObject json = new JSONObject();
        try {
            json.put("pageLocation", pageLocation);
            // The ids go out as a JSON array under novelIDList; pageLocation tells content pages
            // from the epilogue.
            json.put("advertType", "novelRecommend");
            json.put("novelIDList", new JSONArray(idList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent2("advert:exposure", json);
    }

    public final void onTouchJudge(boolean handled, DelayedTask task, int what, Object[] args) {
        AppLogger.logDebug(LOG_TAG,
                "onTouch--judge-->" + handled + "-" + flinging + "-" + (recyclerView.getScrollState() == 0));
        if (!autoScrolling) {
            LinearLayoutManager manager = layoutManager;
            if (manager != null && manager.getOrientation() == 1) {
                boolean fling = flinging;
                // A lift counts when no fling was seen and the detector did not consume it, or
                // when a fling was seen but the list is already idle. A fling still moving is left
                // to the scroll listener.
                if (!fling && !handled || fling && recyclerView.getScrollState() == 0) {
                    new DelayedTask(0, (task1, what1, args1) -> onTouchUpCheck(task1, what1, args1)).execute();
                }
            }
        }
    }

    public final String formatString(int resId, Object... args) {
        return getResources().getString(resId, args);
    }

    @Override
    public void onMoveToPosition(int chapter) {
        lastInteractionTime = System.currentTimeMillis();
        LinearLayoutManager manager = layoutManager;
        if (manager != null) {
            int position = manager.findFirstVisibleItemPosition();
            ChapterItemDetail firstDetail = chapterAdapter.getItemAt(position);
            if (firstDetail != null) {
                // Turns a page number within the current chapter into an adapter row. If row 20
                // shows page 3, page 1 is row 18, so asking for 5 gives 5 + 17 = 22.
                chapter += (position - firstDetail.getDownloaded());
            }
            AppLogger.logDebug(LOG_TAG, "readAdapterMoveToPosition--->root:5");
            scrollToPage(chapter);
            // The jump is done, so the target goes back to its resting value.
            currentPosition = 1;
        }
    }

    public final void reportBuyChapter(PurchaseResult result) {
        // Reported only for a successful purchase whose chapter is now bought.
        if (eventReport != null && result != null && result.isSuccess() && result.getChapterInfo() != null
                && result.getChapterInfo().isBought()) {
            // applyVipDiscount turns the listed price into the amount paid, which both buy events
            // report.
            int amount = ReadTextMetrics.applyVipDiscount(result.getChapterInfo().getAmount());
            eventReport.buyChapter(novelId, amount, 1, "subscribe");
            if (!newUserBuyReported) {
                newUserBuyReported = true;
                eventReport.newUserBuyChapter(novelId, amount, 1);
            }
        }
    }

    public final boolean onReadTouch(GestureDetectorCompat detector, View view, MotionEvent event) {
        // The detector sees every event first. Its result (handled) goes on to the lift check.
        boolean handled = detector.onTouchEvent(event);
        AppLogger.logDebug(LOG_TAG, "onTouch--->" + event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Every press clears tapCandidate. During a downward scroll, a lift stops auto-scroll
            // only if tapCandidate is set and tapToggleEnabled is on.
            tapCandidate = false;
        }
        if (autoScrolling && tapCandidate && tapToggleEnabled && event.getAction() == MotionEvent.ACTION_UP) {
            stopAutoScroll();
        }
        if (!autoScrolling && event.getAction() == MotionEvent.ACTION_UP) {
            LinearLayoutManager manager = layoutManager;
            if (manager != null && manager.getOrientation() == 1) {
                // The 10 ms delay lets the detector's fling flag and the list's scroll state
                // settle before the lift is judged.
                new DelayedTask(0, (task, what, args) -> onTouchJudge(handled, task, what, args)).executeDelayed(10L);
            }
        }
        // false keeps the RecyclerView handling the touch itself.
        return false;
    }

    public final void refreshUserInfoWithRetry() {
        // Counted before each request. The third request sees 3 and schedules no more, so at most
        // three run from a count of 0.
        userInfoRetryCount++;
        fetchUserInfo(new AccountApi.UserInfoListener() {
            @Override
            public void onFailure(int code, String msg) {}

            @Override
            public void onUserInfoLoaded(UserInfo info, boolean updated) {
                // An unchanged answer means the balance has not arrived yet, so the request is
                // tried again 3 s later.
                if (updated) {
                    ReadActivity.notifyUserInfoRefreshed(ReadActivity.this);
                } else if (ReadActivity.getUserInfoRetryCount(ReadActivity.this) < 3) {
                    // 最多重试 3 次，每次间隔 3 秒
                    new DelayedTask(0, (task, what, args) -> retryIfActive(task, what, args)).executeDelayed(3000L);
                }
            }

            public final void retryIfActive(DelayedTask task, int what, Object[] args) {
                // A retry is skipped once the screen is finishing or paused.
                if (!ReadActivity.this.isFinishing() && ReadActivity.isPageVisible(ReadActivity.this)) {
                    ReadActivity.retryRefreshUserInfo(ReadActivity.this);
                }
            }
        });
    }

    /**
     * 更新设置面板的书签入口状态
     */
    @Override
    public void onMoreOpened() {
        boolean enabled = false;
        boolean hasBookmarks = false;
        BookmarkManager manager = this.bookmarkManager;
        if (manager != null) {
            // Scroll mode takes the first visible line and can bookmark any row. Paging mode uses
            // the current row only when isPayableDetail holds for it.
            if (chapterLoadMode == 1) {
                currentAdChapter = toPageLine(manager.getFirstVisibleLine());
                if (currentAdChapter != null) {
                    enabled = true;
                    hasBookmarks = !ListUtils.isCollectionEmpty(currentAdChapter.getBookmarkIdList());
                }
            } else if (ReadTextMetrics.isPayableDetail(currentDetail)) {
                enabled = true;
                hasBookmarks = !ListUtils.isCollectionEmpty(currentDetail.getBookmarks());
            }
        }
        // The panel's bookmark button is enabled when a line or row is found, and shows as set
        // when that place already has bookmarks.
        if (getSettingDialog() != null)
            getSettingDialog().updateSideActions(enabled, hasBookmarks);
    }

    public final void reportNewUserSubscribed(PurchaseResult result) {
        // Sent once per screen, for a result whose chapter is priced and still not bought.
        if (newUser && !newUserSubscribeReported && eventReport != null && result.getChapterInfo() != null
                && result.getChapterInfo().getAmount() > 0 && !result.getChapterInfo().isBought()) {
            newUserSubscribeReported = true;
            int amount = ReadTextMetrics.applyVipDiscount(result.getChapterInfo().getAmount());
            eventReport.newUserSubscribedChapter(novelInfo.getNovelId(), amount, 1);
        }
    }

    public final void checkAutoScrollStop(DelayedTask task, int what, Object[] args) {
        // autoScrolling is the downward-scroll flag from onScrolled; the check is dropped once
        // finishing.
        if (autoScrolling && !isFinishing()) {
            LinearLayoutManager manager = layoutManager;
            if (manager != null) {
                int firstPosition = manager.findFirstVisibleItemPosition();
                // The top row must satisfy isPayableDetail, and no dialog or settings panel may be
                // up, e.g. an open panel keeps auto-scroll running.
                if (chapterAdapter.getItemAt(firstPosition) != null && ReadTextMetrics.isPayableDetail(chapterAdapter.getItemAt(firstPosition))
                        && !dialogShowing
                        && (getSettingDialog() == null || getSettingDialog() != null && !getSettingDialog().isShowing())) {
                    stopAutoScroll();
                }
            }
        }
    }

    public final void refreshUserInfo() {
        fetchUserInfo(new AccountApi.UserInfoListener() {
            @Override
            public void onFailure(int code, String msg) {}

            @Override
            public void onUserInfoLoaded(UserInfo info, boolean updated) {
                // Balances are redrawn whether or not the info changed.
                ReadActivity.notifyUserInfoRefreshed(ReadActivity.this);
            }
        });
    }

    @Override
    public void onFileReady(File file, int chapterIdx) {
        // A missing file loads nothing.
        if (file != null && file.exists()) {
            try {
                // Each line is joined with a newline, so the text always ends in one;
                // formatContent and trimEnd tidy the breaks later.
                BufferedReader reader = new BufferedReader(new FileReader(file));
                StringBuilder builder = new StringBuilder();
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                    builder.append("\n");
                }
                String content = builder.toString();
                // 加密内容以 "-encrypt-" 开头，其后为 Base64 编码的密文
                if (!TextUtils.isEmpty(content) && content.startsWith("-encrypt-")) {
                    // substring(9) drops the 9-character prefix.
                    String encrypted = content.substring(9);
                    if (!TextUtils.isEmpty(encrypted)) {
                        try {
                            byte[] bytes = StringCodec.decrypt(Base64.decode(encrypted, Base64.NO_WRAP));
                            loadChapterContent(new String(bytes), chapterIdx);
                            return;
                        } catch (Exception e) {
                            loadChapterContent(encrypted, chapterIdx);
                            return;
                        }
                    }
                    // An empty remainder is passed on too; loadChapterContent ignores empty text.
                    loadChapterContent(encrypted, chapterIdx);
                    return;
                }
                loadChapterContent(content, chapterIdx);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final AdRequest getAdRequest() {
        if (adRequest == null) {
            // Built once and reused for every rewarded ad load, with a 10-second HTTP timeout.
            adRequest = new AdRequest.Builder().setHttpTimeoutMillis(10000).build();
        }
        return adRequest;
    }

    /**
     * Posted by updateVisibleChapters when a chapter boundary or the end of the list reaches the
     * top during auto-scroll.
     */
    public final void onDelayedShow(DelayedTask task, int what, Object[] args) {
        stopAutoScroll();
    }

    /**
     * Starts the list over at a chapter: the rows and both chapter caches are emptied, the read
     * report gets the new chapter, and loadChapter rebuilds from this single chapter.
     */
    public final void switchChapter(ChapterInfo chapterInfo) {
        // The rows go first, so no old page stays on screen while the chapter loads.
        if (chapterAdapter != null)
            chapterAdapter.clearItems();
        readProgress.setNovelId(getNovelId());
        readProgress.setChapterIdx(chapterInfo.getChapterIndex());
        // A chapter counts as free when bought or priced 0; e.g. price 30 and not bought is not
        // free.
        readProgress.setFree(chapterInfo.isBought() || chapterInfo.getAmount() == 0);
        readProgress.setLastStartTime(System.currentTimeMillis());
        // Emptying the cache makes preloadNextChapter treat every chapter as unloaded again.
        chapterInfoCache.clear();
        chapterIdList.clear();

        chapterId = chapterInfo.getChapterIndex();
        chapterFlag = 0;
        currentPosition = 0;
        chapterIndex = 0;
        // A chapter with a predecessor targets row 1, as a previous-chapter row is expected above
        // it.
        if (chapterInfo.getPreviousChapterIdx() != 0) {
            chapterFlag = 1;
            currentPosition = 1;
        }
        // A new chapter starts a new reading period at duration 0.
        resetReadState();
        chapterChanging = true;
        lastChapterInfo = null;
        this.currentChapter = chapterInfo;
        // Row 0 holds the chapter; preloadNextChapter inserts its placeholder and fetches its
        // text.
        loadChapter(0, chapterInfo.getChapterIndex(), true);
    }

    public final NovelApi getNovelApi() {
        if (novelApi == null) {
            novelApi = new NovelApi();
        }
        return novelApi;
    }

    public final void onDelayedStop(DelayedTask task, int what, Object[] args) {
        stopAutoScroll();
    }

    public final void updateChapter(ChapterInfo chapterInfo) {
        // Only a chapter already in chapterInfos is redrawn. The redraw is posted so the adapter
        // is changed on the main thread.
        if (replaceChapter(chapterInfo)) {
            // on the main thread, as its rows are redrawn
            new DelayedTask(0, (task, what, args) -> onChapterLoaded(chapterInfo)).post();
        }
    }

    @Override
    public void onThemeToggled() {
        // Night mode on gives mode 0, back to the day theme; off gives 1.
        applyTheme(!AppConfig.getInstance().isNightMode() ? 1 : 0);
    }

    @Override
    public void onTypefaceSelected(Typeface typeface) {
        lastInteractionTime = System.currentTimeMillis();
        // Both the top title and the paginator take the new face, and the pages are rebuilt at the
        // same place.
        titleView.setTypeface(typeface);
        getTextStyle().setTypeface2(typeface);
        loadChapterTitle();
    }

    /**
     * Looks a chapter up by index. When autoCreate is set and the book has chapters, a missing one
     * is made as an "unpublished" entry and linked to its neighbours.
     */
    public synchronized ChapterInfo findOrCreateChapter(int chapterId, boolean autoCreate) {
        if (chapterInfos == null || chapterInfos.size() == 0) {
            // With no chapter list yet, a bare status-0 chapter is returned but not stored.
            return ChapterInfo.create(chapterId, 0);
        }
        for (ChapterInfo chapterInfo : chapterInfos) {
            if (chapterInfo.getChapterIndex() == chapterId) {
                return chapterInfo;
            }
        }
        // Lookups that must not add entries (applyChapterDetail, buildChapterDetail) get null
        // here.
        if (!autoCreate) {
            return null;
        }

        // Status 6 marks a chapter that is not published; name and text both carry the "not
        // published" string.
        ChapterInfo chapterInfo = ChapterInfo.create(chapterId, 6);
        chapterInfo.setName(formatString(com.mayday.readit.R.string.novel_chapter_not_published));
        chapterInfo.setContent(formatString(com.mayday.readit.R.string.novel_chapter_not_published));
        chapterInfo.setPublished(0);
        chapterInfos.add(chapterInfo);

        // Sorted by index so the new entry sits among its neighbours, e.g. 4 among 1, 2, 7 lands
        // third.
        Collections.sort(chapterInfos, (lhs, rhs) -> chapterIndexDiff(lhs, rhs));

        int targetIndex = 0;
        int size = chapterInfos.size();
        for (int i = 0; i < size; i++) {
            ChapterInfo curChapterInfo = chapterInfos.get(i);
            if (curChapterInfo.getChapterIndex() == chapterId) {
                targetIndex = i;
                break;
            }
        }
        // At either end the neighbour lookup throws; the exception is printed and the link is left
        // unset.
        try {
            ChapterInfo prePreChapterInfo = chapterInfos.get(targetIndex - 1);
            if (prePreChapterInfo != null) {
                chapterInfos.get(targetIndex).setPreviousChapterIdx(prePreChapterInfo.getChapterIndex());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        try {
            ChapterInfo preNextChapterInfo = chapterInfos.get(targetIndex + 1);
            if (preNextChapterInfo != null) {
                chapterInfos.get(targetIndex).setNextChapterIdx(preNextChapterInfo.getChapterIndex());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // The made chapter is returned; its previous and next indexes now point at its neighbours.
        return chapterInfo;
    }

    public final void onDetailClick(ChapterItemDetail item, DelayedTask task, int what, Object[] args) {
        updateTitle(item);
    }

    /**
     * Swaps a chapter for its fresher copy in both the list and the cache, keeping its place. It
     * returns true only when the list held it.
     */
    public boolean replaceChapter(ChapterInfo newChapterInfo) {
        boolean changed = false;
        if (chapterInfos == null || chapterInfos.size() == 0) {
            return false;
        }
        int targetIndex = -1;
        for (int i = 0; i < chapterInfos.size(); i++) {
            ChapterInfo chapterInfo = chapterInfos.get(i);
            if (chapterInfo.getChapterIndex() == newChapterInfo.getChapterIndex()) {
                targetIndex = i;
                break;
            }
        }
        // The cache is updated only where it already has the key; no new cache entry is made here.
        int index = chapterInfoCache.indexOfKey(newChapterInfo.getChapterIndex());
        if (index >= 0 && index < chapterInfoCache.size()) {
            chapterInfoCache.setValueAt(index, newChapterInfo);
        }
        // A list entry is replaced in place, e.g. index 7 at slot 6 stays at slot 6.
        if (targetIndex > -1) {
            chapterInfos.remove(targetIndex);
            chapterInfos.add(targetIndex, newChapterInfo);
            changed = true;
        }
        return changed;
    }

    public BookShelfManager getBookShelfManager() {
        return BookShelfManager.getInstance();
    }

    public final void onDetailRefresh(ChapterItemDetail item, DelayedTask task, int what, Object[] args) {
        loadChapterDetail(item, true);
    }

    /**
     * Sends the counted active seconds with the chapter on top, or 0 with no row. The answer comes
     * back to onTaskInfo.
     */
    public final synchronized void reportPageProgress() {
        lastReadTime = System.currentTimeMillis();
        // No counted seconds means there is nothing to send, but lastReadTime still moves, so the
        // wait starts again.
        if (pageCounter > 0) {
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            ChapterItemDetail detail = chapterAdapter.getItemAt(firstPosition);
            getTaskApi().reportReadProgress(this,
                    pageCounter, getNovelId(), detail != null ? detail.getChapterId() : 0, this);
        }
    }

    /**
     * @param position 目录中被选中章节的位置
     */
    @Override
    public void onChapterSelected(ChapterAdapter adapter, int position) {
        // Closes without animation so the jump is not seen behind the drawer.
        drawerLayout.closeDrawer(Gravity.START, false);
        ChapterInfo chapterInfo = chapterInfos.get(position);
        // Only one chapter may be marked current; each marked one is unmarked and redrawn.
        for (int i = 0; i < chapterInfos.size(); i++) {
            ChapterInfo _chapterInfo = chapterInfos.get(i);
            if (_chapterInfo.isCurrentChapter()) {
                _chapterInfo.setCurrentChapter(false);
                adapter.notifyItemChanged(i);
            }
        }

        if (chapterInfo != null) {
            // fromChapterList is true for a chapter with no predecessor, i.e. the first one.
            this.fromChapterList = chapterInfo.getPreviousChapterIdx() == 0;
            switchChapter(chapterInfo);
            chapterInfo.setCurrentChapter(true);
            adapter.notifyItemChanged(position);
        }
    }

    public ChapterItemDetail currentItemDetail;
    public BookmarkDataItem mBookmarkItem;
    public ViewStub autoSpeedStub;
    public RewardPanel chapterLoader2;
    /**
     * When set, the next onResume refreshes the paid rows and clears it; isPageVisible reads it
     * negated.
     */
    public boolean isPaused;
    public String searchKeyword;
    /**
     * Chapter last asked for by auto-buy in updateVisibleChapters, so each chapter is asked for
     * once in a row.
     */
    public int lastReportedChapterId;
    public boolean netWorkStatus;
    public boolean shelfAdded;
    public boolean shelfRemoved;
    public boolean shelfUpdated;
    public volatile int loadState;

    @Override
    public void onInsufficientCoins(int errorCode) {
        // 跳转金币充值界面
        GoldenRechargeActivity.launch(this, PaySource.READ, getNovelId() + "," + errorCode);
    }

    /**
     * Start-up order: chapter list, read timer, shelf time, start report, new-chapter count, read
     * tasks (skipped after a new intent), gift offer, and a forced favourite for the
     * adjustRecommend source.
     */
    @Override
    public void initEvent() {
        chapterAdapter.setNovelId(getNovelId());
        // Runs runAdTask, which takes the stored chapter list or fetches it.
        new DelayedTask(0, (task, code, args) -> runInitEventTask(task, code, args)).start();
        startTimer();
        reportLastReadTime();
        reportReadStart();
        initReadState();
        // adShown is set by onNewIntent and task type 153, so read tasks are not fetched again
        // then.
        if (!adShown) {
            getAdLoader().fetchReadTasks(this, this);
        }
        requestMeldeLor();
        // searchKeyword is set only by onNewIntent from the source extra.
        if (TextUtils.equals("adjustRecommend", searchKeyword)) {
            downloadChapters(3);
        }
    }

    public final AccountApi getReadHelper() {
        if (chapterDialog == null) {
            chapterDialog = new AccountApi();
        }
        return chapterDialog;
    }

    public final void handleReadEvent(Object sender, int code, Object[] args) {
        // 6 and 7 only set flags. 8 carries a novel whose favourite state is copied into every
        // buffered recommendation list.
        if (code == 6) {
            shelfAdded = true;
        }
        if (code == 7) {
            shelfRemoved = true;
        }

        // Sync a changed favorite state into the cached novel lists.
        if (code == 8 && args != null) {
            Object first = args[0];
            if (first instanceof NovelInfo) {
                NovelInfo info = (NovelInfo) first;
                shelfUpdated = true;
                // Each buffered response's novel list is scanned, so a book recommended in several
                // chapters is updated in all of them.
                for (Object section : chapterBuffer) {
                    for (NovelInfo novel : (List<NovelInfo>) ((PayCenterInfo) section).getNovelList()) {
                        if (novel.getNovelId() == info.getNovelId()) {
                            novel.setFavorite(info.isFavorite());
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a book kept on the shelf at once and asks the server for its detail either way; the
     * detail updates the shelf copy and loads the chapter.
     */
    public final void loadNovel() {
        // Needs both ids; a reader opened on a book alone finds its chapter first
        // (loadReadRecord).
        if (novelId > 0 && chapterId > 0) {
            novelInfo = getBookShelfManager().findNovel(novelId);
            if (novelInfo != null) {
                loadedFromCache = true;
                stateLayout.setState(StateFrameLayout.STATE_CONTENT);
                // A shelf copy shows the content at once and loads the chapter from the stored
                // data.
                dealWithShelfStatus(0, chapterId, true);
            } else {
                stateLayout.setState(StateFrameLayout.STATE_LOADING);
            }
            getNovelApi().fetchNovelDetail(this, novelId, false, new NovelApi.NovelDetailCallback() {
                @Override
                public void onError(int code, String message) {
                    // 404000 means the book is gone, so the off-shelf dialog shows. Other errors
                    // put a status-2 row for the chapter at the top, unless the activity is
                    // closing.
                    if (code == 404000) {
                        ReadActivity.onNotFound(ReadActivity.this);
                    } else if (!ReadActivity.isClosing(ReadActivity.this)) {
                        // State 4 as the code sets it, followed by a status-2 detail row at index
                        // 0.
                        ReadActivity.getStateLayout(ReadActivity.this).setState(4);
                        ReadActivity.getChapterAdapter(ReadActivity.this).insertItem(0,
                                ReadActivity.this.createDetail(ReadActivity.getChapterCount(ReadActivity.this), 2));
                    }
                }

                @Override
                public void onLoaded(BookDetail book) {
                    NovelInfo info = book.getNovelInfo();
                    if (info == null) {
                        return;
                    }
                    ReadActivity.getStateLayout(ReadActivity.this).setState(4);
                    ReadActivity.setNovelInfo(ReadActivity.this, info);
                    ReadActivity.resetLayout(ReadActivity.this);
                    // The paid-chapter flags follow the fresh detail, and the shelf copy gets the
                    // detail with a new time and the latest chapter index.
                    ReadActivity.setNextAvailable(ReadActivity.this, info.isEnteredPaidChapter());
                    ReadActivity.setPageTurning(ReadActivity.this, info.isBroughtPaidChapter());
                    ReadActivity.getNovelInfo(ReadActivity.this).setCreateTime(TimeUtils.getServerTimeSeconds());
                    ReadActivity.getNovelInfo(ReadActivity.this).setChapterStatus(info.getLastUpChapterIdx());
                    ReadActivity.this.getBookShelfManager().saveNovel(ReadActivity.getNovelInfo(ReadActivity.this), true);
                    // The chapter is loaded (a second time a no-op for a book shown from the shelf)
                    // unless the activity is closing, since the callback can arrive after finish.
                    if (!ReadActivity.isClosing(ReadActivity.this)) {
                        ReadActivity.this.dealWithShelfStatus(0, ReadActivity.getChapterCount(ReadActivity.this), true);
                    }
                }
            });
        }
    }

    /**
     * Jumps a whole chapter: pageNo -1 goes to the start of the previous chapter, any other value
     * to the row after the current chapter's last page. A toast shows at the first or latest
     * chapter.
     */
    public void onPageChanged(int curPosition, int pageNo) {
        lastInteractionTime = System.currentTimeMillis();
        // A glide in progress would fight the jump, so the call is ignored.
        if (layoutManager != null && layoutManager.isSmoothScrolling()) {
            AppLogger.logDebug(LOG_TAG, "---------正在滚动");
            return;
        }
        // firstLoad is set on the way back, and the target is computed from the top row.
        if (pageNo == -1) {
            firstLoad = true;
            // Move up one chapter
            if (layoutManager == null) {
                return;
            }
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            AppLogger.logDebug(LOG_TAG, "---------firstIndex = " + firstIndex);
            ChapterItemDetail detail = chapterAdapter.getItemAt(firstIndex);
            int pos = 0;
            // If row 20 shows page 3, row 17 is the previous chapter's last page. When that row is
            // visible with page 6, the jump goes to 17 - 6 + 1 = 12, its first page.
            if (detail != null) {
                AppLogger.logDebug(LOG_TAG, "---------detail = null");
                pos = firstIndex - detail.getDownloaded();
                ChapterItemDetail previous = chapterAdapter.getItemAt(pos);
                if (previous != null && previous.isVisible()) {
                    pos = pos - previous.getDownloaded() + 1;
                }
            }
            scrollToPage(Math.max(pos, 0));
            AppLogger.logDebug(LOG_TAG, "---------上一章-需要跳转的下标--" + pos);

            currentPosition = 1;

            // On page 1 of a chapter with no predecessor, the reader is told it is the first
            // chapter.
            if (detail != null && findOrCreateChapter(detail.getChapterId(), true).getPreviousChapterIdx() == 0
                    && detail.getDownloaded() == 1) {
                ToastUtils.showText(formatString(R.string.novel_currently_first_chapter));
            }

            return;
        }

        if (layoutManager == null) {
            return;
        }
        // The forward path works from the top row and its chapter's next link.
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        ChapterItemDetail detail = chapterAdapter.getItemAt(firstIndex);
        int pos = 1;
        if (detail != null) {
            ChapterInfo chapterInfo = findOrCreateChapter(detail.getChapterId(), true);
            // No next chapter: on the last page (or, in scroll mode, the page before the extra
            // row) the latest-chapter toast shows. The target becomes the chapter's last row, and
            // more chapters are fetched if the book is still running.
            if (chapterInfo.getNextChapterIdx() == 0) {
                if (detail.getDownloaded() == detail.getTotal()
                        || (chapterLoadMode == 1
                        && detail.isPlaying()
                        && detail.getDownloaded() == detail.getTotal() - 1)) {
                    ToastUtils.showText(formatString(R.string.novel_currently_latest_chapter));
                }
                currentPosition = chapterAdapter.lastIndexOfChapter(chapterInfo.getChapterIndex());
                loadIfNeeded();
                return;
            }
            // If row 20 shows page 3 of 8, page 8 is row 25, so the jump goes to row 26. When 26
            // is past the end, pos also moves one further.
            pos = firstIndex - detail.getDownloaded();
            pos = pos + detail.getTotal();
            pos = pos + 1 >= chapterAdapter.getItemCount() ? pos + 1 : pos;
        }

        AppLogger.logDebug(LOG_TAG, "readAdapterMoveToPosition--->root:7");
        scrollToPage(pos + 1);
        AppLogger.logDebug(LOG_TAG, "---------下一章-需要跳转的下标--" + pos);
        // Move down one chapter
        currentPosition = 1;
    }

    @Override
    public void onLineSpacingChanged(float spacing) {
        lastInteractionTime = System.currentTimeMillis();
        // Adjust line spacing
        pageConfig.setLineSpacing(spacing);
        getSettingStore().saveLineSpacing(spacing);
        refreshReadContent();
    }

    @Override
    public void onMiddleSpaceClick() {
        // Taps are taken only while the list is idle, so a fling is not read as a menu tap.
        if (recyclerView.getScrollState() == 0) {
            lastInteractionTime = System.currentTimeMillis();
            showMenu();
        }
    }

    /** The book and chapter the reader is opened on, as the start methods above put them. */
    @Override
    public void initView() {
        Intent intent = getIntent();
        // An int extra is read first; a numeric String extra of the same name replaces it, e.g.
        // "482" gives 482.
        novelId = intent.getIntExtra("novel_id", 0);
        // a link to the reading page (WebIntentRouter) gives the book's id as a String
        String linkedNovelId = intent.getStringExtra("novel_id");
        if (linkedNovelId != null && linkedNovelId.matches("\\d+")) {
            novelId = Integer.parseInt(linkedNovelId);
        }
        chapterId = intent.getIntExtra("chapter_id", 0);
        // Target page for the chapter; startReadActivityWithInfo sets it from the shelf record.
        chapterFlag = intent.getIntExtra("chapter_target_page_num", 0);
        novelInfo = ParcelableCompat.getParcelableExtra(intent, "novelInfo", NovelInfo.class);
        if (novelInfo != null) {
            novelId = novelInfo.getNovelId();
        }
        ChapterInfo chapter = ParcelableCompat.getParcelableExtra(intent, "chapterInfo", ChapterInfo.class);
        if (chapter != null) {
            chapterId = chapter.getChapterIndex();
            // A chapter passed whole is cached and listed first, so it exists before the chapter
            // list loads.
            cacheChapter(true, chapter);
        }
    }

    /**
     * Builds the screen: views and listeners, the adapter and gestures, the page settings (which
     * also make the layout manager), the drawer, the reward panel and the bookmark manager, then
     * the global events.
     */
    @Override
    public void initData() {
        setContentView(R.layout.read_layot_en);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        anchorView = findViewById(R.id.anchor);
        stateLayout = findViewById(R.id.state_layout);
        titleView = findViewById(R.id.top_title_tv);
        backIcon = findViewById(R.id.back_iv);
        // The back icon, page area, bottom bar, reward banner and hint all share clickListener.
        backIcon.setOnClickListener(clickListener);
        pageNumberView = findViewById(R.id.page_number_tv);
        recyclerView = findViewById(R.id.recycler_view);
        drawerLayout = findViewById(R.id.read_dl_slide);
        rootLayout = findViewById(R.id.cl_root_view);
        groupView = findViewById(R.id.group_reward_time);
        emptyView = findViewById(R.id.view_reward_bg);
        rewardTimeView = findViewById(R.id.reward_time_view);
        rewardAmountView = findViewById(R.id.tv_reward_amount);
        progressView = findViewById(R.id.tv_reward_amount_anim);
        contentLayout = findViewById(R.id.cl_read_content);
        drawerPager = findViewById(R.id.vp_drawer);
        drawerTabs = findViewById(R.id.tab_drawer);
        bottomBar = findViewById(R.id.ll_drawer_root);
        bookmarkIcon = findViewById(R.id.iv_bookmark_vertical);

        // init analysis interface
        eventReport = new EventManager(this);
        // the rewarded ad a locked chapter offers, from the server's settings
        adUnitId = AppConfig.getSettings().getThirdAdUnitId();
        AppConfig.getReadSettings().setCurrentPage(PageType.READING);

        // Both layouts are padded for the status bar, so the state view and the content clear it.
        StatusBarUtils.fitStatusBar(stateLayout, true);
        StatusBarUtils.fitStatusBar(rootLayout, true);
        contentLayout.setOnClickListener(clickListener);
        bottomBar.setOnClickListener(clickListener);
        emptyView.setOnClickListener(clickListener);

        autoSpeedStub = findViewById(R.id.vs_auto_read_speed_setting);

        autoScrollHint = findViewById(R.id.tv_auto_scrolling);
        autoScrollHint.setOnClickListener(clickListener);

        // Loads the reader's typeface off the main thread and then sets it on the title.
        new DelayedTask(0, (task, code, args) -> runInitViewTask(task, code, args)).start();

        AppConfig.getReadSettings().setAutoReading(false);
        stateLayout.setOnRetryListener(() -> onStateRetry());
        // Loading shows until a chapter list or the book detail arrives; retry reloads the book.
        stateLayout.setState(StateFrameLayout.STATE_LOADING);

        // init adapter
        chapterAdapter = new ChapterListAdapter(this, this);
        recyclerView.setAdapter(chapterAdapter);

        GestureDetectorCompat gestureHelper = new GestureDetectorCompat(ReadActivity.this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                AppLogger.logDebug(LOG_TAG, "Gesture--->onDown");
                // Each press starts a new gesture: no fling, no long press, and any auto-scroll
                // glide halts until startAutoScroll2 runs again.
                setDataLoaded(ReadActivity.this, false);
                setLongPressed(ReadActivity.this, false);
                pauseAutoScroll(ReadActivity.this);
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                setDataLoaded(ReadActivity.this, true);
                AppLogger.logDebug(LOG_TAG, "Gesture--->onFling--->velocityY--->" + velocityY);
                // Chapter snapping applies only without auto-scroll in scroll mode (vertical).
                if (!isNightMode(ReadActivity.this) && getLayoutManager(ReadActivity.this) != null
                        && getLayoutManager(ReadActivity.this).getOrientation() == LinearLayoutManager.VERTICAL) {
                    try {
                        ChapterInfo currentChapterInfo = getCurrentChapter(ReadActivity.this);
                        if (currentChapterInfo != null) {
                            // The chapter's first item is below the top: snap to the chapter start.
                            int allPosition = getChapterAdapter(ReadActivity.this).indexOfChapter(getCurrentChapter(ReadActivity.this).getChapterIndex());
                            View chapterView = getLayoutManager(ReadActivity.this).findViewByPosition(allPosition);
                            if (chapterView != null && getLayoutManager(ReadActivity.this).getDecoratedTop(chapterView) > 0) {
                                // Downward flings glide to the row before the chapter start and
                                // upward ones to the start itself; true consumes the fling so the
                                // list does not run on.
                                if (velocityY > 0) {
                                    getLayoutManager(ReadActivity.this).smoothScrollTo(getRecyclerView(ReadActivity.this), allPosition - 1);
                                } else {
                                    getRecyclerView(ReadActivity.this).smoothScrollToPosition(allPosition);
                                }
                                // A fling that snaps hides the float window; a free fling lets it
                                // show.
                                setFloatWindowShown(ReadActivity.this, false);
                                AppLogger.logDebug(LOG_TAG, "Gesture--->onFling--->return true1");
                                return true;
                            }

                            // The chapter's last item ends inside the list: snap to the chapter end.
                            int lastIndex = getChapterAdapter(ReadActivity.this).lastIndexOfChapter(getCurrentChapter(ReadActivity.this).getChapterIndex());
                            View lastView = getLayoutManager(ReadActivity.this).findViewByPosition(lastIndex);
                            if (lastView != null) {
                                int bottom = getLayoutManager(ReadActivity.this).getDecoratedBottom(lastView);
                                // The chapter's last row ends inside the list, e.g. bottom 900 in
                                // a 2000-pixel list, so the fling stops at the chapter end.
                                if (bottom > 0 && bottom < getBufferEnd(ReadActivity.this)) {
                                    if (velocityY > 0) {
                                        getLayoutManager(ReadActivity.this).smoothScrollTo(getRecyclerView(ReadActivity.this), lastIndex);
                                    } else {
                                        getRecyclerView(ReadActivity.this).smoothScrollToPosition(lastIndex + 1);
                                    }
                                    setFloatWindowShown(ReadActivity.this, false);
                                    AppLogger.logDebug(LOG_TAG, "Gesture--->onFling--->return true2");
                                    return true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logError(LOG_TAG, e);
                    }
                }
                // An unhandled fling marks the float window as shown, which lets onScrolled run
                // the page check.
                setFloatWindowShown(ReadActivity.this, true);
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                AppLogger.logDebug(LOG_TAG, "Gesture--->onLongPress");
                // A long press counts as a drag, so the lift is not judged as a tap.
                setDataLoaded(ReadActivity.this, true);
                setLongPressed(ReadActivity.this, true);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                AppLogger.logDebug(LOG_TAG, "Gesture--->onScroll  ---distance y--->" + distanceY);
                // Dragging hides the float window flag, so the page check waits for a fling or
                // idle.
                setDataLoaded(ReadActivity.this, true);
                setFloatWindowShown(ReadActivity.this, false);
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                AppLogger.logDebug(LOG_TAG, "Gesture--->onShowPress");
                setDataLoaded(ReadActivity.this, true);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                AppLogger.logDebug(LOG_TAG, "Gesture--->onSingleTapUp");
                // With auto-scroll on (isNightMode reads autoScrollEnabled) a single tap opens the
                // settings panel.
                if (isNightMode(ReadActivity.this)) {
                    ReadActivity.this.onMiddleSpaceClick();
                }

                return false;
            }
        });
        // Posted so the list has its final height; bufferEnd then serves the page and auto-scroll
        // measures.
        recyclerView.post(() -> onRecyclerViewPosted());
        // Every touch goes through onReadTouch, which feeds the detector and judges the lift.
        recyclerView.setOnTouchListener((v, event) -> onReadTouch(gestureHelper, v, event));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public final void selectPageTask(int dy, DelayedTask task, int code, Object[] args) {
                try {
                    selectPage(ReadActivity.this, dy);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logError(LOG_TAG, e);
                }
            }

            public final void autoScrollTask(DelayedTask task, int code, Object[] args) {
                try {
                    callCheckAutoScroll(ReadActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.logError(LOG_TAG, e);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                AppLogger.logDebug("log_read_rv", "onScrollStateChanged--->newState==>" + newState);
                AppLogger.logDebug("log_bbb", "onScrollStateChanged--->newState==>" + (newState == 0));
                // Each state change is passed on, but only idle picks a new current page.
                ReadActivity.this.dealChoosePosition(newState);

                if (newState == 0) {
                    // Idle lets the content layout pass touches again and clears the fling flag.
                    getContentLayout(ReadActivity.this).setIntercept(false);
                    restoreState(ReadActivity.this);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                AppLogger.logDebug("log_bbb", "onScrolled--->dx==>" + dx + "--->dy==>" + dy);
                AppLogger.logDebug("log_read_rv", "onScrolled--->dx==>" + dx + "--->dy==>" + dy);
                // A zero offset callback (dx and dy both 0, after a jump to a page) is treated like
                // the scroll stopping, so restoreState and the page choice run here too.
                if (dx == 0 && dy == 0) {
                    restoreState(ReadActivity.this);
                    ReadActivity.this.dealChoosePosition(0);
                }
                // Every scroll step is stamped, even the ones that the throttle below skips.
                setLastSaveTime(ReadActivity.this, System.currentTimeMillis());
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL) {
                        // autoScrolling here only records that the last step went down, e.g. dy 14
                        // gives true and dy -14 false.
                        setAutoScrolling(ReadActivity.this, dy > 0);
                        // Only an offset of at least 3 px changes the recorded direction.
                        if (Math.abs(dy) >= 3) {
                            if (dy > 0) {
                                setPageIndex(ReadActivity.this, 1);
                            } else {
                                setPageIndex(ReadActivity.this, 0);
                            }
                        }
                    } else {
                        // Sideways paging has no 3-pixel threshold; any step sets the direction.
                        setAutoScrolling(ReadActivity.this, dx > 0);
                        if (dx > 0) {
                            setPageIndex(ReadActivity.this, 1);
                        } else {
                            setPageIndex(ReadActivity.this, 0);
                        }
                    }
                    // Steps within 50 ms of the last handled one stop here, so the checks run at
                    // most 20 times a second.
                    if (System.currentTimeMillis() - getReadTimeMillis(ReadActivity.this) < 50L) {
                        return;
                    }
                    setReadTimeMillis(ReadActivity.this, System.currentTimeMillis());
                    // Without auto-scroll, the page choice runs only while the float window flag
                    // is set.
                    if (!isNightMode(ReadActivity.this) && isFloatWindowShown(ReadActivity.this)) {
                        new DelayedTask(0, (task, code, args) -> selectPageTask(dy, task, code, args)).start();
                    }
                    // A downward step during auto-scroll checks whether it must stop at a page
                    // that needs paying.
                    if (dy > 0 && isNightMode(ReadActivity.this)) {
                        new DelayedTask(0, (task, code, args) -> autoScrollTask(task, code, args)).start();
                    }
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // In scroll mode, rows whose isComplete holds get 80 dp of space below; other rows
                // and paging mode get none.
                if (getLastPosition(ReadActivity.this) == 1) {
                    int itemPosition = parent.getChildAdapterPosition(view);
                    ChapterItemDetail currentItem = getChapterAdapter(ReadActivity.this).getItemAt(itemPosition);
                    if (currentItem != null && currentItem.isComplete()) {
                        outRect.bottom = DensityUtils.dp2px(80F);
                    } else {
                        outRect.bottom = 0;
                    }
                } else {
                    outRect.bottom = 0;
                }
            }
        });

        // The saved page settings give theme, orientation and brightness; setReadOrientation also
        // makes the layout manager.
        pageConfig = AppConfig.getReadSettings().getReadPageConfig();
        applyPageConfig(pageConfig);

        bindViews();

        // Drawer
        drawerLayout.setFocusableInTouchMode(false);
        // Locked closed, the drawer cannot be swiped open. openCatalog, showBookmarkPanel and the
        // bookmark tip still open it from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                Helper.trackDrawerOpened(drawerView);
                super.onDrawerOpened(drawerView);
                clearState(ReadActivity.this);
                // Opening clears touch state, tells the controller and drawer the current row, and
                // pauses auto-scroll, marking it interrupted.
                if (getDrawerController(ReadActivity.this) != null) {
                    getDrawerController(ReadActivity.this).onDrawerShown();
                }
                ReadActivity.this.dispatchCurrentDetail();
                if (isNightMode(ReadActivity.this)) {
                    setLoading(ReadActivity.this, true);
                    pauseAutoScroll(ReadActivity.this);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Helper.trackDrawerClosed(drawerView);
                super.onDrawerClosed(drawerView);
                // Closing resumes auto-scroll only if opening paused it.
                if (isNightMode(ReadActivity.this) && isLoading(ReadActivity.this)) {
                    setLoading(ReadActivity.this, false);
                    resumeAutoScroll(ReadActivity.this);
                }
                if (getDrawerController(ReadActivity.this) != null) {
                    getDrawerController(ReadActivity.this).onDrawerHidden();
                }
            }
        });
        // Scroll-mode readers who have not skipped the guide are flagged to see it.
        if (!GuideState.isSkipped() && pageConfig.getPageMode() == 1) {
            AppConfig.getUserSettings().setShowReadGuide(true);
        }

        // The guide shows until the user settings record it as shown.
        if (!AppConfig.getUserSettings().isReadGuideShown()) {
            ReadGuideDialog.Companion.create().showDialog(getDialogFragmentManager());
        }

        // The reward panel drives the read-time reward banner that reportReadTime advances.
        chapterLoader2 = new RewardPanel(ReadActivity.this, groupView, emptyView, rewardTimeView, rewardAmountView, progressView);
        drawerController = new TelbeVoController(ReadActivity.this, getNovelId(), drawerPager, drawerTabs, leftImageView);
        // layoutManager exists by now, since applyPageConfig ran first.
        bookmarkManager = new BookmarkManager(layoutManager, chapterAdapter);
        // Subscribed to codes 6, 7 and 8, which handleReadEvent handles; onDestroy unsubscribes.
        GlobalEventBus.subscribeAll(eventListener, 6, 7, 8);

        onViewsReady();
    }

    public final int getNovelId() {
        // The loaded book's id wins over the intent's, e.g. after onNewIntent or a detail load.
        return novelInfo != null ? novelInfo.getNovelId() : novelId;
    }

    public NovelApi chapterController;
    public GearConfig chapterData;
    public FloatWindowFragment chapterLoader;

    public int bufferEnd;
    public Boolean collected;

    public boolean adShown2;
    public HashMap cacheMap;

    /**
     * eventName is a JSON array text; its first object's eventID and full text go to the shelf
     * manager's tracker, and bad JSON is printed and ignored.
     */
    public final void reportEvent(String eventName, DelayedTask parent, int retry, Object[] args) {
        try {
            JSONArray array = new JSONArray(eventName);
            if (array.length() > 0) {
                JSONObject json = array.getJSONObject(0);
                if (json != null) {
                    String eventId = json.optString("eventID");
                    getBookShelfManager().trackEvent(eventId, json.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void updateTitle(ChapterItemDetail detail) {
        // Rows with lock status 1 (ad and recommendation rows) keep the previous title.
        if (detail != null && this.titleView != null && detail.getLockStatus() != 1) {
            String title;
            // The first page of a chapter shows the book name; every other page shows the chapter
            // title.
            if (detail.getDownloaded() == 1 && this.novelInfo != null) {
                title = this.novelInfo.getName();
            } else {
                title = detail.getTitle();
            }

            // The text is set only when it changed, which saves a relayout on every scroll step.
            if (!TextUtils.equals(this.titleView.getText(), title)) {
                this.titleView.setText(title);
            }
        }
    }

    @Override
    public void onSettingClicked() {
        this.lastInteractionTime = System.currentTimeMillis();
        // Auto-scroll is marked interrupted, so a later dismissal does not restart it.
        if (this.autoScrollEnabled) {
            this.autoScrollInterrupted = true;
        }

        this.dismissPopup();
        this.closeLeftDrawer();
    }

    public final void applyPageConfig(ReadPageConfig config) {
        // Night mode overrides the chosen theme; the page width value doubles as the orientation.
        this.applyReadTheme(config.isDarkMode() ? ReadTheme.DARK_THEME : config.getTheme());
        this.setReadOrientation(config.getPageWidth());
        // A page height of -1 leaves the brightness to the system.
        if (config.getPageHeight() != -1) {
            this.setScreenBrightness(config.getPageHeight());
        }

        if (this.chapterLoader2 != null) {
            this.chapterLoader2.applyTheme();
        }

    }

    public final void bindViews() {
        this.novelTitleView = (BaseTextView) this.findViewById(R.id.tv_title);
        this.nextButton = (BaseTextView) this.findViewById(R.id.tv_novel_status);
        this.leftImageView = (ImageView) this.findViewById(R.id.tv_reverse);
        this.coverView = (ImageView) this.findViewById(R.id.iv_cover);
        // shown in the drawer until the chapter list has arrived (onChaptersLoaded)
        this.loadingImage = (AppCompatImageView) this.findViewById(R.id.iv_chapter_loading);
        this.rootLayout.setOnClickListener(this.clickListener);
        this.leftImageView.setOnClickListener(this.clickListener);
        this.refreshHeader();
        this.updateOrderIcon(this.leftImageView);
    }

    public final void refreshHeader() {
        if (this.rootLayout != null) {
            // The header needs the book; without it only the colours change.
            if (this.novelInfo != null) {
                this.novelTitleView.setText(this.novelInfo.getName());
                ImageLoader.getInstance().load(this.novelInfo.getPicture(), this.coverView, ImageRequestBuilder.create().transform(new RoundedCornersTransform(DensityUtils.dp2px(10.0F))).placeholder(ResourceUtils.getDrawable(this, R.drawable.cover_bg_10)).error(ResourceUtils.getDrawable(this, R.drawable.cover_bg_10)).fallback(ResourceUtils.getDrawable(this, R.drawable.cover_bg_10)).build());
                int isEnded;
                // The status text comes from getFinish: 0 reads as serial, anything else as ended.
                if (this.novelInfo.getFinish() == 0) {
                    isEnded = R.string.home_book_in_the_serial;
                } else {
                    isEnded = R.string.home_page_head_end_en;
                }

                // The chapter count is shortened by CountFormatter only for known packages, e.g.
                // 1200 may read as "1.2K" there.
                this.nextButton.setText(this.formatString(this.novelInfo.getFinish() == 1 ? R.string.novel_novel_end_chapter : R.string.novel_novel_loading_chapter, new Object[]{this.formatString(isEnded), app.core.AppConfig.isKnownPackage() ? CountFormatter.formatCount(this.novelInfo.getChapterCount()) : this.novelInfo.getChapterCount()}));
            }
        }

        // The header colours follow the saved night flag, not the chosen theme.
        boolean isNightMode = AppConfig.getInstance().getReadPageConfig().isDarkMode();
        this.novelTitleView.setTextColor(ResourceUtils.getColor(this, isNightMode ? R.color.color_999999 : R.color.color_333333));
        this.nextButton.setTextColor(ResourceUtils.getColor(this, isNightMode ? R.color.color_999999 : R.color.color_333333));
        this.bottomBar.setBackgroundResource(isNightMode ? R.color.color_1c1c27 : R.color.white);
        this.rootLayout.setBackgroundResource(isNightMode ? R.color.color_222222 : R.color.white);
        this.updateOrderIcon(this.leftImageView);
    }

    @Override
    public void onPageModelChanged(int pageType) {
        this.lastInteractionTime = System.currentTimeMillis();
        // The page width field also holds the orientation, so the list switches mode at once.
        this.pageConfig.setPageWidth(pageType);
        this.setReadOrientation(pageType);
    }

    public final ChapterItemDetail createDetail(int index, int status) {
        return this.buildChapterDetail(index, status, false, 0);
    }

    public final void startTimer() {
        ReadActivity host = this;
        // Made and started once; onPause stops it and onResume starts it again.
        if (this.countDownTimer == null) {
            this.countDownTimer = new CountdownTimer(1000L, (elapsed) -> {
                host.reportReadTime(elapsed);
            });
            this.countDownTimer.start();
        }

    }

    public final void onChaptersLoaded(DelayedTask parent, int retry, Object[] args) {
        // args[0] is the row list that buildChapterList posted; an empty list leaves the rows as
        // they were.
        ArrayList detailList = (ArrayList) args[0];
        if (!ListUtils.isCollectionEmpty(detailList)) {
            this.chapterAdapter.resetChapters(detailList, this.pageConfig, this.getNovelId());
            if (this.bookmarkManager != null) {
                this.bookmarkManager.refreshBookmarks(this.bookmarkManager.getChapterBookmarks(), false);
            }
        }

        // Clamps the target to the last row, e.g. 12 rows and target 15 give 11. No rows gives -1,
        // and getItemAt then finds nothing.
        if (this.currentPosition >= this.chapterAdapter.getItems().size()) {
            this.currentPosition = this.chapterAdapter.getItems().size() - 1;
        }

        ChapterItemDetail currentDetail = this.chapterAdapter.getItemAt(this.currentPosition);
        if (currentDetail != null) {
            this.updateFooter(currentDetail);
            this.updateTitle(currentDetail);
            this.currentDetail = currentDetail;
            this.updateBookmarkIcon();
        }

        // The drawer follows the rebuilt current row.
        this.updateReadingState();
    }

    public final void loadChapterData() {
        (new DelayedTask(0, (parent, retry, args) -> {
            syncDownloads(parent, retry, args);
        })).execute();
    }

    @Override
    public void onLeftSpaceClick() {
        if (this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            this.lastInteractionTime = System.currentTimeMillis();
            // The left tap turns back only in paging mode (0); other modes open the speed panel.
            if (this.pageConfig.getPageWidth() == 0) {
                if (this.layoutManager != null) {
                    int visibleIndex = this.layoutManager.findFirstVisibleItemPosition();
                    this.currentPosition = visibleIndex;
                    // On row 0 there is nothing to turn back to. The first-chapter toast shows
                    // when its chapter has no predecessor, and -1 makes the next target jump land
                    // on 1.
                    if (this.currentPosition == 0) {
                        ChapterItemDetail item = this.chapterAdapter.getItemAt(this.currentPosition);
                        if (item != null) {
                            ChapterInfo info = (ChapterInfo) this.chapterInfoCache.get(item.getChapterId());
                            if (info != null && info.getPreviousChapterIdx() == 0) {
                                ToastUtils.showText(this.formatString(R.string.novel_currently_first_chapter));
                            }
                        }

                        this.currentPosition = -1;
                    } else {
                        // Moves one page back, e.g. row 6 to row 5.
                        --this.currentPosition;
                        this.scrollToTargetPage();
                    }
                }
            } else {
                // Opens the auto-scroll speed panel, not the settings dialog.
                this.showReaderSettings();
            }
        }

    }

    /**
     * The right third of the page turns forward in paging mode; on the last page of the last
     * chapter it says so instead. Other modes open the read panel, as the left third does.
     */
    @Override
    public void onRightSpaceClick() {
        if (this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            this.lastInteractionTime = System.currentTimeMillis();
            if (this.pageConfig.getPageWidth() == 0) {
                if (this.layoutManager != null) {
                    this.currentPosition = this.layoutManager.findFirstVisibleItemPosition();
                    // On the last row the latest-chapter toast shows when no next chapter exists;
                    // otherwise the reader moves one page forward.
                    if (this.currentPosition >= this.chapterAdapter.getItemCount() - 1) {
                        ChapterItemDetail item = this.chapterAdapter.getItemAt(this.currentPosition);
                        if (item != null) {
                            ChapterInfo info = (ChapterInfo) this.chapterInfoCache.get(item.getChapterId());
                            if (info != null && info.getNextChapterIdx() == 0) {
                                ToastUtils.showText(this.formatString(R.string.novel_currently_latest_chapter));
                            }
                        }
                    } else {
                        ++this.currentPosition;
                        this.scrollToTargetPage();
                    }
                }
            } else {
                this.showReaderSettings();
            }
        }
    }

    public final ChapterItemDetail buildChapterDetail(int index, int status, boolean rewarded2, int amount) {
        // The name comes from the chapter list when listed and is empty otherwise. The current ad
        // limit is attached to the row.
        ChapterInfo info = this.findOrCreateChapter(index, false);
        ChapterItemDetail detail = new ChapterItemDetail(index, info == null ? "" : info.getName(), "", rewarded2, amount, 1, 1, status);
        detail.setLayoutInfo(this.chapterSource);
        return detail;
    }

    public final synchronized void ensureChapterLoaded(ChapterInfo info) {
        if (info != null) {
            // Only a next chapter that is listed and not yet cached gets a status-0 placeholder,
            // both in the cache and as a row.
            if (info.getNextChapterIdx() > 0 && this.containsChapter(info.getNextChapterIdx()) && this.chapterInfoCache.get(info.getNextChapterIdx()) == null) {
                ChapterInfo nextInfo = ChapterInfo.create(info.getNextChapterIdx(), 0);
                this.cacheChapter(false, nextInfo);
                // a placeholder for the next chapter goes right after the current one
                int nextIndex = this.chapterAdapter.lastIndexOfChapter(info.getChapterIndex());
                // Placed after the current chapter's last row, e.g. rows 0–9 put it at 10.
                if (nextIndex >= 0 && !this.chapterAdapter.containsChapter(info.getNextChapterIdx())) {
                    this.chapterAdapter.insertItem(nextIndex + 1, this.createDetail(info.getNextChapterIdx(), 0));
                }
            }

        }
    }

    /**
     * Rebuilds every row from the laid-out chapters in index order and picks the new target row:
     * the chapter's first row, its complete row when locked, or the row whose subtitle holds the
     * excerpt.
     */
    public final void buildChapterList(int currentIndex, boolean lastDraft2, String keyword, DelayedTask parent, int retry, Object[] args) {
        ArrayList novelChapterInfos = new ArrayList();
        ArrayList chapterIds = new ArrayList();
        // With no laid-out chapter the list is empty and the adapter keeps its rows.
        if (!ListUtils.isCollectionEmpty(this.chapterIdList)) {
            int size = this.chapterIdList.size();

            for (int i = 0; i < size; ++i) {
                Integer index = (Integer) this.chapterIdList.get(i);
                ChapterInfo info = (ChapterInfo) this.chapterInfoCache.get(index);
                if (info != null) {
                    // a paid chapter that is not bought gets a single placeholder item
                    if (info.getAmount() != 0 && !info.isBought()) {
                        novelChapterInfos.add(this.buildChapterDetail(info.getChapterIndex(), info.getLoadingStatus(), info.isBought(), info.getAmount()));
                    } else {
                        ArrayList pages = this.buildChapterPages(info);
                        // A chapter whose text yields no pages keeps a single placeholder row.
                        if (pages.size() == 0) {
                            novelChapterInfos.add(this.buildChapterDetail(info.getChapterIndex(), info.getLoadingStatus(), info.isBought(), info.getAmount()));
                        } else {
                            novelChapterInfos.addAll(pages);
                            chapterIds.add(index);
                        }
                    }
                }
            }

            // Finds rows of the chosen chapter only when an index was given; syncDownloads passes
            // 0 and keeps the target.
            if (currentIndex > 0) {
                int size2 = novelChapterInfos.size();

                for (int i = 0; i < size2; ++i) {
                    ChapterItemDetail detail = (ChapterItemDetail) novelChapterInfos.get(i);
                    if (detail.getChapterId() == currentIndex) {
                        if (this.currentPosition == 1) {
                            this.currentPosition = i;
                        }

                        // Locked chapters take their last row where isComplete holds.
                        if (lastDraft2) {
                            if (detail.isComplete()) {
                                this.currentPosition = i;
                            }
                        } else if (!TextUtils.isEmpty(keyword) && detail.getSubtitle().contains(keyword)) {
                            this.currentPosition = i;
                            break;
                        }
                    }
                }
            }
        }

        (new DelayedTask(0, (task, tryCount, args2) -> {
            this.onChaptersLoaded(task, tryCount, args2);
        }, new Object[]{novelChapterInfos})).post();
    }

    public final void updateFooter(ChapterItemDetail detail) {
        if (detail != null) {
            int totalChapters;
            // In scroll mode or auto-scroll, a row marked playing counts one page less, as
            // processChapterUpdate added an extra row to its chapter.
            if ((this.chapterLoadMode != 1 && !this.autoScrollEnabled) || !detail.isPlaying()) {
                totalChapters = detail.getTotal();
            } else {
                totalChapters = detail.getTotal() - 1;
            }

            // For example, page 9 of a 9-row chapter with the extra row shows as 8 of 8.
            int downloadedChapters = Math.min(detail.getDownloaded(), totalChapters);
            String footerText = this.formatString(R.string.read_footer, new Object[]{downloadedChapters, totalChapters});
            AppLogger.info("log_footer", footerText);
            if (!TextUtils.equals(this.pageNumberView.getText(), footerText)) {
                // Off the main thread the text is posted, as views may only change there.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    (new DelayedTask(0, (task, tryCount, args) -> {
                        this.setFooterText(footerText, task, tryCount, args);
                    })).post();
                } else {
                    this.pageNumberView.setText(footerText);
                }
            }

            // When the row is on the report's end chapter, its page count is kept, and the last
            // page marks the chapter active.
            if (detail.getChapterId() == this.readProgress.getEndPage()) {
                this.readProgress.setRetryCount(detail.getTotal());
                this.readProgress.setPageCount(detail.getDownloaded());
                if (!this.readProgress.isActive() && downloadedChapters == totalChapters) {
                    this.readProgress.setActive(true);
                }
            }

        }
    }

    @Override
    public void onSettingsDismissed(boolean hideSettingPanel, ReadPageConfig readConfig, boolean saveSetting) {

        this.lastInteractionTime = System.currentTimeMillis();
        // Closing the panel restarts auto-scroll unless the panel stays hidden or something else
        // interrupted it.
        if (!hideSettingPanel && this.autoScrollEnabled && !this.autoScrollInterrupted) {
            this.startAutoScroll2();
        }
        // The saved settings are applied by a task that hops back to the UI thread.
        if (saveSetting) {
            (new DelayedTask(0, (task, tryCount, args) -> {
                this.applyConfigInBackground(readConfig, task, tryCount, args);
            })).execute();
        }
    }

    public void setScreenBrightness(int brightness) {

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // -1 hands brightness back to the system.
        if (brightness == -1) {
            layoutParams.screenBrightness = -1.0F;
        } else {
            // Values map from 0–255 onto the window's 0–1 scale, with 0 raised to 1 so the value
            // is never 0; e.g. 128 gives about 0.50.
            float value = (float) (brightness > 0 ? brightness : 1);
            layoutParams.screenBrightness = value / 255.0F;
        }

        window.setAttributes(layoutParams);

    }

    public final boolean isDetailVisible(ChapterItemDetail detail) {
        boolean result = false;
        if (this.layoutManager != null) {
            int firstIndex = this.layoutManager.findFirstVisibleItemPosition();
            int lastIndex = this.layoutManager.findLastVisibleItemPosition();

            // Rows are compared by identity, so only this exact object counts as visible.
            for (int i = firstIndex; i <= lastIndex; ++i) {
                if (this.chapterAdapter.getItemAt(i) == detail) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public final void requestChapterContent(ChapterInfo chapter, DelayedTask parent, int tryCount, Object[] args) {

        // The stored text is read for the book, chapter and update time.
        chapter.setContent(ChapterFileStore.getInstance().readChapterContent(this.getNovelId(), chapter.getChapterIndex(), chapter.getUpdateTime()));

    }

    public final void updateBookmarkIcon() {
        // The icon is used only in paging mode. setReadOrientation hides it in scroll mode.
        if (this.chapterLoadMode == 0) {
            if (ReadTextMetrics.isPayableDetail(this.currentDetail)) {
                this.bookmarkIcon.setVisibility(ListUtils.isCollectionEmpty(this.currentDetail.getBookmarks()) ? View.GONE : View.VISIBLE);
            } else {
                this.bookmarkIcon.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onLoaded() {
        this.lastInteractionTime = System.currentTimeMillis();
    }

    @Override
    public void onError() {
        this.lastInteractionTime = System.currentTimeMillis();
    }

    public final void refreshVisibleChapter(LinearLayoutManager layoutManager, boolean forceRefresh) {
        if (layoutManager != null) {
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            ChapterItemDetail detail = this.chapterAdapter.getItemAt(firstIndex);
            // A null row at that position is ignored by applyChapterDetail.
            this.applyChapterDetail(detail, forceRefresh);
        }

    }

    public final boolean containsChapter(int index) {
        boolean result = false;
        for (int i = 0; i < this.chapterInfos.size(); ++i) {
            ChapterInfo info = (ChapterInfo) this.chapterInfos.get(i);
            if (info.getChapterIndex() == index) {
                result = true;
                break;
            }
        }
        return result;
    }

    public final void openBookmarkEditor(int index, PageLine pageLine) {
        // Sends the line's start index and text. The reply either shows the tip dialog or undoes
        // the interruption.
        this.getNovelApi().addBookmark(this, this.getNovelId(), index, pageLine.getStartIndex(), pageLine.getLineContent(), new NovelApi.BookmarkCallback() {
            @Override
            public void onError(int code, String msg) {
                ApiErrorHandler.showErrorToast(code, msg);
                // A failure resumes auto-scroll if the edit had paused it.
                if (ReadActivity.isNightMode(ReadActivity.this) && ReadActivity.isLoading(ReadActivity.this)) {
                    ReadActivity.setLoading(ReadActivity.this, false);
                    ReadActivity.toggleBookmark(ReadActivity.this);
                }

            }

            @Override
            public void onLoaded(BookmarkDataItem bookmarkDataItem) {
                // In paging mode the icon shows at once when the bookmark is on the row on screen.
                if (ReadActivity.getLastPosition(ReadActivity.this) == 0 && pageLine.getItemDetail() == ReadActivity.getCurrentDetail(ReadActivity.this)) {
                    ReadActivity.getBookmarkIcon(ReadActivity.this).setVisibility(View.VISIBLE);
                }

                // The manager records the bookmark and puts it on its page line.
                if (ReadActivity.getRewardHelper(ReadActivity.this) != null) {
                    ReadActivity.getRewardHelper(ReadActivity.this).addBookmark(bookmarkDataItem);
                    ReadActivity.getRewardHelper(ReadActivity.this).addBookmarkToPage(bookmarkDataItem, toTopInfo(pageLine));
                }

                // The tip dialog can open the drawer on the new bookmark; closing it resumes
                // auto-scroll.
                CallbackHost.attach(BookmarkTipDialog.Companion.newInstance(ReadActivity.this, bookmarkDataItem, new BookmarkTipDialog.BookmarkListener() {
                    @Override
                    public void onOpenBookmark(BookmarkDataItem bookmark) {
                        if (ReadActivity.getDrawerController(ReadActivity.this) != null) {
                            ReadActivity.getDrawerController(ReadActivity.this).showBookmark(bookmark);
                        }

                        ReadActivity.getDrawerLayout(ReadActivity.this).openDrawer(GravityCompat.START);
                    }

                    @Override
                    public void onDismiss() {
                        if (ReadActivity.isNightMode(ReadActivity.this) && ReadActivity.isLoading(ReadActivity.this)) {
                            ReadActivity.setLoading(ReadActivity.this, false);
                            ReadActivity.toggleBookmark(ReadActivity.this);
                        }

                    }
                })).show();
            }
        });
    }

    public final void applyChapterDetail(ChapterItemDetail detail, boolean forceRefresh) {
        // Makes a row current: it sets the current chapter, fills a missing title, redraws footer,
        // title and icon, and updates the settings panel.
        if (detail != null) {
            ChapterInfo info = this.findOrCreateChapter(detail.getChapterId(), false);
            if (info == null) {
                return;
            }

            // The first row just sets the chapter. A chapter change also asks the server to drop a
            // play record, when online.
            if (this.currentChapter == null) {
                this.currentChapter = info;
            } else if (info.getChapterIndex() != this.currentChapter.getChapterIndex()) {
                this.currentChapter = info;
                if (this.novelInfo != null && NetworkUtils.getNetworkType() != 0) {
                    this.getNovelApi().deletePlayRecord(this, this.novelInfo.getNovelId(), info.getChapterIndex());
                }
            }

            // A row without a title takes the chapter's name, and the chapter takes the row's
            // status.
            if (TextUtils.isEmpty(detail.getTitle())) {
                info.setLoadingStatus(detail.getStatus());
                detail.setTitle(info.getName());
            }

            // forceRefresh redraws the chapter's rows with its current data.
            if (forceRefresh) {
                this.updateChapterInfo(detail, info);
            }

            this.updateFooter(detail);
            this.updateTitle(detail);
            // Moving off a row while a pending detail is set drops the adapter's unlocked item.
            if (this.pendingDetail != null && this.currentDetail != detail) {
                this.chapterAdapter.removeUnlockedItem(null);
                this.pendingDetail = null;
            }

            this.currentDetail = detail;
            this.updateBookmarkIcon();
            // The panel is updated only while created and showing its panel.
            if (this.getSettingDialog() != null && this.getSettingDialog().isCreated() && this.getSettingDialog().isShowingPanel() && this.currentDetail != null) {
                this.getSettingDialog().bindChapterDetail(this.currentDetail);
            }
        }
    }

    public final boolean isViewVisible(View view, boolean fullyVisible) {
        Rect rect = new Rect();
        boolean visible = view.getGlobalVisibleRect(rect);
        // With fullyVisible, a partly hidden view fails, e.g. 200 of 300 pixels visible.
        if (fullyVisible) {
            visible = visible && rect.bottom - rect.top >= view.getHeight();
        }

        return visible;
    }

    public final void setFooterText(String text, DelayedTask parent, int tryCount, Object[] args) {
        this.pageNumberView.setText(text);
    }

    public final void deleteBookmark(ChapterItemDetail detail, int bookmarkId) {
        // Deletes on the server first. The row and icon change only after the reply, and a failure
        // undoes the auto-scroll pause.
        this.getNovelApi().deleteBookmark(this, bookmarkId, new NovelApi.DeleteBookmarkCallback() {
            @Override
            public void onError(int code, String msg) {
                ApiErrorHandler.showErrorToast(code, msg);
                if (ReadActivity.isNightMode(ReadActivity.this) && ReadActivity.isLoading(ReadActivity.this)) {
                    ReadActivity.setLoading(ReadActivity.this, false);
                    ReadActivity.toggleBookmark(ReadActivity.this);
                }

            }

            @Override
            public void onDeleted(int bookmarkId2) {
                ToastUtils.showToast(R.string.bookmark_deleted);
                if (ReadActivity.getRewardHelper(ReadActivity.this) != null) {
                    ReadActivity.getRewardHelper(ReadActivity.this).removeBookmark(bookmarkId2);
                }

                // The index is taken before the bookmark list changes.
                int detailIndex = ReadActivity.getChapterAdapter(ReadActivity.this).indexOfItem(detail);
                if (!ListUtils.isCollectionEmpty(detail.getBookmarks())) {
                    BookmarkDataItem targetItem = null;

                    // The last bookmark with the deleted id is the one removed.
                    for (Object o : detail.getBookmarks()) {
                        BookmarkDataItem item = (BookmarkDataItem) o;
                        if (item.getBookmarkId() == bookmarkId) {
                            targetItem = item;
                        }
                    }

                    if (targetItem != null) {
                        detail.getBookmarks().remove(targetItem);
                        // In paging mode the icon hides when the row has no bookmarks left.
                        if (ReadActivity.getLastPosition(ReadActivity.this) == 0) {
                            ReadActivity.getBookmarkIcon(ReadActivity.this).setVisibility(ListUtils.isCollectionEmpty(detail.getBookmarks()) ? View.GONE : View.VISIBLE);
                        }

                        ReadActivity.getChapterAdapter(ReadActivity.this).notifyItemChanged(detailIndex);
                    }
                }

                // With auto-scroll paused for the edit, it resumes 2 s later unless the activity
                // is finishing.
                if (ReadActivity.isNightMode(ReadActivity.this) && ReadActivity.isLoading(ReadActivity.this)) {
                    DelayedTask task = new DelayedTask(0, (tx, tryCount, args) -> {
                        onDelayed(tx, tryCount, args);
                    });
                    task.postDelayed(2000L);
                }

            }

            public final void onDelayed(DelayedTask task, int tryCount, Object[] args) {
                if (!ReadActivity.this.isFinishing()) {
                    ReadActivity.setLoading(ReadActivity.this, false);
                    ReadActivity.toggleBookmark(ReadActivity.this);
                }

            }
        });
    }

    public final void restoreChapter(int index) {
        // cacheMap holds chapter updates that arrived while their chapter had no locked row;
        // refreshChapter replays them.
        if (this.cacheMap.get(index) != null) {
            this.handleChapterUpdate((ChapterInfo) this.cacheMap.get(index));
        }

    }

    public final void scheduleRefresh() {
        ReadActivity host = this;
        (new DelayedTask(0, (parent, tryCount, args) -> {
            host.checkAutoLoad(parent, tryCount, args);
        })).postDelayed(100L);
    }

    public final void onLayoutChanged(int firstVisibleItemPosition) {
        // Every layout picks the current row again, as after an idle scroll.
        this.dealChoosePosition(0);
    }

    public final void setReadOrientation(int mode) {
        ReadActivity host = this;

        // One layout manager for the screen; its layout callback chooses the current row.
        if (this.layoutManager == null) {
            this.layoutManager = new NovelLinearLayoutManager(this);
            this.layoutManager.setOnLayoutChangeListener((firstIndex) -> {
                 host.onLayoutChanged(firstIndex);
            });
        }

        this.layoutManager.setOrientation(mode);
        this.chapterLoadMode = mode;
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Mode 0 snaps one page at a time. findSnapView is called before the helper attaches.
        if (mode == 0) {
            this.snapHelper = new PagerSnapHelper();
            this.snapHelper.findSnapView(this.layoutManager);
            this.snapHelper.attachToRecyclerView(this.recyclerView);
        } else {
            // Other modes detach the snap helper so the list scrolls freely, and the paging-only
            // bookmark icon hides.
            if (this.snapHelper != null) {
                this.snapHelper.attachToRecyclerView((RecyclerView) null);
            }

            this.bookmarkIcon.setVisibility(View.GONE);
        }

        // The adapter rebuilds with the new config, and the top row becomes current again.
        this.chapterAdapter.setPageConfig(this.pageConfig, true);
        this.refreshVisibleChapter(this.layoutManager, true);
    }

    @Override
    public void onMeldeLorSelected(MeldeLorInfo gift) {
        // Fetches pay methods for the gift product, then opens the web pay page.
        PaymentApi paymentAdapter = new PaymentApi();
        paymentAdapter.getVendorList(this, gift.getProductId(), new PaymentApi.VendorListCallback() {
            @Override
            public void onSuccess(String payMethodList) {
                // ttsActive makes the next onResume reload balances (showAdForChapter).
                ReadActivity.setTtsActive(ReadActivity.this, true);
                Intent intent = new Intent(ReadActivity.this, WebPayWebActivity.class);
                intent.putExtra("book_gift", gift);
                intent.putExtra("pay_method_list", payMethodList);
                intent.putExtra("pay_type", "pay_type_gift");
                intent.hasExtra("web_activity_pay");
                intent.putExtra("pay_source", PaySource.PAID_CHAPTER.getValue());
                intent.putExtra("pay_source_id", ReadActivity.getReadTitle(ReadActivity.this));
                ReadActivity.this.startActivity(intent);
            }

            @Override
            public void onFailure(int code, String msg) {
                ApiErrorHandler.showErrorToast(code, msg);
            }
        });
    }

    @Override
    public void onReviewCoinClick() {
        this.lastInteractionTime = System.currentTimeMillis();
        this.showProgressDialog();
    }

    public final void stopAutoScroll() {
        AppLogger.logDebug("log_read_rv", "=======================================");
        this.stopTimer();
        this.autoScrollHint.setVisibility(View.GONE);
        // Turned off before the toast, so no later tick restarts it.
        this.autoScrollEnabled = false;
        ToastUtils.showToastWithDuration(R.string.auto_scroll_off, 1);
        // Only when auto-scroll had switched to scroll mode does the reader return to paging.
        if (this.autoScrollStarted) {
            this.pageConfig.setPageWidth(0);
            this.setReadOrientation(0);
            this.autoScrollStarted = false;
        }

    }

    public TextView subtitleView;
    public ImageView settingsIcon;
    public AppCompatImageView loadingImage;
    /**
     * Speed panel inflated from autoSpeedStub on first use, then reused.
     */
    public AutoScrollSpeedPanel autoSpeedPanel;
    /**
     * Ids of the novels recommended in the last ad row; reportAdExposure sends them.
     */
    public List recommendNovelIds;
    public boolean readPrefsInitialized;
    public int currentPage;
    public int pageTotal;
    /**
     * Chapter whose ad was last reported by showChapterAd.
     */
    public int adChapterId;

    /**
     * Runs 100 ms after layout changes. It stops auto-scroll at a chapter boundary or the end,
     * triggers auto-buy, and picks the row crossing the top as current, reporting chapter changes
     * and recommendation exposure.
     */
    public final synchronized void updateVisibleChapters() {
        ChapterInfo current = this.currentChapter;
        if (current != null) {
            // findIndexFrom gives the index for the current chapter that the checks below use; 0
            // or less counts as the end of the list.
            int indexOfChapter = this.chapterAdapter.findIndexFrom(current.getChapterIndex());
            if (indexOfChapter > 0) {
                View findViewByPosition = this.layoutManager.findViewByPosition(indexOfChapter);
                if (findViewByPosition != null) {
                    int decoratedTop = this.layoutManager.getDecoratedTop(findViewByPosition);
                    // A row straddling the top edge stops auto-scroll on the main thread.
                    if (decoratedTop <= 0 && this.layoutManager.getDecoratedBottom(findViewByPosition) >= 0) {
                        ReadActivity readActivity = this;
                        new DelayedTask(0, (b_, i2, os) -> readActivity.onDelayedShow(b_, i2, os)).postToMain();
                    }
                    // Auto-buy runs when that row's top is within the list height.
                    if (AppConfig.getInstance().isAutoBuy() && decoratedTop <= this.bufferEnd) {
                        ChapterItemDetail detail = this.chapterAdapter.getItemAt(indexOfChapter);
                        // Bought once per chapter, for a status-3 row that is not yet visible,
                        // when the coin balance covers the discounted price; e.g. 40 coins cover
                        // 35.
                        if (detail.getChapterId() != this.lastReportedChapterId && !detail.isVisible() && detail.getStatus() == 3 && AppConfig.getInstance().getCoinBalance() >= ReadTextMetrics.applyVipDiscount(detail.getPosition())) {
                            this.lastReportedChapterId = detail.getChapterId();
                            getNovelApi().reportPlayProgress(this, getNovelId(), detail.getChapterId(), 0, this.chapterLoadCallback);
                        }
                    }
                }
            } else {
                // Not found means the end: the list's item count stands in.
                indexOfChapter = this.chapterAdapter.getItemCount();
            }
            ChapterItemDetail chapterItemDetail = this.currentDetail;
            int indexOfItem = chapterItemDetail != null ? this.chapterAdapter.indexOfItem(chapterItemDetail) : this.chapterAdapter.indexOfChapter(this.currentChapter.getChapterIndex());
            // At the end, a last row whose bottom is within 60 px below the list stops
            // auto-scroll, and nothing more is checked.
            if (indexOfChapter == this.chapterAdapter.getItemCount()) {
                View findViewByPosition2 = this.layoutManager.findViewByPosition(indexOfChapter - 1);
                if (findViewByPosition2 != null && this.layoutManager.getDecoratedBottom(findViewByPosition2) <= this.bufferEnd + 60) {
                    ReadActivity readActivity2 = this;
                    new DelayedTask(0, (b_, i2, os) -> readActivity2.onDelayedShow(b_, i2, os)).postToMain();
                    return;
                }
            }
            // Rows from the current one up to the boundary are scanned for the one crossing the
            // top.
            if (indexOfItem >= 0 && indexOfItem < indexOfChapter) {
                int index = indexOfItem;
                while (index < indexOfChapter) {
                    View findViewByPosition3 = this.layoutManager.findViewByPosition(index);
                    if (findViewByPosition3 != null && this.layoutManager.getDecoratedTop(findViewByPosition3) <= 0) {
                        int decoratedBottom = this.layoutManager.getDecoratedBottom(findViewByPosition3);
                        if (decoratedBottom > 0 && decoratedBottom <= this.bufferEnd) {
                            ChapterItemDetail itemAt = this.chapterAdapter.getItemAt(index);
                            // A new row becomes current; its title redraw is posted to the main
                            // thread.
                            if (this.chapterDetail != itemAt && itemAt != null) {
                                this.currentDetail = itemAt;
                                ReadActivity readActivity3 = this;
                                new DelayedTask(0, (b_, i2, os) -> readActivity3.onDetailClick(itemAt, b_, i2, os)).postToMain();
                                this.chapterDetail = itemAt;
                                // Entering another chapter refreshes its rows and starts a new
                                // read report for it.
                                if (itemAt.getChapterId() != this.currentChapter.getChapterIndex()) {
                                    new DelayedTask(0, (b_, i2, os) -> readActivity3.onDetailShow(itemAt, b_, i2, os)).postToMain();
                                    this.readProgress.setNovelId(getNovelId());
                                    this.readProgress.setChapterIdx(itemAt.getChapterId());
                                    this.readProgress.setFree(itemAt.isVisible() || itemAt.getPosition() == 0);
                                    this.readProgress.setLastStartTime(0L);
                                    this.readProgress.setActive(true);
                                    reportReadStart();
                                } else {
                                    updateFooter(itemAt);
                                }
                                ChapterItemDetail itemAt2 = this.chapterAdapter.getItemAt(index + 1);
                                // A recommendation row (lock status 1) next in line reports its
                                // novels once it is reached, as epilogue or content.
                                if (itemAt2 != null && itemAt2.getLockStatus() == 1) {
                                    this.recommendNovelIds.clear();
                                    if (!ListUtils.isCollectionEmpty(itemAt2.getItems())) {
                                        Iterator it = itemAt2.getItems().iterator();
                                        while (it.hasNext()) {
                                            SimpleNovelInfo info = (NovelInfo) it.next();
                                            this.recommendNovelIds.add(Integer.valueOf(info.getNovelId()));
                                        }
                                        if (itemAt2.isEpilogue()) {
                                            reportAdExposure("novelEpilogue", this.recommendNovelIds);
                                        } else {
                                            reportAdExposure("novelContent", this.recommendNovelIds);
                                        }
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    index++;
                }
            }
        }
    }

    public final void enableAutoBuy() {
        updateAutoBuySetting(1);
    }

    public void resetNovelState() {
        if (this.novelInfo == null) {
            return;
        }
        // Clearing the update count marks the book's new chapters as seen on the shelf.
        this.novelInfo.setUpdateCount(0);
        getBookShelfManager().saveNovel(this.novelInfo, true);
    }

    @Override
    public void onLockClicked() {
        this.lastInteractionTime = System.currentTimeMillis();

        // Downloading is offered only for favourite books; others get the off-shelf toast.
        if (this.novelInfo != null && this.novelInfo.isFavorite()) {
            // A download of this book already in progress ignores the tap.
            if (ChapterDownloader.getInstance().bookId == this.novelId) {
                return;
            }
            // Fully read books are skipped, e.g. 50 of 50 pages gives 100. A total of 0 with 0
            // read gives NaN, which casts to 0, so the dialog still shows.
            if ((int) ((double) this.currentPage / this.pageTotal * 100.0) == 100) {
                return;
            }
            showDownloadDialog();
        } else {
            ToastUtils.showText(formatString(R.string.novel_off_shelf));
        }
    }

    public final void downloadChapters(final int source) {
        // Source 3 always favourites; other sources flip the current state, e.g. a non-favourite
        // with source 2 becomes one.
        final boolean isFavorite = (this.novelInfo != null && this.novelInfo.isFavorite());
        getNovelApi().setFavorite(this, getNovelId(), (source == 3) || !isFavorite, new NovelApi.FavoriteCallback() {
            @Override
            public void onError(int errorCode, String error) {
                // Even on error, source 1 starts the download anyway.
                if (source == 1) {
                    ToastUtils.showText(getLocalizedString(ReadActivity.this, R.string.novel_downloading, new Object[0]));
                    ChapterDownloader.getInstance().downloadBook(getNovelId(ReadActivity.this));
                }
                // 404000 means the book is gone, so the off-shelf dialog shows.
                if (errorCode == 404000) {
                    onNotFound(ReadActivity.this);
                }
            }

            @Override
            public void onSuccess() {
                // On success the flag is stored, and the shelf adds or drops the book. Additions
                // are reported with their source.
                if (getNovelInfo(ReadActivity.this) != null) {
                    getNovelInfo(ReadActivity.this).setFavorite((source == 3 || !isFavorite));
                    if (getNovelInfo(ReadActivity.this).isFavorite()) {
                        getBookShelfManager().addBook(getNovelInfo(ReadActivity.this));
                        ReadActivity activity = ReadActivity.this;
                        activity.reportFavoriteAdded(getNovelInfo(activity).getNovelId(), source);
                    } else {
                        getBookShelfManager().removeBook(getNovelInfo(ReadActivity.this).getNovelId());
                    }
                }
                // Source 1 starts the full download; source 2 says the chapter was bought and the
                // book collected.
                if (source == 1) {
                    ToastUtils.showText(getLocalizedString(ReadActivity.this, R.string.novel_add_book_start_download, new Object[0]));
                    ChapterDownloader.getInstance().downloadBook(getNovelInfo(ReadActivity.this).getNovelId());
                } else if (source == 2) {
                    ToastUtils.showText(getLocalizedString(ReadActivity.this, R.string.chapter_subscription_and_collection, new Object[0]));
                }
            }
        });
    }

    public final void onRecordLoaded(DelayedTask b_, int i2, Object[] os) {
        loadNovel();
    }

    public final void dismissAutoBuyDialog() {
        autoBuyDialog.dismiss();
    }

    public void updateOrderIcon(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The icon shows the descending or ascending arrow.
        int resId = this.descOrder ? R.drawable.icon_order_36 : R.drawable.icon_order_36_down;
        imageView.setImageResource(resId);
    }

    /** A recommended book was opened from the last page; the reader counts it as interaction. */
    @Override
    public void onRecommendClick() {
        lastInteractionTime = System.currentTimeMillis();
    }

    @Override
    public void onRecommendMore() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing home screen forward and hands it the tab
        // extra through onNewIntent; this reader then closes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("user_fragment_tab", 2);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSettingsOpened() {
        lastInteractionTime = System.currentTimeMillis();

        // Starts auto-scroll only when chapterData exists and auto-scroll is not already on.
        if (chapterData != null && !autoScrollEnabled) {
            autoScrollEnabled = true;
            autoScrollHint.setVisibility(View.VISIBLE);
            // Auto scroll needs the scroll page mode; switch to it and remember the switch
            if (pageConfig.getPageMode() == 0) {
                autoScrollStarted = true;
                pageConfig.setPageMode(1);
                setReadOrientation(1);
            } else {
                autoScrollStarted = false;
            }
            startAutoScroll2();
            // Shows the hint now that auto-scroll runs.
            updateMenuVisibility(true, false);
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // With the last row on screen and no next chapter, the latest-chapter toast replaces
            // the "on" toast.
            if (lastVisibleItemPosition + 1 == chapterAdapter.getItemCount()) {
                ChapterItemDetail detail = chapterAdapter.getItemAt(lastVisibleItemPosition);
                if (detail != null) {
                    ChapterInfo info = (ChapterInfo) chapterInfoCache.get(detail.getChapterId());
                    if (info != null && info.getNextChapterIdx() == 0) {
                        ToastUtils.showTextWithDuration(formatString(R.string.novel_currently_latest_chapter), 1);
                        return;
                    }
                }
            }
            ToastUtils.showToastWithDuration(R.string.auto_scroll_on, 1);
        }
    }

    public final String formatContent(String content) {
        // Paragraph tags become single breaks, which are then doubled, so "<p>A</p><p>B</p>" gives
        // "A\n\nB\n\n".
        String newContent = content.replaceAll("<p>", "");
        newContent = newContent.replaceAll("</p>", "\n");
        newContent = newContent.replaceAll("<br>", "\n");
        newContent = newContent.replaceAll("\n\n", "\n");
        newContent = newContent.replaceAll("\n", "\n\n");
        return newContent;
    }

    public final void loadReadRecord(DelayedTask b_, int i2, Object[] os) {
        // Runs off the main thread: the shelf record gives chapter and page; without a record, the
        // first listed chapter is used.
        SimpleNovelRecordEntity record = getBookShelfManager().getRecord(novelId);
        if (record != null) {
            chapterId = record.getChapterIndex();
            chapterFlag = record.getPageIndex();
        } else if (!ListUtils.isCollectionEmpty(chapterInfos)) {
            chapterId = ((ChapterInfo) chapterInfos.get(0)).getChapterIndex();
        }
        ReadActivity readActivity = this;
        // loadNovel then runs on the main thread with the chosen chapter.
        new DelayedTask(0, (b_1, i3, os1) -> readActivity.onRecordLoaded(b_1, i3, os1)).postToMain();
    }

    public final void onPriceTierSelected(int id, PriceTierInfo.PriceTier tier, boolean useGold) {
        buyChapter(id, tier, useGold);
    }

    public final void updateChapterTitle(ChapterItemDetail detail) {
        // Paging mode only; a missing or status-0 row hides the title.
        if (chapterLoadMode == 0) {
            if (detail == null || detail.getStatus() == 0) {
                titleView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                // Page type 1 shows the book name instead of the chapter title.
                if (detail.getPageType() == 1) {
                    SimpleNovelInfo info = this.novelInfo;
                    if (info != null) {
                        titleView.setText(info.getName());
                    }
                } else {
                    if (!TextUtils.equals(titleView.getText(), detail.getTitle())) {
                        titleView.setText(detail.getTitle());
                    }
                }
                updateBalances(detail);
                // A status-3 row not yet visible shows its loaded ad once per chapter, through
                // showChapterAd.
                if (!detail.isVisible() && detail.getStatus() == 3
                        && detail.getChapterId() != adChapterId) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition > -1) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
                        if (viewHolder instanceof ChapterListAdapter.ChapterHolder) {
                            AdViewHelper adViewHelper = ((ChapterListAdapter.ChapterHolder) viewHolder).adHolder;
                            if (adViewHelper != null && adViewHelper.isLoaded()) {
                                showChapterAd(detail, adViewHelper.getAdView());
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onCatalogOpened() {
        // Despite its name, this toggles a bookmark: scroll mode uses the line caught in
        // onMoreOpened, and paging mode uses the current row.
        if (this.chapterLoadMode == 1) {
            PageLine selectedLine = this.currentAdChapter;
            if (selectedLine != null) {
                ChapterItemDetail chapterDetail = selectedLine.getItemDetail();
                // No bookmark on the line adds one; otherwise the first is deleted. Both mark
                // auto-scroll interrupted.
                if (ListUtils.isCollectionEmpty(this.currentAdChapter.getBookmarkIdList())) {
                    if (this.autoScrollEnabled) {
                        this.autoScrollInterrupted = true;
                    }
                    openBookmarkEditor(chapterDetail.getChapterId(), this.currentAdChapter);
                } else {
                    deleteBookmark(chapterDetail, (Integer) this.currentAdChapter.getBookmarkIdList().get(0));
                    if (this.autoScrollEnabled) {
                        this.autoScrollInterrupted = true;
                    }
                }
            }
        } else if (ReadTextMetrics.isPayableDetail(this.currentDetail)) {
            if (ListUtils.isCollectionEmpty(this.currentDetail.getBookmarks())) {
                PageLine firstVisibleLine = toPageLine(this.bookmarkManager.getFirstVisibleLine());
                if (firstVisibleLine != null) {
                    openBookmarkEditor(this.currentDetail.getChapterId(), firstVisibleLine);
                }
            } else {
                ChapterItemDetail detail = this.currentDetail;
                deleteBookmark(detail, ((BookmarkDataItem) detail.getBookmarks().get(0)).getBookmarkId());
            }
        }
    }

    @Override
    public void onAboutClicked() {
        lastInteractionTime = System.currentTimeMillis();

        // isNotFastClick drops a second tap in quick succession.
        if (ClickUtils.isNotFastClick()) {
            Intent intent = new Intent(this, BookDetailKtActivity.class);
            intent.putExtra("detail_info", novelInfo);
            intent.putExtra("source", "novelContentMore");
            startActivity(intent);
        }
    }

    /**
     * Lines a chapter edge up with the list edge after a drag. The stronger the drag (offset), the
     * further away the edge may be and still snap.
     */
    public final void autoScrollToEdge(int offset) {
        View firstView = null;
        int bottom = 0;
        ChapterInfo chapterInfo = this.currentChapter;
        if (chapterInfo == null) {
            return;
        }
        // Forward, the chapter's last row bottom is compared with the list height (bufferEnd).
        if (offset > 0) {
            int nextIdx = this.chapterAdapter.lastIndexOfChapter(chapterInfo.getChapterIndex());
            firstView = this.layoutManager.findViewByPosition(nextIdx);
            if (firstView != null) {
                bottom = this.layoutManager.getDecoratedBottom(firstView);
                AppLogger.logDebug(LOG_TAG, "nextTopDistance--1->" + bottom);
                // For example, offset 150 with the bottom at bufferEnd + 500 meets the second
                // test, so the list glides 500 px.
                if ((bottom < (bufferEnd + 1200) && offset > 200)
                        || (offset > 100 && bottom < (bufferEnd + 600))
                        || bottom < (bufferEnd + 100)) {
                    recyclerView.smoothScrollBy(0, bottom - bufferEnd);
                    floatWindowShown = false;
                }
            }
        } else {
            int index = this.chapterAdapter.indexOfChapter(chapterInfo.getChapterIndex());
            firstView = this.layoutManager.findViewByPosition(index);
            if (firstView != null) {
                bottom = this.layoutManager.getDecoratedTop(firstView);
                AppLogger.logDebug(LOG_TAG, "topDistanch--1->" + bottom);
                // Backward, e.g. offset -150 with the chapter top at -300 meets the second test,
                // so the list glides back 300 px.
                if ((bottom > -1000 && offset < -200)
                        || (bottom > -400 && offset < -100)
                        || bottom > -100) {
                    recyclerView.smoothScrollBy(0, bottom);
                    floatWindowShown = false;
                }
            }
        }
    }

    public final void saveChapters(ArrayList arrayList, DelayedTask b_, int i2, Object[] os) {
        // Keeps the chapter list on the shelf, so runAdTask can read it next time.
        getBookShelfManager().saveChapters(getNovelId(), arrayList);
    }

    public final void onSettingChanged(ChapterBuyPopup popup) {
        // Closing the buy popup resumes auto-scroll if it was interrupted.
        if (autoScrollEnabled && autoScrollInterrupted) {
            autoScrollInterrupted = false;
            startAutoScroll2();
        }
        // A purchase made with a different auto-buy choice saves that choice.
        if (popup.isBuying() && popup.isAutoBuy() != AppConfig.getInstance().isAutoBuy()) {
            updateAutoBuySetting(popup.isAutoBuy() ? 1 : 0);
        }
    }

    public final void updateAutoBuySetting(int mode) {
        // Sends the new auto-buy mode with the current auto-buy mode from the app settings.
        getReadHelper().updateAutoBuySettings(this, mode, AppConfig.getInstance().getAutoBuyMode(), new AccountApi.AutoBuyListener() {
            @Override
            public void onFailure(int errorCode, String error) {}

            @Override
            public void onSuccess() {
                // On success the other rows and the auto-buy state are redrawn.
                getChapterAdapter(ReadActivity.this).refreshOtherItems(getLayoutManager(ReadActivity.this).findFirstVisibleItemPosition());
                getChapterAdapter(ReadActivity.this).notifyAutoBuyChanged();
            }
        });
    }

    @Override
    public void onPayInfo(PayInfo info) {
        // Fetches pay methods for the coin pack, then opens the web pay page.
        getPaymentApi().getVendorList(this, info.getProductId(), new PaymentApi.VendorListCallback() {
            @Override
            public void onSuccess(String list) {
                // ttsActive makes the next onResume reload balances.
                setTtsActive(ReadActivity.this, true);
                Intent intent = new Intent(ReadActivity.this, WebPayWebActivity.class);
                intent.putExtra("book_golden", info);
                intent.putExtra("currency_symbol", LanguageHelper.getInstance().getLanguageIndex());
                intent.putExtra("pay_method_list", list);
                intent.putExtra("pay_type", "pay_type_golden");
                intent.putExtra("pay_source", PaySource.PAID_CHAPTER.getValue());
                intent.putExtra("pay_source_id", getReadTitle(ReadActivity.this));
                intent.hasExtra("web_activity_pay");
                ReadActivity.this.startActivity(intent);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                ApiErrorHandler.showErrorToast(errorCode, error);
            }
        });
    }

    /**
     * Takes a chapter list: it sorts it to the chosen order, replaces chapterInfos, updates the
     * drawer, starts the first chapter load when asked, re-scrolls if the count changed, and saves
     * a fresh list.
     */
    public void onChaptersLoaded(ArrayList arrayList, boolean insertAtStart, boolean areMissingChapters, boolean isAlreadySaved) {
        loadingImage.setVisibility(View.GONE);
        lastLoadTime = System.currentTimeMillis();
        // In ascending order the list is sorted lowest index first.
        if (!descOrder) {
            onLoaded(arrayList, true);
        }
        int i2 = 0;
        // A book without a chapter count takes the list's size.
        if (novelInfo != null) {
            if (novelInfo.getChapterCount() <= 0 && !ListUtils.isCollectionEmpty(arrayList)) {
                novelInfo.setChapterCount(arrayList.size());
            }
        }
        // A list with a new size forces a re-scroll to the current chapter below.
        if (!isAlreadySaved && chapterInfos.size() != arrayList.size()) {
            i2 = 1;
        }
        // The old list is replaced whole; insertAtStart only matters if other entries are kept.
        chapterInfos.clear();
        if (insertAtStart) {
            chapterInfos.addAll(0, arrayList);
        } else {
            chapterInfos.addAll(arrayList);
        }
        // With bookmarkShown set, the chapter on top is marked current in the new list.
        if (bookmarkShown) {
            int currendIndex = layoutManager.findFirstVisibleItemPosition();
            ChapterItemDetail detail = chapterAdapter.getItemAt(currendIndex);
            int id = 0;
            if (detail != null) {
                id = detail.getChapterId();
            }
            for (ChapterInfo info : (ArrayList<ChapterInfo>) chapterInfos) {
                if (info.getChapterIndex() == id) {
                    info.setCurrentChapter(true);
                } else {
                    info.setCurrentChapter(false);
                }
            }
            bookmarkShown = false;
        }
        // The drawer gets the new list.
        if (drawerController != null) {
            drawerController.setChapterList(chapterInfos);
        }
        // Chapters already cached load the first one. Without a chapter id, the shelf record is
        // read; otherwise the book is loaded.
        if (areMissingChapters) {
            if (this.novelInfo != null && !ListUtils.isSparseArrayEmpty(chapterInfoCache)) {
                nextAvailable = this.novelInfo.isEnteredPaidChapter();
                pageTurning = this.novelInfo.isBroughtPaidChapter();
                ChapterInfo firstChapter = (ChapterInfo) chapterInfoCache.valueAt(0);
                if (firstChapter != null) {
                    loadChapter(0, firstChapter.getChapterIndex(), true);
                }
            } else if (chapterId == 0) {
                ReadActivity readActivity = this;
                new DelayedTask(0, (b_, i3, os) -> readActivity.loadReadRecord(b_, i3, os)).runAsync();
            } else {
                loadNovel();
            }
            // Turned off so later lists do not start another load.
            canLoad = false;
        }
        // The target row is the first row of the current chapter, or of the opening chapter.
        if (i2 != 0) {
            int targetChapterId;
            if (this.currentChapter != null) {
                targetChapterId = this.currentChapter.getChapterIndex();
            } else {
                targetChapterId = chapterId;
            }
            scrollToPage(findChapterPosition(targetChapterId, false));
        }
        // Lists from the server are saved to the shelf off the main thread.
        if (!isAlreadySaved) {
            ReadActivity readActivity2 = this;
            new DelayedTask(0, (b_, i3, os) -> readActivity2.saveChapters(arrayList, b_, i3, os)).runAsync();
        }
        // Content shows once the list is handled.
        stateLayout.setState(StateFrameLayout.STATE_CONTENT);
    }

    public final void notifyChapterChanged(int i2, ArrayList arrayList, DelayedTask b_, int i3, Object[] os) {
        // Redraws the group's last row, e.g. group at 10 with 6 rows gives row 15.
        chapterAdapter.notifyItemChanged((i2 + arrayList.size()) - 1);
    }

    public final void onNovelRefresh() {
        refreshNovelInfo(this);
    }

    public final void showAutoBuyDialog() {
        // Offered only when auto-buy is enabled in the settings.
        if (AppConfig.getSettings().isAutoBuyEnabled()) {
            ReadActivity activity = this;
            autoBuyDialog = CallbackHost.createTwoButtons(DialogType.Cancelable, this,
                    R.string.read_open_auto_buy_desc, R.string.read_open_auto_buy_enable,
                    () -> activity.enableAutoBuy(), R.string.cancel, () -> activity.dismissAutoBuyDialog());
            autoBuyDialog.show();
        }
    }

    @Override
    public void onReaderTouched() {
        lastInteractionTime = System.currentTimeMillis();
    }

    public final void refreshChapter(int chapterId) {
        // Deletes the stored file and replays any parked update, so the chapter is fetched again.
        clearChapterCache(chapterId);
        restoreChapter(chapterId);
    }

    public final void insertChapter(int chapterId, ArrayList content, ChapterItemDetail adDetail, DelayedTask b_, int i2, Object[] os) {
        // Inserts the extra row right after the group, e.g. group at 10 with 6 rows puts it at 16.
        chapterAdapter.insertItem(((chapterId) + content.size()), adDetail);
    }

    public final void loadChapterContent(ChapterItemDetail item, int adIndex, int chapterId) {
        // Sends the chosen rating value; ChapterUnlockCallback handles the answer for the row.
        getNovelApi().updateChapterMark(this, getNovelId(), item.getChapterId(), chapterId,
                new ChapterUnlockCallback(this, adIndex, item, chapterId));
    }

    public final void showReaderSettings() {
        // Without chapterData the panel cannot open.
        if (chapterData == null) {
            return;
        }
        // Hides the hint and holds auto-scroll while the panel is up.
        updateMenuVisibility(false, false);

        AutoScrollSpeedPanel autoScrollSpeedPanel = autoSpeedPanel;
        // Made from the stub on first use. Later calls refresh its theme and show it again.
        if (autoScrollSpeedPanel == null) {
            autoSpeedPanel = new AutoScrollSpeedPanel(this, autoSpeedStub.inflate(), new AutoScrollSpeedPanel.Listener() {
                @Override
                public void onSpeedChanged(int index) {
                    // A speed change is taken only when gear speeds exist. It is saved, becomes
                    // the step distance, and auto-scroll restarts with it.
                    if (getGearSpeedHolder(ReadActivity.this) != null && getGearSpeedHolder(ReadActivity.this).getGearSpeedMap() != null) {
                        getPageConfig(ReadActivity.this).setColorIndex(index);
                        AppConfig.getInstance().setAutoScrollSpeed(index);
                        applyPageStyle(ReadActivity.this, index);
                        toggleBookmark(ReadActivity.this);
                    }
                }

                @Override
                public void onHideClicked() {
                    onReaderReady(ReadActivity.this);
                }

                @Override
                public void onDismissed() {
                    ReadActivity.this.updateMenuVisibility(false, true);
                }
            });
        } else {
            autoScrollSpeedPanel.refreshTheme();
            autoSpeedPanel.show();
        }

    }

    @Override
    public void onError(int errorCode, String error) {

    }

    /**
     * Merges a chapter update from the server. Chapters with no locked row wait in cacheMap; a
     * changed bought flag, name, published flag or stale file, or a preview that became whole,
     * redraws the chapter.
     */
    public final boolean handleChapterUpdate(ChapterInfo info) {
        if (novelInfo == null) {
            return false;
        }
        if (info == null) {
            return false;
        }
        // Without a locked row the update waits in cacheMap until refreshChapter replays it.
        if (!this.chapterAdapter.hasLockedItem(info.getChapterIndex())) {
            cacheMap.put(info.getChapterIndex(), info);
            return false;
        } else {
            // A replayed update leaves the waiting map.
            this.cacheMap.remove(Integer.valueOf(info.getChapterIndex()));
            ChapterInfo info1 = (ChapterInfo) chapterInfoCache.get(info.getChapterIndex());
            boolean changed = false;
            // Any of bought, name or published changing marks the chapter as changed.
            if (info.isBought() && !info1.isBought()) {
                changed = true;
            }
            if (!TextUtils.equals(info1.getName(), info.getName())) {
                changed = true;
            }
            if (info1.isPublished() != info.isPublished()) {
                changed = true;
            }
            // A readable chapter whose stored file is older than its update time also counts as
            // changed.
            if (!changed && (info.isBought() || info.getAmount() == 0)
                    && info.getUpdateTime() > 0L
                    && !PathUtils.isFreshInAny(Md5Utils.md5Half(String.valueOf(novelInfo.getNovelId())), String.valueOf(info.getChapterIndex()), info.getUpdateTime())) {
                changed = true;
            }
            // A preview that is now whole (with a listed next chapter), or any change, re-caches
            // the chapter and redraws it.
            if ((info1.isPreview() && !info.isPreview() && info.getNextChapterIdx() > 0 && containsChapter(info.getNextChapterIdx())) || changed) {
                chapterChanging = true;
                lastChapterInfo = null;
                updateChapter(info);
                onChapterLoaded(info);
                return true;
            }
        }
        // With auto-buy, an unbought chapter under the report gets a start report.
        if (AppConfig.getInstance().isAutoBuy()) {
            if (!info.isBought() && readProgress.getChapterIdx() == info.getChapterIndex()) {
                reportReadStart();
            }
        }
        ReadActivity readActivity = this;
        // The update goes on to processChapterUpdate, with the chapter as task payload.
        new DelayedTask(0, (b_, i2, os) -> readActivity.onChapterInfoChanged(info, b_, i2, os), info).runAsync();
        return false;
    }

    public final void notifyPreviousChapter(int i2, ArrayList arrayList, DelayedTask b_, int i3, Object[] os) {
        // Redraws the group's second-to-last row, e.g. group at 10 with 6 rows gives row 14.
        chapterAdapter.notifyItemChanged((i2 + arrayList.size()) - 2);
    }

    public final void smoothScrollByDistance(long interval) {
        AppLogger.logDebug("log_read_auto", interval + "--------distance------->" + bufferStart);
        // Glides bufferStart × 10 px at a constant speed over 10 s, e.g. 30 gives 300 px per tick;
        // interval is only logged.
        recyclerView.smoothScrollBy(0, bufferStart * 10, new LinearInterpolator(), 10000);
    }

    public BaseTextView tipTextView;
    public ImageView iconImageView;
    /**
     * Auto-scroll timer, made on first start. stopTimer cancels it, and pauseScrolling stops it.
     */
    public CountdownTimer adHelper2;
    /**
     * A read-time task that arrived while paused; it is shown on resume.
     */
    public ReadTimeTask settingsModel;
    public int startIndex;
    /**
     * Chapter indexes that processChapterUpdate treats as needing a placeholder on their last row.
     */
    public final ArrayList<Integer> bookmarkList;
    public boolean pendingRefresh;
    public boolean downloading;
    public boolean layoutReady;

    @Override public void onNewIntent(Intent intent) {
        // The reader is reused for another book: all lists, caches, bookmarks, titles and rows are
        // cleared before the new extras are read.
        super.onNewIntent(intent);
        if (intent == null) return;
        // Marks the ad as shown, so the repeated initEvent skips fetchReadTasks.
        adShown = true;
        if (chapterBuffer != null) chapterBuffer.clear();
        if (bookmarkList != null) bookmarkList.clear();
        if (chapterInfos != null) chapterInfos.clear();
        if (cacheMap != null) cacheMap.clear();
        if (bookmarkManager != null) bookmarkManager.clear();
        if (chapterInfoCache != null) chapterInfoCache.clear();
        if (chapterIdList != null) chapterIdList.clear();
        if (titleView != null) titleView.setText("");
        if (pageNumberView != null && pageNumberView.getVisibility() == View.VISIBLE)
            pageNumberView.setText("");
        currentDetail = null;
        if (chapterAdapter != null) chapterAdapter.clearItems();

        // A book passed whole sets the id and title at once.
        novelInfo = ParcelableCompat.getParcelableExtra(intent, "novelInfo", NovelInfo.class);
        if (novelInfo != null) {
            novelId = novelInfo.getNovelId();
            titleView.setText(novelInfo.getName());
        }
        // Page counts and the active-second counter start over for the new book.
        resetPageState();
        ChapterInfo incomingChapter = ParcelableCompat.getParcelableExtra(intent, "chapterInfo", ChapterInfo.class);
        if (incomingChapter != null) {
            chapterId = incomingChapter.getChapterIndex();
            cacheChapter(true, incomingChapter);
        }
        // A target page is taken only when sent, keeping any earlier one otherwise.
        if (intent.hasExtra("chapter_target_page_num")) {
            chapterFlag = intent.getIntExtra("chapter_target_page_num", 0);
        }
        // The source extra is both reported and kept as searchKeyword.
        String searchName = intent.getStringExtra("source");
        if (!TextUtils.isEmpty(searchName)) {
            searchKeyword = searchName;
            loadSourceChapter(searchName, novelId);
        }
        // canLoad is true again, so the next chapter list starts a load.
        canLoad = true;
        // A fresh drawer controller for the new book id.
        drawerController = new TelbeVoController(this, getNovelId(), drawerPager, drawerTabs, leftImageView);
        initEvent();
    }

    @Override public void onPause() {
        super.onPause();
        // Read-time tasks are held from now until resume.
        panelEnabled = false;
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
            int startPosition = manager.findFirstVisibleItemPosition();
            ChapterItemDetail infoDetail = chapterAdapter.getItemAt(startPosition);
            if (infoDetail != null) {
                // The top row's chapter is saved as the reading position.
                requestReadRecord(infoDetail, findOrCreateChapter(infoDetail.getChapterId(), false));
            }
        }
        // Auto-scroll pauses but stays enabled, so onResume starts it again.
        if (autoScrollEnabled) {
            pauseScrolling();
        }
        // Zero makes every tick until resume fall outside the active window.
        lastInteractionTime = 0L;
        // The seconds counted so far are sent before the timer stops.
        reportPageProgress();
        if (countDownTimer != null) countDownTimer.stop();
        // The open period is added to the duration.
        if (readProgress.getElapsed() > 0L) {
            readProgress.setDuration(readProgress.getDuration() + (System.currentTimeMillis() - readProgress.getElapsed()));
            AppLogger.logDebug("log_read_duration", readProgress.getDuration());
        }
    }

    @Override public void onRestart() {
        super.onRestart();
    }

    @Override public void onResume() {
        super.onResume();
        panelEnabled = true;
        // By default the chapter page is asked for again on every resume.
        if (isDataReady) loadPendingData();
        // A rewarded read task kept while paused now goes to the panel.
        if (adShown2) {
            showAdAfterLoad();
            adShown2 = false;
        }
        // Back from a pay page: balances are fetched, with retries.
        if (ttsActive) {
            adRetryCount = 0;
            showAdForChapter();
            ttsActive = false;
        }
        // Flags set elsewhere refresh the free or paid rows once.
        if (downloading && chapterAdapter != null) {
            chapterAdapter.refreshFreeItems();
            downloading = false;
        }
        if (isPaused && chapterAdapter != null) {
            chapterAdapter.refreshPaidItems();
            isPaused = false;
        }
        // Auto-scroll that onPause paused is restarted.
        if (autoScrollEnabled && getAutoScrollHelper() != null && !getAutoScrollHelper().isRunning()) {
            startAutoScroll2();
        }
        if (settingsModel != null && chapterLoader2 != null) {
            chapterLoader2.bind(settingsModel);
            settingsModel = null;
        }
        lastInteractionTime = System.currentTimeMillis();
        // Read time resumes, and a new period starts now.
        if (countDownTimer != null)
            countDownTimer.start();
        if (chapterAdapter != null) {
            chapterAdapter.refreshReviewItems();
            chapterAdapter.scheduleMeldeLorRefresh();
        }
        readProgress.setElapsed(System.currentTimeMillis());
    }

    @Override public void onStop() {
        super.onStop();
        panelEnabled = false;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Stops bus events reaching a destroyed screen.
        GlobalEventBus.unsubscribeGlobal(eventListener);
    }

    public final void showDownloadDialog() {
        DownloadBookDialog dialog = DownloadBookDialog.Factory.newInstance(this);
        // The dialog's confirm runs onDownloadConfirmed.
        dialog.setCallback(() -> {
            onDownloadConfirmed(dialog);
        });
        dialog.show();
    }

    /**
     * Shapes a readable chapter's last rows after an update: it marks the last page or adds an
     * extra row for previews, recommendations or the bookmark placeholder, and keeps such a row in
     * step afterwards.
     */
    public final void processChapterUpdate(ChapterInfo updatedChapter, DelayedTask task, int totalCount, Object[] paidDetails) {
        // The payload's first object is the chapter, as handleChapterUpdate sent it.
        if (paidDetails.length > 0 && paidDetails[0] instanceof ChapterInfo) {
            ChapterInfo newChapter = (ChapterInfo) paidDetails[0];
            if (newChapter.isBought() || newChapter.getAmount() == 0) {
                int remoteChapter = newChapter.getChapterIndex();
                // The group pairs the chapter's rows with its first adapter index.
                Pair paidContent = chapterAdapter.getChapterGroup(remoteChapter);
                if (paidContent != null) {
                    ArrayList<ChapterItemDetail> detailContent = (ArrayList<ChapterItemDetail>) paidContent.first;
                    if (!ListUtils.isCollectionEmpty(detailContent)) {
                        // needPlaceholder holds when bookmarkList has the chapter; hasDetails when
                        // it is a preview.
                        boolean needPlaceholder = bookmarkList.contains(remoteChapter);
                        boolean hasDetails = newChapter.isPreview();
                        List<NovelInfo> novelInfos = null;
                        // The novels to recommend come from the buffered response for this
                        // chapter.
                        for (PayCenterInfo payInfo : chapterBuffer) {
                            if (payInfo.getChapter().getChapterIndex() == remoteChapter) {
                                novelInfos = payInfo.getNovelList();
                                break;
                            }
                        }
                        ChapterItemDetail lastDetail = detailContent.get(detailContent.size() - 1);
                        int cursor = (Integer) paidContent.second;
                        if (ReadTextMetrics.isPayableDetail(lastDetail)) {
                            boolean validDetail = false;
                            // The last page takes the placeholder flag itself when the list height
                            // minus its getFontSize() still fits getRateHeight().
                            if (!hasDetails && (bufferEnd - lastDetail.getFontSize()) >= getTextStyle().getRateHeight()) {
                                if (lastDetail.isHighlighted() != needPlaceholder) {
                                    lastDetail.setHighlighted(needPlaceholder);
                                    lastDetail.setMarginTop(0);
                                    new DelayedTask(0, (dt, position, args) -> {
                                        notifyChapterChanged(cursor, detailContent, dt, position, args);
                                    }).start();
                                }
                                validDetail = true;
                            }
                            // An extra row is added for a preview, for novels to recommend, or for
                            // a placeholder that did not fit.
                            if (hasDetails || !ListUtils.isCollectionEmpty(novelInfos) || (!validDetail && needPlaceholder && ListUtils.isCollectionEmpty(novelInfos))) {
                                // Every page of the chapter counts one more row and is marked
                                // playing, which updateFooter subtracts again; e.g. 8 pages read
                                // "of 9" internally and show "of 8".
                                int count = lastDetail.getTotal() + 1;
                                for (int i = 0; i < detailContent.size(); i++) {
                                    ChapterItemDetail temp = chapterAdapter.getItemAt(i + cursor);
                                    if (temp != null) {
                                        temp.setTotal(count);
                                        temp.setPlaying(true);
                                        temp.setExpanded(hasDetails);
                                    }
                                }
                                ChapterItemDetail newDetail = ChapterItemDetail.createPlaceholderWithItems(remoteChapter, count, novelInfos);
                                newDetail.setHighlighted(validDetail ? false : needPlaceholder);
                                newDetail.setMarginTop(0);
                                newDetail.setExpanded(hasDetails);
                                new DelayedTask(0, (dt, position, args) -> {
                                    insertChapter(cursor, detailContent, newDetail, dt, position, args);
                                }).start();
                            }
                        } else if (lastDetail != null && lastDetail.getLockStatus() == 1 && lastDetail.getStatus() == 3) {
                            // A last row that is already the extra row (lock status 1, status 3):
                            // its flags and the page before it are kept in step.
                            if (detailContent.size() >= 2) {
                                ChapterItemDetail prodPosition = detailContent.get(detailContent.size() - 2);
                                if (ReadTextMetrics.isPayableDetail(prodPosition)) {
                                    if (lastDetail.isExpanded()) {
                                        if (prodPosition.isHighlighted()) {
                                            prodPosition.setHighlighted(false);
                                            new DelayedTask(0, (dt, position, args) -> {
                                                notifyPreviousChapter(cursor, detailContent, dt, position, args);
                                            }).start();
                                        }
                                    } else if ((bufferEnd - prodPosition.getFontSize()) >= getTextStyle().getRateHeight()) {
                                        if (prodPosition.isHighlighted() != needPlaceholder) {
                                            prodPosition.setHighlighted(needPlaceholder);
                                            prodPosition.setMarginTop(0);
                                            new DelayedTask(0, (dt, position, args) -> {
                                                notifyPreviousChapter(cursor, detailContent, dt, position, args);
                                            }).start();
                                        }
                                        if (lastDetail.isHighlighted()) {
                                            lastDetail.setHighlighted(false);
                                            new DelayedTask(0, (dt, position, args) -> {
                                                notifyChapterChanged(cursor, detailContent, dt, position, args);
                                            }).start();
                                        }
                                    } else if (lastDetail.isHighlighted() != needPlaceholder) {
                                        lastDetail.setHighlighted(needPlaceholder);
                                        lastDetail.setMarginTop(0);
                                        new DelayedTask(0, (dt, position, args) -> {
                                            notifyChapterChanged(cursor, detailContent, dt, position, args);
                                        }).start();
                                    }
                                }
                            }
                            // An expanded extra row carries the placeholder flag itself.
                            if (lastDetail.isExpanded() && lastDetail.isHighlighted() != needPlaceholder) {
                                lastDetail.setHighlighted(needPlaceholder);
                                lastDetail.setMarginTop(0);
                                new DelayedTask(0, (dt, position, args) -> {
                                    notifyChapterChanged(cursor, detailContent, dt, position, args);
                                }).start();
                            }
                            // Novels that arrived later are put into an extra row that had none.
                            if (!ListUtils.isCollectionEmpty(novelInfos) && ListUtils.isCollectionEmpty(lastDetail.getItems())) {
                                lastDetail.setItems(novelInfos);
                                new DelayedTask(0, (dt, position, args) -> {
                                    notifyChapterChanged(cursor, detailContent, dt, position, args);
                                }).start();
                            }
                        }
                    }
                }
            }
            // Finally the chapter is cached and its rows redrawn.
            new DelayedTask(0, (task1, arg1, arg2) -> {
                onChapterReadyCallback(updatedChapter, task1, arg1, arg2);
            }).start();
        }
    }

    public void handleChapterResponse(int chapterId, int state, String message) {
        // 402 carries a chapter response in the message: the chapter is marked status 3, cached,
        // redrawn, and its neighbours given placeholders.
        if (state == 402) {
            try {
                PayCenterInfo info = new PayCenterInfo(new JSONObject(message));
                ChapterInfo chapter = info.getChapter();
                chapter.setLoadingStatus(3);
                // append puts the chapter under its key, replacing any earlier entry.
                chapterInfoCache.append(chapter.getChapterIndex(), chapter);
                chapterAdapter.updateChapter(chapter, chapterSource);
                ensureNeighborChapters(chapter);
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                // At the very top with 3 or more rows, the target is row 0 for a first chapter and
                // row 1 otherwise.
                if (firstVisible == 0 && chapterAdapter.getItemCount() >= 3) {
                    currentPosition = (chapter.getPreviousChapterIdx() == 0) ? 0 : 1;
                    scrollToCurrentChapter();
                } else {
                    // Elsewhere the last chapter targets the last row and the first chapter row 0;
                    // the jump runs only from the top.
                    if (chapter.getNextChapterIdx() == 0) {
                        currentPosition = chapterAdapter.getItemCount() - 1;
                        if (currentPosition < 0) currentPosition = 0;
                    } else if (chapter.getPreviousChapterIdx() == 0) {
                        currentPosition = 0;
                    }
                    if (firstVisible == 0) {
                        scrollToCurrentChapter();
                    }
                }
                if (layoutManager != null) {
                    int targetIndex = layoutManager.findFirstVisibleItemPosition();
                    currentDetail = chapterAdapter.getItemAt(targetIndex);
                    updateBookmarkIcon();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (state == 404000) {
            showOffShelfDialog();
        } else {
            // Other errors: a known chapter with no stored file is marked status 3 and redrawn.
            ChapterInfo localChapter = findOrCreateChapter(chapterId, true);
            if (localChapter != null && novelInfo != null) {
                boolean chapterExists = PathUtils.existsInAny(
                        Md5Utils.md5Half(String.valueOf(novelInfo.getNovelId())),
                        String.valueOf(localChapter.getChapterIndex())
                );
                if (!chapterExists) {
                    ChapterInfo cachedChapter = (ChapterInfo) chapterInfoCache.get(chapterId);
                    if (cachedChapter != null) {
                        cachedChapter.setLoadingStatus(3);
                        chapterAdapter.updateChapter(cachedChapter, chapterSource);
                        return;
                    }
                }
                return;
            }
            // Without a known chapter or book, the cached chapter is marked status 2 and added
            // again.
            ChapterInfo failedChapter = (ChapterInfo) chapterInfoCache.get(chapterId);
            if (failedChapter != null) {
                failedChapter.setLoadingStatus(2);
                chapterAdapter.addChapterInfo(failedChapter);
            }
        }
    }

    public final void pauseScrolling() {
        // Stops the glide and the timer; startAutoScroll2 restarts them.
        recyclerView.stopScroll();
        if (adHelper2 != null) {
            adHelper2.stop();
        }
    }

    public void toggleDownloadListener(boolean add) {
        // Removing also stops the download and marks this book for removal, unless a book detail
        // screen is still open.
        if (add) {
            ChapterDownloader.getInstance().addListener(progressCallback);
        } else {
            ChapterDownloader.getInstance().removeListener(progressCallback);
            if (!ActivityTracker.hasActivity(BookDetailKtActivity.class)) {
                ChapterDownloader.getInstance().addPendingRemoval(novelInfo != null ? novelInfo.getNovelId() : 0);
                ChapterDownloader.getInstance().stop();
            }
        }
    }

    /**
     * Lines up to three chapters after a loaded one, each only while next indexes keep rising, at
     * rows past the current chapter's pages.
     */
    public final void preloadFollowingChapters(ChapterItemDetail contentItem, int position, int chapterId, DelayedTask task, int totalCount, Object[] payload) {
        if (this.isFinishing())
            return;

        if (contentItem != null) {
            ChapterInfo chapterInfo = findOrCreateChapter(position, true);
            // For example, chapter 7 with 10 pages before row 3, next 8: chapter 8 goes to row 14,
            // then 9 to 15 and 10 to 16 if linked.
            if (chapterInfo != null && chapterInfo.getNextChapterIdx() > contentItem.getChapterId()) {
                updateDetailPosition(contentItem.getTotal() + chapterId + 1, chapterInfo.getNextChapterIdx());
                ChapterInfo nextChapter = findChapterAtOffset(chapterInfo.getChapterIndex(), 1);
                if (nextChapter != null && nextChapter.getNextChapterIdx() > chapterInfo.getNextChapterIdx()) {
                    updateDetailPosition(contentItem.getTotal() + chapterId + 2, nextChapter.getNextChapterIdx());
                    ChapterInfo secondNext = findChapterAtOffset(nextChapter.getChapterIndex(), 1);
                    if (secondNext != null && secondNext.getNextChapterIdx() > nextChapter.getNextChapterIdx()) {
                        updateDetailPosition(chapterId + contentItem.getTotal() + 3, secondNext.getNextChapterIdx());
                    }
                }
            }
        }
    }

    public synchronized void loadChapterContent(String content, int position) {
        // A status-3 chapter is not filled with text.
        ChapterInfo chapterInfo = (ChapterInfo) chapterInfoCache.get(position);
        if (chapterInfo != null && chapterInfo.getLoadingStatus() == 3)
            return;
        if (TextUtils.isEmpty(content)) return;
        // The text is formatted, has trailing blanks cut, and is laid out on a task.
        String encoded = encodeChars(formatContent(content).toCharArray());
        // Task type 256 carries the text as args[0] into onChapterLoaded.
        new DelayedTask(256, (task, totalCount, extra) -> {
            onChapterLoaded(position, task, totalCount, extra);
        }, encoded).start();
    }

    public final void stopRecyclerScroll(RecyclerView recycler) {
        try {
            recycler.stopScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onDownloadConfirmed(DownloadBookDialog dialog) {
        // A book in favourites starts downloading at once; others are favourited first through
        // downloadChapters(1).
        if (novelInfo == null || novelInfo.isFavorite()) {
            ToastUtils.showText(formatString(com.mayday.readit.R.string.novel_downloading));
            ChapterDownloader.getInstance().downloadBook(novelInfo.getNovelId());
            loadingMore = false;
            dialog.dismissDialog();
            return;
        }
        downloadChapters(1);
        dialog.dismissDialog();
    }

    public final void showRewardAd(RewardedAd adInfo, ChapterItemDetail detail) {
        // A missing ad or a finishing screen just releases the tap guard.
        if (adInfo == null || isFinishing())
            bookmarkPending = false;
        else {
            // The guard stays on while the ad shows; checkAdPlayState lifts it 1.5 s later.
            markAdPending(detail.getChapterId());
            adInfo.setImmersiveMode(true);
            AdWatchCallbackBase callback = new AdWatchCallbackBase(adInfo.getAdUnitId()) {
                @Override public void onWatchFinished(boolean isWatchSuccess, long watchTime) {
                    // A finished watch claims the reward, drops the used ad and stores the limit's
                    // play count.
                    if (isWatchSuccess) {
                        claimAdReward(detail.getChapterId(), detail.getPosition());
                        setPayHelper(ReadActivity.this, null);
                        PlayLimit playLimit = detail.getLayoutInfo();
                        if (playLimit != null && playLimit.getPlayTimes() != null) {
                            setChapterOffset(ReadActivity.this, playLimit.getPlayTimes());
                        }
                        getEventReport(ReadActivity.this).adPlayDone();
                    }
                }
            };
            adInfo.setFullScreenContentCallback(callback);
            adInfo.show(this, callback);
            // Released 1.5 s after the ad starts showing.
            new DelayedTask(0, (task, totalCount, extra) -> { checkAdPlayState(task, totalCount, extra); }).startDelayed(1500L);
            eventReport.clickAdPlay();
        }
    }

    public final void requestReadRecord(ChapterItemDetail chapterItemDetail, ChapterInfo chapterInfo) {
        // Saves the reading position through a task started now.
        new DelayedTask(0, (task, totalCount, extra) -> { saveReadRecord(chapterItemDetail, chapterInfo, task, totalCount, extra); }).startNow();
    }

    @Override public void onFontSizeChanged(int fontSize) {
        lastInteractionTime = System.currentTimeMillis();
        // The new size goes into pageConfig's paragraph spacing, the app settings and the
        // paginator, and the pages are rebuilt in place.
        pageConfig.setParagraphSpacing(fontSize);
        AppConfig.getReadSettings().setFontSize(fontSize);
        getTextStyle().setTextSize2(fontSize);
        loadChapterTitle();
    }

    @Override public void onBookmarkSelected(BookmarkDataItem bookmarkDataItem) {
        this.bookmark = bookmarkDataItem;
        drawerLayout.closeDrawer(GravityCompat.START, false);
        // Finds the bookmark's chapter; the last match in the list wins.
        int targetIndex = bookmark.getChapterIdx();
        ChapterInfo ci = null;
        for (ChapterInfo info : chapterInfos) {
            if (info.getChapterIndex() == targetIndex) {
                ci = info;
            }
        }

        if (ci != null) {
            fromChapterList = ci.getPreviousChapterIdx() == 0;
            switchChapter(ci);
            ci.setCurrentChapter(true);
        }
    }

    public void reportThirdAdExposure(ChapterItemDetail chapterItemDetail) {
        // Only rows not yet visible, with a displayed limit that still has plays left, are
        // counted.
        if (chapterItemDetail != null && !chapterItemDetail.isVisible()) {
            if (chapterItemDetail.getLayoutInfo() == null) return;
            PlayLimit limit = chapterItemDetail.getLayoutInfo();
            if (limit == null) return;
            if (!limit.getDisplay() || limit.getPlayTimes() >= limit.getMaxPlayTimes()) {
                return;
            }
            int chapterId = chapterItemDetail.getChapterId();
            AppLogger.logDebug("log_adExposure", "chapterId-->" + chapterId);
            // Reported once per chapter in a row.
            if (chapterId != pendingCount) {
                AppLogger.logDebug("log_adExposure", "chapterId--first-->" + chapterId);
                pendingCount = chapterId;
                JSONObject extraMap = new JSONObject();
                try {
                    extraMap.put("page", "reading");
                    extraMap.put("novelId", novelId);
                    extraMap.put("chapterIdx", chapterId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventReporter.getInstance().reportEvent("thirdAdvert:exposure", extraMap);
            }
        }
    }

    public final void ensureNeighborChapters(ChapterInfo chapter) {
        // Gives a loaded chapter status-0 placeholders for missing neighbours: the previous one at
        // the top, the next one at the end.
        if (chapter == null) {
            return;
        }
        if (chapter.getPreviousChapterIdx() > 0 && chapterInfoCache.get(chapter.getPreviousChapterIdx()) == null) {
            cacheChapter(true, ChapterInfo.create(chapter.getPreviousChapterIdx(), 0));
            chapterAdapter.insertItem(0, createDetail(chapter.getPreviousChapterIdx(), 0));
        }
        if (chapter.getNextChapterIdx() > 0 && chapterInfoCache.get(chapter.getNextChapterIdx()) == null) {
            cacheChapter(false, ChapterInfo.create(chapter.getNextChapterIdx(), 0));
            chapterAdapter.insertItem(chapterAdapter.getItemCount(), createDetail(chapter.getNextChapterIdx(), 0));
        }
    }

    public final void scrollToTargetPage() {
        if (layoutManager != null) {
            AppLogger.logDebug(LOG_TAG, "toTargetPageWitchOutAnim-->targetIndex:" + (currentPosition == -1 ? 1 : currentPosition));
            AppLogger.logDebug(LOG_TAG, "readAdapterMoveToPosition--->root:" + 4);
            // -1 lands on 1; row 1 needs no offset.
            scrollToPage(currentPosition == -1 ? 1 : currentPosition);
            if (currentPosition != 1) {
                ChapterItemDetail chapterItemDetail = chapterAdapter.getItemAt(currentPosition);
                int scrollOffset;
                if (chapterItemDetail != null) {
                    // A short page is pushed down, e.g. height 1800 with content 1500 gives an
                    // offset of 300.
                    if (chapterItemDetail.getContentHeight() < bufferEnd) {
                        scrollOffset = (int) (bufferEnd - chapterItemDetail.getContentHeight());
                    } else {
                        scrollOffset = 0;
                    }
                } else {
                    scrollOffset = 0;
                }
                layoutManager.scrollToPositionWithOffset(currentPosition, scrollOffset);
            }
            currentPosition = 1;
        }
    }

    public NovelApi pageAdapter;
    public TaskApi readTaskManager;
    public ReadMenuController menuController;
    public ReadStatus readStatus;
    public boolean reloadPending;
    public Long startTimeValue;

    @Override
    public void onThemeChanged(ReadTheme readTheme) {
        boolean isModeChanged;
        lastInteractionTime = System.currentTimeMillis();
        // themeChanged holds when dark mode is switched on or off, not when day themes swap.
        isModeChanged = readTheme == ReadTheme.DARK_THEME;
        boolean themeChanged = isModeChanged != pageConfig.isDarkMode();
        pageConfig.setTheme(readTheme);
        int fontColor = ResourceUtils.getColor(this, pageConfig.getTheme().fontColorRes);
        getTextStyle().setTextColor(fontColor);
        // Text colour and page config go to the paginator and adapter, then the background and
        // navigation bar.
        chapterAdapter.setPageConfig(pageConfig, true);
        applyReadTheme(readTheme);
        getWindow().setNavigationBarColor(ResourceUtils.getColor(this, R.color.color_white_to_1c1c27));
        // Only a dark/light switch redraws the header, drawer tabs and reward panel.
        if (themeChanged) {
            refreshHeader();
            if (drawerController != null) {
                drawerController.refreshTabHighlights();
            }
            if (chapterLoader2 != null) {
                chapterLoader2.applyTheme();
            }
        }
    }

    public void reportThirdAdWatch(int chapterIdx) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", "reading");
            params.put("novelId", getNovelId());
            params.put("chapterIdx", chapterIdx);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent("thirdAdvert:watch", params);
    }

    public final void runAdTask(DelayedTask delayedTask, int what, Object[] args) {
        // Stored chapters go through dataListener type 2, 100 ms later.
        ArrayList adItems = getBookShelfManager().getChapters(novelInfo == null ? novelId : novelInfo.getNovelId());
        if (!adItems.isEmpty()) {
            new DelayedTask(2, dataListener, adItems).postDelayed(100L);
        } else {
            // none stored yet: the book's chapter list comes from the server (and is stored)
            getNovelApi().getChapterList(this, getNovelId(), 0, 99999, 0, true, false, false, new NovelApi.ChapterListCallback() {
                @Override
                public void onLoaded(ArrayList<ChapterInfo> data, boolean finish, int offset) {
                    if (!ListUtils.isCollectionEmpty(data) && !isFinishing()) {
                        onChaptersLoaded(data, false, canLoad, false);
                    }
                    // The chapter page is asked for whether the list arrived or not.
                    reloadChapter(canLoad, descOrder, false, false, null);
                }

                @Override
                public void onError(int code, String msg) {
                    reloadChapter(canLoad, descOrder, false, false, null);
                }
            });
        }
    }

    public final void preloadNextChapter(int index, int chapterId) {
        // Prepares one chapter: it adds a row if missing, sets its status, adds a next
        // placeholder, then loads its text from file or download; a tracking event follows.
        AppLogger.logDebug("--preloadNextChapter--正在预加载的-------", "下标=" + index + "--章节id=" + chapterId);
        if (chapterId <= 0) {
            return;
        }
        ChapterInfo chapterInfo = chapterInfoCache.get(chapterId);
        // Already loaded chapters (status other than 0) are skipped.
        if (chapterInfo == null || chapterInfo.getLoadingStatus() == 0) {
            boolean canRead = false;
            // A missing chapter gets a status-0 row at index.
            if (!chapterAdapter.containsChapter(chapterId)) {
                chapterAdapter.insertItem(index, createDetail(chapterId, 0));
            }
            // A status-1 entry is cached; at index 0 the chapter also goes first in the list.
            cacheChapter(index == 0, ChapterInfo.create(chapterId, 1));
            final ChapterInfo info = findOrCreateChapter(chapterId, true);
            // Published chapters are status 4 when readable (bought or free, with a text URL) and
            // status 3 otherwise; unpublished ones are status 6.
            if (info.isPublished()) {
                if (info.isBought() || info.getAmount() == 0) {
                    canRead = !TextUtils.isEmpty(info.getAudioUrl());
                }
                info.setLoadingStatus(canRead ? 4 : 3);
            } else {
                info.setLoadingStatus(6);
            }
            // append replaces the status-1 entry with the listed chapter.
            chapterInfoCache.append(info.getChapterIndex(), info);
            chapterAdapter.updateChapter(info, chapterSource);
            prepareChapter(info);
            String resultStr;
            // A readable chapter uses its stored text when fresh, and otherwise downloads it.
            if (canRead && novelInfo != null) {
                resultStr = ChapterFileStore.getInstance().readChapterContent(novelInfo == null ? novelId : novelInfo.getNovelId(), info.getChapterIndex(), info.getUpdateTime());
                if (TextUtils.isEmpty(resultStr)) {
                    AppLogger.logDebug("--preloadNextChapter--当前章节本地不存在或者需要更新------", "id=" + info.getChapterIndex() + "--时间=" + info.getUpdateTime());
                    // The download is keyed by the chapter's status code from PathUtils. Its file
                    // is read and decoded as in onFileReady.
                    getNovelApi().downloadChapter(info.getAudioUrl(), info.getChapterIndex(), novelInfo == null ? novelId : novelInfo.getNovelId(), PathUtils.statusCode(Md5Utils.md5Half(String.valueOf(novelInfo == null ? novelId : novelInfo.getNovelId())), String.valueOf(info.getChapterIndex())), new NovelApi.DownloadCallback() {
                        @Override
                        public void onFileReady(File file, int requestCode) {
                            if (file != null && file.exists()) {
                                try {
                                    BufferedReader reader = new BufferedReader(new FileReader(file));
                                    String line;
                                    StringBuilder stringBuilder = new StringBuilder();
                                    while ((line = reader.readLine()) != null) {
                                        stringBuilder.append(line).append("\n");
                                    }
                                    String content = stringBuilder.toString();
                                    // Encrypted chapters carry a "-encrypt-" prefix followed by Base64 data
                                    if (!TextUtils.isEmpty(content) && content.startsWith("-encrypt-")) {
                                        content = content.substring("-encrypt-".length());
                                        if (!TextUtils.isEmpty(content)) {
                                            try {
                                                byte[] decrypt = StringCodec.decrypt(Base64.decode(content, Base64.NO_WRAP));
                                                loadChapterContent(new String(decrypt), requestCode);
                                            } catch (Exception e) {
                                                loadChapterContent(content, requestCode);
                                            }
                                        } else {
                                            loadChapterContent(content, requestCode);
                                        }
                                    } else {
                                        loadChapterContent(content, requestCode);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailed(int requestCode) {
                            // A failed download marks the chapter status 5 on the UI thread.
                            ReadActivity.this.runOnUiThread(() -> markFailed(requestCode));
                        }

                        public final void markFailed(int requestCode) {
                            ReadActivity.getStateLayout(ReadActivity.this).setState(4);
                            ChapterInfo failedInfo = (ChapterInfo) ReadActivity.getChapterCache(ReadActivity.this).get(requestCode);
                            if (failedInfo != null) {
                                failedInfo.setLoadingStatus(5);
                                ReadActivity.getChapterAdapter(ReadActivity.this).updateChapter(failedInfo, ReadActivity.getWatchAdProgress(ReadActivity.this));
                            }
                        }
                    });
                } else {
                    AppLogger.logDebug("--preloadNextChapter--当前章节本地有直接加载它--------", "id=" + info.getChapterIndex() + "--时间=" + info.getUpdateTime());
                    loadChapterContent(resultStr, info.getChapterIndex());
                }
            } else {
                // An unreadable chapter's file path goes to CacheErrorLog, and no text is loaded.
                CacheErrorLog.record(PathUtils.getFile(Md5Utils.md5Half(String.valueOf(novelInfo == null ? novelId : novelInfo.getNovelId())), String.valueOf(info.getChapterIndex())).toString());
                resultStr = "";
            }
            // A developer event records the chapter, whether it was readable, and the text length
            // found.
            Map<String, Object> prams = new HashMap<>();
            Map<String, Object> infoParams = new HashMap<>();
            prams.put("name", "check_read_issue");
            prams.put("step", "2");
            prams.put("type", "read_load");
            infoParams.put("novelId", novelId);
            infoParams.put("chapterId", chapterId);
            infoParams.put("chapterInfo", info.toString());
            infoParams.put("source", "preloadNextChapter");
            infoParams.put("canRead", canRead);
            infoParams.put("chapterContentLength", resultStr.length());
            DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, prams, infoParams);
        }
    }

    @Override
    public void onBookshelfAdded() {
        lastInteractionTime = System.currentTimeMillis();
        reloadPending = false;
    }

    @Override
    public void onRateChanged(int requestCode, ChapterItemDetail chapterItemDetail, int idx) {
        RatingDialog.Factory factory = RatingDialog.Factory;
        // A unit count is multiplied by 100, otherwise requestCode is used; e.g. 3 gives 300.
        int amount = chapterItemDetail.getUnitCount() > 0 ? chapterItemDetail.getUnitCount() * 100 : requestCode;
        PopupHost.create(factory.newInstance(this, amount, value -> loadChapterContent(chapterItemDetail, idx, value))).show();
    }

    public void reportAutoReadClick(boolean isClickAutoRead, boolean isPutGear) {
        AppLogger.logDebug("log_read_event", "isClickAutoRead--->" + isClickAutoRead + "----isPutGear--->" + isPutGear);
        JSONObject json = new JSONObject();
        try {
            // autoPlay for the button; autoPlaySetting with the gear when isPutGear.
            json.put("action", isClickAutoRead ? "autoPlay" : "autoPlaySetting");
            json.put("novelId", novelId);
            if (!isClickAutoRead && isPutGear) {
                json.put("gear", pageConfig.getColorIndex());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent("novel:detail:action", json);
    }

    public final void reportReadTime(long timeInterval) {
        // At most one count per second: ticks within 1000 ms of the last counted one return.
        if ((System.currentTimeMillis() - startTimeValue) < 1000L) {
            return;
        }
        startTimeValue = System.currentTimeMillis();
        // localSeconds is sent as localCountDuration with the stop report.
        readProgress.setLocalSeconds(readProgress.getLocalSeconds() + 1L);
        // While a free-reading period from an ad is running, the free rows are redrawn each
        // second.
        if (AppConfig.getInstance().getFreeReadEndTime() >= TimeUtils.getServerTimeSeconds()) {
            if (chapterAdapter != null) {
                chapterAdapter.refreshFreeItems();
            }
        }
        AppLogger.logDebug("log_readtime", "interval----->" + timeInterval);
        // Active only within maxBufferSize seconds of the last interaction, e.g. 45 s counts and
        // 75 s does not.
        if ((System.currentTimeMillis() - lastInteractionTime) / 1000.0f < maxBufferSize) {
            pageCounter++;
            // addProgress(1) moves the reward panel on. A true result while resumed reports early
            // once preloadCount seconds have passed.
            if (chapterLoader2.addProgress(1) && panelEnabled) {
                if (chapterLoader2 != null && chapterLoader2.canShowReward() && (System.currentTimeMillis() - lastReadTime) / 1000.0f >= preloadCount) {
                    reportPageProgress();
                    return;
                }
            }
        }
        // Otherwise a report follows once autoScrollDelay seconds have passed since the last
        // report.
        if ((System.currentTimeMillis() - lastReadTime) / 1000.0f >= autoScrollDelay) {
            reportPageProgress();
        }
    }

    public final void runStringTask(String text) {
        // Sets the footer text through a task.
        new DelayedTask(0, (delayedTask, what, args) -> handleStringTask(text, delayedTask, what, args)).execute();
    }

    public final void scrollToTargetPageNoAnim() {
        if (layoutManager != null) {
            AppLogger.logDebug(LOG_TAG, "toTargetPageWitchOutAnim-->targetIndex:" + (currentPosition == -1 ? 1 : currentPosition));
            AppLogger.logDebug(LOG_TAG, "readAdapterMoveToPosition--->root:" + 4);
            // Like scrollToTargetPage, without the offset for short pages.
            scrollToPage(currentPosition == -1 ? 1 : currentPosition);
            currentPosition = 1;
        }
    }

    public void reportFavorite(int id, int fromType) {
        JSONObject params = new JSONObject();
        try {
            // 1 is downloadNovel, 2 is buyChapter, and any other source sends an empty string.
            params.put("from", fromType == 1 ? "downloadNovel" : fromType == 2 ? "buyChapter" : "");
            params.put("novelId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent("novel:favorites", params);
    }

    public final void setTitleTypeface(Typeface typeface, DelayedTask delayedTask, int what, Object[] args) {
        titleView.setTypeface(typeface);
    }

    public final void sortChapters(List<ChapterInfo> list, boolean desc) {
        // Sorted in place with compareChapters in the given direction.
        Collections.sort(list, (info, info1) -> compareChapters(desc, info, info1));
    }

    // Drops trailing whitespace and control characters
    public final String trimEnd(char[] chars) {
        int length;
        // Walks back over every char at or below space, so "abc \n" gives "abc".
        for (length = chars.length; length > 0 && chars[length - 1] <= ' '; length--) {
        }
        return length < chars.length ? new String(chars).substring(0, length) : new String(chars);
    }

    public final void reportUnlockPanel(ChapterItemDetail chapterItemDetail, int status) {
        // Once per chapter in a row; errorCount keeps the chapter.
        if (chapterItemDetail == null || errorCount == chapterItemDetail.getChapterId()) {
            return;
        }
        errorCount = chapterItemDetail.getChapterId();
        JSONObject params = new JSONObject();
        try {
            params.put("style", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent("novel:unlockPanel:display", params);
        AppLogger.logDebug("log_event_unlock", errorCount + "------->" + status);
    }

    public final void loadTitleTypeface(DelayedTask delayedTask, int what, Object[] args) {
        // The typeface is read off the main thread and set on the main thread.
        Typeface typeface = FontManager.INSTANCE.getTypeface();
        new DelayedTask(0, (task, taskWhat, taskArgs) -> setTitleTypeface(typeface, task, taskWhat, taskArgs)).post();
    }

    public final void claimAdReward(int chapterIdx, int position) {
        // Claims the reward from the server; its errors are ignored.
        getNovelApi().watchThirdAd(this, novelId, chapterIdx, true, new NovelApi.ThirdAdCallback() {
            @Override
            public void onError(int code, String message, int type) {
            }

            @Override
            public void onLoaded(int code, PlayQuotaInfo quotaInfo) {
                ToastUtils.showToast(R.string.ad_reward_provide);
                if (ReadActivity.getWatchAdProgress(ReadActivity.this) != null) {
                    // The new play counts go to every row's ad button.
                    ReadActivity.getWatchAdProgress(ReadActivity.this).setMaxPlayTimes(quotaInfo.getMaxPlayTimes());
                    ReadActivity.getWatchAdProgress(ReadActivity.this).setPlayTimes(quotaInfo.getPlayTimes());
                    ReadActivity.getChapterAdapter(ReadActivity.this).applyAdToItems(ReadActivity.getWatchAdProgress(ReadActivity.this));
                }
                // Cooldown seconds become a free-reading end time, e.g. 600 gives server time +
                // 600.
                int rewardSeconds = quotaInfo.getCdTime();
                if (rewardSeconds > 0) {
                    AppConfig.getInstance().setFreeReadEndTime(TimeUtils.getServerTimeSeconds() + rewardSeconds);
                }
                // All rows redraw their ad and coin parts.
                ReadActivity.getChapterAdapter(ReadActivity.this)
                        .notifyItemRangeChanged(0, ReadActivity.getChapterAdapter(ReadActivity.this).getItemCount(),
                        "notify_ad_and_coin");
                int firstVisiblePosition = ReadActivity.getLayoutManager(ReadActivity.this).findFirstVisibleItemPosition();
                ChapterItemDetail detail = ReadActivity.getChapterAdapter(ReadActivity.this).getItemAt(firstVisiblePosition);
                // With auto-buy, a locked top row that the coins now cover is bought.
                if (AppConfig.getInstance().isAutoBuyEnabled() && detail != null && !detail.isVisible() && detail.getPosition() > 0
                        && AppConfig.getInstance().getCoins() >= ReadTextMetrics.applyVipDiscount(detail.getPosition())) {
                    NovelApi novelApi = ReadActivity.callGetNovelApi(ReadActivity.this);
                    ReadActivity activity = ReadActivity.this;
                    novelApi.buyChapter(activity,
                            ReadActivity.getNovelInfo(activity) == null ? ReadActivity.getNovelId(ReadActivity.this)
                            : ReadActivity.getNovelInfo(ReadActivity.this).getNovelId(), detail.getChapterId(), 0, 1,
                            ReadActivity.getUnlockCallbackOf(ReadActivity.this));
                } else if (detail != null && !detail.isVisible() && AppConfig.getInstance().getCoins() >= ReadTextMetrics.applyVipDiscount(detail.getPosition())) {
                    // Without auto-buy, the row only redraws to show that it is affordable.
                    ReadActivity.getChapterAdapter(ReadActivity.this).notifyItemChanged(firstVisiblePosition);
                }
            }
        });
    }

    @Override
    public void onTaskInfo(ReadTimeTask taskInfo, boolean isAutoReport) {
        // An automatic report resets the counter, since the server has the seconds.
        if (isAutoReport) {
            pageCounter = 0;
        }
        // Paused or finishing: the task waits for resume.
        if (isFinishing() || !panelEnabled) {
            settingsModel = taskInfo;
            if (taskInfo.getReward() > 0) {
                adShown2 = true;
            }
        } else {
            chapterLoader2.bind(taskInfo);
            if (taskInfo.getReward() > 0) {
                showAdAfterLoad();
            }
        }
    }

    public void reportReaderOpen(String from, int id) {
        JSONObject params = new JSONObject();
        try {
            params.put("from", from);
            params.put("novelId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent("novel:reader", params);
    }

    public final void reloadChapters() {
        reloadChapter(canLoad, descOrder, false, false, null);
    }

    public final void reportReadEnd() {
        // No open chapter means no report.
        if (readProgress.getChapterIdx() <= 0) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // The play duration adds the time since the chapter period started.
            readProgress.setPlayDuration(readProgress.getPlayDuration() + (System.currentTimeMillis() - readProgress.getLastStartTime()));
            AppLogger.logDebug("log_read_duration", readProgress.getPlayDuration());
            params.put("novelId", readProgress.getNovelId());
            params.put("chapterIdx", readProgress.getChapterIdx());
            params.put("startTime", readProgress.getStartTime());
            params.put("readPage", readProgress.getReadPage());
            params.put("pageCount", readProgress.getPageCount());
            params.put("playDuration", readProgress.getPlayDuration());
            params.put("isDone", readProgress.isDone() ? 1 : 0);
            params.put("isAutoRead", autoScrollEnabled ? 1 : 0);
            params.put("localCountDuration", readProgress.getLocalSeconds() * 1000L);
            params.put("source", AppConfig.getInstance().getSourceName());
            params.put("sourceId", AppConfig.getInstance().getSourceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.logDebug("log_event_read_end", params);
        EventReporter.getInstance().reportEvent("novelPlayStop", params, errorCallback);
        // Zeroes the chapter and local seconds, closing the period.
        readProgress.setChapterIdx(0);
        readProgress.setLocalSeconds(0L);
    }

    public final void measureRecyclerView() {
        // bufferEnd is the list height, which the page and auto-scroll measures use.
        bufferEnd = recyclerView.getHeight();
        AppLogger.logDebug(LOG_TAG, "rvHeight--->" + bufferEnd);
    }

    @Override
    public void onDownloadRequested() {
        lastInteractionTime = System.currentTimeMillis();
        // With no chapters there is nothing to buy.
        if (chapterInfos == null || chapterInfos.size() == 0) {
            return;
        }
        if (autoScrollEnabled) {
            autoScrollInterrupted = true;
        }
        dismissPopup();
        // A copy in ascending index order when sorted descending, so the scan runs forward from
        // the current chapter.
        ArrayList<ChapterInfo> temp = new ArrayList<>(chapterInfos);
        if (!descOrder) {
            Collections.reverse(temp);
        }
        // Falls back to the top row when no row is current.
        if (currentDetail == null) {
            int topPos = layoutManager.findFirstVisibleItemPosition();
            currentDetail = chapterAdapter.getItemAt(topPos);
            updateBookmarkIcon();
        }
        if (currentDetail == null) {
            AppLogger.logDebug(LOG_TAG, "----就近的時候---未取到数据");
            return;
        }
        ArrayList<ChapterInfo> remaining = new ArrayList<>();
        int size = temp.size();
        // Keeps the chapters from the current one onward.
        for (int i = 0; i < size; ++i) {
            if (temp.get(i).getChapterIndex() == currentDetail.getChapterId()) {
                remaining.addAll(temp.subList(i, size));
                break;
            }
        }
        if (remaining.size() > 0) {
            for (ChapterInfo chapterInfo : remaining) {
                // The first priced, unbought chapter opens the buy popup.
                if (!chapterInfo.isBought() && chapterInfo.getAmount() > 0) {
                    promptChapterPurchase(chapterInfo.getChapterIndex(), chapterInfo.getName());
                    return;
                }
            }
        }
        // Nothing to buy: auto-scroll resumes and a toast says so.
        if (autoScrollEnabled) {
            autoScrollInterrupted = false;
            startAutoScroll2();
        }
        ToastUtils.showText(formatString(R.string.novel_no_paid_chapters));
    }

    @Override
    public Map getPageParams() {
        // The book's fields when loaded, otherwise only its id, otherwise nothing.
        NovelInfo novelInfo1 = novelInfo;
        int id = this.novelId;
        ChapterItemDetail temp = currentDetail;
        String str = "";
        Map map;
        if (novelInfo1 != null) {
            map = new HashMap();
            map.put("id", novelInfo1.getNovelId());
            String name = novelInfo1.getName();
            map.put("name", name == null ? str : name.trim());
            map.put("author", novelInfo1.getAuthor() == null ? str : novelInfo1.getAuthor().trim());
            map.put("favorite", novelInfo1.isFavorite() ? 1 : 0);
            map.put("classifyID", novelInfo1.getClassifyId());
            String classifyName = novelInfo1.getClassifyName();
            map.put("classifyName", classifyName == null ? str : classifyName.trim());
        } else if (id > 0) {
            map = new HashMap();
            map.put("id", id);
        } else {
            map = null;
        }
        // Content rows add chapter data; ad rows (lock status 1) add only isAd.
        if (temp != null) {
            if (temp.getLockStatus() == 0) {
                Map map2 = new HashMap();
                map2.put("id", temp.getChapterId());
                map2.put("name", temp.getTitle() != null ? temp.getTitle().trim() : str);
                map2.put("pageIndex", temp.getPageIndex());
                map2.put("pageCount", temp.getPageCount());
                map2.put("status", temp.getStatus());
                map2.put("isLastChapter", temp.isLastChapter() ? 1 : 0);
                // Price fields are added only for priced rows.
                if (temp.getPosition() > 0) {
                    map2.put("price", temp.getPosition());
                    map2.put("priceBuy", temp.isVisible());
                }
                if (map == null) {
                    map = new HashMap();
                }
                map.put("chapter", map2);
            } else if (1 == temp.getLockStatus()) {
                Map map2 = new HashMap();
                map2.put("isAd", 1);
                if (map == null) {
                    map = new HashMap();
                }
                map.put("chapter", map2);
            }
        }
        return map;
    }

    public void reportSettingsClose(String background, String font, int luminance, int fontSize, float lineSpace, int pageStyle, int fontId) {
        JSONObject params = new JSONObject();
        try {
            params.put("action", "settingPanelClose");
            params.put("background", background);
            params.put("font", font);
            params.put("fontID", fontId);
            params.put("luminance", luminance);
            params.put("fontSize", fontSize);
            params.put("lineSpace", lineSpace);
            params.put("pageStyle", pageStyle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent("novel:detail:action", params);
    }

    public final void scrollAction(int distance, int position, DelayedTask delayedTask, int what, Object[] args) {
        // Moving down needs a quarter of the list height to jump on, and moving up needs 80%. For
        // example, 600 visible in 2000 jumps when moving down but scrolls back when moving up.
        if ((pageIndex == 1 && distance > bufferEnd * 0.25f) || (pageIndex == 0 && distance > bufferEnd * 0.8f)) {
            stopRecyclerScroll(recyclerView);
            recyclerView.smoothScrollToPosition(position);
        } else {
            stopRecyclerScroll(recyclerView);
            recyclerView.smoothScrollBy(0, -distance);
        }
    }

    public final void scrollToPage(int position) {
        // Offset 0 puts the row at the top.
        if (layoutManager != null) {
            AppLogger.logDebug(LOG_TAG, "readAdapterMoveToPosition--->position:" + position);
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    public interface ChapterLoadCallback {
        void onLoaded();

        void onFailed();
    }

    // ---- Members the merged parts call under names none of the parts declared. Where a part
    // ---- holds the work under another name, these hand on to it.

    /** Posted once the list has been laid out: its height is what the page measures use. */
    public final void onRecyclerViewPosted() {
        measureRecyclerView();
    }

    /** The last item's visible height decides whether the list jumps to it or scrolls back. */
    public final void onLastItemVisible(int showHeight, int lastPosition, DelayedTask task, int what, Object[] args) {
        scrollAction(showHeight, lastPosition, task, what, args);
    }

    /** Rebuilds the page list and puts the reader back on the chapter and excerpt it was at. */
    public final void relocateReadPosition(int chapterId, boolean locked, String excerpt, DelayedTask task, int what, Object[] args) {
        buildChapterList(chapterId, locked, excerpt, task, what, args);
    }

    /** Rebuilds the page list from the chapters held now, with no position to return to. */
    public final void syncDownloads(DelayedTask task, int what, Object[] args) {
        buildChapterList(0, false, null, task, what, args);
    }

    /** The first task of initEvent: the shelf's ad items, or else the chapter page. */
    public final void runInitEventTask(DelayedTask task, int what, Object[] args) {
        runAdTask(task, what, args);
    }

    /** The view setup task of initData: the title gets the reader's typeface. */
    public final void runInitViewTask(DelayedTask task, int what, Object[] args) {
        loadTitleTypeface(task, what, args);
    }

    /**
     * The footer text is set through the task.
     */
    public final void handleStringTask(String text, DelayedTask task, int what, Object[] args) {
        setFooterText(text, task, what, args);
    }

    /** Called 100 ms after a layout change: the visible chapters are checked again. */
    public final void checkAutoLoad(DelayedTask task, int what, Object[] args) {
        updateVisibleChapters();
    }

    /** Auto-scroll stops on a page that must be paid for. */
    public final void checkAutoScroll() {
        checkAutoScrollStop(null, 0, null);
    }

    /** A chapter that was just entered: its rows are drawn again from fresh data. */
    public final void onDetailShow(ChapterItemDetail item, DelayedTask task, int what, Object[] args) {
        onDetailRefresh(item, task, what, args);
    }

    /**
     * Makes the row current, redrawing its chapter when forceRefresh is set.
     */
    public final void loadChapterDetail(ChapterItemDetail item, boolean forceRefresh) {
        applyChapterDetail(item, forceRefresh);
    }

    /** The changed chapter (the task payload) is reconciled with the adapter's items. */
    public final void onChapterInfoChanged(ChapterInfo info, DelayedTask task, int what, Object[] args) {
        processChapterUpdate(info, task, what, args);
    }

    /** Before a chapter's content is fetched, a placeholder for the chapter after it is made. */
    public final void prepareChapter(ChapterInfo info) {
        ensureChapterLoaded(info);
    }

    /** The item at the adapter position is preloaded as the given chapter. */
    public final void updateDetailPosition(int position, int chapterId) {
        preloadNextChapter(position, chapterId);
    }

    /** Work deferred while the screen was away: the chapter page is loaded again. */
    public final void loadPendingData() {
        reloadChapters();
    }

    /**
     * The static bridge from the ad load callback.
     */
    public static void showRewardAdFor(ReadActivity activity, RewardedAd adInfo, ChapterItemDetail detail) {
        activity.showRewardAd(adInfo, detail);
    }

    /** The saved page style's line spacing is kept in the app settings. */
    public final AppConfig getSettingStore() {
        return AppConfig.getReadSettings();
    }

    /** Once a changed chapter is reconciled, it is cached and its rows are redrawn. */
    public final void onChapterReadyCallback(ChapterInfo chapter, DelayedTask task, int what, Object[] args) {
        onChapterLoaded(chapter);
    }

    /** The chapter text before rendering, with trailing blanks cut. */
    public final String encodeChars(char[] chars) {
        return trimEnd(chars);
    }

    /** Opened from a source (search, recommendation...): the opening is reported with it. */
    public final void loadSourceChapter(String source, int novelId) {
        reportReaderOpen(source, novelId);
    }

    /**
     * Sends novel:favorites with the source.
     */
    public final void reportFavoriteAdded(int novelId, int source) {
        reportFavorite(novelId, source);
    }

    /**
     * Redraws the header after a detail load.
     */
    public static void resetLayout(ReadActivity activity) {
        activity.refreshHeader();
    }

    /**
     * Passes the value to the reward panel when it exists.
     */
    public final void updateProgress(int value) {
        if (chapterLoader2 != null) {
            chapterLoader2.updateProgress(value);
        }
    }

    /** Adapter position of the chapter's first page, or of its last page when last is set. */
    public final int findChapterPosition(int chapterIndex, boolean last) {
        return last ? chapterAdapter.lastIndexOfChapter(chapterIndex) : chapterAdapter.indexOfChapter(chapterIndex);
    }

    /** The cached text file of the chapter is deleted, so the next load fetches it again. */
    public final void clearChapterCache(int chapterId) {
        PathUtils.getFile(Md5Utils.md5Half(String.valueOf(novelInfo == null ? novelId : novelInfo.getNovelId())), String.valueOf(chapterId)).delete();
    }

    /** The chapter is put at the adapter index and its content loaded. */
    public final void loadChapter(int index, int chapterId, boolean atStart) {
        preloadNextChapter(index, chapterId);
    }

    /** A novel found on the shelf: its chapter is loaded from what is stored. */
    public final void dealWithShelfStatus(int index, int chapterId, boolean fromShelf) {
        loadChapter(index, chapterId, fromShelf);
    }

    /** Opening the reader clears the novel's count of new chapters. */
    public final void initReadState() {
        resetNovelState();
    }

    /** The reader's read-time tasks (shown in the reward panel) come back to onTaskInfo. */
    public final TaskApi getAdLoader() {
        if (adHelper == null) {
            adHelper = new TaskApi();
        }
        return adHelper;
    }

    /** The theme's background goes behind the pages. */
    public final void applyReadTheme(ReadTheme readTheme) {
        if (readTheme != null && contentLayout != null) {
            contentLayout.setBackgroundResource(readTheme.backgroundRes);
        }
    }

    /** Mode 1 turns night mode on; 0 returns to the chosen day theme. */
    public final void applyTheme(int mode) {
        onThemeChanged(mode == 1 ? ReadTheme.DARK_THEME : pageConfig.getBaseTheme());
    }

    /** Buys chapters from the given one with the chosen price tier (its count travels as the coupon count) and the popup's auto-buy choice. */
    public final void buyChapter(int chapterIndex, PriceTierInfo.PriceTier tier, boolean useGold) {
        getNovelApi().buyChapter(this, getNovelId(), chapterIndex, tier.getCount(), useGold ? 1 : 0,
                new BuyChapterCallback(this, tier, getNovelId(), chapterIndex));
    }

    /** Every chapter ad counts once: adChapterId keeps it from being reported again. */
    public final void showChapterAd(ChapterItemDetail detail, View adView) {
        adChapterId = detail.getChapterId();
        reportThirdAdExposure(detail);
    }

    /** While the ad for the chapter is up, taps on the watch button are ignored. */
    public final void markAdPending(int chapterId) {
        bookmarkPending = true;
    }

    /** 1.5 s after an ad was shown the tap guard is released. */
    public final void checkAdPlayState(DelayedTask task, int what, Object[] args) {
        bookmarkPending = false;
    }

    /** Back from a pay page: the user's balances are fetched again. */
    public final void showAdForChapter() {
        refreshUserInfoWithRetry();
    }

    /** A read-time task kept while the page was away is shown in the reward panel now. */
    public final void showAdAfterLoad() {
        if (settingsModel != null && chapterLoader2 != null) {
            chapterLoader2.bind(settingsModel);
            settingsModel = null;
        }
    }

    /** The ad is held for the chapter and its row is drawn again. */
    public final void bindAd(AdItem ad, ChapterItemDetail detail) {
        pendingAd = ad;
        int position = chapterAdapter.indexOfItem(detail);
        if (position >= 0) {
            chapterAdapter.notifyItemChanged(position);
        }
    }

    /** At the latest chapter of a novel still running, the following chapters are fetched. */
    public final void loadIfNeeded() {
        if (novelInfo != null && novelInfo.getFinish() != 1) {
            downloadChapters(2);
        }
    }

    /** A new chapter starts a new reading period. */
    public final void resetReadState() {
        resetReadTimer();
    }

    /** A new novel starts with no pages counted or laid out. */
    public final void resetPageState() {
        currentPage = 0;
        pageTotal = 0;
        pageCounter = 0;
        pageLoaded = false;
    }

    /**
     * The shelf records when the novel was last read, and at which chapter, once the chapter is
     * known (a reader opened on a book alone finds its chapter from the record or the list).
     */
    public final void reportLastReadTime() {
        if (getCurrentChapterIndex() > 0) {
            getBookShelfManager().recordProgress(getNovelId(), new ProgressRecord(getCurrentChapterIndex(), TimeUtils.getServerTimeSeconds()));
        }
    }

    /**
     * The views and controllers exist now; the novel is loaded once its chapter list is there
     * (onChaptersLoaded), so a stored chapter reads without the server.
     */
    public final void onViewsReady() {
    }

    /**
     * Takes a chapter's play response into the page: the gear settings, the third-party ad
     * limit (handed also to the locked pages already built), the gift info, and the chapter
     * itself (its rows are redrawn with it).
     */
    public final void applyPageData(PayCenterInfo info, boolean isAutoBuy) {
        gearConfig = info.getSetting();
        if (info.thirdAd != null) {
            chapterSource = info.thirdAd;
            chapterAdapter.applyAdAndRefresh(chapterSource);
        }
        if (info.getMeldeLor() != null) {
            chapterAdapter.setMeldeLor(info.getMeldeLor());
        }
        updateChapter(info.getChapter());
    }

    /**
     * Opens the buy panel from the given chapter. A bought tier goes to onPriceTierSelected; on
     * closing, onSettingChanged restarts auto-scroll and saves a changed auto-buy choice.
     */
    public final void promptChapterPurchase(int chapterIndex, String chapterName) {
        ChapterBuyPopup popup = new ChapterBuyPopup(this, getLayoutInflater().inflate(R.layout.read_chapter_buy_popup, null));
        popup.setBuyListener((tier, autoBuy) -> onPriceTierSelected(chapterIndex, tier, autoBuy));
        popup.setOnDismissListener(() -> onSettingChanged(popup));
        popup.showAtAnchor(recyclerView, getNovelId(), chapterIndex, chapterName);
    }

    /**
     * Auto-unlocks buy the chapter with coins: the new balance is stored, as after any purchase,
     * and the chapter page is asked for again.
     */
    public static NovelApi.BuyChapterCallback getUnlockCallbackOf(ReadActivity activity) {
        return new NovelApi.BuyChapterCallback() {
            @Override
            public void onError(int code, String msg) {
                ApiErrorHandler.showErrorToast(code, msg);
            }

            @Override
            public void onBought(int bean, int over) {
                AppConfig.getInstance().setBeanBalance(bean);
                activity.reloadChapters();
            }
        };
    }

    /**
     * A string from resources, formatted with the arguments.
     */
    public static String getLocalizedString(ReadActivity activity, int resId, Object[] args) {
        return callFormatString(activity, resId, args);
    }

    /**
     * Saved reader settings are applied to the page on the main thread once the task runs.
     */
    public final void applyConfigInBackground(ReadPageConfig readConfig, DelayedTask task, int tryCount, Object[] args) {
        runOnUiThread(() -> applyPageConfig(readConfig));
    }

    /**
     * Redraws the chapter's rows with its data.
     */
    public final void updateChapterInfo(ChapterItemDetail detail, ChapterInfo info) {
        updateChapter(info);
    }
}
