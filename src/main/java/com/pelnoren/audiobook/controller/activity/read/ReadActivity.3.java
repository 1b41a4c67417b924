package com.pelnoren.audiobook.controller.activity.read;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.pelnoren.audiobook.app.analysis.EventManager;
import com.pelnoren.audiobook.app.analysis.IEventReport;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.model.BookmarkDataItem;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;
import com.pelnoren.audiobook.widget.InterceptConstraintLayout;
import com.pelnoren.audiobook.widget.NovelLinearLayoutManager;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.reward.RewardTimeView;
import com.mayday.readit.R;

import java.util.ArrayList;
import java.util.List;

import analytics.core.ParamsProvider;
import app.config.AppConfig;
import app.dialog.ReadGuideDialog;
import app.dialog.ReadSettingDialog;
import app.telbevo.BookmarkFragment;
import app.telbevo.ChapterFragment;
import app.event2.EventListener;
import app.event2.GlobalEventBus;
import gesture.GestureHelper;
import guide.GuideState;
import helper.ReadPageHelper;
import listener.ClickListener;
import app.user.AccountApi;
import app.user.BookDetail;
import app.user.NovelApi;
import app.user.PageType;
import app.user.PayCenterInfo;
import app.user.PaySource;
import app.user.TaskApi;
import read.chapter.adapter.ChapterListAdapter;
import app.filecache2.BookmarkManager;
import app.filecache2.ContentCallback;
import app.filecache2.TelbeVoController;
import app.filecache2.RewardPanel;
import statusbar.StatusBarUtils;
import task.DelayedTask;
import app.util.AppLogger;
import app.util.DensityUtils;
import app.util.TimeUtils;
import app.util.ToastUtils;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "阅读页")
public class ReadActivity extends BaseActivity implements NovelApi.DownloadCallback, ChapterListAdapter.ChapterListener, ReadSettingDialog.OperationListener, ParamsProvider, TaskApi.TaskInfoListener, ContentCallback, ChapterFragment.ChapterHost, BookmarkFragment.BookmarkHost {

    public static final String LOG_TAG;

    public int chapterLoadMode;
    public AccountApi chapterDialog;
    public ReadPageConfig pageConfig;
    public TextView titleView;
    public TextView pageNumberView;
    public ChapterItemDetail currentItemDetail;
    public RecyclerView recyclerView;
    public View anchorView;
    public DrawerLayout drawerLayout;
    public ConstraintLayout rootLayout;
    public InterceptConstraintLayout contentLayout;
    public ImageView leftImageView;
    public ImageView rightImageView;
    public AppCompatImageView backIcon;
    public TextView autoScrollHint;
    public Group groupView;
    public ViewPager2 drawerPager;
    public View emptyView;
    public TabLayout drawerTabs;
    public RewardTimeView rewardTimeView;
    public TextView rewardAmountView;
    public TextView progressView;
    public LinearLayout bottomBar;
    public ImageView bookmarkIcon;
    public BookmarkDataItem mBookmarkItem;
    public ReadPageHelper pageHelper;
    public ViewStub autoSpeedStub;
    public IEventReport eventReport;
    public ChapterListAdapter chapterAdapter;
    public NovelInfo novelInfo;
    public int novelId;
    public int chapterId;
    public StateFrameLayout stateLayout;
    public RewardPanel chapterLoader2;
    public TelbeVoController detailListener;
    public BookmarkManager bookmarkManager;
    public NovelLinearLayoutManager layoutManager;
    public boolean firstLoad;
    public final ArrayList chapterInfos;
    public boolean isPaused;
    public int currentPosition;
    public final ArrayList chapterBuffer;
    public String searchKeyword;
    public boolean hasPendingLoad;
    public int lastReportedChapterId;
    public boolean netWorkStatus;
    public boolean shelfAdded;
    public boolean shelfRemoved;
    public boolean shelfUpdated;
    public boolean adShown;
    public final EventListener bookshelfListener;
    public final ClickListener clickListener;
    public int pageCounter;
    public boolean loadedFromCache;
    public volatile int loadState;
    public Long lastInteractionTime;

    @Override
    public void onInsufficientCoins(int errorCode) {
        // 跳转金币充值界面
        GoldenRechargeActivity.launch(this, PaySource.READ, getNovelId() + "," + errorCode);
    }

