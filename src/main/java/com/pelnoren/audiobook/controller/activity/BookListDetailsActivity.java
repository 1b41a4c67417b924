/*
 * Shows one recommended book list: a cover image, a title and a paged list of novels fetched by
 * recommend id. initData builds the views, the adapter and the cover image options, and initEvent
 * reads the intent extras, sets the title, loads the first page and hooks up retry. Only load-more
 * is wired to the refresh layout; each call asks for 20 items starting at the current item count.
 * The anonymous callback in loadPage updates the cover, title, state layout and adapter, and it
 * reaches the activity's fields through the static accessors at the end of the class.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ClassifyDetailAdapter;
import app.user.NovelApi;
import app.user.PaySource;
import com.pelnoren.audiobook.controller.activity.base.BasePlayActivity;
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TopView;
import com.mayday.readit.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import app.webintent.CollectionUtils;
import app.core.RangeChecks;
import image.ImageLoader;
import image.ImageOptions;
import image.ImageRequestBuilder;
import adapters.BaseAdapter;
import refresh.RefreshLayout;
import resource.ResourceUtils;
import statusbar.StatusBarUtils;
import app.image.display.CircleCropTransform;
import app.util.DensityUtils;
import app.util.DeviceUtil;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "首页-书单")
public class BookListDetailsActivity extends BasePlayActivity implements BaseAdapter.OnItemClickListener {
    /**
     * Intent extra keys that callers must use when they launch this screen; the category extra
     * uses the literal key "category".
     */
    public static String recommendIdKey = "recommendId";
    public static String titleNameKey = "titleName";

    public TopView topView;

    public SmartRefreshLayout refreshLayout;
    public ImageView coverImage;
    public TextView titleView;
    public RecyclerView recyclerView;
    public StateFrameLayout stateFrameLayout;
    public ClassifyDetailAdapter adapter;
    public int recommendId;
    public String title;
    /**
     * Numeric channel as a string; openBookDetail parses it and maps 1, 2 and 3 to channel names.
     */
    public String category;
    public ImageOptions imageOptions;
    /**
     * Created in initEvent, so loadPage can run only after initEvent.
     */
    public NovelApi dataLoader;

    @Override
    public void initEvent() {
        dataLoader = new NovelApi();
        Intent intent = getIntent();
        // The recommend id defaults to 0 when the extra is missing; it is used for every page
        // request and as the pay-source value.
        recommendId = intent.getIntExtra(recommendIdKey, 0);
        title = intent.getStringExtra(titleNameKey);
        category = intent.getStringExtra("category");
        topView.setTitleWithBack(title);
        loadFirstPage();

        // Registered after the first load starts; a retry shows the loading state and then
        // requests the first page again.
        stateFrameLayout.setOnRetryListener(this::reloadOnRetry);
    }

    public void loadFirstPage() {
        loadPage(recommendId, 0);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_book_list_details);
        coverImage = findViewById(R.id.book_list_details_img);
        titleView = findViewById(R.id.book_list_details_text);
        recyclerView = findViewById(R.id.book_list_details_rv);
        stateFrameLayout = findViewById(R.id.stateFrameLayout);
        topView = findViewById(R.id.top_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        // Adds status-bar padding to the top bar, which pairs with the light or dark status bar
        // chosen in applySystemBarStyle.
        StatusBarUtils.setStatusBarPadding(topView, true);
        topView.bindBackClick();
        topView.setBottomLineVisible(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClassifyDetailAdapter(this);
        adapter.setOnItemClickListener(this);
        // 设置item间距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Unlike the classify list, every item, the last one included, gets a 10dp gap
                // below it.
                outRect.bottom = DensityUtils.dp2px(10.0F);
            }
        });
        recyclerView.setAdapter(adapter);
        // Only load-more is registered; the handler is named onRefresh but fetches the next page.
        refreshLayout.setOnLoadMoreListener(this::onRefresh);
        // The same cover_bg drawable serves as placeholder, error and fallback image, and
        // animation is off, so the cover never fades in.
        imageOptions = ImageRequestBuilder.newBuilder()
                .transform(new CircleCropTransform(0))
                .placeholder(ResourceUtils.getDrawable(this, R.drawable.cover_bg))
                .error(ResourceUtils.getDrawable(this, R.drawable.cover_bg))
                .fallback(ResourceUtils.getDrawable(this, R.drawable.cover_bg))
                .animate(false)
                .build();
    }

    @Override
    public void initView() {

    }

    @Override
    public void applySystemBarStyle() {
        // Dark status-bar icons are used unless the system is in night mode.
        StatusBarUtils.setLightStatusBar(this, !DeviceUtil.isSystemNightMode(this));
    }

    @Override
    public void onContentClick(View v) {

    }

    @Override
    public void onItemClick(int position) {
        openBookDetail((NovelInfo) adapter.getItem(position), position);
    }

    public void openBookDetail(NovelInfo novelInfo, int position) {
        if (novelInfo != null) {
            // The category extra must be a numeric string for this parse. For example, "2" gives
            // "girlChannel", while any value other than 1, 2 or 3 leaves the channel name empty.
            int channelId = Integer.parseInt(category);
            String channelName = "";
            if (channelId == 1) {
                channelName = "boyChannel";
            } else if (channelId == 2) {
                channelName = "girlChannel";
            } else if (channelId == 3) {
                channelName = "audioChannel";
            }
            String recommendValue = String.valueOf(recommendId);
            // The recommend id is recorded as the HOME_RECOMMEND pay source before the detail
            // screen opens.
            app.config.AppConfig.getUserConfig().setPaySource(PaySource.HOME_RECOMMEND, recommendValue);
            // The detail screen gets a new ArrayList built from the adapter's items rather than
            // the adapter's own list object.
            BookDetailKtActivity.startWithList(this, novelInfo, category, recommendValue, channelName, new ArrayList<>(adapter.getData()));
        }
    }

    public final void reloadOnRetry() {
        stateFrameLayout.setState(StateFrameLayout.STATE_LOADING);
        loadFirstPage();
    }

    public final void onRefresh(RefreshLayout v) {
        // The offset is the number of items already loaded. For example, after two full pages of
        // 20 the next request starts at 40.
        int offset = adapter != null ? adapter.getItemCount() : 0;
        loadPage(recommendId, offset);
    }

    public final void loadPage(int recommendId, int offset) {
        dataLoader.getRecommendCover(this, recommendId, 20, offset, new NovelApi.RecommendGroupCallback() {

            @Override
            public void onLoaded(String imgUrl, String title, List chapterList) {
                // Runs on every response, so the load-more spinner always stops.
                getRefreshLayout(BookListDetailsActivity.this).finishLoadMore();
                ImageLoader.getInstance()
                        .load(imgUrl, getCoverImage(BookListDetailsActivity.this), getImageOptions(BookListDetailsActivity.this));
                if (!TextUtils.isEmpty(title)) {
                    getTitleView(BookListDetailsActivity.this).setText(title);
                }
                // Any later page sets state 4; the first page sets 8 when it is empty and 4
                // otherwise.
                if (offset > 0) {
                    getStateFrame(BookListDetailsActivity.this).setState(4);
                } else if (CollectionUtils.isEmpty(chapterList)) {
                    getStateFrame(BookListDetailsActivity.this).setState(8);
                } else {
                    getStateFrame(BookListDetailsActivity.this).setState(4);
                }
                // add data
                if (offset == 0 && chapterList.size() > 0) { // 第一页
                    getAdapter(BookListDetailsActivity.this).setNewData(chapterList);
                } else {
                    getAdapter(BookListDetailsActivity.this).addData(chapterList);
                }

                // A page with no items turns load-more off, treating that page as the end of the
                // list.
                if (chapterList.size() == 0) {
                    getRefreshLayout(BookListDetailsActivity.this).setEnableLoadMore(false);
                }
            }

            @Override
            public void onError(int code, String msg) {
                getRefreshLayout(BookListDetailsActivity.this).finishLoadMore();
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.showText(msg);
                }
                // When RangeChecks.isValidIndex accepts the code, the outcome depends on whether
                // items are already shown: an empty list hides the RecyclerView and sets state 2,
                // while a non-empty list stays visible with state 4. Any other code sets state 2
                // and leaves the RecyclerView as it was.
                if (RangeChecks.isValidIndex(code)) {
                    if (getAdapter(BookListDetailsActivity.this).getItemCount() < 1) {
                        getRecyclerView(BookListDetailsActivity.this).setVisibility(View.GONE);
                        getStateFrame(BookListDetailsActivity.this).setState(2);
                    } else {
                        getRecyclerView(BookListDetailsActivity.this).setVisibility(View.VISIBLE);
                        getStateFrame(BookListDetailsActivity.this).setState(4);
                        ToastUtils.showText(msg);
                    }

                } else {
                    getStateFrame(BookListDetailsActivity.this).setState(2);
                }
            }
        });
    }

    /**
     * Static accessors used by the anonymous callback in loadPage to reach the activity's views
     * and adapter.
     */
    public static SmartRefreshLayout getRefreshLayout(BookListDetailsActivity a) {
        return a.refreshLayout;
    }

    public static ImageView getCoverImage(BookListDetailsActivity a) {
        return a.coverImage;
    }

    public static ImageOptions getImageOptions(BookListDetailsActivity a) {
        return a.imageOptions;
    }

    public static TextView getTitleView(BookListDetailsActivity a) {
        return a.titleView;
    }

    public static StateFrameLayout getStateFrame(BookListDetailsActivity a) {
        return a.stateFrameLayout;
    }

    public static ClassifyDetailAdapter getAdapter(BookListDetailsActivity a) {
        return a.adapter;
    }

    public static RecyclerView getRecyclerView(BookListDetailsActivity a) {
        return a.recyclerView;
    }

}
