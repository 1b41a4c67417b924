/*
 * Displays a two-column grid of categories passed in through the fragment arguments, and opens the
 * detail screen for a tapped category. setArguments fills classifyList and categoryId before the
 * views exist. initViews then hands the same list to the grid adapter and lays out its spacing
 * from the screen width.
 */
package app.book.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DeviceInfo;
import app.util.DensityUtils;
import classify.ClassifyGridAdapter;
import com.pelnoren.audiobook.controller.activity.BookClassifyDetailActivity;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.mayday.readit.R;

import base.BaseFragment;

import java.util.ArrayList;

import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * 分类界面
 */
@TrackTitle(title="分类-分类列表")
public class ClassifyFragment extends BaseFragment {

    /**
     * Filled only in setArguments and never cleared, so a second call would append duplicates.
     */
    public final ArrayList<ClassifyInfo> classifyList = new ArrayList<>();
    public int paddingNormal;
    public int paddingLarge;

    /** 分类id */
    public int categoryId;

    @Override
    public void setArguments(Bundle savedInstanceState) {
        super.setArguments(savedInstanceState);
        if (null != savedInstanceState) {
            // Missing values give a category id of 0 and an empty list.
            categoryId = savedInstanceState.getInt("category_id");
            ArrayList<ClassifyInfo> arrayList =
                    savedInstanceState.getParcelableArrayList("classifyInfo");
            if (null != arrayList) {
                classifyList.addAll(arrayList);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_classify_layout;
    }

    @Override
    public void initViews() {
        paddingNormal = getResources().getDimensionPixelOffset(R.dimen.padding_normal);
        paddingLarge = getResources().getDimensionPixelOffset(R.dimen.padding_large);

        int itemHorizontalSpace = DensityUtils.dp2px(45f); // 水平间距
        int minFirstItemWidth = DensityUtils.dp2px(317f); // 宽度
        int width = DeviceInfo.getDisplayWidth();

        // 中间间距
        int midWidth = (width - minFirstItemWidth) / 2;

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                    RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                outRect.top = paddingNormal;
                outRect.bottom = paddingLarge;
                // An adapter position of -1 gives -1 from % 2 in Java, so such a view falls into
                // the right-column branch.
                if (pos % 2 == 0) { // 偶数位置为左列
                    // Left-column items get the 45dp gap on the outer left edge and the computed
                    // gap toward the middle. Right-column items mirror this.
                    outRect.left = itemHorizontalSpace;
                    outRect.right = midWidth;
                } else {
                    outRect.right = itemHorizontalSpace;
                    outRect.left = midWidth;
                }
            }
        });
        recyclerView.setAdapter(new ClassifyGridAdapter(getContext(), classifyList, (item) -> onClassifyClicked((ClassifyInfo) item)));
    }

    /**
     * 分类点击
     * @param item 分类
     */
    public final void onClassifyClicked(ClassifyInfo item) {
        if (null != item) {
            openClassifyDetail(item);
        }
    }

    public final void openClassifyDetail(ClassifyInfo item) {
        FragmentActivity ctx = getActivity();
        // Nothing opens once the activity is gone; the same categoryId is passed for every item.
        if (isActivityAlive(ctx)) {
            BookClassifyDetailActivity.start2(ctx, categoryId, item, -1, false);
        }
    }
}
