/*
 * Shows a novel's chapter list and lets the reader jump to a chapter or to a 20-chapter page
 * range. On view creation it loads chapters from two sources at once. It starts a local read on a
 * background thread, which reports back to the UI thread through taskHandler. It also sends a
 * server request, whose results arrive in onLoaded and are written back to the local store. Both
 * loaders hold lock and share the dataLoaded and serverFetched flags, so a late local result never
 * replaces server data. A drop-down popup of page ranges scrolls the list, and tapping a chapter
 * opens the reader.
 */
package app.book.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.db.BookShelfManager;
import app.dialog.ClassifyPopup;
import app.home.ItemSelectListener;
import app.user.ClassifyItem;
import app.user.NovelApi;
import app.user.PaySource;
import app.util.ListUtils;
import app.util.ToastUtils;
import catalog.ui.CatalogAdapter;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import refresh.RefreshLayout;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.mayday.readit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import base.BaseFragment;

import task.DelayedTask;
import task.TaskCallback;

import party.analytics.android.sdk.annotation.TrackTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
@TrackTitle(title="小说详情-章节列表")
public class ChapterCatalogFragment extends BaseFragment implements NovelApi.ChapterListCallback, ItemSelectListener {
    /** 当前阅读的章节 */
    public ChapterInfo currentChapter;

    public LinearLayoutManager layoutManager;
    public SmartRefreshLayout refreshLayout;
    public StateFrameLayout stateLayout;
    /** 异步加载的章节是否已加载 */
    public boolean dataLoaded = false;
    /** 服务器是否加载完毕 */
    public boolean serverFetched = false;



    /** 对应顺序 (正序 倒序) */
    public boolean descendingOrder = false;
    /**
     * Created lazily by the first showCatalogPopup call and reused afterwards, so its page ranges
     * and selected index are fixed at creation time.
     */
    public ClassifyPopup catalogPopup;
    public RecyclerView catalogRecycler;
    public CatalogAdapter chapterAdapter;
    public NovelInfo novelInfo;
    /** 设置popup刷新界面高度 */
    public FrameLayout.LayoutParams refreshLayoutParams;

    /** 加载章节列表请求码 */
    public final int LOAD_CHAPTER_LIST_CODE = 0x101;
    /** 加载章节列表成功码 */
    public final int LOAD_CHAPTER_LIST_DONE_CODE = 0x102;
    /** 追加章节到数据库 */
    public final int APPEND_TO_DB_CODE = 0x103;

    /**
     * Popup状态监听
     */
    public interface PopupStateListener{
        /**
         * Popup状态改变
         * @param show popup是否显示
         * @param descendingOrder 是否是倒序
         */
        void onPopupStateChanged(boolean show, boolean descendingOrder);
    }

    /**
     * May be null; every notification checks it first.
     */
    public PopupStateListener popupListener;

    /**
     * Receives every DelayedTask posted with one of the three codes below and routes it to
     * dispatchTask.
     */
    public TaskCallback taskHandler = this::dispatchTask;
    /**
     * Guards currentChapter and the handling of the local and server results, so that
     * onChaptersLoaded and onLoaded run one at a time.
     */
    public final Object lock = new Object();

    /**
     * For the two list codes, args[0] must be an ArrayList or the task is ignored; any exception
     * thrown while reading the argument or handling the list is caught and dropped.
     */
    private void dispatchTask(DelayedTask delayedTask, int what, Object[] args) {
        switch (what) {
            case LOAD_CHAPTER_LIST_CODE: // 拉取数据库数据
                loadLocalChapters();
                break;
            case LOAD_CHAPTER_LIST_DONE_CODE: // 章节拉取完毕
                try {
                    Object arg = args[0];
                    if (arg instanceof ArrayList) {
                        ArrayList list = (ArrayList) arg;
                        onChaptersLoaded(list);
                    }
                } catch (Exception e){}
                break;
            case APPEND_TO_DB_CODE: // 保存数据库
                try {
                    Object arg = args[0];
                    if (arg instanceof ArrayList) {
                        ArrayList list = (ArrayList) arg;
                        saveChapters(list);
                    }
                } catch (Exception e){}
                break;
            default:
                break;
        }
    }

    /**
     * Ascending order returns -1, 0 or 1 by chapter index. In descending order the signs of the
     * non-zero results are reversed.
     */
    public static int compareChapters(boolean descendingOrder,
            ChapterInfo o1, ChapterInfo o2) {
        // Only the sign of the difference is used; for example indexes 7 and 3 give 4, which
        // yields 1 ascending and -1 descending.
        int idx = o1.getChapterIndex() - o2.getChapterIndex();
        if (idx == 0) {
            return 0;
        }
        if (descendingOrder) {
            if (idx > 0) {
                return -1;
            } else {
                return 1;
            }
        } else {
            if (idx > 0) {
                return 1;
            } else {
                return -1;
            }
        }

    }

