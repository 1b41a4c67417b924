/*
 * Shows a collapsible filter panel for a classification screen: tapping the title text or icon
 * toggles the panel. Two radio groups pick a category and a finish state, and two horizontal lists
 * hold classify entries and word-count or chapter ranges. Radio changes write the choice into
 * public fields and call setFilterConfigTitleStyle. For a category change, it rebuilds the
 * classify list from the male, female and audio lists and swaps the second list's items. It then
 * tints the title and icon whenever any filter is off its default.
 */
package com.pelnoren.audiobook.widget.filterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppConfig;
import app.util.ListUtils;
import app.user.ClassifyCatalog;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.mayday.readit.R;

import filter.FilterItem;
import filter.RadioFilterAdapter;
import filter.SingleChoiceFilterAdapter;

import java.util.ArrayList;
import java.util.Iterator;

import party.analytics.android.sdk.autotrack.Helper;

import listener.ClickListener;

/**
 * 分类界面的筛选控件
 */
public class ClassifyFilterView extends FrameLayout {

    public LinearLayout filterLayout;
    public BaseTextView filterTv;
    public ImageView filterIcon;
    public RadioGroup categoryLayout;
    public RadioGroup finishStateLayout;
    public LinearLayout wordCountLayout;
    public BaseTextView wordCountTv;

    /**
     * These three lists are read only when a category change rebuilds the classify list; a null
     * list adds no entries.
     */
    public ArrayList maleClassifyList;// 男生分类列表
    public ArrayList femaleClassifyList; // 女生分类列表
    public ArrayList audioClassifyList;// 原创有声分类列表

    // 0 全部, 1 男生, 2 女生, 3 原创有声
    public int categoryType = 0;
    // -1 全部, 1 完结, 0 连载
    public int finishState = -1;
    public int index = 0;
    /**
     * Matched against each classify id on every rebuild and set to -1 once an entry matches, so at
     * most one rebuild can select an entry through it.
     */
    public int selectedClassifyId = 0;

    public SingleChoiceFilterAdapter classifyAdapter;
    public RadioFilterAdapter wordCountAdapter;

    /**
     * Both lists are filled once by initFilterData; calling it again would append a second set of
     * entries.
     */
    public final ArrayList wordCountItems = new ArrayList();
    public final ArrayList chapterItems = new ArrayList();

    /**
     * Recomputed from scratch on every setFilterConfigTitleStyle call and drives only the title
     * and icon styling.
     */
    public boolean filterSelected;

    public ClassifyFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassifyFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflates the panel, wires listeners and adapters, and then fills the range items. It runs
     * once from the constructor, so every field below is set before any listener can fire.
     */
    public final void initView() {

        LayoutInflater.from(getContext()).inflate(R.layout.filter_layout, this);

        filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
        filterTv = (BaseTextView) findViewById(R.id.filter_tv);
        filterIcon = (ImageView) findViewById(R.id.filter_icon);

        filterTv.setOnClickListener(clickListener);
        filterIcon.setOnClickListener(clickListener);

        categoryLayout = (RadioGroup) findViewById(R.id.category_layout);
        RecyclerView classifyRecyclerView = (RecyclerView) findViewById(R.id.classify_recycler_view);

        finishStateLayout = (RadioGroup) findViewById(R.id.finish_state_layout);

        wordCountLayout = (LinearLayout) findViewById(R.id.word_count_layout);
        wordCountTv = (BaseTextView) findViewById(R.id.word_count_tv);
        RecyclerView wordCountRecyclerView = (RecyclerView) findViewById(R.id.word_count_recycler_view);

        // The layer shares clickListener, which reacts only to the title and icon ids, so a tap on
        // the layer toggles nothing.
        findViewById(R.id.layer).setOnClickListener(clickListener);

        categoryLayout.setOnCheckedChangeListener(checkedChangeListener);
        finishStateLayout.setOnCheckedChangeListener(checkedChangeListener);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classifyAdapter = new SingleChoiceFilterAdapter(getContext(), item -> onClassifySelected((ClassifyInfo) item));
        classifyRecyclerView.setLayoutManager(manager);
        classifyRecyclerView.setAdapter(classifyAdapter);

        wordCountAdapter = new RadioFilterAdapter(getContext(), item -> onWordCountSelected((FilterItem) item));
        LinearLayoutManager wordCountManager = new LinearLayoutManager(getContext());
        wordCountManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        wordCountRecyclerView.setLayoutManager(wordCountManager);
        wordCountRecyclerView.setAdapter(wordCountAdapter);

        initFilterData();

        // The audio category button is shown or hidden once, here, from the AppConfig check.
        findViewById(R.id.category_audio).setVisibility(AppConfig.isKnownPackage() ? View.GONE : View.VISIBLE);
    }