    @Override
    public void initEvent() {
        chapterAdapter.setNovelId(getNovelId());
        new DelayedTask(0, (task, code, args) -> runInitEventTask(task, code, args)).start();
        startReadTimer(true);
        reportLastReadTime();
        reportInitStatus();
        initReadState();
        // The ad loader runs only when no ad has been shown yet.
        if (!adShown) {
            getAdLoader().load(this, this);
        }
        requestMeldeLor();
        // The "adjustRecommend" keyword makes the activity request downloadChapters(3) right away.
        if (TextUtils.equals("adjustRecommend", searchKeyword)) {
            downloadChapters(3);
        }
    }

    /**
     * Created lazily on first use; later calls return the same instance.
     */
    public final AccountApi getReadHelper() {
        if (chapterDialog == null) {
            chapterDialog = new AccountApi();
        }
        return chapterDialog;
    }

    /**
     * Codes 6 and 7 only set flags. Code 8 copies the favorite state of the NovelInfo in args[0]
     * into every buffered novel with the same id.
     */
    public final void handleReadEvent(Object sender, int code, Object[] args) {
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
                for (Object section : chapterBuffer) {
                    // Each chapterBuffer entry is cast to PayCenterInfo, so any other type in the
                    // buffer would throw here.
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
     * Nothing is loaded unless both novelId and chapterId are positive. A cached novel is shown at
     * once (state 4) while the detail is still fetched again to refresh it.
     */
    public final void loadNovel() {
        if (novelId > 0 && chapterId > 0) {
            novelInfo = getChapterStore().findNovel(novelId);
            if (novelInfo != null) {
                loadedFromCache = true;
                stateLayout.setState(4);
                dealWithShelfStatus(0, chapterId, true);
            } else {
                stateLayout.setState(1);
            }
            getPageAdapter().fetchNovelDetail(this, novelId, false, new NovelApi.NovelDetailCallback() {
                @Override
                public void onError(int code, String message) {
                    // Error code 404000 goes to onNotFound. Other errors, if the activity is not
                    // closing, show the content state and insert a placeholder item at index 0.
                    if (code == 404000) {
                        ReadActivity.onNotFound(ReadActivity.this);
                    } else if (!ReadActivity.isClosing(ReadActivity.this)) {
                        ReadActivity.getStateLayout(ReadActivity.this).setState(4);
                        ReadActivity.getContentAdapter(ReadActivity.this).insertItem(0,
                                ReadActivity.getChapterDetail(ReadActivity.this, ReadActivity.getChapterCount(ReadActivity.this), 2));
                    }
                }

                @Override
                public void onLoaded(BookDetail book) {
                    NovelInfo info = book.getNovelInfo();
                    // A response without novel info returns early and leaves the state layout as
                    // it was.
                    if (info == null) {
                        return;
                    }
                    ReadActivity.getStateLayout(ReadActivity.this).setState(4);
                    ReadActivity.setNovelInfo(ReadActivity.this, info);
                    ReadActivity.resetLayout(ReadActivity.this);
                    ReadActivity.setScrollEnabled(ReadActivity.this, info.isScrollEnabled());
                    ReadActivity.setPageTurning(ReadActivity.this, info.isPageTurning());
                    // The fetched novel is stamped with the current time and its last updated
                    // chapter index before it is saved to the chapter store.
                    ReadActivity.getNovelInfo(ReadActivity.this).setCreateTime(TimeUtils.now());
                    ReadActivity.getNovelInfo(ReadActivity.this).setChapterStatus(info.getLastUpChapterIdx());
                    ReadActivity.this.getChapterStore().saveNovel(ReadActivity.getNovelInfo(ReadActivity.this), true);
                    // The scroll is skipped when the activity is closing, since the callback can
                    // arrive after finish.
                    if (!ReadActivity.isClosing(ReadActivity.this)) {
                        ReadActivity.scrollToPosition(ReadActivity.this, 0, ReadActivity.getChapterCount(ReadActivity.this), true);
                    }
                }
            });
        }
    }

    @Override
    public void onPageChanged(int curPosition, int pageNo) {
        // Every reader action stamps lastInteractionTime before any early return, so an ignored
        // page change still counts as activity.
        lastInteractionTime = System.currentTimeMillis();
        // While the layout manager is smooth scrolling, page changes are ignored. A jump requested
        // here would fight the scroll already running.
        if (layoutManager != null && layoutManager.isSmoothScrolling()) {
            AppLogger.logDebug(LOG_TAG, "---------正在滚动");
            return;
        }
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
            if (detail != null) {
                AppLogger.logDebug(LOG_TAG, "---------detail = null");
                pos = firstIndex - detail.getDownloaded();
                // The step back is the first visible index minus getDownloaded() of that item,
                // e.g. 10 - 3 = 7. If the item at 7 is visible, it moves back again by its own
                // getDownloaded() minus one, e.g. 7 - 4 + 1 = 4.
                ChapterItemDetail previous = chapterAdapter.getItemAt(pos);
                if (previous != null && previous.isVisible()) {
                    pos = pos - previous.getDownloaded() + 1;
                }
            }
            // Clamped at 0 so a step back near the top of the list never gives the adapter a
            // negative position.
            readAdapterMoveToPosition(Math.max(pos, 0));
            AppLogger.logDebug(LOG_TAG, "---------上一章-需要跳转的下标--" + pos);

            currentPosition = 1;

            // The first-chapter toast shows only when the chapter has no previous index and
            // getDownloaded() is 1. The jump above still runs, so the list can snap within the
            // chapter.
            if (detail != null && findOrCreateChapter(detail.getChapterId(), true).getPreviousChapterIdx() == 0
                    && detail.getDownloaded() == 1) {
                ToastUtils.show(formatString(R.string.novel_currently_first_chapter));
            }

            return;
        }

        if (layoutManager == null) {
            return;
        }
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        ChapterItemDetail detail = chapterAdapter.getItemAt(firstIndex);
        int pos = 1;
        if (detail != null) {
            ChapterInfo chapterInfo = findOrCreateChapter(detail.getChapterId(), true);
            // With no next chapter index the method only records the chapter's last index, tries
            // loadIfNeeded and returns. It never scrolls forward here.
            if (chapterInfo.getNextChapterIdx() == 0) {
                // The latest-chapter toast shows when the item's getDownloaded() equals
                // getTotal(). In chapterLoadMode 1 it also shows for a playing item one short of
                // the total.
                if (detail.getDownloaded() == detail.getTotal()
                        || (chapterLoadMode == 1
                        && detail.isPlaying()
                        && detail.getDownloaded() == detail.getTotal() - 1)) {
                    ToastUtils.show(formatString(R.string.novel_currently_latest_chapter));
                }
                currentPosition = chapterAdapter.lastIndexOfChapter(chapterInfo.getChapterIndex());
                loadIfNeeded();
                return;
            }
            // The step forward is the first visible index minus getDownloaded() plus getTotal(),
            // e.g. 10 - 3 + 5 = 12. If 13 reaches the item count it adds one more, and the move
            // below adds one again.
            pos = firstIndex - detail.getDownloaded();
            pos = pos + detail.getTotal();
            pos = pos + 1 >= chapterAdapter.getItemCount() ? pos + 1 : pos;
        }

        AppLogger.logDebug(LOG_TAG, "readAdapterMoveToPosition--->root:7");
        // The target is one past pos, so with the numbers above the list moves to 13.
        readAdapterMoveToPosition(pos + 1);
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
        // The menu opens only while the list is idle (state 0), so a tap that stops a scroll
        // doesn't also open it.
        if (recyclerView.getScrollState() == 0) {
            lastInteractionTime = System.currentTimeMillis();
            showMenu();
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.read_layot_en);
        // FLAG_SECURE keeps the reading window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        anchorView = findViewById(R.id.anchor);
        stateLayout = findViewById(R.id.state_layout);
        titleView = findViewById(R.id.top_title_tv);
        backIcon = findViewById(R.id.back_iv);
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
        AppConfig.getReadSettings().setCurrentPage(PageType.READING);

        StatusBarUtils.fitStatusBar(stateLayout, true);
        StatusBarUtils.fitStatusBar(rootLayout, true);
        contentLayout.setOnClickListener(clickListener);
        bottomBar.setOnClickListener(clickListener);
        emptyView.setOnClickListener(clickListener);

        autoSpeedStub = findViewById(R.id.vs_auto_read_speed_setting);

        autoScrollHint = findViewById(R.id.tv_auto_scrolling);
        autoScrollHint.setOnClickListener(clickListener);

        // The view setup task is started with no delay but runs through DelayedTask rather than
        // inline in initData.
        new DelayedTask(0, (task, code, args) -> runInitViewTask(task, code, args)).start();

        AppConfig.getReadSettings().setAutoReading(false);
        stateLayout.setOnRetryListener(() -> onStateRetry());
        // State 1 is shown until loadNovel or a retry moves the layout to state 4.
        stateLayout.setState(1);

        // init adapter
        chapterAdapter = new ChapterListAdapter(this, this);
        recyclerView.setAdapter(chapterAdapter);

        GestureHelper gestureHelper = new GestureHelper(ReadActivity.this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                AppLogger.logDebug(LOG_TAG, "Gesture--->onDown");
                setDataLoaded(ReadActivity.this, false);
                setLongPressed(ReadActivity.this, false);
                pauseAutoScroll(ReadActivity.this);
                // Returning false from onDown lets the touch go on to the RecyclerView's own
                // handling.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                setDataLoaded(ReadActivity.this, true);
                AppLogger.logDebug(LOG_TAG, "Gesture--->onFling--->velocityY--->" + velocityY);
                if (!isNightMode(ReadActivity.this) && getLayoutManager(ReadActivity.this) != null
                        && getLayoutManager(ReadActivity.this).getOrientation() == LinearLayoutManager.VERTICAL) {
                    try {
                        ChapterInfo currentChapterInfo = getChapterInfo(ReadActivity.this);
                        if (currentChapterInfo != null) {
                            // The chapter's first item is below the top: snap to the chapter start.
                            int allPosition = getContentAdapter(ReadActivity.this).indexOfChapter(getChapterInfo(ReadActivity.this).getChapterIndex());
                            View chapterView = getLayoutManager(ReadActivity.this).findViewByPosition(allPosition);
                            // Snapping happens only when the chapter's first item starts below the
                            // top edge. A positive vertical velocity targets the item just before
                            // the chapter; otherwise the list scrolls to the chapter start.
                            if (chapterView != null && getLayoutManager(ReadActivity.this).getDecoratedTop(chapterView) > 0) {
                                if (velocityY > 0) {
                                    getLayoutManager(ReadActivity.this).smoothScrollTo(getContentList(ReadActivity.this), allPosition - 1);
                                } else {
                                    getContentList(ReadActivity.this).smoothScrollToPosition(allPosition);
                                }
                                setFloatWindowShown(ReadActivity.this, false);
                                AppLogger.logDebug(LOG_TAG, "Gesture--->onFling--->return true1");
                                // Returning true consumes the fling, so the snap scroll is not
                                // overridden by the regular fling.
                                return true;
                            }

                            // The chapter's last item ends inside the list: snap to the chapter end.
                            int lastIndex = getContentAdapter(ReadActivity.this).lastIndexOfChapter(getChapterInfo(ReadActivity.this).getChapterIndex());
                            View lastView = getLayoutManager(ReadActivity.this).findViewByPosition(lastIndex);
                            if (lastView != null) {
                                int bottom = getLayoutManager(ReadActivity.this).getDecoratedBottom(lastView);
                                // The end snap applies only when the last item's bottom lies
                                // between 0 and getBufferEnd(). Outside that range the fling
                                // proceeds normally.
                                if (bottom > 0 && bottom < getBufferEnd(ReadActivity.this)) {
                                    if (velocityY > 0) {
                                        getLayoutManager(ReadActivity.this).smoothScrollTo(getContentList(ReadActivity.this), lastIndex);
                                    } else {
                                        getContentList(ReadActivity.this).smoothScrollToPosition(lastIndex + 1);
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
                // Reached only when no snap happened. The float window flag is set back to shown
                // for the scroll listener below.
                setFloatWindowShown(ReadActivity.this, true);
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                AppLogger.logDebug(LOG_TAG, "Gesture--->onLongPress");
                setDataLoaded(ReadActivity.this, true);
                setLongPressed(ReadActivity.this, true);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                AppLogger.logDebug(LOG_TAG, "Gesture--->onScroll  ---distance y--->" + distanceY);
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
                // Single taps open the menu only in night mode.
                if (isNightMode(ReadActivity.this)) {
                    ReadActivity.this.onMiddleSpaceClick();
                }

                return false;
            }
        });
        recyclerView.post(() -> onRecyclerViewPosted());
        recyclerView.setOnTouchListener((v, event) -> onChapterTouch(gestureHelper, v, event));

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
                    checkAutoScrollNext(ReadActivity.this);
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
                ReadActivity.this.dealChoosePosition(newState);

                // State 0 is RecyclerView's idle state. Touch interception on the content layout
                // is released only once scrolling has stopped.
                if (newState == 0) {
                    getContentLayout(ReadActivity.this).setIntercept(false);
                    restoreState(ReadActivity.this);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                AppLogger.logDebug("log_bbb", "onScrolled--->dx==>" + dx + "--->dy==>" + dy);
                AppLogger.logDebug("log_read_rv", "onScrolled--->dx==>" + dx + "--->dy==>" + dy);
                // A zero offset callback (dx and dy both 0) is treated like the scroll stopping,
                // so restoreState runs here too.
                if (dx == 0 && dy == 0) {
                    restoreState(ReadActivity.this);
                }
                setLastSaveTime(ReadActivity.this, System.currentTimeMillis());
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.VERTICAL) {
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
                        setAutoScrolling(ReadActivity.this, dx > 0);
                        if (dx > 0) {
                            setPageIndex(ReadActivity.this, 1);
                        } else {
                            setPageIndex(ReadActivity.this, 0);
                        }
                    }
                    // Throttle: the later page and auto-scroll work runs at most once per 50 ms of
                    // scroll callbacks.
                    if (System.currentTimeMillis() - getReadTimeMillis(ReadActivity.this) < 50L) {
                        return;
                    }
                    setReadTimeMillis(ReadActivity.this, System.currentTimeMillis());
                    // Page selection is queued only outside night mode and while the float window
                    // flag is set.
                    if (!isNightMode(ReadActivity.this) && isFloatWindowShown(ReadActivity.this)) {
                        new DelayedTask(0, (task, code, args) -> selectPageTask(dy, task, code, args)).start();
                    }
                    // The auto-scroll check runs only for forward (dy > 0) scrolling in night
                    // mode.
                    if (dy > 0 && isNightMode(ReadActivity.this)) {
                        new DelayedTask(0, (task, code, args) -> autoScrollTask(task, code, args)).start();
                    }
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The extra 80 dp bottom gap goes only on complete items, and only while
                // getLastPosition() is 1. Every other case resets the offset to 0, because
                // decorations reuse the Rect.
                if (getLastPosition(ReadActivity.this) == 1) {
                    int itemPosition = parent.getChildAdapterPosition(view);
                    ChapterItemDetail currentItem = getContentAdapter(ReadActivity.this).getItemAt(itemPosition);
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

        pageConfig = AppConfig.getReadSettings().getReadPageConfig();
        applyPageConfig(pageConfig);

        bindViews();

        // Drawer
        drawerLayout.setFocusableInTouchMode(false);
        // The drawer is locked closed, so it can't be swiped open; it has to be opened from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                Helper.trackDrawerOpened(drawerView);
                super.onDrawerOpened(drawerView);
                clearState(ReadActivity.this);
                if (getMenuHelper(ReadActivity.this) != null) {
                    getMenuHelper(ReadActivity.this).onOpened();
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
                if (isNightMode(ReadActivity.this) && isLoading(ReadActivity.this)) {
                    setLoading(ReadActivity.this, false);
                    resumeAutoScroll(ReadActivity.this);
                }
                if (getMenuHelper(ReadActivity.this) != null) {
                    getMenuHelper(ReadActivity.this).onClosed();
                }
            }
        });
        // In page mode 1, the guide flag is forced on unless the guide was skipped. The check
        // below then decides whether the dialog actually shows.
        if (!GuideState.isSkipped() && pageConfig.getPageMode() == 1) {
            AppConfig.getUserSettings().setShowReadGuide(true);
        }

        if (!AppConfig.getUserSettings().isReadGuideShown()) {
            ReadGuideDialog.FACTORY.newInstance().showDialog(getDialogFragmentManager());
        }

        chapterLoader2 = new RewardPanel(ReadActivity.this, groupView, emptyView, rewardTimeView, rewardAmountView, progressView);
        detailListener = new TelbeVoController(ReadActivity.this, getNovelId(), drawerPager, drawerTabs, leftImageView);
        // BookmarkManager is given layoutManager as it stands at this point in initData.
        bookmarkManager = new BookmarkManager(layoutManager, chapterAdapter);
        // The event codes subscribed here (6, 7, 8) are the same ones handleReadEvent reacts to.
        GlobalEventBus.subscribeAll(bookshelfListener, 6, 7, 8);

        onViewsReady();
    }

    /**
     * Prefers the loaded novel's id and falls back to the id the activity was started with.
     */
    public final int getNovelId() {
        return novelInfo != null ? novelInfo.getNovelId() : novelId;
    }
}
