/*
 * Shows a swipeable pager of recommended novel covers and, below it, the details of whichever book
 * is centred: tags, name, status, play count, category, introduction, shelf state, a read button
 * and a first-chapter preview. The list arrives in one of three ways: handed over through the
 * static pendingNovels by start(), fetched through NovelApi when the intent carries
 * recommendNovelId, or restored from saved state. The page callbacks set currentNovel, which
 * showNovelInfo, the read and shelf actions, the reading-record refresh and the preview download
 * all read. Reading records are loaded on a background task and applied back on the main thread.
 * Scrolling fades in a header bar that switches its title to the book name.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.audiobook.app.base.BaseActivity;
import app.config.AppConfig;
import app.db.BookShelfManager;
import app.filecache2.ChapterFileStore;
import app.home.BookDetailCoverBanner;
import app.language.LanguageHelper;
import app.user.EventReporter;
import app.user.NovelApi;
import app.user.PaySource;
import app.util.ApiErrorHandler;
import app.util.CountFormatter;
import app.util.DensityUtils;
import app.util.DeviceUtil;
import app.util.ListUtils;
import app.util.ToastUtils;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.controller.adapter.SingleTypeFlowLayout;
import com.pelnoren.audiobook.controller.adapter.TagAdapter;
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.AddShelfView;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.banner.bookDetail.BookCoverViewPager;
import com.pelnoren.audiobook.widget.textview.ExpandableTextView;
import com.mayday.readit.R;

import image.ImageLoader;
import image.ImageOptions;
import screen.ScreenUtil;
import statusbar.StatusBarUtils;
import transform.CoverTransform;
import listener.ClickListener;
import image.ImageRequestBuilder;
import task.DelayedTask;
import task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import party.analytics.android.sdk.annotation.TrackTitle;

/**
 * Detail screen for a recommendation; the analytics annotation gives the page title used when the
 * screen is tracked.
 */
@TrackTitle(title = "书架-推荐-详情")
public class LibRecommendedActivity extends BaseActivity {

    private BookCoverViewPager coverPager;
    private BookDetailCoverBanner coverAdapter;
    private ImageView coverImage;
    private TextView bookNameView;
    private TextView bookTypeView;
    private TextView chapterCountView;
    private TextView readNumView;
    private ExpandableTextView descriptionView;
    private SingleTypeFlowLayout tagLayout;
    private TagAdapter tagAdapter;
    private Group firstChapterGroup;
    private TextView chapterTitleView;
    private TextView chapterContentView;
    private TextView readButton;
    private AddShelfView shelfView;
    private ImageView backIcon;
    private NestedScrollView scrollView;
    /**
     * Backing data for the cover pager; a page position indexes straight into this list, so it
     * must match what was passed to setData.
     */
    private ArrayList<NovelInfo> novelList;

    /**
     * Stays 0 when the intent has no extra; it is sent as the pay-source id and in the favorite
     * and advert events.
     */
    private int recommendId = 0;
    private String recommendTitle;
    private TextView titleView;
    private View barHead;
    /**
     * True when the intent carries recommendNovelId, which makes initEvent fetch the list from the
     * server instead of using the handed-over one.
     */
    private boolean hasRecordNovelId = false;
    /**
     * Novel to preselect after fetching; 0 or a negative value leaves the pager on the first page.
     */
    private int recordNovelId;
    /**
     * Static handoff from start() to the new instance's initData, which copies it and sets it to
     * null; onDestroy also clears it.
     */
    private static ArrayList pendingNovels;
    private StateFrameLayout stateLayout;
    private ImageOptions imageOptions;
    /**
     * The book shown in the detail area; it is set only from the page callbacks and the initial
     * first-page load, and every action and async result checks against it.
     */
    private NovelInfo currentNovel;
    private NovelApi recommendManager;

    /**
     * Created on first use and then reused for the chapter list, favorite, recommend list and
     * chapter download requests.
     */
    private NovelApi getRecommendManager() {
        if (recommendManager == null) {
            recommendManager = new NovelApi();
        }
        return recommendManager;
    }