    public final void initFilterData() {
        // Both range lists use ids 0 to 4, and id 0 is the "all" entry that starts selected;
        // updateItemStates relies on id 0 meaning "all".
        chapterItems.add(new FilterItem(0, R.string.classify_filter_all, true));// 全部
        chapterItems.add(new FilterItem(1, R.string.classify_filter_chapter_100, false));
        chapterItems.add(new FilterItem(2, R.string.classify_filter_chapter_500, false));
        chapterItems.add(new FilterItem(3, R.string.classify_filter_chapter_2000, false));
        chapterItems.add(new FilterItem(4, R.string.classify_filter_chapter_2000_more, false));

        wordCountItems.add(new FilterItem(0, R.string.classify_filter_all, true));// 全部
        wordCountItems.add(new FilterItem(1, R.string.classify_filter_word_20w, false));
        wordCountItems.add(new FilterItem(2, R.string.classify_filter_word_100w, false));
        wordCountItems.add(new FilterItem(3, R.string.classify_filter_word_500w, false));
        wordCountItems.add(new FilterItem(4, R.string.classify_filter_word_500w_more, false));
    }

    public ClickListener clickListener = new ClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // Toggles on current visibility, so a second tap on either the title or the icon
            // closes the panel.
            if (viewId == R.id.filter_icon || viewId == R.id.filter_tv) {
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    hideFilterLayout();
                } else {
                    showFilterLayout();
                }
            }
        }
    };

    // 设置各类别的筛选分类列表
    private void setClassifyData(@NonNull ClassifyCatalog classifyCatalog) {
        maleClassifyList = classifyCatalog.getFirstClassifies();
        femaleClassifyList = classifyCatalog.getSecondClassifies();
        audioClassifyList = classifyCatalog.getThirdClassifies();
    }

    private void setDefSelect(ArrayList<ClassifyInfo> list) {
        if (ListUtils.isCollectionEmpty(list)) {
            return;
        }
        for (ClassifyInfo classifyInfo : list) {
            if (classifyInfo.getClassifyId() == selectedClassifyId) {
                classifyInfo.setSelected(true);
            }
        }
    }

    public final void onClassifySelected(ClassifyInfo classifyInfo) {
    }

    public final void onWordCountSelected(FilterItem item) {
    }

    /**
     * 设置筛选分类标题样式
     */
    private void setFilterConfigTitleStyle(boolean refreshUI) {

        // 更新状态
        filterSelected = false;

        if (refreshUI) {
            // A fresh list on each rebuild; for category 0 it concatenates male, female and audio
            // entries in that order.
            ArrayList result = new ArrayList<>();
            ClassifyInfo allFilter = ClassifyInfo.createAllFilter(getContext());
            // The "all" entry is selected when no specific id is pending: 0, or -1 after an
            // earlier match.
            allFilter.setSelected(selectedClassifyId < 1);

            // Only categories 1 to 3 show the second row: 1 and 2 show word-count ranges, and 3
            // shows chapter ranges under the chapter label.
            switch (categoryType) {
                case 0:
                    wordCountLayout.setVisibility(View.GONE);
                    if (null != maleClassifyList) {
                        result.addAll(maleClassifyList);
                    }
                    if (null != femaleClassifyList) {
                        result.addAll(femaleClassifyList);
                    }
                    if (null != audioClassifyList) {
                        result.addAll(audioClassifyList);
                    }
                    break;
                case 1:
                    wordCountLayout.setVisibility(View.VISIBLE);
                    wordCountTv.setText(R.string.classify_filter_word_count);
                    if (null != wordCountAdapter) {
                        wordCountAdapter.setItems(wordCountItems);
                    }
                    if (null != maleClassifyList) {
                        result.addAll(maleClassifyList);
                    }

                    // 状态有改变
                    filterSelected = true;
                    break;
                case 2:
                    wordCountLayout.setVisibility(View.VISIBLE);
                    wordCountTv.setText(R.string.classify_filter_word_count);
                    if (null != wordCountAdapter) {
                        wordCountAdapter.setItems(wordCountItems);
                    }
                    if (null != femaleClassifyList) {
                        result.addAll(femaleClassifyList);
                    }

                    // 状态有改变
                    filterSelected = true;
                    break;
                case 3:
                    wordCountLayout.setVisibility(View.VISIBLE);
                    categoryType = 3;
                    if (null != wordCountAdapter) {
                        wordCountAdapter.setItems(chapterItems);
                    }
                    if (null != audioClassifyList) {
                        result.addAll(audioClassifyList);
                    }
                    wordCountTv.setText(R.string.classify_filter_chapter);

                    // 状态有改变
                    filterSelected = true;
                    break;
            }

            // Clears every other entry's selection so that the rebuilt list shows at most one
            // chosen classify besides "all".
            for (Iterator cursor = result.iterator(); cursor.hasNext(); ) {
                ClassifyInfo classifyInfo = (ClassifyInfo) cursor.next();
                if (selectedClassifyId == classifyInfo.getClassifyId()) {
                    classifyInfo.setSelected(true);
                    selectedClassifyId = -1;
                } else {
                    classifyInfo.setSelected(false);
                }
            }
            // Inserted after the marking loop, so the loop never changes the "all" entry's state.
            result.add(0, allFilter);

            if (null != classifyAdapter) {
                classifyAdapter.setItems(result);
            }

            // Resets both range lists to their "all" entry, so changing category drops any earlier
            // word-count or chapter choice.
            updateItemStates();
        }

        // Any category other than "all" counts as an active filter even when refreshUI is false.
        if (categoryType != 0) {
            filterSelected = true;
        }

        // With category "all", the adapter's current choice decides; any selected classify whose
        // id is not 0 counts as a filter.
        if (!filterSelected && null != classifyAdapter) {
            ClassifyInfo selectedInfo = classifyAdapter.getSelectedItem();
            if (null != selectedInfo) {
                filterSelected = selectedInfo.getClassifyId() != 0;
            }
        }

        if (!filterSelected && finishState != -1) {
            filterSelected = true;
        }

        filterTv.setTextColor(getResources().getColor(filterSelected ? R.color.color_e3b547 : R.color.color_303030));
        filterIcon.setImageResource(filterSelected ? R.drawable.home_search_filtrate2 : R.drawable.home_search_filtrate1);
    }

    public final void showFilterLayout() {
        filterLayout.setVisibility(View.VISIBLE);
    }

    public RadioGroup.OnCheckedChangeListener checkedChangeListener = (group, checkedId) -> handleCheckChanged(group, checkedId);

    /**
     * Reports the change to the analytics helper, then updates the matching field. Only category
     * buttons rebuild the lists; finish-state buttons and unknown ids only restyle the title.
     */
    public final void handleCheckChanged(RadioGroup group, int checkedId) {
        Helper.trackRadioGroup(group, checkedId);

        boolean refreshFilterConfigTitleStyle = true;

        switch (checkedId) {
            case R.id.category_all:
                categoryType = 0;
                break;
            case R.id.category_man:
                categoryType = 1;
                break;
            case R.id.category_woman:
                categoryType = 2;
                break;
            case R.id.category_audio:
                categoryType = 3;
                break;
            case R.id.finish_state_all:
                finishState = -1;
                refreshFilterConfigTitleStyle = false;
                break;
            case R.id.finish_state_end:
                finishState = 1;
                refreshFilterConfigTitleStyle = false;
                break;
            case R.id.finish_state_no:
                finishState = 0;
                refreshFilterConfigTitleStyle = false;
                break;
            default:
                refreshFilterConfigTitleStyle = false;
                break;
        }

        setFilterConfigTitleStyle(refreshFilterConfigTitleStyle);
    }

    public void hideFilterLayout() {
        filterLayout.setVisibility(View.GONE);
    }

    /**
     * Selects exactly the id-0 entry in both lists, whichever one the adapter is currently
     * showing.
     */
    public final void updateItemStates() {
        for (Object item : wordCountItems) {
            FilterItem filterItem = (FilterItem) item;
            filterItem.setSelected(filterItem.getId() == 0);
        }

        for (Object item : chapterItems) {
            FilterItem filterItem = (FilterItem) item;
            filterItem.setSelected(filterItem.getId() == 0);
        }

    }

    /**
     * Replaces only the height in the panel's existing layout params; setting them back makes the
     * view request a new layout.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = filterLayout.getLayoutParams();
        params.height = height;
        filterLayout.setLayoutParams(params);
    }
}
