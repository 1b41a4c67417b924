package com.pelnoren.audiobook.controller.activity.read;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;
import com.pelnoren.audiobook.widget.NovelLinearLayoutManager;
import com.mayday.readit.R;

import app.dialog.RatingDialog;
import app.dialog.ReadSettingDialog;
import app.util.AppLogger;
import app.util.StringCodec;
import app.util.TimeUtils;
import app.util.ToastUtils;

import menu.ReadMenuController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.theme.ReadTheme;

import analytics.core.DataApi;
import analytics.core.ParamsProvider;
import analytics.core.SourceType;
import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.TrackTitle;
import app.filecache2.CacheErrorLog;
import app.filecache2.ChapterFileStore;
import app.filecache2.ContentCallback;
import app.filecache2.Md5Utils;
import app.filecache2.PathUtils;
import cache.PriceUtils;
import app.filecache2.TelbeVoController;
import app.filecache2.RewardPanel;
import app.user.EventReporter;
import app.user.NovelApi;
import app.user.PlayLimit;
import app.user.PlayQuotaInfo;
import app.user.ReadProgress;
import api.ReadStatus;
import api.ReadTaskManager;
import app.user.ReadTimeTask;

import popup.PopupHost;

import app.config.AppConfig;

import resource.ResourceUtils;

import task.DelayedTask;
import task.TaskCallback;

import callback.FontManager;

import app.telbevo.BookmarkFragment;
import app.telbevo.ChapterFragment;

import read.chapter.adapter.ChapterListAdapter;

