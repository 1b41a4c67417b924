package com.pelnoren.audiobook.controller.activity.read;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.pelnoren.audiobook.app.analysis.IEventReport;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.UserInfo;
import com.pelnoren.audiobook.widget.NovelLinearLayoutManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.TrackTitle;

import read.chapter.adapter.ChapterListAdapter;
import analytics.core.ParamsProvider;
import app.user.AccountApi;
import app.user.DownloadState;
import app.user.EventReporter;
import app.user.NovelApi;
import app.user.PageLine;
import app.user.PlayLimit;
import api.PurchaseResult;
import app.user.ReadProgress;
import app.user.TaskApi;
import app.home.ChapterAdapter;
import app.config.AppConfig;
import app.db.BookShelfManager;
import app.dialog.ReadSettingDialog;
import app.telbevo.BookmarkFragment;
import app.telbevo.ChapterFragment;
import helper.ReadHelper;
import app.filecache2.BookmarkManager;
import app.filecache2.ContentCallback;
import app.filecache2.ReadTextMetrics;
import task.DelayedTask;
import app.util.AppLogger;
import app.util.ListUtils;
import app.util.StringCodec;
import app.util.TimeUtils;
import app.util.ToastUtils;

import v0.o_2;

@TrackTitle(title = "阅读页")
public class ReadActivity extends BaseActivity implements NovelApi.DownloadCallback, ChapterListAdapter.ChapterListener, ReadSettingDialog.OperationListener,
        ParamsProvider, TaskApi.TaskInfoListener, ContentCallback, ChapterFragment.ChapterHost, BookmarkFragment.BookmarkHost {

    public static final String LOG_TAG;
    public int scrollDirection;
    public NovelApi novelApi;
    public int chapterLoadMode;
    public AccountApi chapterDialog;
    public TaskApi adHelper;
    public TextView titleView;
    public TextView infoView;
    public ChapterItemDetail currentDetail;
    public RecyclerView recyclerView;
    public DrawerLayout drawerLayout;
    public ChapterInfo lastChapterInfo;
    public int chapterIndex;
    public AdRequest adRequest;
    public ImageView leftImageView;
    public ImageView rightImageView;
    public AppCompatImageView backIcon;
    public PageLine currentAdChapter;
    public ReadHelper readHelper;
    public IEventReport eventReport;
    public ChapterListAdapter chapterAdapter;
    public NovelInfo novelInfo;
    public o8.c_2 payHelper;
    public int novelId;
    public String adUnitId;
    public int chapterId;
    public PlayLimit chapterSource;
    public int chapterFlag;
    public SparseArray chapterInfoCache;
    public ArrayList chapterIdList;
    public BookmarkManager bookmarkManager;
    public ChapterInfo currentChapter;
    public NovelLinearLayoutManager layoutManager;
    public final ArrayList<ChapterInfo> chapterInfos;
    public int currentPosition;
    public boolean autoScrolling;
    public boolean tapToggleEnabled;
    public boolean dialogShowing;
    public int lastScrollState;
    public boolean flinging;
    public boolean tapCandidate;
    public boolean newUser;
    public boolean pendingFlag;
    public boolean newUserBuyReported;
    public boolean newUserSubscribeReported;
    public boolean bookmarkPending;
    public boolean readStarted;
    public boolean loadingNext;
    public final DownloadState readProgress;
    public final ReadProgress readSettings;
    public final androidx.activity.result.b_2 resultLauncher;
    public boolean chapterChanging;
    public final NovelApi.PlayCallback chapterLoadCallback;
    public boolean fromChapterList;
    public boolean firstPageShown;
    public String lastReportKey;
    public final NovelApi.EventCallback errorCallback;
    public volatile int pageCounter;
    public volatile Long lastReadTime;
    public Long lastInteractionTime;
    public int userInfoRetryCount;

    /**
     * 跳转指定章节
     */
    public static void startReadActivity(Context context, int novelId, int chapterId, int chapterTargetPageNum, String from) {
        // Invalid ids or a missing context make this a silent no-op.
        if (context == null || novelId <= 0 || chapterId <= 0) {
            return;
        }
        Intent intent = new Intent(context, ReadActivity.class);
        intent.putExtra("novel_id", novelId);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_target_page_num", chapterTargetPageNum);
        intent.putExtra("source", from);
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static ImageView getLeftImageView(ReadActivity activity) {
        return activity.leftImageView;
    }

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
        if (display) {
            SimpleNovelRecordEntity entity =
                    BookShelfManager.getInstance().getRecord(novelInfo.getNovelId());
            // The saved page is restored only when the shelf record points at this same chapter.
            if (entity != null && entity.getChapterId() == chapterInfo.getChapterIndex()) {
                intent.putExtra("chapter_target_page_num", entity.getPageNum());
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

    public static void notifyUserInfoRefreshed(ReadActivity activity) {
        activity.onUserInfoRefreshed();
    }

    public final void reportReadStart() {
        // Chapter indexes at or below zero are treated as not yet known, and nothing is reported
        // for them.
        if (readProgress.getChapterIdx() <= 0) {
            return;
        }
        // 同一本书、同一章节、同一加载状态只上报一次
        if (lastReportKey.equals(getNovelId() + "," + readProgress.getChapterIdx() + "," + readProgress.isLoaded())) {
            return;
        }
        lastReportKey = getNovelId() + "," + readProgress.getChapterIdx() + "," + readProgress.isLoaded();
        // The previous session is closed before anything else, even when this call returns early
        // because the chapter is not loaded yet.
        reportReadEnd();
        if (!readProgress.isLoaded()) {
            return;
        }
        JSONObject json = new JSONObject();
        long startTime = TimeUtils.getCurrentTime();
        try {
            json.put("novelId", getNovelId());
            json.put("chapterIdx", readProgress.getChapterIdx());
            json.put("isLocalLoad", readProgress.isLocalLoad() ? 1 : 0);
            json.put("startTime", startTime);
            long loadStartTime = readProgress.getLoadStartTime();
            // The duration is counted from the recorded load start, or is 0 when no start was
            // recorded, e.g. a start at 1000 and now 1450 gives 450 ms.
            json.put("loadDuration", loadStartTime > 0L ? System.currentTimeMillis() - loadStartTime : 0L);
            json.put("source", AppConfig.getInstance().getSource());
            json.put("sourceId", AppConfig.getInstance().getSourceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.logEvent("log_event_read_start", json);
        EventReporter.getInstance().reportEvent("novelPlayStart", json, errorCallback);
        // These fields seed the running session: read and pause durations restart at zero with the
        // same start time that was reported.
        readSettings.setNovelId(getNovelId());
        readSettings.setChapterIdx(readProgress.getChapterIdx());
        readSettings.setStartTime(startTime);
        readSettings.setEnded(false);
        readSettings.setLastTime(System.currentTimeMillis());
        readSettings.setReadDuration(0L);
        readSettings.setPauseDuration(0L);
    }

    public final void onTouchUpCheck(DelayedTask task, int what, Object[] args) {
        String tag = LOG_TAG;
        AppLogger.logDebug(tag, "onTouch--->ACTION_UP----isMoveUp->");
        try {
            // The check runs unless the list is at position 0 on an item with no previous chapter,
            // that is, at the very start of the book.
            if (layoutManager.findFirstVisibleItemPosition() != 0 || chapterAdapter.getItemAt(0) == null
                    || chapterAdapter.getItemAt(0).getPreviousChapterIdx() != 0) {
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                ChapterItemDetail detail = chapterAdapter.getItemAt(lastPosition);
                // Only a downloaded last item is measured; its visible height decides what
                // onLastItemVisible does.
                if (detail != null && detail.getDownloaded() == 1) {
                    View view = layoutManager.findViewByPosition(lastPosition);
                    Rect rect = new Rect();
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

    public final void loadChapterTitle() {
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
                // An excerpt is taken only for pages that are free or still locked. It must be
                // longer than 5 characters to be used.
                if (!charged || !unlocked) {
                    // 取当前页开头最多 30 个字符用于重新定位
                    int min = Math.min(detail.getContent().length(), 30);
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
        boolean locked = charged || !unlocked;
        String targetExcerpt = excerpt;
        // The values are copied into final locals so the deferred task sees this moment's page
        // even if the list scrolls in the meantime.
        new DelayedTask(0, (task, what, args) -> relocateReadPosition(targetChapterId, locked, targetExcerpt, task, what, args)).execute();
    }

    @Override
    public void onBookmarksLoaded(List list) {
        BookmarkManager manager = this.bookmarkManager;
        if (manager != null) {
            manager.restoreBookmarks(list);
        }
    }

    @Override
    public void onWatchAd(ChapterItemDetail detail) {
        // 观看广告
        lastInteractionTime = System.currentTimeMillis();
        // While an ad load is in flight, further taps are ignored until a callback clears this
        // flag.
        if (bookmarkPending) {
            return;
        }

        PlayLimit limit = this.chapterSource;
        if (limit != null) {
            Integer playTimes = limit.getPlayTimes();
            Integer maxPlayTimes = limit.getMaxPlayTimes();
            // A null count or a null limit does not block the ad; only known counts at or above
            // the maximum do.
            if (playTimes != null && maxPlayTimes != null && playTimes.intValue() >= maxPlayTimes.intValue()) {
                //已经看够了
                ToastUtils.show(com.mayday.readit.R.string.watch_ad_has_completed);
                return;
            }
        }
        if (TextUtils.isEmpty(adUnitId)) {
            ToastUtils.show(com.mayday.readit.R.string.no_available_ads);
            dismissDialog();
            return;
        }
        AppLogger.logDebug("log_ad", "click__ad");
        o8.c_2 loadedAd = this.payHelper;
        // An ad that is already loaded is shown at once, with no new request.
        if (loadedAd != null) {
            showRewardAd(loadedAd, detail);
            return;
        }

        // The flag is set before the request starts, so a second tap during loading cannot start
        // another load.
        bookmarkPending = true;
        long startTime = System.currentTimeMillis();
        o8.c_2.c(this, adUnitId, getAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void a(w7.k_2 adError) {
                long loadDuration = System.currentTimeMillis() - startTime;
                super.a(adError);
                AppLogger.logDebug("log_ad", "onAdFailedToLoad");
                // A failed load clears any cached ad and the pending flag, so the next tap tries
                // again.
                ReadActivity.setPayHelper(ReadActivity.this, null);
                ToastUtils.show(com.mayday.readit.R.string.no_available_ads);
                ReadActivity.setBookmarkPending(ReadActivity.this, false);
                ReadActivity.novelApiOf(ReadActivity.this).reportAdLoadFailure(loadDuration, adError, "watch", "reading");
            }

            @Override
            public void b(o8.c_2 loadedInfo) {
                long loadDuration = System.currentTimeMillis() - startTime;
                super.b(loadedInfo);
                ReadActivity.novelApiOf(ReadActivity.this).reportAdLoadSuccess(loadDuration, loadedInfo, "watch", "reading");
                AppLogger.logDebug("log_ad", "onAdLoaded");
                ReadActivity.setPayHelper(ReadActivity.this, loadedInfo);
                ReadActivity activity = ReadActivity.this;
                // The ad is read back from the field it was just stored in, then shown for the
                // chapter that was tapped.
                ReadActivity.showRewardAdFor(activity, ReadActivity.getPayHelper(activity), detail);
            }
        });
    }

    public void reportAdExposure(String pageLocation, List idList) {
        JSONObject json = new JSONObject();
        try {
            json.put("pageLocation", pageLocation);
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
                // Continue when a non-fling touch went unhandled, or when a fling has already come
                // to rest, i.e. scroll state is idle.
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
                // The requested chapter position is shifted by the gap between the first visible
                // position and that item's download value.
                chapter += (position - firstDetail.getDownloaded());
            }
            AppLogger.logDebug(LOG_TAG, "readAdapterMoveToPosition--->root:5");
            scrollToPosition(chapter);
            currentPosition = 1;
        }
    }

    public final void reportBuyChapter(PurchaseResult result) {
        if (eventReport != null && result != null && result.isSuccess() && result.getChapterInfo() != null
                && result.getChapterInfo().isBought()) {
            int amount = ReadTextMetrics.convertAmount(result.getChapterInfo().getAmount());
            eventReport.buyChapter(novelId, amount, 1, "subscribe");
            // The new-user purchase event is sent at most once during the life of this activity.
            if (!newUserBuyReported) {
                newUserBuyReported = true;
                eventReport.newUserBuyChapter(novelId, amount, 1);
            }
        }
    }

    public final boolean onReadTouch(o_2 detector, View view, MotionEvent event) {
        boolean handled = detector.a(event);
        AppLogger.logDebug(LOG_TAG, "onTouch--->" + event);
        // Each gesture starts by clearing the tap flag, so a tap seen in an earlier gesture does
        // not carry over.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            tapCandidate = false;
        }
        // A tap while auto-scrolling leaves auto-scroll, but only when tap toggling is on.
        if (autoScrolling && tapCandidate && tapToggleEnabled && event.getAction() == MotionEvent.ACTION_UP) {
            exitAutoScroll();
        }
        if (!autoScrolling && event.getAction() == MotionEvent.ACTION_UP) {
            LinearLayoutManager manager = layoutManager;
            if (manager != null && manager.getOrientation() == 1) {
                // The judgement waits 10 ms so the fling state and scroll state can settle after
                // the finger lifts.
                new DelayedTask(0, (task, what, args) -> onTouchJudge(handled, task, what, args)).executeDelayed(10L);
            }
        }
        // The touch is never consumed, so the RecyclerView still receives it for scrolling.
        return false;
    }

    public final void refreshUserInfoWithRetry() {
        // The counter rises before each attempt; with the check below, an update that does not
        // change anything gives at most 3 attempts.
        userInfoRetryCount++;
        fetchUserInfo(new AccountApi.UserInfoCallback() {
            @Override
            public void onFailure(int code, String msg) {}

            @Override
            public void onSuccess(UserInfo info, boolean updated) {
                if (updated) {
                    ReadActivity.notifyUserInfoRefreshed(ReadActivity.this);
                } else if (ReadActivity.getUserInfoRetryCount(ReadActivity.this) < 3) {
                    // 最多重试 3 次，每次间隔 3 秒
                    new DelayedTask(0, (task, what, args) -> retryIfActive(task, what, args)).executeDelayed(3000L);
                }
            }

            public final void retryIfActive(DelayedTask task, int what, Object[] args) {
                // A retry runs only while the page is still open and visible.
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
            // In mode 1 the bookmark state comes from the first visible line; in other modes it
            // comes from the current payable detail.
            if (chapterLoadMode == 1) {
                currentAdChapter = manager.getFirstVisibleLine();
                if (currentAdChapter != null) {
                    enabled = true;
                    hasBookmarks = !ListUtils.isEmpty(currentAdChapter.getBookmarkIdList());
                }
            } else if (ReadTextMetrics.isPayableDetail(currentDetail)) {
                enabled = true;
                hasBookmarks = !ListUtils.isEmpty(currentDetail.getBookmarks());
            }
        }
        if (getReadSettingDialog() != null)
            getReadSettingDialog().updateSideActions(enabled, hasBookmarks);
    }

    public final void reportNewUserSubscribed(PurchaseResult result) {
        // This fires only for a chapter that has a price and is not bought yet, and at most once.
        if (newUser && !newUserSubscribeReported && eventReport != null && result.getChapterInfo() != null
                && result.getChapterInfo().getAmount() > 0 && !result.getChapterInfo().isBought()) {
            newUserSubscribeReported = true;
            int amount = ReadTextMetrics.convertAmount(result.getChapterInfo().getAmount());
            eventReport.newUserSubscribedChapter(novelInfo.getNovelId(), amount, 1);
        }
    }

    public final void checkAutoScrollStop(DelayedTask task, int what, Object[] args) {
        if (autoScrolling && !isFinishing()) {
            LinearLayoutManager manager = layoutManager;
            if (manager != null) {
                int firstPosition = manager.findFirstVisibleItemPosition();
                // Auto-scroll stops when the first visible item is payable and no dialog or
                // settings panel is showing. This keeps it from scrolling past content that must
                // be paid for.
                if (chapterAdapter.getItemAt(firstPosition) != null && ReadTextMetrics.isPayableDetail(chapterAdapter.getItemAt(firstPosition))
                        && !dialogShowing
                        && (getReadSettingDialog() == null || getReadSettingDialog() != null && !getReadSettingDialog().isShowing())) {
                    exitAutoScroll();
                }
            }
        }
    }

    public final void refreshUserInfo() {
        fetchUserInfo(new AccountApi.UserInfoCallback() {
            @Override
            public void onFailure(int code, String msg) {}

            @Override
            public void onSuccess(UserInfo info, boolean updated) {
                ReadActivity.notifyUserInfoRefreshed(ReadActivity.this);
            }
        });
    }

    @Override
    public void onContentFileLoaded(File file, int chapterIdx) {
        if (file != null && file.exists()) {
            try {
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
                    // Nine characters is the length of the "-encrypt-" prefix, so this keeps only
                    // the Base64 payload after it.
                    String encrypted = content.substring(9);
                    if (!TextUtils.isEmpty(encrypted)) {
                        try {
                            // If Base64 decoding or decryption throws, the catch below passes the
                            // raw payload on unchanged instead of dropping the chapter.
                            byte[] bytes = StringCodec.decrypt(Base64.decode(encrypted, Base64.NO_WRAP));
                            parseChapterContent(new String(bytes), chapterIdx);
                            return;
                        } catch (Exception e) {
                            parseChapterContent(encrypted, chapterIdx);
                            return;
                        }
                    }
                    // Reached only when nothing follows the prefix, so the parser receives an
                    // empty string.
                    parseChapterContent(encrypted, chapterIdx);
                    return;
                }
                parseChapterContent(content, chapterIdx);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final AdRequest getAdRequest() {
        if (adRequest == null) {
            // The request is built once and reused by every later ad load.
            adRequest = ((x7.a_2.a_3) new x7.a_2.a_3().d(10000)).h();
        }
        return adRequest;
    }

    public final void onDelayedShow(DelayedTask task, int what, Object[] args) {
        stopAutoScroll();
    }

    public final void switchChapter(ChapterInfo chapterInfo) {
        if (chapterAdapter != null)
            chapterAdapter.clearItems();
        readProgress.setLevel(getNovelId());
        readProgress.setStatus(chapterInfo.getChapterIndex());
        // A chapter is treated as visible when it is bought or free, i.e. its amount is 0.
        readProgress.setVisible(chapterInfo.isBought() || chapterInfo.getAmount() == 0);
        readProgress.setTimestamp(System.currentTimeMillis());
        // Cached chapter data and ids from the old position are dropped before the new chapter
        // loads.
        chapterInfoCache.clear();
        chapterIdList.clear();

        chapterId = chapterInfo.getChapterIndex();
        chapterFlag = 0;
        currentPosition = 0;
        chapterIndex = 0;
        // A chapter that has a predecessor starts at position 1 with flag 1; the first chapter
        // starts at 0.
        if (chapterInfo.getPreviousChapterIdx() != 0) {
            chapterFlag = 1;
            currentPosition = 1;
        }
        resetReadState();
        // This is set just before loading so that handlers can tell a chapter switch from normal
        // scrolling.
        chapterChanging = true;
        lastChapterInfo = null;
        this.currentChapter = chapterInfo;
        loadChapterContent(0, chapterInfo.getChapterIndex(), true);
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
        if (replaceChapter(chapterInfo)) {
            new DelayedTask(0, (task, what, args) -> onChapterReplaced(chapterInfo, task, what, args)).execute();
        }
    }

    @Override
    public void onThemeToggled() {
        applyTheme(!AppConfig.getInstance().isNightMode() ? 1 : 0);
    }

    @Override
    public void onTypefaceSelected(Typeface typeface) {
        lastInteractionTime = System.currentTimeMillis();
        titleView.setTypeface(typeface);
        getTextStyle().setTypeface(typeface);
        loadChapterTitle();
    }

    public synchronized ChapterInfo findOrCreateChapter(int chapterId, boolean autoCreate) {
        if (chapterInfos == null || chapterInfos.size() == 0) {
            // With an empty list a bare chapter is returned and not stored, whatever autoCreate
            // says.
            return ChapterInfo.create(chapterId, 0);
        }
        for (ChapterInfo chapterInfo : chapterInfos) {
            if (chapterInfo.getChapterIndex() == chapterId) {
                return chapterInfo;
            }
        }
        if (!autoCreate) {
            return null;
        }

        // The placeholder shows the "not published" text as both name and content and is added to
        // the shared list. That is why this method is synchronized.
        ChapterInfo chapterInfo = ChapterInfo.create(chapterId, 6);
        chapterInfo.setName(formatString(com.mayday.readit.R.string.novel_chapter_not_published));
        chapterInfo.setContent(formatString(com.mayday.readit.R.string.novel_chapter_not_published));
        chapterInfo.setPublished(0);
        chapterInfos.add(chapterInfo);

        // Sorting after inserting the placeholder puts it among its neighbours, so its index must
        // be searched again below.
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
        // The first chapter has no predecessor; get(-1) throws and is caught, leaving the previous
        // link unset.
        try {
            ChapterInfo prePreChapterInfo = chapterInfos.get(targetIndex - 1);
            if (prePreChapterInfo != null) {
                chapterInfos.get(targetIndex).setPreviousChapterIdx(prePreChapterInfo.getChapterIndex());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        // Likewise the last chapter has no successor, and the index-out-of-bounds exception is
        // swallowed.
        try {
            ChapterInfo preNextChapterInfo = chapterInfos.get(targetIndex + 1);
            if (preNextChapterInfo != null) {
                chapterInfos.get(targetIndex).setNextChapterIdx(preNextChapterInfo.getChapterIndex());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return chapterInfo;
    }

    public final void onDetailClick(ChapterItemDetail item, DelayedTask task, int what, Object[] args) {
        updateTitle(item);
    }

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
        // The cache is updated even when the chapter is missing from the list, but only the list
        // replacement counts as a change.
        int index = chapterInfoCache.indexOfKey(newChapterInfo.getChapterIndex());
        if (index >= 0 && index < chapterInfoCache.size()) {
            chapterInfoCache.setValueAt(index, newChapterInfo);
        }
        // The chapter is replaced at the same index, so list order and adapter positions stay
        // unchanged.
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

    public final synchronized void reportPageProgress() {
        lastReadTime = System.currentTimeMillis();
        // Progress is sent only after at least one page was counted; the read time is updated
        // either way.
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
        drawerLayout.e(Gravity.START, false);
        // The chapter is looked up before the old current marks are cleared, so the position
        // refers to the list as it is now.
        ChapterInfo chapterInfo = chapterInfos.get(position);
        for (int i = 0; i < chapterInfos.size(); i++) {
            ChapterInfo _chapterInfo = chapterInfos.get(i);
            if (_chapterInfo.isCurrentChapter()) {
                _chapterInfo.setCurrentChapter(false);
                adapter.notifyItemChanged(i);
            }
        }

        if (chapterInfo != null) {
            // This records whether the selected chapter is the first one, i.e. has no previous
            // chapter.
            this.fromChapterList = chapterInfo.getPreviousChapterIdx() == 0;
            switchChapter(chapterInfo);
            chapterInfo.setCurrentChapter(true);
            adapter.notifyItemChanged(position);
        }
    }
}
