/*
 * Shows a paged list of novels for one category, narrowed by a sub-classify, a finish state and a
 * sort order, and lets the user change those through a filter dialog. initView reads the launch
 * extras, initData builds the views and one of two adapters chosen by AppConfig.isKnownPackage,
 * and initEvent starts an automatic refresh. The first refresh fetches the filter catalog through
 * ClassifyFilterCallback, which stores it and loads page zero; later refreshes and load-more calls
 * go straight to loadPage. Results come back in onSearched, which keeps only responses whose
 * echoed parameters still match the current filter fields.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ClassifyDetailAdapter;
import analytics.core.ParamsProvider;
import app.user.ClassifyCatalog;
import app.user.NovelApi;
import app.user.PaySource;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivityWithTopViewAndStatsLayout;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.mayday.readit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import app.core.AppConfig;
import app.core.ClassifyFilterLabels;
import app.dialog.FilterDialog;
import app.book.search.ItemAdapterBase;
import app.meldelor.CallbackHost;
import adapters.BaseAdapter;
import refresh.RefreshLayout;
import app.util.BookNavigator;
import app.util.DensityUtils;
import app.util.ParcelableCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "分类-分类列表")
public class BookClassifyDetailActivity extends BasePlayActivityWithTopViewAndStatsLayout implements NovelApi.SearchCallback, BaseAdapter.OnItemClickListener, ParamsProvider {
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    /**
     * Only one of legacyAdapter and adapter is created in initData; the other stays null, so every
     * use re-checks AppConfig.isKnownPackage to pick the live one.
     */
    public ItemAdapterBase legacyAdapter;
    public ClassifyDetailAdapter adapter;
    public BaseTextView filterView;
    public FilterDialog filterTask;
    public ClassifyInfo classifyInfo;
    /**
     * Parent category sent with each search and compared against the echoed parent in onSearched.
     */
    public int categoryId;
    /**
     * Sort value sent with each search; it starts at 0 and changes only through applyFilter.
     */
    public volatile int sortOrder = 0;
    /**
     * Finish-state value; -1 is both the field default and the default when the extra is missing,
     * and it also selects the title label in buildTitle.
     */
    public int finishState = -1;
    public SmartRefreshLayout refreshLayout;
    /**
     * Stays null until the catalog request succeeds; while it is null the filter button does
     * nothing and every refresh asks for the catalog first.
     */
    public ClassifyCatalog filter; // 筛选分类
    public final NovelApi dataLoader = new NovelApi();
    /**
     * Read only by getPageParams.
     */
    public boolean isEnd = false;

    /**
     * Static accessors let ClassifyFilterCallback reach this activity's state; getStateFrame and
     * getStateFrameView return the same layout.
     */
    public static StateFrameLayout getStateFrame(BookClassifyDetailActivity activity) {
        return activity.stateLayout;
    }

    public static ClassifyCatalog setFilter(BookClassifyDetailActivity activity, ClassifyCatalog catalog) {
        activity.filter = catalog;
        return catalog;
    }

    public static void triggerReload(BookClassifyDetailActivity activity) {
        activity.reloadFirstPage();
    }

    public static ClassifyDetailAdapter getAdapter(BookClassifyDetailActivity activity) {
        return activity.adapter;
    }

    public static ItemAdapterBase getLegacyAdapter(BookClassifyDetailActivity activity) {
        return activity.legacyAdapter;
    }

    public static StateFrameLayout getStateFrameView(BookClassifyDetailActivity activity) {
        return activity.stateLayout;
    }

    /**
     * The extra keys written here must match the ones initView reads.
     */
    public static void start2(Context context, int categoryId, ClassifyInfo c, int finishState, boolean isEnd) {
        Intent intent = new Intent(context, BookClassifyDetailActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("classify", c);
        intent.putExtra("finish_state", finishState);
        intent.putExtra("isEnd", isEnd);
        context.startActivity(intent);
    }

    @Override
    public void initEvent() {
        // Fires the refresh listener that initData registers, so that listener has to be in place
        // before this runs.
        refreshLayout.autoRefresh();
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_book_detail_classify);
        refreshLayout = findViewById(R.id.refresh_layout);
        topView.bindBackClick();
        // The title is built from classifyInfo and finishState, which initView fills from the
        // intent; buildTitle tolerates a null classifyInfo and then shows only the finish-state
        // label.
        this.topView.setTitleWithBack(buildTitle(classifyInfo));
        this.topView.setBottomLineVisible(false);

        filterView = findViewById(R.id.filter_tv2);
        filterView.setOnClickListener(clickListener);

        // Picks the adapter once; later code repeats the same check instead of storing the choice.
        if (AppConfig.isKnownPackage()) {
            adapter = new ClassifyDetailAdapter(this);
            adapter.setOnItemClickListener(this);
        } else {
            legacyAdapter = new ItemAdapterBase(this);
            legacyAdapter.setOnItemClickListener(this);
        }
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(AppConfig.isKnownPackage() ? adapter : legacyAdapter);
        // 设置item间距
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getLayoutManager().getPosition(view);
                // The first item gets no top gap and every later item gets 10dp above it, so
                // spacing appears only between items.
                if (position != 0) {
                    outRect.top = DensityUtils.dp2px(10.0F);
                }
            }
        });
        this.stateLayout.setState(StateFrameLayout.STATE_CONTENT);
        this.stateLayout.setOnRetryListener(this::onRetry);
        this.refreshLayout.setOnRefreshListener(this::onRefresh);
        this.refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (null != intent) {
            // Missing extras fall back to category 0, finish state -1 and isEnd false.
            categoryId = intent.getIntExtra("category_id", 0);
            finishState = intent.getIntExtra("finish_state", -1);
            classifyInfo = (ClassifyInfo) ParcelableCompat.getParcelableExtra(intent, "classify", ClassifyInfo.class);
            if (classifyInfo == null) {
                // A missing classify extra becomes the all-filter entry, so later getClassifyId
                // calls always have an object.
                classifyInfo = ClassifyInfo.createAllFilter(this);
            }
            isEnd = intent.getBooleanExtra("isEnd", false);
        }
    }

    @Override
    public void onContentClick(View v) {
        final int id = v.getId();
        if (id == R.id.filter_tv2 && filter != null) { // 筛选器
            // The dialog is seeded with the current category, finish state, classify id, catalog
            // and sort, and reports the user's choice back through applyFilter.
            filterTask = FilterDialog.newInstance(
                    this,
                    categoryId,
                    finishState,
                    classifyInfo.getClassifyId(),
                    filter,
                    sortOrder,
                    this::applyFilter);
            CallbackHost.wrapHost(filterTask).show();
        }
    }

    @Override
    public void onError(final int errno, final String errstr) {
        // Only the pull-to-refresh spinner is stopped here.
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        BaseAdapter tmpAdapter = AppConfig.isKnownPackage() ? adapter : legacyAdapter;
        // The failure state is shown only when nothing is listed; if earlier pages are present
        // they stay visible.
        if (tmpAdapter.getItemCount() == 0) {
            this.stateLayout.setState(StateFrameLayout.STATE_FAILED);
        }
    }

    public void onRefreshComplete() {
        initEvent();
    }

    public final void reloadFirstPage() {
        loadPage(0);
    }

    /**
     * Example: a classify named "Fantasy" gives "Fantasy·" followed by the string resource
     * ClassifyFilterLabels returns for finishState; a null classify gives just that label.
     */
    public final String buildTitle(ClassifyInfo c) {
        StringBuilder sb = new StringBuilder();
        if (c != null) {
            sb.append(c.getName()).append("·");
        }
        sb.append(getString(ClassifyFilterLabels.getFilterLabel(this.finishState)));
        return sb.toString();
    }

    public final void onRetry() {
        loadPage(0);
    }

    public final void onRefresh(RefreshLayout refreshLayout) {
        // 尚未拿到筛选分类时先请求分类，成功后再加载第一页
        if (filter == null) {
            dataLoader.getClassifyList(this, new ClassifyFilterCallback(this, refreshLayout));
        } else {
            reloadFirstPage();
        }
    }

    public final void onLoadMore(RefreshLayout refreshLayout) {
        // The offset is the number of items already shown. For example, after 20 items the next
        // request uses offset 20; it falls back to 0 when the active adapter is null.
        int offset = (AppConfig.isKnownPackage() ? adapter != null : legacyAdapter != null)
                ? (AppConfig.isKnownPackage() ? adapter : legacyAdapter).getItemCount() : 0;
        loadPage(offset);
    }

    @Override
    public void onSearched(String keyword, int nextPage, int parent, int child, int status, int sort, List data) {
        // Both spinners are stopped before the match check, so a discarded stale response still
        // ends the loading indicator.
        refreshLayout.finishLoadMore();
        refreshLayout.finishRefresh();
        // 忽略与当前筛选条件不符的结果
        if (parent == categoryId && classifyInfo.getClassifyId() == child
                && sort == sortOrder
                && status == finishState) {
            // A positive nextPage appends to the list; zero or less replaces the list with this
            // response.
            if (nextPage > 0) {
                if (AppConfig.isKnownPackage()) {
                    adapter.addData(data);
                } else {
                    legacyAdapter.addData(data);
                }
            } else if (AppConfig.isKnownPackage()) {
                adapter.setNewData(data);
            } else {
                legacyAdapter.setNewData(data);
            }
            boolean isEmpty = (AppConfig.isKnownPackage() ? adapter : legacyAdapter).getItemCount() == 0;
            // The state layout gets 8 when the list is empty and 4 otherwise.
            stateLayout.setState(isEmpty ? 8 : 4);
            if (isEmpty) {
                showEmptyHint();
                // An empty result turns off both refresh and load-more; applyFilter is what turns
                // refresh back on.
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.setEnableLoadMore(true);
            }
        }
    }

    public final void applyFilter(boolean isFilterTask, int categoryId, ClassifyInfo classifyInfo,
                             int finishState, int sortOrder, int sex) {
        // Clears whichever adapter initData built, chosen by the same isKnownPackage check.
        if (AppConfig.isKnownPackage()) {
            adapter.clear();
        } else {
            legacyAdapter.setNewData(new ArrayList<>());
        }
        // The fields are updated before autoRefresh, so the new request and the match check in
        // onSearched both use the new values.
        this.categoryId = categoryId;
        this.classifyInfo = classifyInfo;
        // A null selection is replaced with the all-filter entry so classifyInfo.getClassifyId() in
        // loadPage and onSearched always has an object to call.
        if (this.classifyInfo == null) {
            this.classifyInfo = ClassifyInfo.createAllFilter(this);
        }
        this.finishState = finishState;
        this.sortOrder = sortOrder;
        // The title is rebuilt because it depends on classifyInfo and finishState.
        topView.setAppTitle(buildTitle(this.classifyInfo));
        refreshLayout.setEnableRefresh(true);
        // Triggers onRefresh, which reloads from offset 0 because the catalog is already cached.
        refreshLayout.autoRefresh();
    }

    public final void loadPage(int offset) {
        // The current filter fields are sent as they are, and this activity receives the result
        // through onSearched or onError.
        dataLoader.searchNovels(this, "", offset, false, categoryId, classifyInfo.getClassifyId(), finishState, sortOrder, this);
    }

    public final void showEmptyHint() {
        // Each lookup is checked in turn; the text changes only if the empty view contains a
        // txt_tv view.
        if (stateLayout == null || stateLayout.getEmptyView() == null) return;
        TextView empty = stateLayout.getEmptyView().findViewById(R.id.txt_tv);
        if (empty == null) return;
        empty.setText(getString(R.string.home_page_classify_empty));
    }

    @Override
    public void onItemClick(int position) {
        // Reads the item from the same adapter that initData attached; if neither adapter yields
        // an item, the click is ignored.
        NovelInfo novelInfo = null;
        if (AppConfig.isKnownPackage() && adapter != null) {
            novelInfo = (NovelInfo) adapter.getItem(position);
        } else if (legacyAdapter != null) {
            novelInfo = (NovelInfo) legacyAdapter.getItem(position);
        }
        if (novelInfo != null) {
            // The category id is recorded as the CATEGORY pay source before the detail screen
            // opens.
            app.config.AppConfig.getUserConfig().setPaySource(PaySource.CATEGORY, String.valueOf(categoryId));
            BookNavigator.openNovelDetail(this, novelInfo, "selectChannel");
        }
    }

    @Override
    public Map getPageParams() {
        // The page parameters carry isEnd=true only when the isEnd extra was set; otherwise this
        // returns null.
        if (isEnd) {
            Map<String, Object> map = new HashMap<>(3);
            map.put("isEnd", true);
            return map;
        }
        return null;
    }
}