@TrackTitle(title = "阅读页")
public class ReadActivity extends BaseActivity implements NovelApi.DownloadCallback, ChapterListAdapter.ChapterListener,
        ReadSettingDialog.OperationListener, ParamsProvider, ReadTaskManager.TaskInfoListener, ContentCallback,
        ChapterFragment.ChapterHost, BookmarkFragment.BookmarkHost {
    public static final String LOG_TAG;
    public int pageIndex;
    public NovelApi pageAdapter;
    public int chapterLoadMode;
    public ReadPageConfig pageConfig;
    public ReadTaskManager readTaskManager;
    public TextView titleView;
    public ChapterItemDetail currentDetail;
    public RecyclerView recyclerView;
    public ConstraintLayout rootLayout;
    public ImageView rightImageView;
    public TextView rewardAmountView;
    public Group groupView;
    public TextView autoScrollHint;
    public ReadTimeTask settingsModel;
    public ReadMenuController menuController;
    public ChapterListAdapter chapterAdapter;
    public NovelInfo novelInfo;
    public int novelId;
    public String adUnitId;
    public PlayLimit chapterSource;
    public RewardPanel chapterLoader2;
    public SparseArray<ChapterInfo> chapterInfoCache;
    public TelbeVoController detailListener;
    public NovelLinearLayoutManager layoutManager;
    public PagerSnapHelper snapHelper;
    public ReadStatus readStatus;
    public boolean descOrder;
    public final ArrayList<ChapterInfo> chapterInfos;
    public boolean bookmarkPending;
    public int currentPosition;
    public final ArrayList<ChapterInfo> chapterBuffer;
    public boolean autoScrollEnabled;
    public boolean autoScrollInterrupted;
    public int bufferStart;
    public int bufferEnd;
    public boolean panelEnabled;
    public boolean isPaused;
    public boolean adShown2;
    public boolean hasPendingLoad;
    public final ReadProgress readSettings;
    public TaskCallback dataListener;
    public boolean reloadPending;
    public boolean canLoad;
    public int errorCount;
    public final NovelApi.EventCallback errorCallback;
    public volatile int pageCounter;
    public int autoScrollDelay;
    public int maxBufferSize;
    public int preloadCount;
    public volatile Long lastReadTime;
    public Long lastInteractionTime;
    public Long startTimeValue;

    @Override
    public void onThemeChanged(ReadTheme readTheme) {
        boolean isModeChanged;
        lastInteractionTime = System.currentTimeMillis();
        isModeChanged = readTheme == ReadTheme.DARK_THEME;
        // This has to be worked out before setTheme, because it compares the new theme with the
        // dark-mode state of the old one. The header, tabs and reward panel are only refreshed
        // when dark mode flips.
        boolean themeChanged = isModeChanged != pageConfig.isDarkMode();
        pageConfig.setTheme(readTheme);
        int fontColor = ResourceUtils.getColor(this, pageConfig.getTheme().fontColorRes);
        getBarHelper().setColor(fontColor);
        chapterAdapter.setPageConfig(pageConfig, true);
        applyReadTheme(readTheme);
        getWindow().setNavigationBarColor(ResourceUtils.getColor(this, R.color.color_white_to_1c1c27));
        if (themeChanged) {
            refreshHeader();
            if (detailListener != null) {
                detailListener.refreshTabHighlights();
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

    /**
     * When the shelf manager returns ad items, they are handed to dataListener through a task
     * posted 100 ms later. Otherwise the chapter page loads straight away with the current canLoad
     * and descOrder flags.
     */
    public final void runAdTask(DelayedTask delayedTask, int what, Object[] args) {
        ArrayList adItems = getShelfManager().getAdItems(novelInfo == null ? novelId : novelInfo.getNovelId());
        if (!adItems.isEmpty()) {
            new DelayedTask(2, dataListener, adItems).postDelayed(100L);
        } else {
            loadChapterPage(canLoad, descOrder, false, false, null);
        }
    }

    /**
     * Preloads the chapter at the given adapter index. A chapterId of zero or less is ignored. A
     * chapter already in chapterInfoCache is handled again only while its loading status is 0.
     */
    public final void preloadNextChapter(int index, int chapterId) {
        AppLogger.logDebug("--preloadNextChapter--正在预加载的-------", "下标=" + index + "--章节id=" + chapterId);
        if (chapterId <= 0) {
            return;
        }
        ChapterInfo chapterInfo = chapterInfoCache.get(chapterId);
        if (chapterInfo == null || chapterInfo.getLoadingStatus() == 0) {
            boolean canRead = false;
            // An item is inserted only when the adapter lacks this chapter, so calling this twice
            // for the same id never duplicates it.
            if (!chapterAdapter.containsChapter(chapterId)) {
                chapterAdapter.insertItem(index, createDetail(chapterId, 0));
            }
            insertChapterPlaceholder(index == 0, ChapterInfo.create(chapterId, 1));
            final ChapterInfo info = findOrCreateChapter(chapterId, true);
            // Status 6 marks an unpublished chapter. A published one gets 4 when it is readable
            // and 3 when it is not. It is readable when it is bought or free and also has a
            // content URL.
            if (info.isPublished()) {
                if (info.isBought() || info.getPrice() == 0) {
                    canRead = !TextUtils.isEmpty(info.getContentUrl());
                }
                info.setLoadingStatus(canRead ? 4 : 3);
            } else {
                info.setLoadingStatus(6);
            }
            // The entry must be in chapterInfoCache before the download starts, because markFailed
            // looks the chapter up there by requestCode.
            chapterInfoCache.append(info.getChapterId(), info);
            chapterAdapter.updateChapter(info, chapterSource);
            prepareChapter(info);
            String resultStr;
            // Content is only fetched when novelInfo is set. With canRead true but novelInfo null,
            // the code goes to the else branch, records the cache path and leaves the content
            // empty.
            if (canRead && novelInfo != null) {
                // An empty result means the chapter is not stored locally or its stored copy does
                // not match updateTime, so it is downloaded again.
                resultStr = ChapterFileStore.getInstance().readChapterContent(novelInfo == null ? novelId : novelInfo.getNovelId(), info.getChapterId(), info.getUpdateTime());
                if (TextUtils.isEmpty(resultStr)) {
                    AppLogger.logDebug("--preloadNextChapter--当前章节本地不存在或者需要更新------", "id=" + info.getChapterId() + "--时间=" + info.getUpdateTime());
                    // The file path is built from half an MD5 of the novel id plus the chapter id.
                    // The chapter id is passed as the request code, and the callbacks use it to
                    // find the chapter.
                    getPageAdapter().getChapterDetail(info.getContentUrl(), info.getChapterId(), novelInfo == null ? novelId : novelInfo.getNovelId(), PathUtils.getFilePath(Md5Utils.md5Half(String.valueOf(novelInfo == null ? novelId : novelInfo.getNovelId())), String.valueOf(info.getChapterId())), new NovelApi.DownloadCallback() {
                        @Override
                        public void onFileReady(File file, int requestCode) {
                            if (file != null && file.exists()) {
                                try {
                                    BufferedReader reader = new BufferedReader(new FileReader(file));
                                    String line;
                                    StringBuilder stringBuilder = new StringBuilder();
                                    // Every line gets "\n" appended, so the rebuilt content always
                                    // ends with a newline, even when the file's last line did not.
                                    while ((line = reader.readLine()) != null) {
                                        stringBuilder.append(line).append("\n");
                                    }
                                    String content = stringBuilder.toString();
                                    // Encrypted chapters carry a "-encrypt-" prefix followed by Base64 data
                                    if (!TextUtils.isEmpty(content) && content.startsWith("-encrypt-")) {
                                        content = content.substring("-encrypt-".length());
                                        if (!TextUtils.isEmpty(content)) {
                                            try {
                                                // The Base64 must be a single unwrapped block. If
                                                // decoding or decryption throws, the text after the
                                                // prefix is shown as it is rather than dropping the
                                                // chapter.
                                                byte[] decrypt = StringCodec.decrypt(Base64.decode(content, Base64.NO_WRAP));
                                                setChapterContent(new String(decrypt), requestCode);
                                            } catch (Exception e) {
                                                setChapterContent(content, requestCode);
                                            }
                                        } else {
                                            setChapterContent(content, requestCode);
                                        }
                                    } else {
                                        setChapterContent(content, requestCode);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailed(int requestCode) {
                            // onFailed may run off the main thread, so the view updates are posted
                            // to the UI thread.
                            ReadActivity.this.runOnUiThread(() -> markFailed(requestCode));
                        }

                        public final void markFailed(int requestCode) {
                            // The state layout goes to state 4 even when the failed chapter is no
                            // longer in the cache. Only a cached chapter is marked with status 5
                            // and redrawn.
                            ReadActivity.getStateLayoutOf(ReadActivity.this).setState(4);
                            ChapterInfo failedInfo = (ChapterInfo) ReadActivity.getChapterCacheOf(ReadActivity.this).get(requestCode);
                            if (failedInfo != null) {
                                failedInfo.setLoadingStatus(5);
                                ReadActivity.getChapterAdapterOf(ReadActivity.this).refreshChapter(failedInfo);
                            }
                        }
                    });
                } else {
                    AppLogger.logDebug("--preloadNextChapter--当前章节本地有直接加载它--------", "id=" + info.getChapterId() + "--时间=" + info.getUpdateTime());
                    setChapterContent(resultStr, info.getChapterId());
                }
            } else {
                CacheErrorLog.record(PathUtils.getFile(Md5Utils.md5Half(String.valueOf(novelInfo == null ? novelId : novelInfo.getNovelId())), String.valueOf(info.getChapterId())).toString());
                resultStr = "";
            }
            // A diagnostic event is sent for every preload that passes the status check, whether
            // or not content was found. chapterContentLength is 0 when content was not read
            // locally, including while a download is still pending.
            Map<String, String> prams = new HashMap<>();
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

    public final void scrollToTargetPage() {
        if (layoutManager != null) {
            // A currentPosition of -1 is treated as position 1.
            AppLogger.logDebug(LOG_TAG, "toTargetPageWitchOutAnim-->targetIndex:" + (currentPosition == -1 ? 1 : currentPosition));
            AppLogger.logDebug(LOG_TAG, "readAdapterMoveToPosition--->root:" + 4);
            scrollToPage(currentPosition == -1 ? 1 : currentPosition);
            // For any target but 1, the page is shifted down when its content is shorter than the
            // list. Example: list height 2000 and content 1500 give an offset of 500, which aligns
            // the content's end with the list's bottom.
            if (currentPosition != 1) {
                ChapterItemDetail chapterItemDetail = chapterAdapter.getItemAt(currentPosition);
                int scrollOffset;
                if (chapterItemDetail != null) {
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
            // currentPosition returns to 1 after each jump, so a later call without a new target
            // lands on position 1.
            currentPosition = 1;
        }
    }

    @Override
    public void onBookshelfAdded() {
        lastInteractionTime = System.currentTimeMillis();
        reloadPending = false;
    }

    @Override
    public void onRateChanged(int requestCode, ChapterItemDetail chapterItemDetail, int idx) {
        RatingDialog.Factory factory = RatingDialog.factory;
        // A positive unit count is turned into an amount as unitCount × 100, so 3 units become
        // 300. Otherwise the passed requestCode is used.
        int amount = chapterItemDetail.getUnitCount() > 0 ? chapterItemDetail.getUnitCount() * 100 : requestCode;
        PopupHost.create(factory.newInstance(this, amount, value -> loadChapterContent(chapterItemDetail, idx, value))).show();
    }

    public void reportAutoReadClick(boolean isClickAutoRead, boolean isPutGear) {
        AppLogger.logDebug("log_read_event", "isClickAutoRead--->" + isClickAutoRead + "----isPutGear--->" + isPutGear);
        JSONObject json = new JSONObject();
        try {
            json.put("action", isClickAutoRead ? "autoPlay" : "autoPlaySetting");
            json.put("novelId", novelId);
            if (!isClickAutoRead && isPutGear) {
                json.put("gear", pageConfig.getAutoReadGear());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent("novel:detail:action", json);
    }

    public final void reportReadTime(long timeInterval) {
        // Runs at most once per second, whatever the timeInterval. Each run adds exactly one local
        // second, not timeInterval.
        if ((System.currentTimeMillis() - startTimeValue) < 1000L) {
            return;
        }
        startTimeValue = System.currentTimeMillis();
        readSettings.setLocalSeconds(readSettings.getLocalSeconds() + 1L);
        // While the free-read window is still open, the adapter items are refreshed every tick.
        if (AppConfig.getInstance().getFreeReadEndTime() >= TimeUtils.now()) {
            if (chapterAdapter != null) {
                chapterAdapter.refreshItems();
            }
        }
        AppLogger.logDebug("log_readtime", "interval----->" + timeInterval);
        // Reader task progress advances only when the last interaction is under maxBufferSize
        // seconds old. An early report, after preloadCount seconds, needs the panel to be enabled
        // and a reward to be showable. Otherwise a report is sent once autoScrollDelay seconds
        // have passed since lastReadTime.
        if ((System.currentTimeMillis() - lastInteractionTime) / 1000.0f < maxBufferSize) {
            pageCounter++;
            // addProgress is called on chapterLoader2 before the null check on the next line, so
            // chapterLoader2 has to be set whenever this branch runs.
            if (chapterLoader2.addProgress(1) && panelEnabled) {
                if (chapterLoader2 != null && chapterLoader2.canShowReward() && (System.currentTimeMillis() - lastReadTime) / 1000.0f >= preloadCount) {
                    reportPageProgress();
                    return;
                }
            }
        }
        if ((System.currentTimeMillis() - lastReadTime) / 1000.0f >= autoScrollDelay) {
            reportPageProgress();
        }
    }

    public final void runStringTask(String text) {
        new DelayedTask(0, (delayedTask, what, args) -> handleStringTask(text, delayedTask, what, args)).execute();
    }

    public final void scrollToTargetPageNoAnim() {
        if (layoutManager != null) {
            AppLogger.logDebug(LOG_TAG, "toTargetPageWitchOutAnim-->targetIndex:" + (currentPosition == -1 ? 1 : currentPosition));
            AppLogger.logDebug(LOG_TAG, "readAdapterMoveToPosition--->root:" + 4);
            scrollToPage(currentPosition == -1 ? 1 : currentPosition);
            currentPosition = 1;
        }
    }

    public void reportFavorite(int id, int fromType) {
        JSONObject params = new JSONObject();
        try {
            params.put("from", fromType == 1 ? "downloadNovel" : fromType == 2 ? "buyChapter" : "");
            params.put("novelId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEventNow("novel:favorites", params);
    }

    /**
     * The task parameters are unused. The shape matches the DelayedTask callback, which lets
     * loadTitleTypeface post this method.
     */
    public final void setTitleTypeface(Typeface typeface, DelayedTask delayedTask, int what, Object[] args) {
        titleView.setTypeface(typeface);
    }

    public final void sortChapters(List<ChapterInfo> list, boolean desc) {
        // compareChapters gets the desc flag, so one comparator gives either order. The list is
        // sorted in place.
        Collections.sort(list, (info, info1) -> compareChapters(desc, info, info1));
    }

    // Drops trailing whitespace and control characters
    public final String trimEnd(char[] chars) {
        int length;
        for (length = chars.length; length > 0 && chars[length - 1] <= ' '; length--) {
        }
        return length < chars.length ? new String(chars).substring(0, length) : new String(chars);
    }

    public final void reportUnlockPanel(ChapterItemDetail chapterItemDetail, int status) {
        // errorCount holds the id of the last chapter reported. Showing the panel again for the
        // same chapter sends nothing.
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
        EventReporter.getInstance().reportEventNow("novel:unlockPanel:display", params);
        AppLogger.logDebug("log_event_unlock", errorCount + "------->" + status);
    }

    public final void loadTitleTypeface(DelayedTask delayedTask, int what, Object[] args) {
        Typeface typeface = FontManager.INSTANCE.getTypeface();
        // The typeface is read when this task runs, and setting it on titleView is posted as a
        // separate task.
        new DelayedTask(0, (task, taskWhat, taskArgs) -> setTitleTypeface(typeface, task, taskWhat, taskArgs)).post();
    }

    public final void claimAdReward(int chapterIdx, int position) {
        getPageAdapter().requestReward(this, novelId, chapterIdx, true, new NovelApi.RewardCallback() {
            @Override
            public void onFailure(int code, String message, int type) {
            }

            @Override
            public void onSuccess(int code, PlayQuotaInfo quotaInfo) {
                ToastUtils.showToast(R.string.ad_reward_provide);
                if (ReadActivity.getPlayLimitOf(ReadActivity.this) != null) {
                    ReadActivity.getPlayLimitOf(ReadActivity.this).setDailyLimit(quotaInfo.getDailyLimit());
                    ReadActivity.getPlayLimitOf(ReadActivity.this).setUsedCount(quotaInfo.getUsedCount());
                    ReadActivity.getChapterAdapterOf(ReadActivity.this).setPlayLimit(ReadActivity.getPlayLimitOf(ReadActivity.this));
                }
                int rewardSeconds = quotaInfo.getRewardSeconds();
                // The free-read end time is only moved when the reward gives a positive number of
                // seconds. It becomes now plus those seconds.
                if (rewardSeconds > 0) {
                    AppConfig.getInstance().setFreeReadEndTime(TimeUtils.now() + rewardSeconds);
                }
                // Every item is rebound with the "notify_ad_and_coin" payload so ad and coin views
                // update without a full rebind.
                ReadActivity.getChapterAdapterOf(ReadActivity.this)
                        .notifyItemRangeChanged(0, ReadActivity.getChapterAdapterOf(ReadActivity.this).getItemCount(),
                        "notify_ad_and_coin");
                int firstVisiblePosition = ReadActivity.getLayoutManagerOf(ReadActivity.this).findFirstVisibleItemPosition();
                ChapterItemDetail detail = ReadActivity.getChapterAdapterOf(ReadActivity.this).getItemAt(firstVisiblePosition);
                // With auto-buy on, a paid, unbought first visible chapter that the coins can
                // cover is unlocked right away. Without auto-buy, an unbought chapter the coins
                // can cover is only redrawn.
                if (AppConfig.getInstance().isAutoBuyEnabled() && detail != null && !detail.isBought() && detail.getPrice() > 0
                        && AppConfig.getInstance().getCoins() >= PriceUtils.toCoins(detail.getPrice())) {
                    NovelApi novelApi = ReadActivity.getNovelApiOf(ReadActivity.this);
                    ReadActivity activity = ReadActivity.this;
                    novelApi.autoUnlockChapter(activity,
                            ReadActivity.getNovelInfoOf(activity) == null ? ReadActivity.getNovelIdOf(ReadActivity.this)
                            : ReadActivity.getNovelInfoOf(ReadActivity.this).getNovelId(), detail.getChapterId(), 0,
                            ReadActivity.getUnlockCallbackOf(ReadActivity.this));
                } else if (detail != null && !detail.isBought() && AppConfig.getInstance().getCoins() >= PriceUtils.toCoins(detail.getPrice())) {
                    ReadActivity.getChapterAdapterOf(ReadActivity.this).notifyItemChanged(firstVisiblePosition);
                }
            }
        });
    }

    @Override
    public void onTaskInfo(ReadTimeTask taskInfo, boolean isAutoReport) {
        if (isAutoReport) {
            // A report marked as automatic resets the page counter for the next interval.
            pageCounter = 0;
        }
        // While finishing or with the panel disabled, the task info is kept in settingsModel and a
        // positive reward only sets adShown2, so it can be applied later.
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
        EventReporter.getInstance().reportEventNow("novel:reader", params);
    }

    public final void reloadChapters() {
        loadChapterPage(canLoad, descOrder, false, false, null);
    }

    public final void reportReadEnd() {
        // Nothing is reported without a chapter index above 0. The index and local seconds are
        // cleared after reporting, so the same session is not reported twice.
        if (readSettings.getChapterIdx() <= 0) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // The time since the last start is added to the play duration before it is sent.
            readSettings.setPlayDuration(readSettings.getPlayDuration() + (System.currentTimeMillis() - readSettings.getLastStartTime()));
            AppLogger.logDebug("log_read_duration", readSettings.getPlayDuration());
            params.put("novelId", readSettings.getNovelId());
            params.put("chapterIdx", readSettings.getChapterIdx());
            params.put("startTime", readSettings.getStartTime());
            params.put("readPage", readSettings.getReadPage());
            params.put("pageCount", readSettings.getPageCount());
            params.put("playDuration", readSettings.getPlayDuration());
            params.put("isDone", readSettings.isDone() ? 1 : 0);
            params.put("isAutoRead", autoScrollEnabled ? 1 : 0);
            // Local seconds are sent as milliseconds: 42 s becomes 42000.
            params.put("localCountDuration", readSettings.getLocalSeconds() * 1000L);
            params.put("source", AppConfig.getInstance().getSourceName());
            params.put("sourceId", AppConfig.getInstance().getSourceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLogger.logDebug("log_event_read_end", params);
        EventReporter.getInstance().reportEventWithCallback("novelPlayStop", params, errorCallback);
        readSettings.setChapterIdx(0);
        readSettings.setLocalSeconds(0L);
    }

    public final void measureRecyclerView() {
        bufferEnd = recyclerView.getHeight();
        AppLogger.logDebug(LOG_TAG, "rvHeight--->" + bufferEnd);
    }

    @Override
    public void onDownloadRequested() {
        lastInteractionTime = System.currentTimeMillis();
        // Nothing happens without a chapter list.
        if (chapterInfos == null || chapterInfos.size() == 0) {
            return;
        }
        if (autoScrollEnabled) {
            // Auto-scroll is marked as interrupted while a purchase prompt may be showing. It
            // restarts only when no unpaid chapter is found.
            autoScrollInterrupted = true;
        }
        dismissPopup();
        ArrayList<ChapterInfo> temp = new ArrayList<>(chapterInfos);
        // Without descending order the copy is reversed, then the current chapter and everything
        // after it in that order is scanned. The first unbought, priced chapter triggers the
        // purchase prompt and ends the method.
        if (!descOrder) {
            Collections.reverse(temp);
        }
        if (currentDetail == null) {
            // With no current detail, the first visible item is used. The method gives up when
            // there is still none.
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
        for (int i = 0; i < size; ++i) {
            if (temp.get(i).getChapterId() == currentDetail.getChapterId()) {
                remaining.addAll(temp.subList(i, size));
                break;
            }
        }
        if (remaining.size() > 0) {
            for (ChapterInfo chapterInfo : remaining) {
                if (!chapterInfo.isBought() && chapterInfo.getPrice() > 0) {
                    promptChapterPurchase(chapterInfo.getChapterId(), chapterInfo.getName());
                    return;
                }
            }
        }
        if (autoScrollEnabled) {
            autoScrollInterrupted = false;
            startAutoScroll2();
        }
        ToastUtils.showText(formatString(R.string.novel_no_paid_chapters));
    }

    @Override
    public Map getParams() {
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
        if (temp != null) {
            if (temp.getItemType() == 0) {
                Map map2 = new HashMap();
                map2.put("id", temp.getChapterId());
                map2.put("name", temp.getChapterName() != null ? temp.getChapterName().trim() : str);
                map2.put("pageIndex", temp.getPageIndex());
                map2.put("pageCount", temp.getPageCount());
                map2.put("status", temp.getStatus());
                map2.put("isLastChapter", temp.isLastChapter() ? 1 : 0);
                // price and priceBuy are only included for chapters with a positive price.
                if (temp.getPrice() > 0) {
                    map2.put("price", temp.getPrice());
                    map2.put("priceBuy", temp.isBought());
                }
                if (map == null) {
                    map = new HashMap();
                }
                map.put("chapter", map2);
            } else if (1 == temp.getItemType()) {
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
        // On page index 1, a jump to the position is made once the distance is more than a quarter
        // of the list height. On page index 0 the limit is 80%. Example: for a height of 2000,
        // these are 500 and 1600. Shorter distances scroll back by the distance instead.
        if ((pageIndex == 1 && distance > bufferEnd * 0.25f) || (pageIndex == 0 && distance > bufferEnd * 0.8f)) {
            prepareSmoothScroll(recyclerView);
            recyclerView.smoothScrollToPosition(position);
        } else {
            prepareSmoothScroll(recyclerView);
            recyclerView.smoothScrollBy(0, -distance);
        }
    }

    public final void scrollToPage(int position) {
        if (layoutManager != null) {
            AppLogger.logDebug(LOG_TAG, "readAdapterMoveToPosition--->position:" + position);
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    public interface ChapterLoadCallback {
        void onLoaded();

        void onFailed();
    }
}