    /**
     * Sorts the given list in place; the caller's list object itself is reordered.
     */
    private void sortChapters(List chapters, boolean descending) {
        Collections.sort(chapters, (o1, o2) -> compareChapters(descending, (ChapterInfo) o1,
                        (ChapterInfo) o2));
    }

    /**
     * With preferIdx 12, this returns the chapter whose index is 12, or null when none matches.
     * With preferIdx 0 or less, it returns the first element of the list as it is currently
     * ordered.
     */
    private ChapterInfo findChapter(ArrayList chapters, int preferIdx) {
        if (ListUtils.isCollectionEmpty(chapters)) {
            return null;
        }
        if (preferIdx > 0) {
            for (Object item : chapters) {
                ChapterInfo chapter = (ChapterInfo) item;
                if (chapter.getChapterIndex() == preferIdx) {
                    return chapter;
                }
            }
            return null;
        } else {
            ChapterInfo chapter = (ChapterInfo) chapters.get(0);
            return chapter;
        }
    }

    /**
     * 设置刷新间距
     * @param topMargin 高度
     */
    public final void setTopMargin(int topMargin){
        // Remembered even when no layout params exist yet, so showCatalogPopup can reapply it when
        // the popup is shown again.
        this.topMargin = topMargin;
        if(refreshLayoutParams != null) {
            refreshLayoutParams.topMargin = topMargin;
            refreshLayout.setLayoutParams(refreshLayoutParams);
        }
    }

    public final void onPopupDismissed() {
        // Listeners are told only when the popup has really closed; the refresh area margin is
        // reset either way.
        if (!catalogPopup.isShowing()) {
            if (null != popupListener){
                popupListener.onPopupStateChanged(false, descendingOrder);
            }
        }

        if(null != refreshLayoutParams){
            refreshLayoutParams.topMargin = 0;
            refreshLayout.setLayoutParams(refreshLayoutParams);
        }
    }

    /**
     * 滑动到指定位置
     * @param chapterIndex 章节顺序index
     */
    public final void scrollToChapter(int chapterIndex) {
        // Maps a chapter index to an adapter row through the adapter, then scrolls that row into
        // view without a fixed offset.
        int position = chapterAdapter.findChapterPosition(chapterIndex);
        layoutManager.scrollToPosition(position);
    }

    public final void showChapters(ArrayList chapters, boolean changePosition) {
        // Incoming lists are displayed in the order received unless descending order is active, in
        // which case they are resorted in place first.
        if (descendingOrder) {
            sortChapters(chapters, true);
        }

        chapterAdapter.setChapters(chapters);
        stateLayout.setState(StateFrameLayout.STATE_CONTENT);
        // Both the highlight and the optional scroll target come from the novel's last read
        // chapter index, not from currentChapter.
        chapterAdapter.setPlayingChapter(novelInfo.getLastChapterIdx());
        if (changePosition) {
            scrollToChapter(novelInfo.getLastChapterIdx());
        }
    }

    /**
     * Scrolls to the first chapter of the chosen range; position is not used.
     */
    public void onPageRangeSelected(ClassifyItem item, int position) {
        int chapterPageIndex = item.getStart();
        scrollToChapterPosition(chapterPageIndex);
    }

    public final void onChaptersLoaded(ArrayList data) {
        // Runs on the UI thread with the locally stored list, after the background read in
        // loadChaptersFromCache.
        synchronized (lock) {
            if (!isActivityAlive(getActivity())) {
                return;
            }

            dataLoaded = true;

            // Once the server list has arrived, the local list is ignored, although dataLoaded is
            // still set.
            if (serverFetched) {
                return;
            }

            // 阅读历史章节
            if (null == currentChapter){
                currentChapter = findChapter(data, novelInfo.getLastChapterIdx());
            }

            showChapters(data, true);
        }
    }

