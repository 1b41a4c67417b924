package com.pelnoren.audiobook.controller.activity.read;

import app.webintent.AdViewHelper;
import read.chapter.adapter.ChapterListAdapter;
import analytics.core.ParamsProvider;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.user.AccountApi;
import app.user.DownloadState;
import app.user.GearConfig;
import app.user.NovelApi;
import app.user.PageLine;
import app.user.PaySource;
import app.user.PaymentApi;
import app.user.PriceTierInfo;
import app.user.TaskApi;
import click.ClickUtils;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import com.pelnoren.audiobook.controller.activity.HomeActivity;
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity;
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity;
import com.pelnoren.audiobook.model.BookmarkDataItem;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;
import com.pelnoren.audiobook.model.SimpleNovelInfo;
import com.pelnoren.audiobook.widget.NovelLinearLayoutManager;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.mayday.readit.R;
import app.config.AppConfig;
import app.dialog.ChapterBuyPopup;
import app.dialog.ReadSettingDialog;
import app.download.ChapterDownloader;
import app.telbevo.BookmarkFragment;
import app.telbevo.ChapterFragment;
import app.filecache2.BookmarkManager;
import app.filecache2.ContentCallback;
import app.filecache2.Md5Utils;
import app.filecache2.PathUtils;
import app.filecache2.TelbeVoController;
import app.filecache2.ReadTextMetrics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import app.language.LanguageHelper;
import party.analytics.android.sdk.annotation.TrackTitle;
import app.meldelor.CallbackHost;
import app.meldelor.DialogType;
import task.DelayedTask;
import app.book.ui.FloatWindowFragment;
import app.util.ApiErrorHandler;
import app.util.AppLogger;
import app.util.ListUtils;
import app.util.ToastUtils;

