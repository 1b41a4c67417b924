package com.pelnoren.audiobook.controller.activity.read;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import com.pelnoren.audiobook.model.BookmarkDataItem;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;
import com.pelnoren.audiobook.widget.NovelLinearLayoutManager;
import com.pelnoren.audiobook.widget.reward.RewardTimeView;
import com.mayday.readit.R;

import read.chapter.adapter.ChapterListAdapter;
import app.user.GearConfig;
import app.user.NovelApi;
import app.user.PageLine;
import app.user.PaySource;
import app.user.PaymentApi;
import app.user.PlayLimit;
import app.user.ReadProgress;
import app.user.TaskApi;
import app.core.AppConfig;
import app.dialog.BookmarkTipDialog;
import app.dialog.ReadSettingDialog;
import app.telbevo.BookmarkFragment;
import app.telbevo.ChapterFragment;
import app.book.ui.FloatWindowFragment;
import image.ImageLoader;
import imaging.ImageRequestBuilder;
import listener.ClickListener;
import app.meldelor.CallbackHost;
import app.filecache2.BookmarkManager;
import app.filecache2.ContentCallback;
import app.filecache2.ReadTextMetrics;
import app.filecache2.RewardPanel;
import resource.ResourceUtils;
import settings.ReadConfigStore;
import task.DelayedTask;
import app.theme.ReadTheme;
import analytics.core.ParamsProvider;
import transform.RoundedCornersTransform;
import app.util.ApiErrorHandler;
import app.util.AppLogger;
import app.util.CountFormatter;
import app.util.CountdownTimer;
import app.util.DensityUtils;
import app.util.ListUtils;
import app.util.NetworkUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "阅读页")
public class ReadActivity extends BaseActivity implements NovelApi.DownloadCallback, ChapterListAdapter.ChapterListener, ReadSettingDialog.OperationListener,
        ParamsProvider, TaskApi.TaskInfoListener, ContentCallback, ChapterFragment.ChapterHost, BookmarkFragment.BookmarkHost {
    public NovelApi chapterController;
    public ReadPageConfig pageConfig;
    public TextView titleView;
    public TextView pageNumberView;
    public ConstraintLayout rootLayout;
    public BaseTextView novelTitleView;
    public ChapterItemDetail currentDetail;
    public RecyclerView recyclerView;
    public BaseTextView nextButton;
    public ImageView leftImageView, coverView;
    public TextView autoScrollHint;
    public GearConfig chapterData;
    public RewardTimeView rewardTimeView;
    public LinearLayout bottomBar;
    public int chapterLoadMode;
    public ImageView bookmarkIcon;
    public CountdownTimer countDownTimer;
    public FloatWindowFragment chapterLoader;
    public ChapterListAdapter chapterAdapter;
    public NovelInfo novelInfo;
    public PlayLimit chapterSource;
    public RewardPanel chapterLoader2;
    public SparseArray chapterInfoCache;
    public ArrayList chapterIdList;
    public BookmarkManager bookmarkManager;
    public ChapterInfo currentChapter;
    public NovelLinearLayoutManager layoutManager;
    public PagerSnapHelper snapHelper;
    public final ArrayList chapterInfos;
    public int currentPosition;

    public final ArrayList chapterBuffer;

    //自动滚动开启
    public boolean autoScrollEnabled;

    public boolean canScrollDown;

    public boolean autoScrollStarted;
    //自动滚动被中断
    public boolean autoScrollInterrupted;

    public int bufferEnd;
    public boolean isDataReady;
    public boolean bookmarkPending;
    public Boolean collected;

    public boolean adShown2;

    public final ReadProgress readSettings;
    public final ClickListener clickListener;
    public ChapterItemDetail pendingDetail;
    public volatile Long lastReadTime;
    public Long lastInteractionTime;
    public HashMap cacheMap;

    public final void reportEvent(String eventName, DelayedTask parent, int retry, Object[] args) {
        try {
            // The event name holds a JSON array; only its first object is tracked, and bad JSON is
            // caught and printed.
            JSONArray array = new JSONArray(eventName);
            if (array.length() > 0) {
                JSONObject json = array.getJSONObject(0);
                if (json != null) {
                    String eventId = json.optString("eventID");
                    getChapterStore().trackEvent(eventId, json.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void updateTitle(ChapterItemDetail detail) {
        // A detail with lock status 1 leaves the title as it was.
        if (detail != null && this.titleView != null && detail.getLockStatus() != 1) {
            String title;
            if (detail.getDownloaded() == 1 && this.novelInfo != null) {
                title = this.novelInfo.getBookName();
            } else {
                title = detail.getTitle();
            }

            // The text is set only when it changes, to avoid needless relayout.
            if (!TextUtils.equals(this.titleView.getText(), title)) {
                this.titleView.setText(title);
            }
        }
    }

    @Override
    public void onSettingClicked() {
        this.lastInteractionTime = System.currentTimeMillis();
        // Opening settings during auto scroll marks it interrupted; closing the dialog then does
        // not restart it.
        if (this.autoScrollEnabled) {
            this.autoScrollInterrupted = true;
        }

        this.dismissPopup();
        this.closeLeftDrawer();
    }

    public final void applyPageConfig(ReadPageConfig config) {
        this.setReadTheme(config.isDarkMode() ? ReadTheme.DARK_THEME : config.getTheme());
        this.setReadOrientation(config.getPageWidth());
        // -1 means no brightness was chosen, so the window keeps its current brightness.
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
        this.rootLayout.setOnClickListener(this.clickListener);
        this.leftImageView.setOnClickListener(this.clickListener);
        this.refreshHeader();
        this.updateOrderIcon(this.leftImageView);
    }

    public final void refreshHeader() {
        if (this.rootLayout != null) {
            if (this.novelInfo != null) {
                this.novelTitleView.setText(this.novelInfo.getBookName());
                ImageLoader.getInstance().load(this.novelInfo.getCoverUrl(), this.coverView, ImageRequestBuilder.create().transform(new RoundedCornersTransform(DensityUtils.dp2px(10.0F))).placeholder(ResourceUtils.getDrawable(this, R.drawable.cover_bg_10)).error(ResourceUtils.getDrawable(this, R.drawable.cover_bg_10)).fallback(ResourceUtils.getDrawable(this, R.drawable.cover_bg_10)).crossFade(false).build());
                int isEnded;
                if (this.novelInfo.getFinish() == 0) {
                    isEnded = R.string.home_book_in_the_serial;
                } else {
                    isEnded = R.string.home_page_head_end_en;
                }

                // In a known package the chapter count is passed through CountFormatter; otherwise
                // the raw number is used.
                this.nextButton.setText(this.formatString(this.novelInfo.getFinish() == 1 ? R.string.novel_novel_end_chapter : R.string.novel_novel_loading_chapter, new Object[]{this.formatString(isEnded), AppConfig.isKnownPackage() ? CountFormatter.format(this.novelInfo.getChapterCount()) : this.novelInfo.getChapterCount()}));
            }
        }

        // The colors are refreshed even when rootLayout or novelInfo is null; the views they use
        // must already exist.
        boolean isNightMode = ReadConfigStore.getInstance().getPageConfig().isDarkMode();
        this.novelTitleView.setTextColor(ResourceUtils.getColor(this, isNightMode ? R.color.color_999999 : R.color.color_333333));
        this.nextButton.setTextColor(ResourceUtils.getColor(this, isNightMode ? R.color.color_999999 : R.color.color_333333));
        this.bottomBar.setBackgroundResource(isNightMode ? R.color.color_1c1c27 : R.color.white);
        this.rootLayout.setBackgroundResource(isNightMode ? R.color.color_222222 : R.color.white);
        this.updateOrderIcon(this.leftImageView);
    }

    @Override
    public void onPageModelChanged(int pageType) {
        this.lastInteractionTime = System.currentTimeMillis();
        this.pageConfig.setPageWidth(pageType);
        this.setReadOrientation(pageType);
    }

    public final ChapterItemDetail createDetail(int index, int status) {
        return this.buildChapterDetail(index, status, false, 0);
    }

    public final void startTimer() {
        ReadActivity host = this;
        // Only one timer is ever created; later calls do nothing while it exists, which keeps
        // ticks from doubling.
        if (this.countDownTimer == null) {
            this.countDownTimer = new CountdownTimer(1000L, (elapsed) -> {
                host.onTimerTick(elapsed);
            });
            this.countDownTimer.start();
        }

    }

    public final void onChaptersLoaded(DelayedTask parent, int retry, Object[] args) {
        ArrayList detailList = (ArrayList) args[0];
        if (!ListUtils.isEmpty(detailList)) {
            this.chapterAdapter.resetChapters(detailList, this.pageConfig, this.getNovelId());
            if (this.bookmarkManager != null) {
                this.bookmarkManager.refreshBookmarks(this.bookmarkManager.getChapterBookmarks(), false);
            }
        }

        // The item list may have shrunk after a reload; the position is clamped to the last item.
        // With an empty list this leaves -1, and the lookup below then finds no item.
        if (this.currentPosition >= this.chapterAdapter.getItems().size()) {
            this.currentPosition = this.chapterAdapter.getItems().size() - 1;
        }

        ChapterItemDetail currentDetail = this.chapterAdapter.getItemAt(this.currentPosition);
        if (currentDetail != null) {
            this.updateFooter(currentDetail);
            this.updateTitle2(currentDetail);
            this.currentDetail = currentDetail;
            this.updateBookmarkIcon();
        }

        this.updateReadingState();
    }

    public final void loadChapterData() {
        (new DelayedTask(0, (parent, retry, args) -> {
            syncDownloads(parent, retry, args);
        })).execute();
    }

    @Override
    public void onLeftSpaceClick() {
        // Taps are ignored while the list is still scrolling, so a fling and a tap cannot both
        // move the position.
        if (this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            this.lastInteractionTime = System.currentTimeMillis();
            // Page width 0 is the horizontal paging mode; any other mode opens the read panel on a
            // left tap.
            if (this.pageConfig.getPageWidth() == 0) {
                if (this.layoutManager != null) {
                    int visibleIndex = this.layoutManager.findFirstVisibleItemPosition();
                    this.currentPosition = visibleIndex;
                    // On the first item there is nothing to go back to; a toast is shown when the
                    // chapter has no previous chapter, and the position is set to -1.
                    if (this.currentPosition == 0) {
                        ChapterItemDetail item = this.chapterAdapter.getItemAt(this.currentPosition);
                        if (item != null) {
                            ChapterInfo info = (ChapterInfo) this.chapterInfoCache.get(item.getChapterId());
                            if (info != null && info.getPreviousChapterIdx() == 0) {
                                ToastUtils.show(this.formatString(R.string.novel_currently_first_chapter));
                            }
                        }

                        this.currentPosition = -1;
                    } else {
                        --this.currentPosition;
                        this.scrollToPreviousChapter();
                    }
                }
            } else {
                this.showReadPanel();
            }
        }

    }

    public final ChapterItemDetail buildChapterDetail(int index, int status, boolean rewarded2, int amount) {
        ChapterInfo info = this.findOrCreateChapter(index, false);
        ChapterItemDetail detail = new ChapterItemDetail(index, info == null ? "" : info.getName(), "", rewarded2, amount, 1, 1, status);
        detail.setLayoutInfo(this.chapterSource);
        return detail;
    }

    public final synchronized void ensureChapterLoaded(ChapterInfo info) {
        if (info != null) {
            // A placeholder is created only for a known next chapter that is not cached yet;
            // synchronized keeps two calls from adding it twice.
            if (info.getNextChapterIdx() > 0 && this.containsChapter(info.getNextChapterIdx()) && this.chapterInfoCache.get(info.getNextChapterIdx()) == null) {
                ChapterInfo nextInfo = ChapterInfo.create(info.getNextChapterIdx(), 0);
                this.cacheChapter(false, nextInfo);
                // a placeholder for the next chapter goes right after the current one
                int nextIndex = this.chapterAdapter.lastIndexOfChapter(info.getChapterIndex());
                // If the current chapter is not in the adapter, or the next one is already there,
                // nothing is inserted.
                if (nextIndex >= 0 && !this.chapterAdapter.hasChapter(info.getNextChapterIdx())) {
                    this.chapterAdapter.insertItem(nextIndex + 1, this.createDetail(info.getNextChapterIdx(), 0));
                }
            }

        }
    }

    public final void buildChapterList(int currentIndex, boolean lastDraft2, String keyword, DelayedTask parent, int retry, Object[] args) {
        ArrayList novelChapterInfos = new ArrayList();
        ArrayList chapterIds = new ArrayList();
        if (!ListUtils.isEmpty(this.chapterIdList)) {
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
                        // A chapter that yields no pages still gets one placeholder item, so it
                        // stays visible in the list.
                        if (pages.size() == 0) {
                            novelChapterInfos.add(this.buildChapterDetail(info.getChapterIndex(), info.getLoadingStatus(), info.isBought(), info.getAmount()));
                        } else {
                            novelChapterInfos.addAll(pages);
                            chapterIds.add(index);
                        }
                    }
                }
            }

            // An index of 0 or less skips the search and leaves the current position as it was.
            if (currentIndex > 0) {
                int size2 = novelChapterInfos.size();

                for (int i = 0; i < size2; ++i) {
                    ChapterItemDetail detail = (ChapterItemDetail) novelChapterInfos.get(i);
                    if (detail.getChapterId() == currentIndex) {
                        // A position of 1 is replaced by the first page of the wanted chapter, so
                        // the matches below start from that page.
                        if (this.currentPosition == 1) {
                            this.currentPosition = i;
                        }

                        // With lastDraft2 the last complete page of the chapter wins, since the
                        // loop keeps going; otherwise the first page whose subtitle contains the
                        // keyword wins and the loop stops.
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
            // While scrolling vertically or auto-scrolling, a playing item counts one page fewer;
            // with a total of 10 the footer reads against 9.
            if ((this.chapterLoadMode != 1 && !this.autoScrollEnabled) || !detail.isPlaying()) {
                totalChapters = detail.getTotal();
            } else {
                totalChapters = detail.getTotal() - 1;
            }

            // The downloaded count is capped at the total so the footer never shows more pages
            // read than exist, e.g. 12 of 10 becomes 10 of 10.
            int downloadedChapters = Math.min(detail.getDownloaded(), totalChapters);
            String footerText = this.formatString(R.string.read_footer, new Object[]{downloadedChapters, totalChapters});
            AppLogger.log("log_footer", footerText);
            if (!TextUtils.equals(this.pageNumberView.getText(), footerText)) {
                // The footer can be refreshed from a background task; off the main thread the text
                // is posted back rather than set directly.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    (new DelayedTask(0, (task, tryCount, args) -> {
                        this.setFooterText(footerText, task, tryCount, args);
                    })).post();
                } else {
                    this.pageNumberView.setText(footerText);
                }
            }

            // Only the page matching the stored end page updates progress, and it is marked active
            // once, when the last page is reached.
            if (detail.getChapterId() == this.readSettings.getEndPage()) {
                this.readSettings.setRetryCount(detail.getTotal());
                this.readSettings.setPageCount(detail.getDownloaded());
                if (!this.readSettings.isActive() && downloadedChapters == totalChapters) {
                    this.readSettings.setActive(true);
                }
            }

        }
    }

    @Override
    public void onSettingsDismissed(boolean hideSettingPanel, ReadPageConfig readConfig, boolean saveSetting) {

        this.lastInteractionTime = System.currentTimeMillis();
        // Auto scroll resumes only if it was on, was not interrupted, and the setting panel is not
        // being hidden.
        if (!hideSettingPanel && this.autoScrollEnabled && !this.autoScrollInterrupted) {
            this.startAutoScroll2();
        }
        // Saved settings are applied through a task run with execute rather than posted.
        if (saveSetting) {
            (new DelayedTask(0, (task, tryCount, args) -> {
                this.applyConfigInBackground(readConfig, task, tryCount, args);
            })).execute();
        }
    }

    public void setScreenBrightness(int brightness) {

        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // -1 hands brightness back to the system setting instead of a fixed window value.
        if (brightness == -1) {
            layoutParams.screenBrightness = -1.0F;
        } else {
            // A stored level of 0 is raised to 1 so the window never gets brightness 0; 255 maps
            // to full brightness (1.0), 128 to about 0.5.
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

            // Items are compared by identity, not by equality, across the visible range.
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

        this.getChapterStore().loadChapterContent(this.getNovelId(), chapter);

    }

    public final void updateBookmarkIcon() {
        // The bookmark icon is managed only in mode 0; other modes hide it when the orientation is
        // set.
        if (this.chapterLoadMode == 0) {
            if (ReadTextMetrics.canShowBookmark(this.currentDetail)) {
                this.bookmarkIcon.setVisibility(ListUtils.isEmpty(this.currentDetail.getBookmarks()) ? View.GONE : View.VISIBLE);
            } else {
                this.bookmarkIcon.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onLoaded() {
        this.lastInteractionTime = System.currentTimeMillis();
    }

    public final void refreshVisibleChapter(LinearLayoutManager layoutManager, boolean forceRefresh) {
        if (layoutManager != null) {
            int firstIndex = layoutManager.findFirstVisibleItemPosition();
            ChapterItemDetail detail = this.chapterAdapter.getItemAt(firstIndex);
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
        this.getPageAdapter().requestAddBookmark(this, this.getNovelId(), index, pageLine.getStartIndex(), pageLine.getLineContent(), new NovelApi.BookmarkCallback() {
            @Override
            public void onAddFailed(int code, String msg) {
                ApiErrorHandler.handle(code, msg);
                if (ReadActivity.isNightMode(ReadActivity.this) && ReadActivity.isLoading(ReadActivity.this)) {
                    ReadActivity.setLoading(ReadActivity.this, false);
                    ReadActivity.toggleBookmark(ReadActivity.this);
                }

            }

            @Override
            public void onBookmarkAdded(BookmarkDataItem bookmarkDataItem) {
                // The icon is shown only in horizontal mode and only when the bookmarked page is
                // still the current chapter.
                if (ReadActivity.getLastPosition(ReadActivity.this) == 0 && pageLine.getItemDetail() == ReadActivity.getCurrentChapter(ReadActivity.this)) {
                    ReadActivity.getBookmarkIcon(ReadActivity.this).setVisibility(View.VISIBLE);
                }

                if (ReadActivity.getRewardHelper(ReadActivity.this) != null) {
                    ReadActivity.getRewardHelper(ReadActivity.this).addBookmark(bookmarkDataItem);
                    ReadActivity.getRewardHelper(ReadActivity.this).markBookmark(bookmarkDataItem, pageLine);
                }

                CallbackHost.enqueue(BookmarkTipDialog.Companion.newInstance(ReadActivity.this, bookmarkDataItem, new BookmarkTipDialog.BookmarkListener() {
                    @Override
                    public void onOpenBookmark(BookmarkDataItem bookmark) {
                        if (ReadActivity.getMenuHelper(ReadActivity.this) != null) {
                            ReadActivity.getMenuHelper(ReadActivity.this).showBookmark(bookmark);
                        }

                        ReadActivity.getDrawer(ReadActivity.this).J();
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
        if (detail != null) {
            ChapterInfo info = this.findOrCreateChapter(detail.getChapterId(), false);
            if (info == null) {
                return;
            }

            if (this.currentChapter == null) {
                this.currentChapter = info;
            } else if (info.getChapterIndex() != this.currentChapter.getChapterIndex()) {
                this.currentChapter = info;
                if (this.novelInfo != null && NetworkUtils.getNetworkType() != 0) {
                    this.getPageAdapter().deletePlayRecord(this, this.novelInfo.getBookId(), info.getChapterIndex());
                }
            }

            // Items built before their chapter info was known have no title; the name and loading
            // status are filled in here.
            if (TextUtils.isEmpty(detail.getTitle())) {
                info.setLoadingStatus(detail.getStatus());
                detail.setTitle(info.getName());
            }

            if (forceRefresh) {
                this.updateChapterInfo(detail, info);
            }

            this.updateFooter(detail);
            this.updateTitle2(detail);
            // Moving away from a pending item removes the unlocked item from the adapter and
            // clears it.
            if (this.pendingDetail != null && this.currentDetail != detail) {
                this.chapterAdapter.removeUnlockedItem(null);
                this.pendingDetail = null;
            }

            this.currentDetail = detail;
            this.updateBookmarkIcon();
            // The setting dialog gets the new chapter only while it exists and its panel is
            // showing.
            if (this.getSettingDialog() != null && this.getSettingDialog().isCreated() && this.getSettingDialog().isShowingPanel() && this.currentDetail != null) {
                this.getSettingDialog().bindChapterDetail(this.currentDetail);
            }
        }
    }

    public final boolean isViewVisible(View view, boolean fullyVisible) {
        Rect rect = new Rect();
        boolean visible = view.getGlobalVisibleRect(rect);
        if (fullyVisible) {
            // With fullyVisible the clipped visible height must cover the whole view height, not
            // just part of it.
            visible = visible && rect.bottom - rect.top >= view.getHeight();
        }

        return visible;
    }

    public final void setFooterText(String text, DelayedTask parent, int tryCount, Object[] args) {
        this.pageNumberView.setText(text);
    }

    public final void deleteBookmark(ChapterItemDetail detail, int bookmarkId) {
        this.getPageAdapter().requestDeleteBookmark(this, bookmarkId, new NovelApi.DeleteBookmarkCallback() {
            @Override
            public void onDeleteFailed(int code, String msg) {
                ApiErrorHandler.handle(code, msg);
                if (ReadActivity.isNightMode(ReadActivity.this) && ReadActivity.isLoading(ReadActivity.this)) {
                    ReadActivity.setLoading(ReadActivity.this, false);
                    ReadActivity.toggleBookmark(ReadActivity.this);
                }

            }

            @Override
            public void onBookmarkDeleted(int bookmarkId2) {
                ToastUtils.showRes(R.string.bookmark_deleted);
                if (ReadActivity.getRewardHelper(ReadActivity.this) != null) {
                    ReadActivity.getRewardHelper(ReadActivity.this).removeBookmark(bookmarkId2);
                }

                int detailIndex = ReadActivity.getContentAdapter(ReadActivity.this).indexOfItem(detail);
                if (!ListUtils.isEmpty(detail.getBookmarks())) {
                    BookmarkDataItem targetItem = null;

                    // The last bookmark with a matching id is the one removed.
                    for (Object o : detail.getBookmarks()) {
                        BookmarkDataItem item = (BookmarkDataItem) o;
                        if (item.getId() == bookmarkId) {
                            targetItem = item;
                        }
                    }

                    if (targetItem != null) {
                        detail.getBookmarks().remove(targetItem);
                        if (ReadActivity.getLastPosition(ReadActivity.this) == 0) {
                            ReadActivity.getBookmarkIcon(ReadActivity.this).setVisibility(ListUtils.isEmpty(detail.getBookmarks()) ? View.GONE : View.VISIBLE);
                        }

                        ReadActivity.getContentAdapter(ReadActivity.this).notifyItemChanged(detailIndex);
                    }
                }

                // The loading flag is cleared after 2 seconds, and then only if the activity is
                // not finishing.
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
        // Nothing happens when no cached chapter is stored for the index.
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
        this.dealChoosePosition(0);
    }

    public final void setReadOrientation(int mode) {
        ReadActivity host = this;

        // The layout manager is created once and reused, so its layout-change listener is
        // registered only once.
        if (this.layoutManager == null) {
            this.layoutManager = new NovelLinearLayoutManager(this);
            this.layoutManager.setOnLayoutChangeListener((firstIndex) -> {
                 host.onLayoutChanged(firstIndex);
            });
        }

        this.layoutManager.setOrientation(mode);
        this.chapterLoadMode = mode;
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Mode 0 pages one item at a time with a snap helper; other modes detach it so scrolling
        // is free.
        if (mode == 0) {
            this.snapHelper = new PagerSnapHelper();
            this.snapHelper.findSnapView(this.layoutManager);
            this.snapHelper.attachToRecyclerView(this.recyclerView);
        } else {
            if (this.snapHelper != null) {
                this.snapHelper.attachToRecyclerView((RecyclerView) null);
            }

            this.bookmarkIcon.setVisibility(View.GONE);
        }

        this.chapterAdapter.setPageConfig(this.pageConfig, true);
        // After switching layout, the first visible item is applied again with a forced refresh so
        // title and footer match the new layout.
        this.refreshVisibleChapter(this.layoutManager, true);
    }

    @Override
    public void onMeldeLorSelected(MeldeLorInfo gift) {
        PaymentApi paymentAdapter = new PaymentApi();
        paymentAdapter.getVendorList(this, gift.getProductId(), new PaymentApi.VendorListCallback() {
            @Override
            public void onVendorsLoaded(String payMethodList) {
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
            public void onVendorsFailed(int code, String msg) {
                ApiErrorHandler.handle(code, msg);
            }
        });
    }

    @Override
    public void onReviewCoinClick() {
        this.lastInteractionTime = System.currentTimeMillis();
        this.showProgressDialog();
    }

    public final void stopAutoScroll() {
        AppLogger.log("log_read_rv", "=======================================");
        this.stopTimer();
        this.autoScrollHint.setVisibility(View.GONE);
        this.autoScrollEnabled = false;
        ToastUtils.showResWithDuration(R.string.auto_scroll_off, 1);
        // Only auto scroll that was actually started switches the reader back to horizontal paging
        // mode 0.
        if (this.autoScrollStarted) {
            this.pageConfig.setPageWidth(0);
            this.setReadOrientation(0);
            this.autoScrollStarted = false;
        }

    }
}
