package com.pelnoren.audiobook.controller.activity.read;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.pelnoren.audiobook.app.analysis.IEventReport;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity;
import com.pelnoren.audiobook.model.BookmarkDataItem;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;
import com.pelnoren.audiobook.model.SimpleNovelInfo;
import com.pelnoren.audiobook.widget.InterceptConstraintLayout;
import com.pelnoren.audiobook.widget.NovelLinearLayoutManager;
import com.pelnoren.audiobook.widget.TextContentView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import ad.AdLoadedInfo;
import read.chapter.adapter.ChapterListAdapter;
import app.webintent.AdViewHelper;
import analytics.core.ParamsProvider;
import app.dialog.DownloadBookDialog;
import app.dialog.ReadSettingDialog;
import app.download.ChapterDownloader;
import app.filecache2.AdWatchCallbackBase;
import app.filecache2.BookmarkManager;
import filecache2.ChapterLoader;
import app.filecache2.ContentCallback;
import app.filecache2.Md5Utils;
import app.filecache2.PathUtils;
import app.filecache2.TelbeVoController;
import app.filecache2.ReadTextMetrics;
import party.analytics.android.sdk.annotation.TrackTitle;
import app.telbevo.BookmarkFragment;
import app.telbevo.ChapterFragment;
import task.DelayedTask;
import app.book.ui.FloatWindowFragment;
import app.user.EventReporter;
import app.user.NovelApi;
import app.user.PayCenterInfo;
import app.user.PlayLimit;
import app.user.ReadProgress;
import app.user.ReadTimeTask;
import app.user.TaskApi;
import app.util.ActivityTracker;
import app.util.AppLogger;
import app.util.CountdownTimer;
import app.util.ListUtils;
import app.util.ParcelableCompat;
import app.util.ToastUtils;