    /**
     * 根据章节顺序跳转到相应章节item
     * @param index 章节顺序index
     */
    public final void scrollToChapterPosition(int index) {
        int itemCount = chapterAdapter.getItemCount();
        // Turns a 1-based chapter index into a row. With 100 rows and index 21, this gives row 20
        // ascending and row 79 descending.
        int pos = descendingOrder ? itemCount - index : index - 1;

        // Clamps the row into 0..itemCount-1. With an empty adapter, -1 is raised to 0.
        pos = pos < itemCount ? pos : itemCount - 1;
        pos = pos >= 0 ? pos : 0;
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    public void toggleSortOrder() {
        // Flips the order, sorts the list returned by the adapter, redraws every row and returns
        // to the top.
        descendingOrder = !descendingOrder;
        List chapters = chapterAdapter.getChapters();
        if (!ListUtils.isCollectionEmpty(chapters)) {
            sortChapters(chapters, descendingOrder);
        }

        chapterAdapter.notifyDataSetChanged();
        layoutManager.scrollToPositionWithOffset(0, 0);
    }

    public final void loadChapters(boolean order, boolean fromCache) {
        // Requests the whole chapter list from the server, with this fragment receiving onLoaded
        // or onError. The order argument and fromCache are passed through unchanged.
        new NovelApi().getChapterList(
                getContext(), novelInfo.getNovelId(), 0, 99999, 0, true,
                order, fromCache, this);
    }

    /**
     * 设置状态监听
     * @param popupListener 状态监听
     */
    public void setPopupListener(PopupStateListener popupListener) {
        this.popupListener = popupListener;
    }

    /** 高度 */
    public int topMargin = 0;
    /**
     * 显示目录界面
     */
    public void showCatalogPopup(View anchor) {
        Context ctx = getContext();
        if (ctx == null || anchor == null) {
            return ;
        }
        // The page ranges are built from the chapter count at this moment, so novelInfo must
        // already be set.
        if (catalogPopup == null) {
            // 初始化弹出窗口
            View contentView = LayoutInflater.from(ctx).inflate(R.layout.select_catalog_popuwindow, null,
                    false);

            catalogPopup = new ClassifyPopup(getContext(), contentView, buildPageRanges(), this);
            // The popup reports its height through setTopMargin, which pushes the refresh area
            // down below it.
            catalogPopup.setHeightListener(this::setTopMargin);

            if (null != currentChapter) {
                catalogPopup.setSelectedIndex(currentChapter.getChapterIndex());
            }
        }
        catalogPopup.showAsDropDown(anchor);

        // 如果之前有过记录，在重新显示的时候再设置一次
        if(topMargin > 0 && null != refreshLayoutParams) {
            refreshLayoutParams.topMargin = topMargin;
            refreshLayout.setLayoutParams(refreshLayoutParams);
        }

        if (getActivity() != null && catalogPopup != null) {
            // Listeners hear about the opening only if showAsDropDown actually left the popup
            // visible.
            if (catalogPopup.isShowing() && null != popupListener) {
                popupListener.onPopupStateChanged(true, descendingOrder);
            }
            catalogPopup.setOnDismissListener(this::onPopupDismissed);
        }
    }

    /**刷新章节*/
    public final void refreshChapters() {
        // Clearing first means that onError will switch to the failed state if the reload also
        // fails.
        chapterAdapter.clearChapters();
        loadChapters(false, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * 跳转到阅读界面
     * @param autoPlay 是否自动播放
     */
    public void openReader(boolean autoPlay) {
        ChapterInfo chapter = currentChapter;
        if (null != chapter) {
            // 如果章节不发布或者不是正常的章节
            if (!chapter.isPublished() || !chapter.isNormal()) {
                // Chapters that are unpublished or not normal are refused with a message and never
                // reach the reader.
                ToastUtils.showText(getString(R.string.novel_chapter_has_been_removed));
                return;
            }

            // The novel is saved to the shelf and the pay source is recorded before the reader
            // starts.
            BookShelfManager.getInstance().saveNovel(novelInfo, true);
            AppConfig.getInstance().setPaySource(PaySource.NOVEL_DETAIL, null);
            ReadActivity.startReadActivityWithInfo(getContext(), novelInfo, chapter, autoPlay, "");
        }
    }

    public final void saveChapters(ArrayList data) {
        // Runs on a background thread from the APPEND_TO_DB_CODE task, and skips the write once
        // the activity is gone.
        if (!isActivityAlive(getActivity())) return;
        if (novelInfo != null) {
            BookShelfManager.getInstance().saveChapters(novelInfo.getNovelId(), data);
        }
    }

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
        if (null != savedInstanceState){
            // Every loading path depends on this novel; without the "book_detail" entry,
            // onViewCreated starts no load.
            novelInfo = savedInstanceState.getParcelable("book_detail");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_book_detail_catalog;
    }

    @Override
    public void initViews() {
        // The fragment's root view itself is the state container that switches between the
        // loading, content and failed views.
        stateLayout = (StateFrameLayout) rootView;
        stateLayout.setOnRetryListener(this::onRetry);

        refreshLayout = (SmartRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this::onRefresh);
        // Kept so the top margin can be changed later without asking the view again; this cast
        // assumes a FrameLayout parent.
        refreshLayoutParams = (FrameLayout.LayoutParams) refreshLayout.getLayoutParams();

        catalogRecycler = (RecyclerView) findView(R.id.recyclerView);
        catalogRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                    RecyclerView parent, RecyclerView.State state) {
                // Every row except the first gets a small top gap, so the list starts flush with
                // the top.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = (int) getResources().getDimension(R.dimen.padding_small);
                }
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        catalogRecycler.setLayoutManager(layoutManager);
        chapterAdapter = new CatalogAdapter(getContext(), false,false);
        chapterAdapter.setListener((item, position) -> onChapterSelected((ChapterInfo) item, position));
        catalogRecycler.setAdapter(chapterAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (novelInfo != null) {
            // The local read and the server request are both started here. Whichever finishes
            // first is shown, and the server list takes priority.
            new DelayedTask(LOAD_CHAPTER_LIST_CODE, taskHandler).runOnUiThread();
            refreshChapters();
        }
    }

    public final void loadLocalChapters() {
        final Activity ac = getActivity();
        if (isActivityAlive(ac) && novelInfo != null) {
            // The database read runs off the UI thread; its result returns to the UI thread with
            // LOAD_CHAPTER_LIST_DONE_CODE.
            new DelayedTask(0, this::loadChaptersFromCache).runInBackground();
        }
    }

    /**
     * 拼接分页条目
     * @return popup设置数据
     */
    public final ArrayList buildPageRanges() {
        // Splits chapters into inclusive ranges of 20. With 45 chapters this gives 1-20, 21-40 and
        // 41-45. With 0 chapters, the do-while still adds one range, 1-0.
        ArrayList<ClassifyItem> pageRanges = new ArrayList<>();
        int startIdx = 1;
        int endIdx;
        int rngLen = 20;
        do {
            endIdx = startIdx + (rngLen - 1);
            if (endIdx > novelInfo.getChapterCount()) {
                endIdx = novelInfo.getChapterCount();
            }
            pageRanges.add(new ClassifyItem(startIdx, endIdx));
            startIdx += rngLen;
        } while (startIdx <= novelInfo.getChapterCount());
        return pageRanges;
    }

    @Override
    public void onError(int code, String message) {
        refreshLayout.finishRefresh();
        // This code shows the off-shelf message and closes the screen. Any other error shows the
        // failed state only when no chapters are displayed yet.
        if (code == 404000) { // 已下架
            ToastUtils.showText(getString(R.string.novel_off_shelf));
            Activity ac = getActivity();
            if (isActivityAlive(ac)) {
                ac.finish();
            }
        } else if (chapterAdapter.getItemCount() == 0) {
            stateLayout.setState(StateFrameLayout.STATE_FAILED);
        }
    }

    @Override
    public void onLoaded(ArrayList data, boolean changePosition, int count) {
        synchronized (lock) {
            // Set first, so a local result arriving later is ignored by onChaptersLoaded.
            serverFetched = true;
            if (currentChapter == null) {
                currentChapter = findChapter(data, novelInfo.getLastChapterIdx());
            }

            // A copy of the list goes to the background save, because showChapters may resort data
            // in place right after.
            new DelayedTask(APPEND_TO_DB_CODE, taskHandler, new ArrayList(data)).runInBackground(); // 存本地数据库
            // The list scrolls to the last read chapter only when changePosition is false.
            showChapters(data, !changePosition);

            refreshLayout.finishRefresh();
        }
    }

    public final void loadChaptersFromCache(DelayedTask delayedTask, int what, Object[] args) {
        // Runs on a background thread; the list, which may be null or empty, is posted back to the
        // UI thread unchecked.
        ArrayList list = BookShelfManager.getInstance().getChapters(novelInfo.getNovelId());
        new DelayedTask(LOAD_CHAPTER_LIST_DONE_CODE, taskHandler, list).runOnUiThread();
    }

    public final void onRetry() {
        stateLayout.setState(StateFrameLayout.STATE_LOADING);
        // autoRefresh triggers onRefresh, which requests the server list again.
        refreshLayout.autoRefresh();
    }

    public final void onRefresh(RefreshLayout layout) {
        loadChapters(true, false);
    }

    /**
     * 选中章节响应
     * @param selectedChapter 选中章节
     * @param position 选中下标
     */
    public final void onChapterSelected(ChapterInfo selectedChapter, int position) {
        // The tapped chapter becomes the highlighted and current one before the reader opens,
        // without autoplay.
        chapterAdapter.setPlayingChapter(selectedChapter.getChapterIndex());
        currentChapter = selectedChapter;
        openReader(false);
    }

    @Override
    public void onItemSelected(Object item, int position) {
        onPageRangeSelected((ClassifyItem) item, position);
    }
}