@TrackTitle(title = "阅读页")
public class ReadActivity extends BaseActivity implements NovelApi.DownloadCallback, ChapterListAdapter.ChapterListener, ReadSettingDialog.OperationListener
        , ParamsProvider, TaskApi.TaskInfoListener, ContentCallback, ChapterFragment.ChapterHost, BookmarkFragment.BookmarkHost {

    public static final String LOG_TAG;
    public NovelApi chapterController;
    public int chapterLoadMode;
    public ReadPageConfig pageConfig;
    public TextView titleView;
    public TextView subtitleView;
    public ChapterItemDetail currentDetail;
    public ChapterItemDetail chapterDetail;
    public RecyclerView recyclerView;
    public ChapterInfo lastChapterInfo;
    public ConstraintLayout rootLayout;
    public ImageView settingsIcon;
    public AppCompatImageView loadingImage;
    public TextView autoScrollHint;
    public GearConfig chapterData;
    public AutoScrollSpeedPanel autoSpeedPanel;
    public PageLine currentAdChapter;
    public FloatWindowFragment chapterLoader;
    public ViewStub autoSpeedStub;
    public ChapterListAdapter chapterAdapter;
    public NovelInfo novelInfo;
    public int novelId;
    public int chapterId;
    public int chapterFlag;
    public StateFrameLayout stateLayout;
    public SparseArray chapterInfoCache;
    public TelbeVoController detailListener;
    public BookmarkManager bookmarkManager;
    public ChapterInfo currentChapter;
    public CallbackHost autoBuyDialog;
    public NovelLinearLayoutManager layoutManager;
    public PaymentApi paymentApi;
    public boolean descOrder;
    public final ArrayList chapterInfos;
    public List recommendNovelIds;
    public boolean autoScrollEnabled;
    public boolean autoScrollStarted;
    public boolean autoScrollInterrupted;
    public int bufferStart;
    public int bufferEnd;
    public boolean floatWindowShown;
    public boolean pageTurning;
    public boolean nextAvailable;
    public boolean readPrefsInitialized;
    public boolean isPaused;
    public boolean bookmarkPending;
    public boolean adShown;
    public final DownloadState readProgress;
    public int lastReportedChapterId;
    public boolean chapterChanging;
    public final NovelApi.AutoBuyCallback autoBuyCallback;
    public int currentPage;
    public int pageTotal;
    public boolean bookmarkShown;
    public boolean canLoad;
    public long lastLoadTime;
    public int adChapterId;
    public Long lastInteractionTime;
    public HashMap cacheMap;

    public final synchronized void updateVisibleChapters() {
        ChapterInfo current = this.currentChapter;
        if (current != null) {
            int indexOfChapter = this.chapterAdapter.findIndexFrom(current.getChapterIndex());
            if (indexOfChapter > 0) {
                View findViewByPosition = this.layoutManager.findViewByPosition(indexOfChapter);
                if (findViewByPosition != null) {
                    int decoratedTop = this.layoutManager.getDecoratedTop(findViewByPosition);
                    if (decoratedTop <= 0 && this.layoutManager.getDecoratedBottom(findViewByPosition) >= 0) {
                        ReadActivity readActivity = this;
                        // Posted to the main thread because this method is synchronized and may
                        // run off the UI thread; the chapter view straddles the top edge (top at
                        // or above 0, bottom at or below 0 or more), so the chapter header is
                        // shown.
                        new DelayedTask(0, (b_, i2, os) -> readActivity.onDelayedShow(b_, i2, os)).postToMain();
                    }
                    // Auto-buy is tried once the current chapter's top has scrolled to within
                    // bufferEnd pixels of the viewport top, so the purchase starts before the
                    // locked text is reached.
                    if (AppConfig.getInstance().isAutoBuy() && decoratedTop <= this.bufferEnd) {
                        ChapterItemDetail detail = this.chapterAdapter.getItemAt(indexOfChapter);
                        // lastReportedChapterId keeps the same chapter from being bought twice
                        // while it stays in range; status 3 with isBought false marks a locked
                        // chapter, and the coin balance must cover the VIP-discounted price, not
                        // the list price.
                        if (detail.getChapterId() != this.lastReportedChapterId && !detail.isBought() && detail.getStatus() == 3 && AppConfig.getInstance().getCoinBalance() >= ReadTextMetrics.applyVipDiscount(detail.getPrice())) {
                            this.lastReportedChapterId = detail.getChapterId();
                            getPageAdapter().playChapter(this, getNovelId(), detail.getChapterId(), 0, this.autoBuyCallback);
                        }
                    }
                }
            } else {
                // No later position exists for the current chapter, so the item count is used as
                // the scan limit below and also triggers the end-of-list check.
                indexOfChapter = this.chapterAdapter.getItemCount();
            }
            ChapterItemDetail chapterItemDetail = this.currentDetail;
            int indexOfItem = chapterItemDetail != null ? this.chapterAdapter.indexOfItem(chapterItemDetail) : this.chapterAdapter.indexOfChapter(this.currentChapter.getChapterIndex());
            // When scanning to the end of the list, the last item's bottom coming within bufferEnd
            // + 60 pixels means the reader has reached the end; the end handler runs and the
            // per-item scan is skipped.
            if (indexOfChapter == this.chapterAdapter.getItemCount()) {
                View findViewByPosition2 = this.layoutManager.findViewByPosition(indexOfChapter - 1);
                if (findViewByPosition2 != null && this.layoutManager.getDecoratedBottom(findViewByPosition2) <= this.bufferEnd + 60) {
                    ReadActivity readActivity2 = this;
                    new DelayedTask(0, (b_, i2, os) -> readActivity2.onDelayedShowAgain(b_, i2, os)).postToMain();
                    return;
                }
            }
            // Items from the current detail up to the scan limit are checked in order; the first
            // one whose top is at or above 0 and whose bottom lies in (0, bufferEnd] is the one
            // being read, and the method returns after it.
            if (indexOfItem >= 0 && indexOfItem < indexOfChapter) {
                int index = indexOfItem;
                while (index < indexOfChapter) {
                    View findViewByPosition3 = this.layoutManager.findViewByPosition(index);
                    if (findViewByPosition3 != null && this.layoutManager.getDecoratedTop(findViewByPosition3) <= 0) {
                        int decoratedBottom = this.layoutManager.getDecoratedBottom(findViewByPosition3);
                        if (decoratedBottom > 0 && decoratedBottom <= this.bufferEnd) {
                            ChapterItemDetail itemAt = this.chapterAdapter.getItemAt(index);
                            // Identity comparison against chapterDetail makes the switch fire once
                            // per item; chapterDetail is set right after posting so repeated
                            // scroll callbacks do not post it again.
                            if (this.chapterDetail != itemAt && itemAt != null) {
                                this.currentDetail = itemAt;
                                ReadActivity readActivity3 = this;
                                new DelayedTask(0, (b_, i2, os) -> readActivity3.onDetailClick(itemAt, b_, i2, os)).postToMain();
                                this.chapterDetail = itemAt;
                                // A different chapter id means a new chapter was entered, so read
                                // progress is reset with timestamp 0 and free set when bought or
                                // priced 0, then a read start is reported; otherwise only the
                                // footer changes.
                                if (itemAt.getChapterId() != this.currentChapter.getChapterIndex()) {
                                    new DelayedTask(0, (b_, i2, os) -> readActivity3.onDetailShow(itemAt, b_, i2, os)).postToMain();
                                    this.readProgress.setNovelId(getNovelId());
                                    this.readProgress.setChapterId(itemAt.getChapterId());
                                    this.readProgress.setFree(itemAt.isBought() || itemAt.getPrice() == 0);
                                    this.readProgress.setTimestamp(0L);
                                    this.readProgress.setEnabled(true);
                                    reportReadStart();
                                } else {
                                    updateFooter(itemAt);
                                }
                                ChapterItemDetail itemAt2 = this.chapterAdapter.getItemAt(index + 1);
                                // Item type 1 following the current item holds recommended novels;
                                // their ids replace recommendNovelIds and an exposure is reported,
                                // tagged by whether it is the epilogue block.
                                if (itemAt2 != null && itemAt2.getItemType() == 1) {
                                    this.recommendNovelIds.clear();
                                    if (!ListUtils.isEmpty(itemAt2.getItems())) {
                                        Iterator it = itemAt2.getItems().iterator();
                                        while (it.hasNext()) {
                                            SimpleNovelInfo info = (NovelInfo) it.next();
                                            this.recommendNovelIds.add(Integer.valueOf(info.getNovelId()));
                                        }
                                        if (itemAt2.isEpilogue()) {
                                            reportAdExposure("novelEpilogue", this.recommendNovelIds);
                                        } else {
                                            reportAdExposure("novelContent", this.recommendNovelIds);
                                        }
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                    }
                    index++;
                }
            }
        }
    }

    public final void enableAutoBuy() {
        updateAutoBuySetting(1);
    }

    public void resetNovelState() {
        if (this.novelInfo == null) {
            return;
        }
        this.novelInfo.setUpdateCount(0);
        getChapterStore().updateNovel(this.novelInfo, true);
    }

    @Override
    public void onLockClicked() {
        this.lastInteractionTime = System.currentTimeMillis();

        if (this.novelInfo != null && this.novelInfo.isOnShelf()) {
            // A download already running for this book makes the tap do nothing, so a second
            // dialog cannot start.
            if (ChapterDownloader.getInstance().bookId == this.novelId) {
                return;
            }
            // Example: page 50 of 50 gives (int)(50 / 50.0 * 100) = 100, so a fully read book
            // offers no download; the double cast avoids integer division truncating to 0.
            if ((int) ((double) this.currentPage / this.pageTotal * 100.0) == 100) {
                return;
            }
            showDownloadDialog();
        } else {
            ToastUtils.show(formatString(R.string.novel_off_shelf));
        }
    }

    public final void downloadChapters(final int source) {
        final boolean isFavorite = (this.novelInfo != null && this.novelInfo.isFavorite());
        // The favorite flag sent is true for source 3 or when not yet a favorite, and false
        // otherwise, so sources 1 and 2 toggle it while 3 always sets it.
        getPageAdapter().setFavorite(this, getNovelId(), (source == 3) || !isFavorite, new NovelApi.FavoriteCallback() {
            @Override
            public void onError(int errorCode, String error) {
                // Source 1 starts the download even when the favorite request fails, so the
                // download does not depend on the shelf state.
                if (source == 1) {
                    ToastUtils.show(getLocalizedString(ReadActivity.this, R.string.novel_downloading, new Object[0]));
                    ChapterDownloader.getInstance().downloadBook(getPageCount(ReadActivity.this));
                }
                // Error 404000 is handled as the novel no longer existing.
                if (errorCode == 404000) {
                    onNotFound(ReadActivity.this);
                }
            }

            @Override
            public void onSuccess() {
                if (getNovelInfo(ReadActivity.this) != null) {
                    // Local novel state and the chapter store are updated only after the server
                    // accepted the change, using the same flag sent in the request.
                    getNovelInfo(ReadActivity.this).setFavorite((source == 3 || !isFavorite));
                    if (getNovelInfo(ReadActivity.this).isFavorite()) {
                        getChapterStore().addFavorite(getNovelInfo(ReadActivity.this));
                        ReadActivity activity = ReadActivity.this;
                        activity.reportFavoriteAdded(getNovelInfo(activity).getNovelId(), source);
                    } else {
                        getChapterStore().removeFavorite(getNovelInfo(ReadActivity.this).getNovelId());
                    }
                }
                if (source == 1) {
                    ToastUtils.show(getLocalizedString(ReadActivity.this, R.string.novel_add_book_start_download, new Object[0]));
                    ChapterDownloader.getInstance().downloadBook(getNovelInfo(ReadActivity.this).getNovelId());
                } else if (source == 2) {
                    ToastUtils.show(getLocalizedString(ReadActivity.this, R.string.chapter_subscription_and_collection, new Object[0]));
                }
            }
        });
    }

    public final void onRecordLoaded(DelayedTask b_, int i2, Object[] os) {
        loadNovel();
    }

    public final void dismissAutoBuyDialog() {
        autoBuyDialog.dismiss();
    }

    public void updateOrderIcon(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        int resId = this.descOrder ? R.drawable.icon_order_36 : R.drawable.icon_order_36_down;
        imageView.setImageResource(resId);
    }

    @Override
    public void onRecommendMore() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("user_fragment_tab", 2);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSettingsOpened() {
        lastInteractionTime = System.currentTimeMillis();

        if (chapterData != null && !autoScrollEnabled) {
            autoScrollEnabled = true;
            autoScrollHint.setVisibility(View.VISIBLE);
            // Auto scroll needs the scroll page mode; switch to it and remember the switch
            if (pageConfig.getPageMode() == 0) {
                autoScrollStarted = true;
                pageConfig.setPageMode(1);
                setReadOrientation(1);
            } else {
                autoScrollStarted = false;
            }
            startAutoScroll2();
            updateMenuVisibility(true, false);
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // The last visible item being the final adapter item and its chapter having next index
            // 0 means no later chapter exists, so the "latest chapter" toast replaces the
            // auto-scroll toast.
            if (lastVisibleItemPosition + 1 == chapterAdapter.getItemCount()) {
                ChapterItemDetail detail = chapterAdapter.getItemAt(lastVisibleItemPosition);
                if (detail != null) {
                    ChapterInfo info = (ChapterInfo) chapterInfoCache.get(detail.getChapterId());
                    if (info != null && info.getNextChapterIdx() == 0) {
                        ToastUtils.show(formatString(R.string.novel_currently_latest_chapter), 1);
                        return;
                    }
                }
            }
            ToastUtils.show(R.string.auto_scroll_on, 1);
        }
    }

    /**
     * Example: "<p>a</p><p>b</p>" becomes "a\nb\n" and then "a\n\nb\n\n"; existing double breaks
     * are collapsed first so each paragraph ends with exactly one blank line.
     */
    public final String formatContent(String content) {
        String newContent = content.replaceAll("<p>", "");
        newContent = newContent.replaceAll("</p>", "\n");
        newContent = newContent.replaceAll("<br>", "\n");
        newContent = newContent.replaceAll("\n\n", "\n");
        newContent = newContent.replaceAll("\n", "\n\n");
        return newContent;
    }

    /**
     * Runs on a background thread; the saved record supplies chapter and page, otherwise reading
     * starts at the first chapter in the list, and loading continues on the main thread.
     */
    public final void loadReadRecord(DelayedTask b_, int i2, Object[] os) {
        SimpleNovelRecordEntity record = getChapterStore().getReadRecord(novelId);
        if (record != null) {
            chapterId = record.getChapterIndex();
            chapterFlag = record.getPageIndex();
        } else if (!ListUtils.isEmpty(chapterInfos)) {
            chapterId = ((ChapterInfo) chapterInfos.get(0)).getChapterIndex();
        }
        ReadActivity readActivity = this;
        new DelayedTask(0, (b_1, i3, os1) -> readActivity.onRecordLoaded(b_1, i3, os1)).postToMain();
    }

    public final void onPriceTierSelected(int id, PriceTierInfo.PriceTier tier, boolean useGold) {
        buyChapter(id, tier, useGold);
    }

    public final void updateChapterTitle(ChapterItemDetail detail) {
        // Titles and chapter ads are updated only in load mode 0; status 0 hides the title.
        if (chapterLoadMode == 0) {
            if (detail == null || detail.getStatus() == 0) {
                titleView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                // Page type 1 shows the novel name instead of the chapter title.
                if (detail.getPageType() == 1) {
                    SimpleNovelInfo info = this.novelInfo;
                    if (info != null) {
                        titleView.setText(info.getName());
                    }
                } else {
                    // The text is compared first so an unchanged title is not set again on every
                    // scroll update.
                    if (!TextUtils.equals(titleView.getText(), detail.getTitle())) {
                        titleView.setText(detail.getTitle());
                    }
                }
                updateBalances(detail);
                // A chapter ad is shown once per locked, unbought chapter; adChapterId blocks a
                // repeat for the same chapter, and only an ad that has already loaded in the first
                // visible holder is used.
                if (!detail.isBought() && detail.getStatus() == 3
                        && detail.getChapterId() != adChapterId) {
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItemPosition > -1) {
                        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
                        if (viewHolder instanceof ChapterListAdapter.ChapterHolder) {
                            AdViewHelper adViewHelper = ((ChapterListAdapter.ChapterHolder) viewHolder).adHolder;
                            if (adViewHelper != null && adViewHelper.isLoaded()) {
                                showChapterAd(detail, adViewHelper.getAdView());
                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onCatalogOpened() {
        // In mode 1 the selected line's bookmark is toggled: no bookmark opens the editor and an
        // existing one deletes the first id. Auto scroll is marked interrupted so onSettingChanged
        // can resume it.
        if (this.chapterLoadMode == 1) {
            PageLine selectedLine = this.currentAdChapter;
            if (selectedLine != null) {
                ChapterItemDetail chapterDetail = selectedLine.getItemDetail();
                if (ListUtils.isEmpty(this.currentAdChapter.getBookmarkIdList())) {
                    if (this.autoScrollEnabled) {
                        this.autoScrollInterrupted = true;
                    }
                    openBookmarkEditor(chapterDetail.getChapterId(), this.currentAdChapter);
                } else {
                    deleteBookmark(chapterDetail, (Integer) this.currentAdChapter.getBookmarkIdList().get(0));
                    if (this.autoScrollEnabled) {
                        this.autoScrollInterrupted = true;
                    }
                }
            }
        } else if (ReadTextMetrics.isPayableDetail(this.currentDetail)) {
            // Outside mode 1 only a payable detail is bookmarked, anchored at the first visible
            // line.
            if (ListUtils.isEmpty(this.currentDetail.getBookmarks())) {
                PageLine firstVisibleLine = this.bookmarkManager.getFirstVisibleLine();
                if (firstVisibleLine != null) {
                    openBookmarkEditor(this.currentDetail.getChapterId(), firstVisibleLine);
                }
            } else {
                ChapterItemDetail detail = this.currentDetail;
                deleteBookmark(detail, ((BookmarkDataItem) detail.getBookmarks().get(0)).getBookmarkId());
            }
        }
    }

    @Override
    public void onAboutClicked() {
        lastInteractionTime = System.currentTimeMillis();

        if (ClickUtils.isNotFastClick()) {
            Intent intent = new Intent(this, BookDetailKtActivity.class);
            intent.putExtra("detail_info", novelInfo);
            intent.putExtra("source", "novelContentMore");
            startActivity(intent);
        }
    }

    public final void autoScrollToEdge(int offset) {
        View firstView = null;
        int bottom = 0;
        ChapterInfo chapterInfo = this.currentChapter;
        if (chapterInfo == null) {
            return;
        }
        // A positive offset scrolls forward to align the current chapter's last item bottom with
        // bufferEnd; a larger drag allows a larger snap. Example: offset 150 snaps when the bottom
        // is below bufferEnd + 600.
        if (offset > 0) {
            int nextIdx = this.chapterAdapter.lastIndexOfChapter(chapterInfo.getChapterIndex());
            firstView = this.layoutManager.findViewByPosition(nextIdx);
            if (firstView != null) {
                bottom = this.layoutManager.getDecoratedBottom(firstView);
                AppLogger.logDebug(LOG_TAG, "nextTopDistance--1->" + bottom);
                if ((bottom < (bufferEnd + 1200) && offset > 200)
                        || (offset > 100 && bottom < (bufferEnd + 600))
                        || bottom < (bufferEnd + 100)) {
                    recyclerView.smoothScrollBy(0, bottom - bufferEnd);
                    floatWindowShown = false;
                }
            }
        } else {
            // A negative offset snaps the current chapter's first item top back to 0, for example
            // with offset -150 when the top is above -400.
            int index = this.chapterAdapter.indexOfChapter(chapterInfo.getChapterIndex());
            firstView = this.layoutManager.findViewByPosition(index);
            if (firstView != null) {
                bottom = this.layoutManager.getDecoratedTop(firstView);
                AppLogger.logDebug(LOG_TAG, "topDistanch--1->" + bottom);
                if ((bottom > -1000 && offset < -200)
                        || (bottom > -400 && offset < -100)
                        || bottom > -100) {
                    recyclerView.smoothScrollBy(0, bottom);
                    floatWindowShown = false;
                }
            }
        }
    }

    public final void saveChapters(ArrayList arrayList, DelayedTask b_, int i2, Object[] os) {
        getChapterStore().saveChapterList(getNovelId(), arrayList);
    }

    public final void onSettingChanged(ChapterBuyPopup popup) {
        if (autoScrollEnabled && autoScrollInterrupted) {
            autoScrollInterrupted = false;
            startAutoScroll2();
        }
        // The auto-buy setting is sent to the server only when the popup was used to buy and its
        // choice differs from the stored one.
        if (popup.isBuying() && popup.isAutoBuy() != AppConfig.getInstance().isAutoBuy()) {
            updateAutoBuySetting(popup.isAutoBuy() ? 1 : 0);
        }
    }

    public final void updateAutoBuySetting(int mode) {
        getReadHelper().updateAutoBuySettings(this, mode, AppConfig.getInstance().getAutoBuyMode(), new AccountApi.AutoBuyListener() {
            @Override
            public void onError(int errorCode, String error) {}

            @Override
            public void onSuccess() {
                // The visible list is refreshed only after the server confirms the change; errors
                // are ignored and the display stays as it was.
                getContentAdapter(ReadActivity.this).refreshOtherItems(getLayoutManager(ReadActivity.this).findFirstVisibleItemPosition());
                getContentAdapter(ReadActivity.this).notifyAutoBuyChanged();
            }
        });
    }

    @Override
    public void onPayInfo(PayInfo info) {
        getPaymentApi().getVendorList(this, info.getProductId(), new PaymentApi.VendorListCallback() {
            @Override
            public void onVendorList(String list) {
                setTtsActive(ReadActivity.this, true);
                Intent intent = new Intent(ReadActivity.this, WebPayWebActivity.class);
                intent.putExtra("book_golden", info);
                intent.putExtra("currency_symbol", LanguageHelper.getInstance().getCurrencySymbol());
                intent.putExtra("pay_method_list", list);
                intent.putExtra("pay_type", "pay_type_golden");
                intent.putExtra("pay_source", PaySource.PAID_CHAPTER.getValue());
                intent.putExtra("pay_source_id", getReadTitle(ReadActivity.this));
                intent.hasExtra("web_activity_pay");
                ReadActivity.this.startActivity(intent);
            }

            @Override
            public void onVendorError(int errorCode, String error) {
                ApiErrorHandler.handleError(errorCode, error);
            }
        });
    }

    /**
     * insertAtStart places the list at index 0, but the list is cleared first so the result equals
     * the new list either way.
     */
    public void onChaptersLoaded(ArrayList arrayList, boolean insertAtStart, boolean areMissingChapters, boolean isAlreadySaved) {
        loadingImage.setVisibility(View.GONE);
        lastLoadTime = System.currentTimeMillis();
        if (!descOrder) {
            onLoaded(arrayList, true);
        }
        int i2 = 0;
        if (novelInfo != null) {
            if (novelInfo.getChapterCount() <= 0 && !ListUtils.isEmpty(arrayList)) {
                novelInfo.setChapterCount(arrayList.size());
            }
        }
        // A size change in a list not yet saved means positions moved, so the view scrolls back to
        // the current chapter further down.
        if (!isAlreadySaved && chapterInfos.size() != arrayList.size()) {
            i2 = 1;
        }
        chapterInfos.clear();
        if (insertAtStart) {
            chapterInfos.addAll(0, arrayList);
        } else {
            chapterInfos.addAll(arrayList);
        }
        // The current-chapter flag is recalculated from the first visible item after a bookmark
        // view, and then reset so this runs once.
        if (bookmarkShown) {
            int currendIndex = layoutManager.findFirstVisibleItemPosition();
            ChapterItemDetail detail = chapterAdapter.getItemAt(currendIndex);
            int id = 0;
            if (detail != null) {
                id = detail.getChapterId();
            }
            for (ChapterInfo info : (ArrayList<ChapterInfo>) chapterInfos) {
                if (info.getChapterIndex() == id) {
                    info.setCurrentChapter(true);
                } else {
                    info.setCurrentChapter(false);
                }
            }
            bookmarkShown = false;
        }
        if (detailListener != null) {
            detailListener.setChapterList(chapterInfos);
        }
        // The next load is chosen by what is known: cached chapter info starts at its first entry,
        // chapterId 0 reads the saved record off the main thread, otherwise the novel loads
        // directly. canLoad is cleared after.
        if (areMissingChapters) {
            if (this.novelInfo != null && !ListUtils.isEmpty(chapterInfoCache)) {
                nextAvailable = this.novelInfo.isEnteredPaidChapter();
                pageTurning = this.novelInfo.isBroughtPaidChapter();
                ChapterInfo firstChapter = (ChapterInfo) chapterInfoCache.valueAt(0);
                if (firstChapter != null) {
                    loadChapter(0, firstChapter.getChapterIndex(), true);
                }
            } else if (chapterId == 0) {
                ReadActivity readActivity = this;
                new DelayedTask(0, (b_, i3, os) -> readActivity.loadReadRecord(b_, i3, os)).runAsync();
            } else {
                loadNovel();
            }
            canLoad = false;
        }
        if (i2 != 0) {
            int targetChapterId;
            if (this.currentChapter != null) {
                targetChapterId = this.currentChapter.getChapterIndex();
            } else {
                targetChapterId = chapterId;
            }
            scrollToChapterPosition(findChapterPosition(targetChapterId, false));
        }
        // Only lists not already saved are written, on a background thread.
        if (!isAlreadySaved) {
            ReadActivity readActivity2 = this;
            new DelayedTask(0, (b_, i3, os) -> readActivity2.saveChapters(arrayList, b_, i3, os)).runAsync();
        }
        stateLayout.setState(4);
    }

    public final void notifyChapterChanged(int i2, ArrayList arrayList, DelayedTask b_, int i3, Object[] os) {
        // Example: starting at 10 with 3 items, position 12, the last inserted item, is refreshed;
        // notifyPreviousChapter refreshes position 11.
        chapterAdapter.notifyItemChanged((i2 + arrayList.size()) - 1);
    }

    public final void onNovelRefresh() {
        refreshNovelInfo(this);
    }

    public final void showAutoBuyDialog() {
        if (AppConfig.getSettings().isAutoBuyEnabled()) {
            ReadActivity activity = this;
            autoBuyDialog = CallbackHost.createDialog(DialogType.Cancelable, this,
                    R.string.read_open_auto_buy_desc, R.string.read_open_auto_buy_enable,
                    () -> activity.enableAutoBuy(), R.string.cancel, () -> activity.dismissAutoBuyDialog());
            autoBuyDialog.show();
        }
    }

    @Override
    public void onReaderTouched() {
        lastInteractionTime = System.currentTimeMillis();
    }

    public final void refreshChapter(int chapterId) {
        // The cached chapter content is dropped before restoring, so the restore fetches fresh
        // content.
        clearChapterCache(chapterId);
        restoreChapter(chapterId);
    }

    public final void insertChapter(int chapterId, ArrayList content, ChapterItemDetail adDetail, DelayedTask b_, int i2, Object[] os) {
        chapterAdapter.insertItem(((chapterId) + content.size()), adDetail);
    }

    public final void loadChapterContent(ChapterItemDetail item, int adIndex, int chapterId) {
        chapterController.updateChapterMark(this, getNovelId(), item.getChapterId(), chapterId,
                new ChapterUnlockCallback(this, adIndex, item, chapterId));
    }

    public final void showReaderSettings() {
        if (chapterData == null) {
            return;
        }
        updateMenuVisibility(false, false);

        AutoScrollSpeedPanel autoScrollSpeedPanel = autoSpeedPanel;
        // The speed panel is inflated from its stub on first use only, since a ViewStub can be
        // inflated once; later calls restyle and show the existing panel.
        if (autoScrollSpeedPanel == null) {
            autoSpeedPanel = new AutoScrollSpeedPanel(this, autoSpeedStub.inflate(), new AutoScrollSpeedPanel.Listener() {
                @Override
                public void onSpeedChanged(int index) {
                    // The speed is applied only once the gear speed map is available.
                    if (getGearSpeedHolder(ReadActivity.this) != null && getGearSpeedHolder(ReadActivity.this).getGearSpeedMap() != null) {
                        getReadConfig(ReadActivity.this).setColorIndex(index);
                        AppConfig.getInstance().setAutoScrollSpeed(index);
                        applyPageStyle(ReadActivity.this, index);
                        toggleBookmark(ReadActivity.this);
                    }
                }

                @Override
                public void onHideClicked() {
                    onReaderReady(ReadActivity.this);
                }

                @Override
                public void onDismissed() {
                    ReadActivity.this.updateMenuVisibility(false, true);
                }
            });
        } else {
            autoScrollSpeedPanel.refreshTheme();
            autoSpeedPanel.show();
        }

    }

    @Override
    public void onError(int errorCode, String error) {

    }

    public final boolean handleChapterUpdate(ChapterInfo info) {
        if (novelInfo == null) {
            return false;
        }
        if (info == null) {
            return false;
        }
        // A chapter with no locked item in the adapter is only cached for later, and false is
        // returned.
        if (!this.chapterAdapter.hasLockedItem(info.getChapterIndex())) {
            cacheMap.put(info.getChapterIndex(), info);
            return false;
        } else {
            this.cacheMap.remove(Integer.valueOf(info.getChapterIndex()));
            ChapterInfo info1 = (ChapterInfo) chapterInfoCache.get(info.getChapterIndex());
            boolean changed = false;
            // A refresh is needed when the chapter became bought, its name or published state
            // changed, or its readable content is stale in the file cache for the given update
            // time.
            if (info.isBought() && !info1.isBought()) {
                changed = true;
            }
            if (!TextUtils.equals(info1.getName(), info.getName())) {
                changed = true;
            }
            if (info1.isPublished() != info.isPublished()) {
                changed = true;
            }
            if (!changed && (info.isBought() || info.getAmount() == 0)
                    && info.getUpdateTime() > 0L
                    && !PathUtils.isFreshInAny(Md5Utils.md5Half(String.valueOf(novelInfo.getNovelId())), String.valueOf(info.getChapterIndex()), info.getUpdateTime())) {
                changed = true;
            }
            // A preview chapter that became full, with a next chapter already in the list, also
            // forces a reload; chapterChanging and a cleared lastChapterInfo mark the reload as in
            // progress.
            if ((info1.isPreview() && !info.isPreview() && info.getNextChapterIdx() > 0 && containsChapter(info.getNextChapterIdx())) || changed) {
                chapterChanging = true;
                lastChapterInfo = null;
                updateChapter(info);
                onChapterLoaded(info);
                return true;
            }
        }
        if (AppConfig.getInstance().isAutoBuy()) {
            // When auto-buy is on and the tracked chapter is still unbought, a read start is
            // reported again.
            if (!info.isBought() && readProgress.getChapterId() == info.getChapterIndex()) {
                reportReadStart();
            }
        }
        ReadActivity readActivity = this;
        new DelayedTask(0, (b_, i2, os) -> readActivity.onChapterInfoChanged(info, b_, i2, os), info).runAsync();
        return false;
    }

    public final void notifyPreviousChapter(int i2, ArrayList arrayList, DelayedTask b_, int i3, Object[] os) {
        chapterAdapter.notifyItemChanged((i2 + arrayList.size()) - 2);
    }

    public final void smoothScrollByDistance(long interval) {
        AppLogger.logDebug("log_read_auto", interval + "--------distance------->" + bufferStart);
        // Scrolls bufferStart * 10 pixels linearly over 10000 ms, so the speed follows
        // bufferStart; the interval argument is only logged.
        recyclerView.smoothScrollBy(0, bufferStart * 10, new LinearInterpolator(), 10000);
    }

}
