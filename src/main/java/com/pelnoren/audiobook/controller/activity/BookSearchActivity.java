/*
 * Drives the book search screen: a text box, a list of past keywords (records), a paged result
 * list and a filter dialog. Pressing Enter with text in the box, or tapping a record, stores or
 * updates the record, resets the filters and calls search with offset 0; load-more calls search
 * again with the current item count as offset. NovelApi answers through onSearched or onError, and
 * onSearched keeps a result only while its echoed category, classify, status and sort still equal
 * the activity's fields, so answers to an older filter are dropped. initEvent needs initData to
 * have run first, since it reads recordManager and recordFlow, and the filter dialog opens only
 * once the classify list has loaded into bookList.
 */
package com.pelnoren.audiobook.controller.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.analysis.EventManager;
import com.pelnoren.audiobook.app.analysis.IEventReport;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.controller.adapter.SearchRecordAdapter;
import com.pelnoren.audiobook.controller.adapter.SingleTypeFlowLayout;
import com.pelnoren.audiobook.data.entity.SearchRecordInfo;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.mayday.readit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import listener.ClickListener;

import app.config.AppConfig;

import app.db.BookShelfManager;

import app.dialog.FilterDialog;

import app.meldelor.CallbackHost;

import java.util.ArrayList;
import java.util.List;

import app.book.search.ItemAdapterBase;

import party.analytics.android.sdk.annotation.TrackTitle;

import app.rank.SearchNovelAdapter;

import app.user.ClassifyCatalog;
import app.user.NovelApi;
import app.user.PaySource;

import app.util.BookNavigator;
import app.util.DensityUtils;
import app.util.KeyboardUtil;
import app.util.TimeUtils;
import app.util.ToastUtils;

@TrackTitle(title = "书籍搜索")
public class BookSearchActivity extends BaseActivity implements NovelApi.SearchCallback {

    public EditText searchEdit;
    public SingleTypeFlowLayout recordFlow;
    public LinearLayout recordLayout;
    public SearchRecordAdapter recordAdapter;
    public BookShelfManager recordManager;
    public View searchBookLayout;
    public View titleLayout;
    /**
     * Current filter values, sent with every search and compared with each answer in onSearched;
     * resetFilter sets them back to 0, -1 and 0.
     */
    public int categoryId = 0;
    public int filterId = -1;
    public volatile int sortType = 0;
    public RecyclerView recyclerView;
    public ImageView clearButton;
    public ItemAdapterBase searchAdapter;
    public SmartRefreshLayout refreshLayout;
    public StateFrameLayout stateLayout;
    public FilterDialog filterDialog;
    //分类更多列表,由分类接口接口获取
    public ClassifyCatalog bookList;
    public ClassifyInfo classifyInfo;
    public NovelApi searchManager;
    public LinearLayoutManager layoutManager;
    public IEventReport eventReport;
    /**
     * Keyword of the previous answer; a search event is reported only when a new answer's keyword
     * differs from it, so paging through one keyword reports it once.
     */
    public String lastKeyword;
    public boolean fromRecord = false;