    /**
     * Message code posted by loadReadRecord and the only case recordCallback acts on.
     */
    private static final int DATA_HANDLER_RECORD_SUCCESS = 0x103;
    /**
     * One listener for the back icon, the read button and the shelf icon, dispatched by view id.
     */
    private ClickListener clickListener = new ClickListener() {

        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.ivBack) {
                finish();
            } else if (id == R.id.read) {
                startReading();
            } else if (id == R.id.collect_icon) {
                toggleShelf();
            }
        }
    };

    /**
     * Retry from the failed state always refetches from the server, even when the list was first
     * handed in by start().
     */
    private void loadNovels() {
        loadRecommendList();
    }

    /**
     * Copies the caller's novels into the static handoff list before launching, because an
     * ArrayList of books is not put into the intent; the new screen picks it up in initData.
     */
    public static void start(Context context, int id, String title, ArrayList novels) {
        if (ListUtils.isCollectionEmpty(pendingNovels)) {
            pendingNovels = new ArrayList();
        }
        // Clearing first drops any leftover books from an earlier launch that never consumed them.
        pendingNovels.clear();
        pendingNovels.addAll(novels);
        Intent intent = new Intent(context, LibRecommendedActivity.class);
        intent.putExtra("recommendId", id);
        intent.putExtra("recommendTitle", title);
        context.startActivity(intent);
    }

    /**
     * No-op for ids of 0 or less. The database read runs in the background, and a second task
     * carries the record to the main thread, so the views are touched only there; nothing is
     * posted when no record exists.
     */
    public final void loadReadRecord(int novelId) {
        if (novelId > 0) {
            new DelayedTask(0, (task, what, args) -> {
                SimpleNovelRecordEntity recordEntity = BookShelfManager.getInstance().getRecord(novelId);
                if (recordEntity != null) {
                    new DelayedTask(DATA_HANDLER_RECORD_SUCCESS, recordCallback, recordEntity).runOnMain();
                }
            }).runInBackground();
        }
    }

    /**
     * A last chapter index above 0 means the book has been read before, so the label switches from
     * start to continue; 0 or less keeps the start label.
     */
    public final void updateReadButton(NovelInfo novel) {
        String text = getString(R.string.read_start);
        if (novel.getLastChapterIdx() > 0) {
            text = getString(R.string.read_go_on);
        }
        readButton.setText(text);
    }

    /**
     * Built once and cached, using the same cover background for placeholder, error and fallback
     * so a missing cover looks like a loading one.
     */
    public final ImageOptions buildCoverOptions() {
        if (imageOptions == null) {
            imageOptions = ImageRequestBuilder.create()
                    .transform(new CoverTransform())
                    .placeholder(ContextCompat.getDrawable(LibRecommendedActivity.this, R.drawable.cover_bg))
                    .error(ContextCompat.getDrawable(LibRecommendedActivity.this, R.drawable.cover_bg))
                    .fallback(ContextCompat.getDrawable(LibRecommendedActivity.this, R.drawable.cover_bg))
                    .crossFade(false).build();
        }
        return imageOptions;
    }

    /**
     * Refreshes the record first so the read button label can update when it arrives, then
     * rewrites every detail field for the given book.
     */
    public final void showNovelInfo(NovelInfo novel) {
        if (novel == null) {
            return;
        }
        loadReadRecord(novel.getNovelId());
        if (ListUtils.isCollectionEmpty(novel.getTags())) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
            tagAdapter.setData(novel.getTags());
        }
        ImageLoader.getInstance().load(novel.getCover(), coverImage, buildCoverOptions());
        bookNameView.setText(novel.getName());
        String serial = getString(novel.isFinish() ? R.string.home_page_head_end : R.string.home_page_head_serial);
        String numb = "";
        // The count is shown only above 1000, so a play count of exactly 1000 hides it, and 1001
        // shows the formatted count and adds a separator to the status text.
        if (novel.getPlayCount() > 1000) {
            serial = serial + " · ";
            readNumView.setVisibility(View.VISIBLE);
            numb = CountFormatter.formatCount(novel.getPlayCount());
            readNumView.setText(numb);
        } else {
            readNumView.setVisibility(View.GONE);
        }
        String classify = "";
        if (!TextUtils.isEmpty(novel.getClassifyName())) {
            //超出宽度时截断分类名并加省略号，至少保留10个字
            int maxLen = 10;
            classify = novel.getClassifyName();
            // Available width is the screen width minus 64dp. If status, count and category do not
            // fit, the loop tries the category cut to its full length, then one character shorter
            // each step, with an ellipsis, down to 11 characters, keeping the first that fits. For
            // a 15-character name it tries 15, 14, 13, 12 and 11 characters; if none fits, the
            // full name is kept.
            int maxWidth = ScreenUtil.getScreenWidth(this) - DensityUtils.dp2px(64);
            if (maxWidth < bookTypeView.getPaint().measureText(serial + numb + classify + " · ")) {
                for (int i = classify.length(); i > maxLen; i--) {
                    String temp = classify.substring(0, i) + "…";
                    if (maxWidth > bookTypeView.getPaint().measureText(serial + numb + temp + " · ")) {
                        classify = temp;
                        break;
                    }
                }
            }
            classify = classify + " · ";
            bookTypeView.setText(classify);
        }
        // This view holds the serial or finished status, with the trailing separator when the play
        // count is shown.
        chapterCountView.setText(serial);
        descriptionView.setContent(novel.getIntroduce(), true);
        shelfView.setStatus(novel.isFavorite());
        updateReadButton(novel);
        // Hidden first so the previous book's chapter does not stay on screen; showChapterPreview
        // shows it again from cache or after a download.
        firstChapterGroup.setVisibility(View.GONE);
        showChapterPreview();
    }

    /**
     * All view setup happens in initData instead.
     */
    @Override
    public void initView() {
    }

    /**
     * With a saved position the reader opens directly at the last chapter; otherwise the chapter
     * list is fetched to find the first chapter and check that it can be opened.
     */
    private void startReading() {
        if (currentNovel == null) {
            return;
        }
        if (currentNovel.getLastChapterIdx() > 0) {
            AppConfig.getInstance().setPaySource(PaySource.DAILY_RECOMMEND, String.valueOf(recommendId));
            ReadActivity.startReadActivity(LibRecommendedActivity.this, currentNovel.getNovelId(), currentNovel.getLastChapterIdx(), (int) currentNovel.getLastReadTime(),"dailyRecommend");
        } else {
            getRecommendManager().getChapterList(this, currentNovel.getNovelId(), 0, 1, 0, true, false, false, new NovelApi.ChapterListCallback() {
                @Override
                public void onError(int code, String message) {
                    // Only code 404000 gets a message; any other error leaves the screen
                    // unchanged.
                    if (code == 404000) {
                        ToastUtils.showText(getString(R.string.novel_off_shelf));
                    }
                }

                @Override
                public void onLoaded(ArrayList<ChapterInfo> chapters, boolean hasRemote, int publishTotal) {
                    // This branch runs only when lastChapterIdx is 0 or less, so findChapter
                    // returns the first entry of the list.
                    ChapterInfo target = findChapter(chapters, currentNovel.getLastChapterIdx());
                    if (target != null) {
                        // Unpublished or abnormal chapters are not opened; the user sees a
                        // removed-chapter message instead.
                        if (target.isPublished() && target.isNormal()) {
                            AppConfig.getInstance().setPaySource(PaySource.DAILY_RECOMMEND, String.valueOf(recommendId));
                            ReadActivity.startReadActivityWithInfo(LibRecommendedActivity.this, currentNovel, target, true,"dailyRecommend");
                        } else {
                            ToastUtils.showText(getString(R.string.novel_chapter_has_been_removed));
                        }
                    }
                }
            });
        }
    }

    @Override
    public void initData() {
        // Dark status bar icons in day mode, light ones in night mode.
        StatusBarUtils.setLightStatusBar(this, !DeviceUtil.isSystemNightMode(this));
        setContentView(R.layout.activity_lib_recommended);
        StatusBarUtils.fitStatusBar(findViewById(R.id.bar_head), true);
        backIcon = findViewById(R.id.ivBack);
        titleView = findViewById(R.id.title);
        coverImage = findViewById(R.id.iv_cover);
        coverPager = findViewById(R.id.vp_cover);
        bookNameView = findViewById(R.id.book_detail2_book_name);
        bookTypeView = findViewById(R.id.book_detail2_book_type);
        chapterCountView = findViewById(R.id.book_detail2_book_chapter);
        readNumView = findViewById(R.id.book_detail2_numb_read);
        descriptionView = findViewById(R.id.book_detail2_book_content);
        tagLayout = findViewById(R.id.book_detail2_book_tag);
        chapterTitleView = findViewById(R.id.tv_title_chapter);
        chapterContentView = findViewById(R.id.tv_content_chapter);
        firstChapterGroup = findViewById(R.id.group_first_chapter);
        readButton = findViewById(R.id.read);
        shelfView = findViewById(R.id.collect_icon);
        scrollView = findViewById(R.id.nested_scrollView);
        barHead = findViewById(R.id.bar_head);
        stateLayout = findViewById(R.id.state_layout);
        shelfView.setOnClickListener(clickListener);
        readButton.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        stateLayout.setOnRetryListener(() -> loadNovels());
        tagAdapter = new TagAdapter(this);
        tagLayout.setAdapter(tagAdapter);
        coverAdapter = new BookDetailCoverBanner(this);
        coverPager.setCoverAdapter(coverAdapter);
        // Takes its own copy of the handoff list and releases the static one so a later launch
        // cannot reuse it.
        if (!ListUtils.isCollectionEmpty(pendingNovels)) {
            novelList = new ArrayList<>();
            novelList.addAll(pendingNovels);
            pendingNovels = null;
        }
        // Default cover height of 228dp, used for the scroll threshold when there is no list yet.
        int imageHeight = DensityUtils.dp2px(228);
        if (!ListUtils.isCollectionEmpty(novelList)) {
            // Pager geometry from screen width: reveal padding is 15% and page margin about one
            // ninth. On a 1080px screen that is 162px padding and about 120px margin, leaving a
            // page about 516px wide, and the height is 4/3 of that, about 688px.
            int a = ScreenUtil.getScreenWidth(LibRecommendedActivity.this);
            int padding = (int) (a * 0.15f);
            int pageMargin = (int) (a * (1.0f / 9));
            coverPager.setPageMargin(pageMargin).setScrollDuration(800).setRevealWidth(padding, padding).setScale(0.73f).setData(novelList);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverPager.getLayoutParams();
            imageHeight = (int) ((a - padding * 2 - pageMargin * 2) * (4.0 / 3));
            lp.height = imageHeight;
            coverPager.setLayoutParams(lp);
            coverPager.bindHost(getLifecycleOwner());
        }
        coverPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // State 0 is ViewPager2's idle state, so details change only once a swipe has
                // settled, not on every page passed during the swipe.
                if (state == 0) {
                    if (currentNovel == null ||
                            (currentNovel != null && !ListUtils.isCollectionEmpty(novelList) && novelList.size() > coverPager.getCurrentItem()
                                    && currentNovel.getNovelId() != novelList.get(coverPager.getCurrentItem()).getNovelId())) {
                        // Re-checks after 50ms on the main thread because the current item may
                        // have moved again; any exception inside, such as an out-of-range index,
                        // is swallowed.
                        new DelayedTask(0, (task, what, args) -> {
                            try {
                                if (currentNovel == null || currentNovel != null && currentNovel.getNovelId() != novelList.get(coverPager.getCurrentItem()).getNovelId()) {
                                    currentNovel = novelList.get(coverPager.getCurrentItem());
                                    showNovelInfo(currentNovel);
                                }
                            } catch (Exception e) {
                            }
                        }).runOnMainDelayed(50);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Fills the details only while nothing is shown yet; later page changes are
                // handled in the idle callback above.
                if (currentNovel == null &&
                        !ListUtils.isCollectionEmpty(novelList) && novelList.size() > position) {
                    currentNovel = novelList.get(position);
                    showNovelInfo(currentNovel);
                }
            }
        });

        // Shows the first book right away so the details do not wait for a page event.
        if (!ListUtils.isCollectionEmpty(novelList)) {
            currentNovel = novelList.get(0);
            showNovelInfo(currentNovel);
        }
        // Scroll distance over which the header fades in: cover height plus 80dp, captured once
        // here.
        int height = DensityUtils.dp2px(80) + imageHeight;
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onScrollChanged(height, view, scrollX, scrollY, oldScrollX, oldScrollY);
        });
    }

    @Override
    public void initEvent() {
        // Reads the launch extras; this uses views bound in initData.
        recommendId = getIntent().getIntExtra("recommendId", 0);

        recommendTitle = getIntent().getStringExtra("recommendTitle");
        hasRecordNovelId = getIntent().hasExtra("recommendNovelId");
        recordNovelId = getIntent().getIntExtra("recommendNovelId", 0);
        // A requested novel id means the list comes from the server and the pager jumps to that
        // book; otherwise the content state is shown only when a handed-over list exists.
        if (hasRecordNovelId) {
            loadRecommendList();
        } else {
            if (!ListUtils.isCollectionEmpty(novelList)) {
                stateLayout.setState(StateFrameLayout.STATE_CONTENT);
            }
        }
        titleView.setText(recommendTitle);
        // Reports the page activation with the recommendation id as the advert id.
        postAdvertActivate(recommendId);
    }

    /**
     * Three ranges of the vertical offset: up to 95px the bar is transparent and shows the
     * recommendation title. From 96px to height the bar colour's alpha is offset divided by
     * height, so with a height of 768 an offset of 384 gives 0.5. Beyond height the bar is opaque
     * and shows the current book's name.
     */
    public final void onScrollChanged(int height, NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int scroll = view.computeVerticalScrollOffset();
        float per = Math.abs(scroll) * 1.0f / height;
        if (scroll > 95 && scroll <= height) {
            barHead.setBackgroundColor(ApiErrorHandler.withAlpha(ContextCompat.getColor(LibRecommendedActivity.this, R.color.color_white_to_1c1c27), per));
            titleView.setText(recommendTitle);
        } else {
            if (scroll <= 95) {
                titleView.setText(recommendTitle);
                barHead.setBackgroundColor(0x00000000);
            } else {
                if (currentNovel != null) {
                    titleView.setText(currentNovel.getName());
                }
                barHead.setBackgroundColor(ContextCompat.getColor(LibRecommendedActivity.this, R.color.color_white_to_1c1c27));
            }
        }
    }

    /**
     * Runs on the main thread with the record as the first argument; other message codes are
     * ignored.
     */
    private TaskCallback recordCallback = (task, what, args) -> {
        switch (what) {
            case DATA_HANDLER_RECORD_SUCCESS:
                Object object = args[0];
                if (object instanceof SimpleNovelRecordEntity) {
                    SimpleNovelRecordEntity record = (SimpleNovelRecordEntity) object;
                    updateRecord(record);
                }
                break;
        }
    };

    public final void updateRecord(SimpleNovelRecordEntity record) {
        // Drops records for a book other than the one shown, which happens when the user pages
        // away before the background read finishes, as well as records with id 0 or arriving while
        // the screen is finishing.
        if (!isFinishing() && currentNovel != null && record != null && record.getNovelId() != 0 && currentNovel.getNovelId() == record.getNovelId()) {
            currentNovel.setCreateTime(record.getLastReadTime());
            currentNovel.setLastChapterIdx(record.getChapterIndex());
            currentNovel.setLastChapterName(record.getChapterTitle());
            currentNovel.setLastReadTime(record.getPageIndex());
            currentNovel.setLastUpdateTime(record.getProgress());
            updateReadButton(currentNovel);
        }
    }

    /**
     * The requested state is the opposite of the current flag; the flag, the shelf database and
     * the icon change only after the server reports success.
     */
    public final void toggleShelf() {
        boolean status = currentNovel.isFavorite();
        getRecommendManager().setFavorite(this, currentNovel.getNovelId(), !status, new NovelApi.FavoriteCallback() {
            @Override
            public void onError(int code, String message) {
                // Only 404 gets an off-shelf message; other failures leave the state untouched.
                if (code == 404) {
                    ToastUtils.showText(getString(R.string.novel_off_shelf));
                }
            }

            @Override
            public void onSuccess() {
                // Adding also sends the favorite event with the recommendation id before the local
                // shelf is updated.
                currentNovel.setFavorite(!status);
                if (currentNovel.isFavorite()) {
                    //上报加入书架
                    postFavorite(currentNovel.getNovelId(), recommendId);
                    BookShelfManager.getInstance().addBook(currentNovel);
                } else {
                    BookShelfManager.getInstance().removeBook(currentNovel.getNovelId());
                }
                shelfView.setStatus(currentNovel.isFavorite());
            }
        });
    }

    /**
     * Shows the loading state until recommendCallback moves it to content, empty or failed.
     */
    public final void loadRecommendList() {
        stateLayout.setState(StateFrameLayout.STATE_LOADING);
        getRecommendManager().getRecommendNovels(this, true, recommendCallback);
    }

    private NovelApi.RecommendCallback recommendCallback = new NovelApi.RecommendCallback() {
        @Override
        public void onError(int code, String message) {
            // The toast is shown and the screen moves to the failed state, where retry calls
            // loadNovels.
            ApiErrorHandler.showErrorToast(code, message);
            stateLayout.setState(StateFrameLayout.STATE_FAILED);
        }

        @Override
        public void onLoaded(String description, List<NovelInfo> novels) {
            // An empty result shows the empty state and leaves any earlier list in place.
            if (ListUtils.isCollectionEmpty(novels)) {
                stateLayout.setState(StateFrameLayout.STATE_EMPTY);
            } else {
                stateLayout.setState(StateFrameLayout.STATE_CONTENT);
                // Replaces the list with a fresh copy, so the pager and page callbacks index into
                // the server's order.
                novelList = new ArrayList<>();
                novelList.addAll(novels);
                int imageHeight = DensityUtils.dp2px(228);
                if (!ListUtils.isCollectionEmpty(novelList)) {
                    int a = ScreenUtil.getScreenWidth(LibRecommendedActivity.this);
                    int padding = (int) (a * 0.15f);
                    int pageMargin = (int) (a * (1.0f / 9));
                    coverPager.setPageMargin(pageMargin).setScrollDuration(800).setRevealWidth(padding, padding).setScale(0.73f).setData(novelList);
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) coverPager.getLayoutParams();
                    imageHeight = (int) ((a - padding * 2 - pageMargin * 2) * (4.0 / 3));
                    lp.height = imageHeight;
                    coverPager.setLayoutParams(lp);
                    coverPager.bindHost(getLifecycleOwner());
                    // Position of recordNovelId in the new list; it stays 0 when the id is 0 or
                    // less or not found.
                    int defPos = 0;
                    if (recordNovelId > 0) {
                        for (int i = 0; i < novelList.size(); i++) {
                            if (novelList.get(i).getNovelId() == recordNovelId) {
                                defPos = i;
                                break;
                            }
                        }
                    }
                    // Jumps without animation; the details are filled by the page-change callback
                    // rather than here.
                    coverPager.setCurrentItem(defPos, false);
                }
            }
        }
    };

    public void showChapterPreview() {
        // A book without a first chapter id shows no preview; the group stays hidden from
        // showNovelInfo.
        if (TextUtils.isEmpty(currentNovel.getFirstChapter())) {
            return;
        } else {
            // A body cached by an earlier download is shown directly; otherwise it is downloaded.
            if (!TextUtils.isEmpty(currentNovel.getFirstChapterBody())) {
                firstChapterGroup.setVisibility(View.VISIBLE);
                chapterTitleView.setText(currentNovel.getFirstChapterTitle());
                chapterContentView.setText(currentNovel.getFirstChapterBody());
            } else {
                loadChapterPreview(currentNovel);
            }
        }
    }

    public final void loadChapterPreview(NovelInfo novel) {
        // Returns without a request when there is no book or no first chapter id.
        if (novel == null || TextUtils.isEmpty(novel.getFirstChapter())) {
            return;
        } else {
            getRecommendManager().downloadChapter(novel.getFirstChapter(), 10, novel.getNovelId(), 2, new NovelApi.DownloadCallback() {
                @Override
                public void onFileReady(File file, int cacheType) {
                    new DelayedTask(0, (task, what, args) -> {
                        String text = ChapterFileStore.getInstance().readFileText(file);
                        // An empty file shows nothing, leaving the preview hidden.
                        if (!TextUtils.isEmpty(text)) {
                            String converted = LanguageHelper.getInstance().convertText(text);
                            // The text is read and converted in the background; the cache and the
                            // views are updated on the main thread.
                            new DelayedTask(0, (task1, what1, args1) -> {
                                String text1 = (String) args1[0];
                                // Caches the converted text on the matching list entry as well as on
                                // the novel it belongs to, so paging back to this book reuses it
                                // instead of downloading again.
                                for (NovelInfo novelInfo : novelList) {
                                    if (novelInfo != null && novelInfo.getNovelId() == novel.getNovelId()) {
                                        novelInfo.setFirstChapterBody(text1);
                                        break;
                                    }
                                }
                                novel.setFirstChapterBody(text1);
                                // Views are updated only if the user is still on this book when
                                // the download finishes; the cache is filled either way.
                                if (currentNovel != null && currentNovel.getNovelId() == novel.getNovelId()) {
                                    firstChapterGroup.setVisibility(View.VISIBLE);
                                    chapterTitleView.setText(currentNovel.getFirstChapterTitle());
                                    chapterContentView.setText(text1);
                                }
                            }, converted).runOnMain();
                        }
                    }).runInBackground();
                }

                @Override
                public void onFailed(int cacheType) {
                    // A failed download hides the preview area on the main thread.
                    new DelayedTask(0, (task, what, args) -> {
                        firstChapterGroup.setVisibility(View.GONE);
                    }).runOnMain();
                }
            });
        }
    }

    /**
     * Sends a favorite event tagged with this screen's source, the book id and the recommendation
     * id; a JSON error is printed and the event is still sent.
     */
    public void postFavorite(int novelId, int dailyRecommendID) {
        JSONObject param = new JSONObject();
        try {
            param.put("from", "dailyRecommend");
            param.put("novelId", novelId);
            param.put("dailyRecommendID", dailyRecommendID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent2("novel:favorites", param);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the handoff list so the static field does not keep books after the screen is
        // gone.
        pendingNovels = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list so a recreated screen can rebuild the pager; nothing is saved for an
        // empty list.
        if (!ListUtils.isCollectionEmpty(novelList)) {
            outState.putParcelableArrayList("list", novelList);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the list and reapplies the same pager geometry as initData; the page height set
        // earlier is not recomputed here.
        novelList = savedInstanceState.getParcelableArrayList("list");
        if (!ListUtils.isCollectionEmpty(novelList)) {
            int a = ScreenUtil.getScreenWidth(LibRecommendedActivity.this);
            int padding = (int) (a * 0.15f);
            int pageMargin = (int) (a * (1.0f / 9));
            coverPager.setPageMargin(pageMargin).setScrollDuration(800).setRevealWidth(padding, padding).setScale(0.73f).setData(novelList);
            coverPager.bindHost(getLifecycleOwner());
        }
    }

    /**
     * Reports the activation of this recommendation on the bookshelf page; a JSON error is printed
     * and the event is still sent.
     */
    public void postAdvertActivate(int advertID) {
        JSONObject param = new JSONObject();
        try {
            param.put("pageLocation", "bookshelf");
            param.put("advertType", "novelRecommend");
            param.put("id", advertID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventReporter.getInstance().reportEvent2("advert:activate", param);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the reading record on return, for example from the reader, so the read button
        // label follows the latest progress.
        if (currentNovel != null) {
            loadReadRecord(currentNovel.getNovelId());
        }
    }

    // chapterId 大于0时按章节号查找，找不到返回 null；否则取第一章
    public final ChapterInfo findChapter(ArrayList<ChapterInfo> chapters, int chapterId) {
        ChapterInfo target = null;
        if (!ListUtils.isCollectionEmpty(chapters)) {
            // For example, an index of 3 returns the chapter whose getChapterIndex is 3;
            // startReading passes 0 or less, so it always gets the first chapter, and an empty
            // list gives null.
            if (chapterId > 0) {
                for (ChapterInfo info : chapters) {
                    if (info.getChapterIndex() == chapterId) {
                        target = info;
                        break;
                    }
                }
            } else {
                target = chapters.get(0);
            }
        }
        return target;
    }
}