@TrackTitle(title = "阅读页")
public class ReadActivity extends BaseActivity
        implements NovelApi.DownloadCallback,
        ChapterListAdapter.ChapterListener,
        ReadSettingDialog.OperationListener,
        ParamsProvider,
        TaskApi.TaskInfoListener,
        ContentCallback,
        ChapterFragment.ChapterHost,
        BookmarkFragment.BookmarkHost {

    public static final String LOG_TAG;
    public NovelApi novelApi;
    public ReadPageConfig pageConfig;
    public TextView titleView;
    public TextView pageNumberView;
    public ChapterItemDetail currentDetail;
    public RecyclerView recyclerView;
    public DrawerLayout drawerLayout;
    public InterceptConstraintLayout contentLayout;
    public BaseTextView tipTextView;
    public ImageView leftImageView;
    public ViewPager2 drawerPager;
    public TabLayout drawerTabs;
    public ImageView iconImageView;
    public CountdownTimer adHelper2;
    public CountdownTimer countDownTimer;
    public ReadProgress settingsModel;
    public BookmarkDataItem bookmark;
    public FloatWindowFragment floatWindowFragment;
    public IEventReport eventReport;
    public ChapterListAdapter chapterAdapter;
    public NovelInfo novelInfo;
    public int novelId;
    public int chapterId;
    public PlayLimit chapterSource;
    public int chapterFlag;
    public ChapterLoader chapterLoader2;
    public SparseArray<ChapterInfo> chapterInfoCache;
    public TelbeVoController detailListener;
    public ArrayList chapterIdList;
    public BookmarkManager bookmarkManager;
    public ChapterInfo currentChapter;
    public NovelLinearLayoutManager layoutManager;
    public final ArrayList<ChapterInfo> chapterInfos;
    public int startIndex;
    public int currentPosition;
    public final ArrayList<PayCenterInfo> chapterBuffer;
    public final ArrayList<Integer> bookmarkList;
    public String searchKeyword;
    public List<Integer> chapters;
    public boolean autoScrollEnabled;
    public int bufferStart;
    public int bufferEnd;
    public boolean panelEnabled;
    public boolean isDataReady;
    public boolean pendingRefresh;
    public boolean bookmarkPending;
    public boolean adShown2;
    public boolean downloading;
    public boolean isPaused;
    public boolean ttsActive;
    public boolean adShown;
    public final ReadTimeTask readSettings;
    public boolean fromChapterList;
    public boolean loadingMore;
    public ChapterDownloader.ProgressListener progressCallback;
    public boolean canLoad;
    public boolean layoutReady;
    public int pendingCount;
    public int errorCount;
    public Long lastInteractionTime;
    public int adRetryCount;
    public HashMap cacheMap;

    /**
     * A new intent reuses this activity for another book or chapter. All per-book lists, caches
     * and views are emptied before the extras are read, so nothing from the previous book leaks
     * into the new one.
     */
    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) return;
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

        novelInfo = ParcelableCompat.getParcelableExtra(intent, "novelInfo", NovelInfo.class);
        if (novelInfo != null) {
            novelId = novelInfo.getNovelId();
            titleView.setText(novelInfo.getName());
        }
        // Page state is reset after the novel id is set and before the incoming chapter is
        // inserted.
        resetPageState();
        ChapterInfo incomingChapter = ParcelableCompat.getParcelableExtra(intent, "chapterInfo", ChapterInfo.class);
        if (incomingChapter != null) {
            chapterId = incomingChapter.getChapterIndex();
            insertChapterInfo(true, incomingChapter);
        }
        // The target page is changed only when the extra is present. Otherwise the previous value
        // is kept.
        if (intent.hasExtra("chapter_target_page_num")) {
            chapterFlag = intent.getIntExtra("chapter_target_page_num", 0);
        }
        String searchName = intent.getStringExtra("source");
        if (!TextUtils.isEmpty(searchName)) {
            searchKeyword = searchName;
            loadSourceChapter(searchName, novelId);
        }
        canLoad = true;
        // The drawer controller is rebuilt for the new novel id.
        detailListener = new TelbeVoController(this, getNovelId(), drawerPager, drawerTabs, leftImageView);
        initEvent();
    }

    /**
     * The first visible item is saved as the read record before auto-scroll pauses and timers
     * stop.
     */
    @Override public void onPause() {
        super.onPause();
        panelEnabled = false;
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (manager != null) {
            int startPosition = manager.findFirstVisibleItemPosition();
            ChapterItemDetail infoDetail = chapterAdapter.getItemAt(startPosition);
            if (infoDetail != null) {
                requestReadRecord(infoDetail, findOrCreateChapter(infoDetail.getChapterId(), false));
            }
        }
        if (autoScrollEnabled) {
            pauseScrolling();
        }
        lastInteractionTime = 0L;
        saveCurrentPageReport();
        if (countDownTimer != null) countDownTimer.pause();
        // Elapsed holds the resume timestamp. The time since then is added to the duration, so a
        // resume at 10,000 ms and a pause at 70,000 ms add 60,000 ms.
        if (readSettings.getElapsed() > 0L) {
            readSettings.setDuration(readSettings.getDuration() + (System.currentTimeMillis() - readSettings.getElapsed()));
            AppLogger.logDebug("log_read_duration", readSettings.getDuration());
        }
    }

    @Override public void onRestart() {
        super.onRestart();
    }

    /**
     * Each deferred flag is consumed once and then cleared, so its work runs on only one resume.
     */
    @Override public void onResume() {
        super.onResume();
        panelEnabled = true;
        if (isDataReady) loadPendingData();
        if (adShown2) {
            showAdAfterLoad();
            adShown2 = false;
        }
        if (ttsActive) {
            // The ad retry count restarts before a fresh ad attempt.
            adRetryCount = 0;
            showAdForChapter();
            ttsActive = false;
        }
        if (downloading && chapterAdapter != null) {
            chapterAdapter.refreshFreeItems();
            downloading = false;
        }
        if (isPaused && chapterAdapter != null) {
            chapterAdapter.refreshPaidItems();
            isPaused = false;
        }
        if (autoScrollEnabled && getAutoScrollHelper() != null && !getAutoScrollHelper().isRunning()) {
            startAutoScroll2();
        }
        if (settingsModel != null && chapterLoader2 != null) {
            // Pending settings are bound to the loader once and then dropped.
            chapterLoader2.bind(settingsModel);
            settingsModel = null;
        }
        lastInteractionTime = System.currentTimeMillis();
        if (countDownTimer != null)
            countDownTimer.resume();
        if (chapterAdapter != null) {
            chapterAdapter.refreshOnResume();
            chapterAdapter.scheduleMeldeLorRefresh();
        }
        // This timestamp is read by onPause to accumulate reading time.
        readSettings.setElapsed(System.currentTimeMillis());
    }

    @Override public void onStop() {
        super.onStop();
        panelEnabled = false;
    }

    public final void showDownloadDialog() {
        DownloadBookDialog dialog = DownloadBookDialog.factory.create(this);
        dialog.setCallback(() -> {
            onDownloadConfirmed(dialog);
        });
        dialog.show();
    }

    /**
     * Works only when the first payload element is a ChapterInfo that is bought or has a zero
     * amount. It then reconciles the trailing items of that chapter's group in the adapter, and
     * always schedules onChapterReadyCallback afterwards whenever the payload starts with a
     * ChapterInfo.
     */
    public final void processChapterUpdate(ChapterInfo updatedChapter, DelayedTask task, int totalCount, Object[] paidDetails) {
        if (paidDetails.length > 0 && paidDetails[0] instanceof ChapterInfo) {
            ChapterInfo newChapter = (ChapterInfo) paidDetails[0];
            if (newChapter.isBought() || newChapter.getAmount() == 0) {
                int remoteChapter = newChapter.getChapterIndex();
                Pair paidContent = chapterAdapter.getChapterGroup(remoteChapter);
                if (paidContent != null) {
                    ArrayList<ChapterItemDetail> detailContent = (ArrayList<ChapterItemDetail>) paidContent.first;
                    if (!ListUtils.isEmpty(detailContent)) {
                        boolean needPlaceholder = bookmarkList.contains(remoteChapter);
                        boolean hasDetails = newChapter.isPreview();
                        List<NovelInfo> novelInfos = null;
                        for (PayCenterInfo payInfo : chapterBuffer) {
                            if (payInfo.getChapter().getChapterIndex() == remoteChapter) {
                                novelInfos = payInfo.getNovelList();
                                break;
                            }
                        }
                        // The chapter's items come as a pair from the adapter: first is the item
                        // list, second is the adapter index of its first item. The last item
                        // decides which branch runs.
                        ChapterItemDetail lastDetail = detailContent.get(detailContent.size() - 1);
                        int cursor = (Integer) paidContent.second;
                        if (ReadTextMetrics.isPayableDetail(lastDetail)) {
                            boolean validDetail = false;
                            // The tail item is refreshed only when the chapter is not a preview
                            // and there is at least one refresh interval of room. Room is
                            // bufferEnd minus the tail's font size, so with bufferEnd 1200, font
                            // size 900 and interval 300 it still qualifies.
                            if (!hasDetails && (bufferEnd - lastDetail.getFontSize()) >= getReadSettings().getRefreshInterval()) {
                                // The item is touched only when its highlight flag really changes.
                                // This avoids scheduling a redundant adapter refresh on every
                                // update.
                                if (lastDetail.isHighlighted() != needPlaceholder) {
                                    lastDetail.setHighlighted(needPlaceholder);
                                    lastDetail.setMarginTop(0);
                                    new DelayedTask(0, (dt, position, args) -> {
                                        refreshTailItem(cursor, detailContent, dt, position, args);
                                    }).start();
                                }
                                validDetail = true;
                            }
                            // A new placeholder item is appended in three cases: the chapter is a
                            // preview, there are novel recommendations for it, or it is
                            // bookmarked-pending while the room check above failed.
                            if (hasDetails || !ListUtils.isEmpty(novelInfos) || (!validDetail && needPlaceholder && ListUtils.isEmpty(novelInfos))) {
                                // Every existing item of the chapter gets the new total, which
                                // counts the placeholder. For example, a tail total of 4 becomes 5
                                // for all items plus the new one.
                                int count = lastDetail.getTotal() + 1;
                                for (int i = 0; i < detailContent.size(); i++) {
                                    // Adapter positions are the group's start index plus the
                                    // offset within the group. They are read back from the adapter
                                    // rather than from detailContent.
                                    ChapterItemDetail temp = chapterAdapter.getItemAt(i + cursor);
                                    if (temp != null) {
                                        temp.setTotal(count);
                                        temp.setPlaying(true);
                                        temp.setExpanded(hasDetails);
                                    }
                                }
                                ChapterItemDetail newDetail = ChapterItemDetail.createPlaceholderWithItems(remoteChapter, count, novelInfos);
                                // If the tail item already carries the highlight, the placeholder
                                // does not repeat it.
                                newDetail.setHighlighted(validDetail ? false : needPlaceholder);
                                newDetail.setMarginTop(0);
                                newDetail.setExpanded(hasDetails);
                                new DelayedTask(0, (dt, position, args) -> {
                                    appendChapterPlaceholder(cursor, detailContent, newDetail, dt, position, args);
                                }).start();
                            }
                        } else if (lastDetail != null && lastDetail.getLockStatus() == 1 && lastDetail.getStatus() == 3) {
                            if (detailContent.size() >= 2) {
                                ChapterItemDetail prodPosition = detailContent.get(detailContent.size() - 2);
                                if (ReadTextMetrics.isPayableDetail(prodPosition)) {
                                    // An expanded tail takes over the highlight, so the payable
                                    // item before it loses its own.
                                    if (lastDetail.isExpanded()) {
                                        if (prodPosition.isHighlighted()) {
                                            prodPosition.setHighlighted(false);
                                            new DelayedTask(0, (dt, position, args) -> {
                                                notifyPreviousChapter(cursor, detailContent, dt, position, args);
                                            }).start();
                                        }
                                    } else if ((bufferEnd - prodPosition.getFontSize()) >= getReadSettings().getRefreshInterval()) {
                                        if (prodPosition.isHighlighted() != needPlaceholder) {
                                            prodPosition.setHighlighted(needPlaceholder);
                                            prodPosition.setMarginTop(0);
                                            new DelayedTask(0, (dt, position, args) -> {
                                                refreshItemBeforeTail(cursor, detailContent, dt, position, args);
                                            }).start();
                                        }
                                        if (lastDetail.isHighlighted()) {
                                            lastDetail.setHighlighted(false);
                                            new DelayedTask(0, (dt, position, args) -> {
                                                refreshTailItemAfterPrepend(cursor, detailContent, dt, position, args);
                                            }).start();
                                        }
                                    } else if (lastDetail.isHighlighted() != needPlaceholder) {
                                        lastDetail.setHighlighted(needPlaceholder);
                                        lastDetail.setMarginTop(0);
                                        new DelayedTask(0, (dt, position, args) -> {
                                            refreshTailItemAfterAppend(cursor, detailContent, dt, position, args);
                                        }).start();
                                    }
                                }
                            }
                            // An expanded tail mirrors the bookmark-pending state directly.
                            if (lastDetail.isExpanded() && lastDetail.isHighlighted() != needPlaceholder) {
                                lastDetail.setHighlighted(needPlaceholder);
                                lastDetail.setMarginTop(0);
                                new DelayedTask(0, (dt, position, args) -> {
                                    refreshTailItemAfterRemove(cursor, detailContent, dt, position, args);
                                }).start();
                            }
                            // Recommendations are filled into the tail only once, when it has none
                            // yet.
                            if (!ListUtils.isEmpty(novelInfos) && ListUtils.isEmpty(lastDetail.getItems())) {
                                lastDetail.setItems(novelInfos);
                                new DelayedTask(0, (dt, position, args) -> {
                                    refreshTailItemAfterUpdate(cursor, detailContent, dt, position, args);
                                }).start();
                            }
                        }
                    }
                }
            }
            new DelayedTask(0, (task1, arg1, arg2) -> {
                onChapterReadyCallback(updatedChapter, task1, arg1, arg2);
            }).start();
        }
    }

    /**
     * State 402 carries a pay-center JSON body in message. State 404000 shows the off-shelf
     * dialog. Any other state is treated as a load failure for chapterId.
     */
    public void handleChapterResponse(int chapterId, int state, String message) {
        if (state == 402) {
            try {
                PayCenterInfo info = new PayCenterInfo(new JSONObject(message));
                ChapterInfo chapter = info.getChapter();
                // The parsed chapter is cached and shown with loading status 3. loadChapterContent
                // later ignores text arriving for a chapter in this status.
                chapter.setLoadingStatus(3);
                chapterInfoCache.append(chapter.getChapterIndex(), chapter);
                chapterAdapter.updateChapter(chapter, chapterSource);
                // Placeholders for the previous and next chapters are added around it. This lets
                // the list scroll into them.
                ensureNeighborChapters(chapter);
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                // If the list is at the top with at least three items, the view scrolls to index
                // 1, because a previous-chapter placeholder now sits at index 0. A first chapter
                // (previous index 0) has no such placeholder and stays at 0.
                if (firstVisible == 0 && chapterAdapter.getItemCount() >= 3) {
                    currentPosition = (chapter.getPreviousChapterIdx() == 0) ? 0 : 1;
                    scrollToCurrentChapter();
                } else {
                    if (chapter.getNextChapterIdx() == 0) {
                        // For the last chapter, the target is the final adapter position, clamped
                        // to 0 when the adapter is empty.
                        currentPosition = chapterAdapter.getItemCount() - 1;
                        if (currentPosition < 0) currentPosition = 0;
                    } else if (chapter.getPreviousChapterIdx() == 0) {
                        currentPosition = 0;
                    }
                    if (firstVisible == 0) {
                        scrollToCurrentChapter();
                    }
                }
                // The current detail and the bookmark icon are re-read after scrolling, since the
                // first visible item may have changed.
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
            // If the chapter file exists in any cache path, the error is ignored. If it does not
            // exist but the chapter is cached, the chapter is shown with status 3 instead of as
            // failed.
            ChapterInfo localChapter = findOrCreateChapter(chapterId, true);
            if (localChapter != null && novelInfo != null) {
                // The cache directory key is the half MD5 of the novel id, and the file key is the
                // chapter index.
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
            // This line is reached only when the chapter or novel info is missing. The cached
            // entry is then marked with status 2 and added to the adapter.
            ChapterInfo failedChapter = (ChapterInfo) chapterInfoCache.get(chapterId);
            if (failedChapter != null) {
                failedChapter.setLoadingStatus(2);
                chapterAdapter.addChapterInfo(failedChapter);
            }
        }
    }

    public final void pauseScrolling() {
        recyclerView.stopScroll();
        if (adHelper2 != null) {
            adHelper2.pause();
        }
    }

    /**
     * Removing the listener also stops the downloader when no book detail screen is open. The
     * novel id is queued for removal, or 0 when there is no novel.
     */
    public void toggleDownloadListener(boolean add) {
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
     * This walks up to three chapters ahead of contentItem, following next-chapter indices. Each
     * step updates the adapter position that follows the previous one: total + chapterId + 1, then
     * +2, then +3. The walk stops as soon as a next index does not increase, which also prevents
     * looping on a chapter that points back to itself.
     */
    public final void preloadFollowingChapters(ChapterItemDetail contentItem, int position, int chapterId, DelayedTask task, int totalCount, Object[] payload) {
        if (this.isFinishing())
            return;

        if (contentItem != null) {
            ChapterInfo chapterInfo = findOrCreateChapter(position, true);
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

    /**
     * The method is synchronized so that concurrent deliveries of chapter text are encoded one at
     * a time. Empty content is dropped, and so is text for a chapter already in status 3.
     * Rendering happens through a DelayedTask rather than inline.
     */
    public synchronized void loadChapterContent(String content, int position) {
        ChapterInfo chapterInfo = (ChapterInfo) chapterInfoCache.get(position);
        if (chapterInfo != null && chapterInfo.getLoadingStatus() == 3)
            return;
        if (TextUtils.isEmpty(content)) return;
        String encoded = encodeChars(formatContent(content).toCharArray());
        new DelayedTask(256, (task, totalCount, extra) -> {
            onChapterLoaded(position, task, totalCount, extra);
        }, encoded).start();
    }

    /**
     * Stopping a scroll can throw while the recycler is detached. The exception is logged and
     * swallowed.
     */
    public final void stopRecyclerScroll(RecyclerView recycler) {
        try {
            recycler.stopScroll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This only applies to vertical reading. For each visible item it decides whether a downloaded
     * chapter's title area is on screen, reports ad and recommendation exposure, and checks
     * whether a ready ad should be applied to the first item.
     */
    public final void updateVisibleChapters() {
        if (layoutManager == null || layoutManager.getOrientation() != LinearLayoutManager.VERTICAL)
            return;
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        boolean isTopChapter = false;
        for (int i = firstItem; i <= lastVisible; i++) {
            View visibleView = layoutManager.findViewByPosition(i);
            if (visibleView != null) {
                ChapterItemDetail detail = chapterAdapter.getItemAt(i);
                if (detail != null) {
                    View contentView = visibleView.findViewById(com.mayday.readit.R.id.text_content_view);
                    View watchAdView = visibleView.findViewById(com.mayday.readit.R.id.ll_watch_ad);
                    if (detail.getDownloaded() == 1 && contentView instanceof TextContentView) {
                        if (contentView.getVisibility() == View.VISIBLE) {
                            int topPosition = layoutManager.getDecoratedTop(visibleView);
                            // A title counts as on top when the item's top edge lies inside [0,
                            // bufferEnd), or when the item is scrolled up by less than its title
                            // area height. For example, a top of -40 with a title height of 60
                            // still counts.
                            if ((topPosition >= 0 && topPosition < bufferEnd) || (topPosition < 0 && topPosition > -((TextContentView) contentView).getTitleAreaHeight())) {
                                if (novelInfo != null) {
                                    titleView.setVisibility(View.VISIBLE);
                                    titleView.setText(novelInfo.getName());
                                }
                                isTopChapter = true;
                            }
                        }
                    }
                    // pendingCount holds the chapter whose third-party ad exposure was last
                    // reported. Comparing against it stops a repeat report for the same chapter.
                    if (detail.getChapterId() != pendingCount) {
                        if (watchAdView != null && watchAdView.getVisibility() == View.VISIBLE && isViewVisible(watchAdView, true)) {
                            reportThirdAdExposure(detail);
                        }
                    }
                    if (i == firstItem) {
                        // errorCount is compared as a chapter id here, so the ready-ad check is
                        // skipped for that chapter.
                        if (!detail.isVisible() && detail.getStatus() == 3 && detail.getChapterId() != errorCount) {
                            RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(visibleView);
                            if (viewHolder instanceof ChapterListAdapter.ChapterHolder) {
                                AdViewHelper adHelper = ((ChapterListAdapter.ChapterHolder) viewHolder).adHolder;
                                if (adHelper != null && adHelper.isAdReady()) {
                                    onAdReady(detail, adHelper.getAdChapterId());
                                }
                            }
                        }
                    }
                    // The chapters list is reused for every item, so it is cleared before being
                    // refilled with recommended novel ids.
                    if (!autoScrollEnabled && detail.getLockStatus() == 1) {
                        chapters.clear();
                        if (!ListUtils.isEmpty(detail.getItems())) {
                            for (NovelInfo item : detail.getItems()) {
                                chapters.add(item.getNovelId());
                            }
                            reportAdExposure(detail.isExpanded() ? "novelEpilogue" : "novelContent", chapters);
                        }
                    }
                }
            }
        }
        // If no chapter title area is visible, the header falls back to the current chapter's
        // name.
        if (!isTopChapter && currentChapter != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(currentChapter.getName());
        }
    }

    public final void onDownloadConfirmed(DownloadBookDialog dialog) {
        if (novelInfo == null || novelInfo.isFavorite()) {
            ToastUtils.show(formatString(com.mayday.readit.R.string.novel_downloading));
            ChapterDownloader.getInstance().downloadBook(novelInfo.getNovelId());
            loadingMore = false;
            dialog.dismissDialog();
            return;
        }
        downloadChapters(1);
        dialog.dismissDialog();
    }

    /**
     * With no ad, or while finishing, this only clears bookmarkPending. Otherwise the chapter is
     * marked pending before the ad is shown. The play state is checked 1.5 s later, and the click
     * is reported immediately.
     */
    public final void showRewardAd(AdLoadedInfo adInfo, ChapterItemDetail detail) {
        if (adInfo == null || isFinishing())
            bookmarkPending = false;
        else {
            markAdPending(detail.getChapterId());
            adInfo.setLoading(true);
            AdWatchCallbackBase callback = new AdWatchCallbackBase(adInfo.getUnitId()) {
                // Only a successful watch moves the reading position, clears the pay helper and
                // applies the play count.
                @Override public void onWatchFinished(boolean isWatchSuccess, long watchTime) {
                    if (isWatchSuccess) {
                        updateScrollPosition(detail.getChapterId(), detail.getPosition());
                        setPayHelper(null);
                        PlayLimit playLimit = detail.getLayoutInfo();
                        if (playLimit != null && playLimit.getPlayTimes() != null) {
                            setChapterOffset(playLimit.getPlayTimes());
                        }
                        getEventReport().adPlayDone();
                    }
                }
            };
            adInfo.setCallback(callback);
            adInfo.show(this, callback);
            new DelayedTask(0, (task, totalCount, extra) -> { checkAdPlayState(task, totalCount, extra); }).startDelayed(1500L);
            eventReport.clickAdPlay();
        }
    }

    public final void requestReadRecord(ChapterItemDetail chapterItemDetail, ChapterInfo chapterInfo) {
        new DelayedTask(0, (task, totalCount, extra) -> { saveReadRecord(chapterItemDetail, chapterInfo, task, totalCount, extra); }).startNow();
    }

    /**
     * Paragraph spacing is set to the same value as the text size.
     */
    @Override public void onFontSizeChanged(int fontSize) {
        lastInteractionTime = System.currentTimeMillis();
        pageConfig.setParagraphSpacing(fontSize);
        getReadSettings().setTextSize(fontSize);
        loadChapterTitle();
    }

    /**
     * The drawer is closed without animation. If several chapters share the index, the last match
     * wins. The fromChapterList flag is set when the chapter has no previous chapter.
     */
    @Override public void onBookmarkSelected(BookmarkDataItem bookmarkDataItem) {
        this.bookmark = bookmarkDataItem;
        drawerLayout.e(GravityCompat.START, false);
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

    /**
     * Nothing is reported for items already visible, for items without layout info, when the ad is
     * hidden, or when the play count has reached its maximum. At most one report is sent per
     * consecutive chapter id.
     */
    public void reportThirdAdExposure(ChapterItemDetail chapterItemDetail) {
        if (chapterItemDetail != null && !chapterItemDetail.isVisible()) {
            if (chapterItemDetail.getLayoutInfo() == null) return;
            PlayLimit limit = chapterItemDetail.getLayoutInfo();
            if (limit == null) return;
            if (!limit.getDisplay() || limit.getPlayTimes() >= limit.getMaxPlayTimes()) {
                return;
            }
            int chapterId = chapterItemDetail.getChapterId();
            AppLogger.logDebug("log_adExposure", "chapterId-->" + chapterId);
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

    /**
     * A placeholder is inserted only for neighbours with a positive index that are not cached yet.
     * The previous one goes at adapter position 0 and the next one at the end, so calling this
     * twice adds nothing more.
     */
    public final void ensureNeighborChapters(ChapterInfo chapter) {
        if (chapter == null) {
            return;
        }
        if (chapter.getPreviousChapterIdx() > 0 && chapterInfoCache.get(chapter.getPreviousChapterIdx()) == null) {
            insertChapterInfo(true, ChapterInfo.create(chapter.getPreviousChapterIdx(), 0));
            chapterAdapter.insertItem(0, createDetail(chapter.getPreviousChapterIdx(), 0));
        }
        if (chapter.getNextChapterIdx() > 0 && chapterInfoCache.get(chapter.getNextChapterIdx()) == null) {
            insertChapterInfo(false, ChapterInfo.create(chapter.getNextChapterIdx(), 0));
            chapterAdapter.insertItem(chapterAdapter.getItemCount(), createDetail(chapter.getNextChapterIdx(), 0));
        }
    }

    /**
     * A currentPosition of -1 means position 0. After scrolling it is reset to 1. Touches are
     * intercepted while the smooth scroll runs.
     */
    public final void scrollToTargetPage() {
        if (layoutManager != null) {
            AppLogger.logDebug(LOG_TAG, "toTargetPage-->targetIndex:" +
                    (currentPosition == -1 ? 1 : currentPosition));
            contentLayout.setIntercept(true);
            layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(),
                    currentPosition == -1 ? 0 : currentPosition);
            currentPosition = 1;
        }
    }
}