    @Override
    public void initEvent() {
        searchManager = new NovelApi();
        // Reads the stored keywords from recordManager, which initData sets, so initData must run
        // before this.
        initRecordAdapter();
        classifyInfo = ClassifyInfo.createAllFilter(this);

        // The record area is shown only when at least one stored keyword exists.
        if (recordAdapter.getCount() > 0) {
            recordLayout.setVisibility(View.VISIBLE);
        }
        // The classify list feeds the filter dialog; once it arrives, a search runs if the box
        // already holds text. On error bookList stays null and showFilterDialog does nothing.
        if (bookList == null) {
            searchManager.getClassifyList(this, new NovelApi.ClassifyCallback() {
                @Override
                public void onLoaded(ClassifyCatalog classifyCatalog) {
                    bookList = classifyCatalog;
                    BookSearchActivity.this.searchIfNeeded();
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        } else {
            searchIfNeeded();
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_book_search);
        findViewById(R.id.ivBack).setOnClickListener(clickListener);
        clearButton = (ImageView) findViewById(R.id.ivClear);
        recordFlow = (SingleTypeFlowLayout) findViewById(R.id.recordFl);
        recordLayout = (LinearLayout) findViewById(R.id.record_layout);
        findViewById(R.id.filter_tv2).setOnClickListener(clickListener);
        titleLayout = findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(clickListener);
        findViewById(R.id.filter_icon2).setOnClickListener(clickListener);
        searchBookLayout = findViewById(R.id.search_book_layout);
        findViewById(R.id.tv_deleteAll).setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        searchEdit = (EditText) findViewById(R.id.edtSearch);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        eventReport = new EventManager(this);

        // Caps the keyword at 100 characters.
        searchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        searchEdit.requestFocus();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    if (s.toString().length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        // onSearchKey decides whether Enter starts a search and whether the key is consumed.
        searchEdit.setOnKeyListener((v, keyCode, event) -> BookSearchActivity.this.onSearchKey(v, keyCode, event));
        searchEdit.setOnClickListener(clickListener);

        stateLayout = (StateFrameLayout) findViewById(R.id.state_frame_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        setupRecyclerView();

        // Must be set before initEvent calls initRecordAdapter.
        recordManager = BookShelfManager.getInstance();
    }

    @Override
    public void initView() {

    }

    public final void exitPage() {
        hideKeyboard();
        finish();
    }

    public final ClickListener clickListener = new ClickListener() {

        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.ivBack:
                    exitPage();
                    break;

                case R.id.edtSearch:
                    //检查是否有搜索记录
                    recordLayout.setVisibility(recordAdapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
                    break;

                case R.id.ivClear:
                    //清空搜索框
                    searchEdit.setText("");
                    // Shows the record area even when no records exist, unlike a tap on the box.
                    recordLayout.setVisibility(View.VISIBLE);
                    break;

                case R.id.filter_tv2:
                case R.id.filter_icon2:
                    showFilterDialog();
                    break;
                case R.id.tv_deleteAll:
                    // Empties both the stored records and the list on screen; the record area
                    // stays visible.
                    recordManager.clearSearchRecords();
                    recordAdapter.clear();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * An offset of 0 starts a new search: old results are dropped, the record area is hidden and a
     * loading state shows; a larger offset asks for the next page and leaves the screen as it is.
     * showFilter decides whether the title bar with the filter entry shows at once, though
     * onSearched shows it anyway when results arrive. classifyInfo must not be null here.
     */
    public final void search(final int offset, boolean showFilter) {
        if (offset == 0) {
            searchAdapter.clear();
            searchEdit.clearFocus();
            recordLayout.setVisibility(View.GONE);
            searchBookLayout.setVisibility(View.VISIBLE);
            if (showFilter)
                titleLayout.setVisibility(View.VISIBLE);
            else titleLayout.setVisibility(View.GONE);
            stateLayout.setState(StateFrameLayout.STATE_LOADING);
        }
        searchManager.searchNovels(this, searchEdit.getText().toString().trim(), offset, false, categoryId, classifyInfo.getClassifyId(), filterId, sortType, this);
    }

    public void hideKeyboard() {
        KeyboardUtil.hideKeyboard(this);
    }

    public final void setupRecyclerView() {
        stateLayout.setOnRetryListener(BookSearchActivity.this::onRetry);
        refreshLayout.setOnLoadMoreListener(BookSearchActivity.this::onRefresh);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Every item gets 10 dp of space below it, converted to pixels once when the
            // decoration is made.
            public final int offset = DensityUtils.dp2px(10.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = offset;
            }
        });
        searchAdapter = new SearchNovelAdapter(this);
        recyclerView.setAdapter(searchAdapter);
        searchAdapter.setOnItemClickListener(BookSearchActivity.this::onItemClick);

    }

    @Override
    public void onError(int code, String message) {
        // Ends the load-more spinner; with nothing on screen the failed state shows, whose retry
        // runs onRetry, otherwise the loaded items stay and a non-empty message is shown as a
        // toast.
        refreshLayout.finishLoadMore();
        if (searchAdapter.getItemCount() == 0) {
            stateLayout.setState(StateFrameLayout.STATE_FAILED);
        } else {
            stateLayout.setState(StateFrameLayout.STATE_CONTENT);
            if (!"".equals(message)) {
                ToastUtils.showText(message);
            }
        }
    }

    /**
     * Does nothing until the classify list has loaded. A dialog already showing is dismissed first
     * so only one is open; the new one starts from the current category, status, classify and
     * sort, and the choice comes back through onFilterChanged.
     */
    public final void showFilterDialog() {
        if (bookList == null) {
            return;
        }
        if (filterDialog != null && filterDialog.isShowing()) {
            filterDialog.dismiss();
        }
        classifyInfo = classifyInfo == null ? ClassifyInfo.createAllFilter(this) : classifyInfo;
        filterDialog = FilterDialog.newInstance(this, categoryId, filterId, classifyInfo.getClassifyId(), bookList, sortType,
                (resultCode, category, classify, status, sort, wordNum) -> BookSearchActivity.this.onFilterChanged(resultCode, category, classify, status, sort, wordNum));
        CallbackHost.wrapHost(filterDialog).show();
    }

    public final void initRecordAdapter() {
        ArrayList<SearchRecordInfo> recordList = recordManager.getSearchRecords();
        recordAdapter = new SearchRecordAdapter(this, recordList);
        recordAdapter.setOnItemClickListener(info -> BookSearchActivity.this.onRecordClick(info));
        recordFlow.setAdapter(recordAdapter);
    }

    @Override
    public void onSearched(String keyword, int offset, int categoryId, int classifyId, int status, int sort, List novelInfoList) {
        refreshLayout.finishLoadMore();
        if (eventReport != null && !TextUtils.equals(lastKeyword, keyword)) {
            eventReport.novelSearch(keyword);
        }
        lastKeyword = keyword;
        // For example, a page asked for with sort 0 that arrives after the user picked sort 1
        // fails this check, so its books are dropped and only the content state is restored.
        if (categoryId == this.categoryId && classifyInfo.getClassifyId() == classifyId && sort == sortType && status == filterId) {
            // A later page is appended; page 0 replaces the list and shows the empty state when
            // nothing came back.
            if (offset > 0) {
                searchAdapter.addData(novelInfoList);
                stateLayout.setState(StateFrameLayout.STATE_CONTENT);
            } else {
                if (novelInfoList != null && novelInfoList.size() > 0) {
                    stateLayout.setState(StateFrameLayout.STATE_CONTENT);
                } else {
                    stateLayout.setState(StateFrameLayout.STATE_EMPTY);
                }
                searchAdapter.setData(novelInfoList);
            }
            // Shows the title bar with the filter entry once any result is on screen, even if
            // search was called with showFilter false.
            if (searchAdapter.getItemCount() > 0) {
                titleLayout.setVisibility(View.VISIBLE);
            }
            //显示筛选按钮
        } else {
            //结果与当前筛选条件不一致，不显示
            stateLayout.setState(StateFrameLayout.STATE_CONTENT);
        }
    }

    public final void onRetry() {
        // Retry from the failed state restarts at offset 0 without forcing the title bar.
        search(0, false);
    }

    /**
     * Next page starts at the current item count, e.g. 20 books loaded gives offset 20. When the
     * box is blank the list is cleared first, so the offset becomes 0 and a new search starts
     * instead.
     */
    public final void onRefresh(final refresh.RefreshLayout refreshLayout) {
        if (searchEdit != null && "".equals(searchEdit.getText().toString().trim())) {
            searchAdapter.clear();
        }
        search(searchAdapter != null ? searchAdapter.getItemCount() : 0, false);
    }

    public final void onItemClick(int position) {
        NovelInfo info = (NovelInfo) searchAdapter.getItem(position);
        // Marks search as the pay source before opening the detail page of the tapped book.
        AppConfig.getInstance().setPaySource(PaySource.SEARCH, "");
        BookNavigator.openNovelDetail(this, info, "search");
    }


    /**
     * Applies the dialog's choice and starts a new search with the title bar shown, since search
     * gets showFilter true.
     */
    public final void onFilterChanged(boolean resultCode, int category, ClassifyInfo classify, int status, int sort, int wordNum) {
        searchAdapter.clear();
        categoryId = category;
        classifyInfo = classifyInfo == null ? ClassifyInfo.createAllFilter(this) : classify;
        filterId = status;
        sortType = sort;
        fromRecord = false;
        search(0, true);
    }

    /**
     * Puts the tapped keyword in the box with the cursor at its end, updates that record through
     * its type and searches with default filters.
     */
    public final void onRecordClick(SearchRecordInfo info) {
        hideKeyboard();
        searchEdit.setText(info.getKeyword());
        searchEdit.setSelection(searchEdit.getText().toString().length());
        searchAdapter.clear();
        resetFilter();
        loadRecords(info.getType());
        search(0, false);
        fromRecord = true;
    }

    @Override
    public synchronized void onBackPressed() {
        exitPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returning true consumes the key. With a blank box Enter is consumed and nothing is searched;
     * other keys pass through. With text, the search runs only on ACTION_UP, so one press that
     * sends down and up searches once, while both Enter events are consumed.
     */
    public final boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if ("".equals(searchEdit.getText().toString().trim())) {
            //输入为空时只消费回车键
            return keyCode == KeyEvent.KEYCODE_ENTER;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
            hideKeyboard();
            saveRecord(searchEdit.getText().toString().trim());
            // Filters are reset before searching so the answer matches the fields onSearched
            // compares.
            resetFilter();
            search(0, false);
            fromRecord = true;
        }
        return keyCode == KeyEvent.KEYCODE_ENTER;
    }

    public void searchIfNeeded() {
        // Makes sure classifyInfo exists, because search reads its classify id, then searches only
        // if the box holds non-blank text.
        classifyInfo = classifyInfo == null ? ClassifyInfo.createAllFilter(this) : classifyInfo;
        if (TextUtils.isEmpty(searchEdit.getText().toString().trim()))
            return;
        search(0, false);
    }

    public final void resetFilter() {
        // Keeps a positive category and turns zero or a negative one into 0, e.g. 5 stays 5 and -3
        // becomes 0; classify, status and sort go back to all, -1 and 0.
        categoryId = categoryId > 0 ? categoryId : 0;
        classifyInfo = ClassifyInfo.createAllFilter(this);
        filterId = -1;
        sortType = 0;
    }

    public void loadRecords(int type) {
        // Updates the stored record by its type, then reloads the list on screen from the store.
        recordManager.updateSearchRecord(type);
        recordAdapter.setData(recordManager.getSearchRecords());
    }

    public void saveRecord(String keyword) {
        // A keyword already stored is updated through loadRecords; a new one is stored with the
        // user id as description and the server time. The list on screen is reloaded from the
        // store in both cases, and also when the keyword is empty.
        if (!TextUtils.isEmpty(keyword)) {
            SearchRecordInfo recordInfo = recordManager.findSearchRecord(searchEdit.getText().toString().trim());
            if (recordInfo != null) {
                loadRecords(recordInfo.getType());
            } else {
                recordInfo = new SearchRecordInfo();
                recordInfo.setDescription(AppConfig.getInstance().getUserId());
                recordInfo.setKeyword(keyword);
                recordInfo.setTimestamp(TimeUtils.getServerTimeMillis());
                recordManager.addSearchRecord(recordInfo);
            }
        }
        recordAdapter.setData(recordManager.getSearchRecords());
    }
}
