/*
 * Supplies the rows of a reader's page list to a RecyclerView, backed by one in-memory list of
 * ChapterItemDetail entries that callers fill, splice and patch through the public methods. An
 * entry's lock status picks the row kind: a value of 1 builds a RecommendHolder for the
 * recommendation and book-end page, and any other value builds a ChapterHolder that shows a
 * loading, failed, empty or content state and, for unbought pages, a buy panel or an AdViewHelper
 * unlock view. Mutators change entries in place and then notify, often with a string payload that
 * the three-argument onBindViewHolder turns into a narrow refresh instead of a full rebind. User
 * actions reach the ChapterListener given at construction, through the shared clickListener (which
 * reads the bound entry from view tags) or through the rate listener. pageConfig has to be
 * supplied through resetChapters or setPageConfig before chapter rows bind, because binding reads
 * its page width.
 */
package read.chapter.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.app.base.InfiniteRotateImageView;
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.model.BookmarkDataItem;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.model.ReadPageConfig;
import com.pelnoren.audiobook.widget.ReadRateView;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.TextContentView;
import com.mayday.readit.R;

import listener.ClickListener;
import app.config.AppConfig;
import app.core.DeviceInfo;
import callback.FontManager;
import androidx.core.content.ContextCompat;
import app.filecache2.ChapterPaginator;
import app.filecache2.ReadTextMetrics;
import adapters.BaseAdapter;
import app.home.ReadRecommendAdapter;
import span.VerticalImageSpan;
import task.DelayedTask;
import app.webintent.AdViewHelper;
import app.user.EventReporter;
import app.user.NovelApi;
import app.user.PayInfoCache;
import app.user.PaySource;
import app.user.PlayLimit;
import app.util.AppLogger;
import app.util.DensityUtils;
import app.util.ListUtils;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterListAdapter extends RecyclerView.Adapter {


    private final int TYPE_CONTENT = 0;
    /**
     * getItemViewType returns an entry's lock status, so onCreateViewHolder compares this value
     * against that status: 1 gives a RecommendHolder and every other status gives a ChapterHolder.
     */
    private final int TYPE_AD = 1;
    /**
     * Row positions used by every notify call are indices into this list, so a change to it has to
     * go together with a matching notify call; getItems hands out this same list, and edits made
     * through it are not announced to the RecyclerView.
     */
    private final ArrayList<ChapterItemDetail> items = new ArrayList();
    /**
     * Pixel height for full-page rows and the buy panel. It starts as the raw screen height minus
     * 80dp, and onCreateViewHolder may overwrite it with the parent's height.
     */
    private int viewHeight;
    private final ChapterListener chapterListener;
    private Context context;
    /**
     * Stays null until resetChapters or setPageConfig passes a non-null config; bindChapter and
     * bindDetail call getPageWidth on it without a null check.
     */
    private ReadPageConfig pageConfig;
    /**
     * Built once in the constructor with the initial viewHeight; later changes to viewHeight are
     * not passed on to it, and refreshPaintConfig is called whenever the page config or the whole
     * list is replaced.
     */
    private ChapterPaginator textLayoutHelper;
    private final LayoutInflater inflater;
    /**
     * Gift-bag info handed to each AdViewHelper when an unbought row binds, and checked by
     * refreshMeldeLorItems before it schedules per-row time refreshes; null means no gift bag.
     */
    private MeldeLorInfo meldeLorInfo;
    /**
     * Book id sent with pay-source reports when a recommended novel is opened; it stays 0 until
     * setNovelId, resetChapters or replaceChapters passes a value, and the latter two ignore
     * values of 0 or below.
     */
    private int novelId = 0;
    private HashMap dataMap = new HashMap<>();
    private MeldeLorInfo getMeldeLorInfo() {
        return meldeLorInfo;
    }
    /**
     * Host callbacks raised from bound rows. A position argument is the adapter position recorded
     * at the last bind, and a chapterIndex argument is the chapter id read from the entry.
     */
    public interface ChapterListener {
        void onDetailChanged(int position, ChapterItemDetail chapter);

        void onRateChanged(int rate, ChapterItemDetail detail, int position);

        void onUnlockChapter(int chapterIndex);

        void onMeldeLorSelected(MeldeLorInfo meldeLorInfo);

        void onPayInfo(PayInfo payInfo);

        void onWatchAd(ChapterItemDetail chapter);

        void onVipRequired();

        void onInsufficientCoins(int chapterIndex);

        void onLeftSpaceClick();

        void onMiddleSpaceClick();

        void onReviewCoinClick();

        void onRightSpaceClick();

        void onRecommendMore();

        void onRecommendClick();
    }

    /**
     * One instance serves every rate view in both holder types. It works only because a row that
     * shows its rate view first stores the entry under tag_0 and the adapter position under tag_1,
     * and this callback reads both back.
     */
    private final ReadRateView.OnRateChangeListener rateListener = new ReadRateView.OnRateChangeListener() {
        @Override
        public void onRateChanged(View view, int rate) {
            if (getListener() == null) {
                return;
            }
            ChapterItemDetail chapter = (ChapterItemDetail) view.getTag(R.id.tag_0);
            getListener().onRateChanged(rate, chapter, (int) view.getTag(R.id.tag_1));
        }
    };

    public ChapterListAdapter(Context context, ChapterListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Example: a raw height of 2400 px at density 3 gives 2400 - 240 = 2160 px for full-page
        // rows and for the paginator.
        this.viewHeight = DeviceInfo.getRawHeight() - DensityUtils.dpToPx(80);
        this.chapterListener = listener;
        this.textLayoutHelper = new ChapterPaginator(context, viewHeight);
    }

    private ChapterListener getListener() {
        return chapterListener;
    }

    private Context getContext() {
        return context;
    }

    private ChapterPaginator getTextHelper() {
        return textLayoutHelper;
    }

    /**
     * Last timestamp given to setAutoBuy; computeUpdateText measures the elapsed time on the
     * book-end row from this value.
     */
    private long updateTime = 0;

    private ReadRateView.OnRateChangeListener getRateListener() {
        return rateListener;
    }

    /**
     * Entries with lock status 1 become recommendation rows; any other status, including 0,
     * becomes a chapter row. A new lock status value therefore needs handling in
     * onCreateViewHolder before it is used.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLockStatus();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Full bind: both holder types re-read the entry and the current pageConfig. The chapter
     * holder also gets the current viewHeight, which may differ from the height it was created
     * with.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecommendHolder) {
            RecommendHolder recommendHolder = (RecommendHolder) holder;
            recommendHolder.bindDetail(items.get(position), position, getListener(), getContext(), pageConfig);
        } else if (holder instanceof ChapterHolder) {
            ChapterHolder chapterHolder = (ChapterHolder) holder;
            chapterHolder.bindChapter(items.get(position), position, viewHeight, pageConfig);
        }
    }

    /**
     * Partial bind for the string payloads posted by this adapter's notify helpers. Only the first
     * recognised string is acted on and the method then returns, so combined refreshes need a
     * combined payload such as notify_ad_and_coin instead of two separate payloads merged into one
     * bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (!payloads.isEmpty()) {
            // Unrecognised payloads are skipped. If no payload in a non-empty list is recognised,
            // the row keeps its current views, and no full rebind happens.
            for (Object payload : payloads) {
                if (payload instanceof String) {
                    String str = (String) payload;

                    // Recommendation rows receive these payloads too (notifyAutoBuyChanged covers
                    // every row), so each branch acts only when the holder is a ChapterHolder.
                    if (TextUtils.equals(str, "notify_coin")) {
                        // 刷新金币余额显示
                        if (holder instanceof ChapterHolder) {
                            ChapterHolder chapterHolder = (ChapterHolder) holder;
                            chapterHolder.updateBalances();
                            // adHolder exists only after this holder inflated the unlock stub in
                            // bindChapter, and it is touched only when isReady reports true, so
                            // rows that show the classic buy panel get only the holder's own
                            // updates.
                            if (chapterHolder.adHolder != null && chapterHolder.adHolder.isReady()) {
                                chapterHolder.adHolder.refreshCoins();
                            }
                        }
                        return;
                    } else if (TextUtils.equals(str, "notify_ad_view")) {
                        if (holder instanceof ChapterHolder) {
                            ChapterItemDetail chapter = items.get(position);
                            // The ad limits are read from the entry at bind time, so whoever posts
                            // this payload has to store the new PlayLimit on the entry first, as
                            // applyAdAndRefresh does.
                            PlayLimit adInfo = chapter.getLayoutInfo();
                            ChapterHolder chapterHolder = (ChapterHolder) holder;
                            if (chapterHolder.adHolder != null && chapterHolder.adHolder.isReady()) {
                                chapterHolder.adHolder.updateAd(adInfo);
                            }
                            chapterHolder.updateWatchAd(adInfo);
                        }
                        return;
                    } else if (TextUtils.equals(str, "notify_ad_and_coin")) {
                        if (holder instanceof ChapterHolder) {
                            ChapterItemDetail chapter = items.get(position);
                            PlayLimit adInfo = chapter.getLayoutInfo();
                            ChapterHolder chapterHolder = (ChapterHolder) holder;
                            if (chapterHolder.adHolder != null && chapterHolder.adHolder.isReady()) {
                                chapterHolder.adHolder.updateAd(adInfo);
                                chapterHolder.adHolder.refreshCoins();
                            }
                            chapterHolder.updateBalances();
                            chapterHolder.updateWatchAd(adInfo);
                        }
                        return;
                    } else if (TextUtils.equals(str, "notify_review_enter")) {
                        if (holder instanceof ChapterHolder) {
                            ChapterHolder chapterHolder = (ChapterHolder) holder;
                            if (chapterHolder.adHolder != null && chapterHolder.adHolder.isReady()) {
                                chapterHolder.adHolder.refreshReview();
                            }
                            chapterHolder.updateCoinVisibility();
                        }
                        return;
                    } else if (TextUtils.equals(str, "notify_auto_buy_status")) {
                        if (holder instanceof ChapterHolder) {
                            ChapterHolder chapterHolder = (ChapterHolder) holder;
                            if (chapterHolder.adHolder != null && chapterHolder.adHolder.isReady()) {
                                chapterHolder.adHolder.refreshAutoBuy();
                            }
                        }
                        return;
                    } else if (TextUtils.equals(str, "notify_gift_bag_time")) {
                        if (holder instanceof ChapterHolder) {
                            ChapterHolder chapterHolder = (ChapterHolder) holder;
                            if (chapterHolder.adHolder != null && chapterHolder.adHolder.isReady()) {
                                chapterHolder.adHolder.refreshMeldeLorTime();
                            }
                        }
                        return;
                    } else if (TextUtils.equals(str, "notify_gift_bag_status")) {
                        if (holder instanceof ChapterHolder) {
                            ChapterHolder chapterHolder = (ChapterHolder) holder;
                            if (chapterHolder.adHolder != null && chapterHolder.adHolder.isReady()) {
                                // This uses the adapter's current gift bag, which may already be
                                // null after setMeldeLor cleared it.
                                chapterHolder.adHolder.updateMeldeLor(meldeLorInfo);
                            }
                        }
                        return;
                    }
                }
            }
        } else {
            // An empty payload list means a plain notify, which the base class routes to the
            // two-argument full bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the entry's lock status (see getItemViewType), so a value of 1 inflates the
        // recommendation layout. The holder receives pageConfig as it is at creation time.
        if (viewType == TYPE_AD) {
            return new RecommendHolder(inflater.inflate(R.layout.read_book_ad_item_layout, parent, false), context, pageConfig, clickListener);
        } else {
            // When app.core.AppConfig.isKnownPackage() is true, the parent's current height
            // replaces viewHeight for this holder's buy panel and for every later bind. A parent
            // that has not been laid out yet reports 0.
            if (app.core.AppConfig.isKnownPackage()) {
                viewHeight = parent.getHeight();
                AppLogger.logDebug("log_read", "parent.getHeight()--->" + viewHeight);
            }
            return new ChapterHolder(inflater.inflate(R.layout.read_item_layout, parent, false), viewHeight, chapterListener, clickListener);
        }
    }

    /**
     * Inserts one entry and announces it at its final index. A null item is ignored.
     */
    public synchronized void insertItem(int index, ChapterItemDetail item) {
        if (item == null) {
            return;
        }
        // Out-of-range indices are clamped rather than rejected: with 4 items, index 10 becomes 4
        // (append) and index -2 becomes 0.
        if (index > getItemCount()) {
            index = getItemCount();
        } else if (index < 0) {
            index = 0;
        }
        items.add(index, item);
        notifyItemInserted(index);
    }

    /**
     * Returns true when some entry for the chapter id has status 3. That is the status under which
     * bindChapter shows either the chapter text or, for entries not marked visible, the unlock UI.
     */
    public boolean hasLockedItem(int chapterId) {
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (item.getChapterId() == chapterId && item.getStatus() == 3) return true;
        }
        return false;
    }

    /**
     * Linear scan by chapter id; a chapter split into several page entries still counts once.
     */
    public boolean containsChapter(int chapterId) {
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (item.getChapterId() == chapterId) return true;
        }
        return false;
    }

    /**
     * Passes a null PlayLimit, so updateChapter also clears the layout info stored on every
     * matching entry.
     */
    public void addChapterInfo(ChapterInfo chapterInfo) {
        updateChapter(chapterInfo, null);
    }

    /**
     * Copies status, amount (stored through setPosition), title, bought flag, PlayLimit and update
     * time from chapterInfo onto the first run of entries whose chapter id equals
     * chapterInfo.getChapterIndex(). Then it redraws everything with notifyDataSetChanged. Nothing
     * happens if no entry matches.
     */
    public void updateChapter(ChapterInfo chapterInfo, PlayLimit playLimit) {
        if (chapterInfo == null) {
            return;
        }
        boolean clear = false;
        // A loading status of 6 collapses the chapter to a single entry. bindChapter renders
        // status 6 with the off-shelf hint.
        if (chapterInfo.getLoadingStatus() == 6) clear = true;
        boolean exists = false;
        boolean firstUpdate = true;
        int index = -1;
        ArrayList<ChapterItemDetail> deleteItems = new ArrayList<>();
        int count = getItemCount();
        // Only the first run of consecutive matching entries is visited: the loop breaks at the
        // first non-matching entry after a match. Example: ids [5,5,5,6] with chapter 5 and status
        // 6 reset the first entry to downloaded 1, total 1, not playing, and drop the other two,
        // leaving [5,6].
        for (int position = 0; position < count; position++) {
            ChapterItemDetail item = items.get(position);
            if (item.getChapterId() == chapterInfo.getChapterIndex()) {
                exists = true;
                if (clear) {
                    if (!firstUpdate) {
                        deleteItems.add(item);
                        continue;
                    } else {
                        item.setDownloaded(1);
                        item.setTotal(1);
                        item.setPlaying(false);
                        firstUpdate = false;
                    }
                }
                if (index == -1) {
                    index = position;
                }
                // Every kept entry of the run gets the same values, so each page entry of a
                // chapter reports the same status and price.
                item.setStatus(chapterInfo.getLoadingStatus());
                item.setPosition(chapterInfo.getAmount());
                item.setTitle(chapterInfo.getName());
                item.setVisible(chapterInfo.isBought());
                item.setLayoutInfo(playLimit);
                item.setTimestamp(chapterInfo.getUpdateTime());
            } else if (index >= 0) {
                break;
            }
        }
        // Removal happens after the scan, so the loop bound count stays valid while iterating.
        if (exists) {
            if (clear && !deleteItems.isEmpty()) {
                items.removeAll(deleteItems);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list and redraws. Fields such as pageConfig, novelId and the gift-bag info are
     * left unchanged.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list, even with an empty or null one, which clears it. novelId changes
     * only for values above 0 and pageConfig only when non-null, so callers can pass 0 and null to
     * keep the current values.
     */
    public void resetChapters(ArrayList<ChapterItemDetail> chapters, ReadPageConfig pageConfig, int novelId) {
        if (novelId > 0) {
            this.novelId = novelId;
        }
        // The paint config is refreshed before notifyDataSetChanged, so layouts built during the
        // redraw use the new settings.
        if (textLayoutHelper != null) {
            textLayoutHelper.refreshPaintConfig();
        }
        if (pageConfig != null) {
            this.pageConfig = pageConfig;
        }
        items.clear();
        if (!ListUtils.isCollectionEmpty(chapters)) {
            items.addAll(chapters);
        }
        notifyDataSetChanged();
    }

    /**
     * A null config is ignored. With isResetData false the config is stored without a redraw, and
     * rows on screen keep the old look until they are rebound for some other reason.
     */
    public void setPageConfig(ReadPageConfig pageConfig, boolean isResetData) {
        if (pageConfig == null) {
            return;
        }
        if (textLayoutHelper != null) {
            textLayoutHelper.refreshPaintConfig();
        }
        this.pageConfig = pageConfig;
        if (isResetData) {
            notifyDataSetChanged();
        }
    }

    /**
     * Splices freshly paginated entries in place of one chapter's entries and redraws. Example:
     * ids [4,5,5,5,6], chapterIndex 5 and two new entries a and b give [4,a,b,6].
     */
    public synchronized void replaceChapters(ArrayList<ChapterItemDetail> chapters, int chapterIndex, int novelId) {
        if (novelId > 0) {
            this.novelId = novelId;
        }
        if (ListUtils.isCollectionEmpty(chapters)) {
            return;
        }
        int itemCount = getItemCount();
        // An empty adapter takes the chapters as they are, whatever chapter they belong to.
        if (itemCount == 0) {
            this.items.addAll(chapters);
            notifyDataSetChanged();
            return;
        }
        ArrayList<ChapterItemDetail> removeItems = new ArrayList<>();
        int findPosition = -1;
        // Like updateChapter, only the first consecutive run of matching entries is collected.
        for (int i = 0; i < itemCount; i++) {
            ChapterItemDetail item = items.get(i);
            if (item.getChapterId() == chapterIndex) {
                if (findPosition == -1) {
                    findPosition = i;
                }
                removeItems.add(item);
            } else if (findPosition >= 0) {
                break;
            }
        }
        // If the list is not empty and the chapter is absent, the new entries are dropped and the
        // list does not change.
        if (findPosition > -1) {
            if (!ListUtils.isCollectionEmpty(removeItems)) {
                items.removeAll(removeItems);
            }
            items.addAll(findPosition, chapters);
            notifyDataSetChanged();
        }
    }

    /**
     * Overwrites novelId even with 0 or a negative value, unlike resetChapters and
     * replaceChapters.
     */
    public void setNovelId(int novelId) {
        this.novelId = novelId;
    }

    /**
     * Stores the gift-bag info. Rows are refreshed only when it changes from non-null to null;
     * setting or replacing a value relies on later binds or the timer refresh to show it.
     */
    public void setMeldeLor(MeldeLorInfo meldeLor) {
        boolean needRefresh = meldeLor == null && meldeLorInfo != null;
        this.meldeLorInfo = meldeLor;
        if (needRefresh) {
            for (int i = 0; i < items.size(); i++) {
                ChapterItemDetail item = items.get(i);
                // Only status 3 entries not marked visible can hold an AdViewHelper, so only their
                // rows get the gift-bag payload.
                if (item.getStatus() == 3 && !item.isVisible()) {
                    notifyItemChanged(i, "notify_gift_bag_status");
                }
            }
        }
    }

    /**
     * -1 until setAutoBuy runs, then 1 for true and 0 for false. bindDetail shows the book-end
     * block only once this is no longer -1.
     */
    public int getAutoBuyFlag() {
        return autoBuyFlag;
    }

    private int autoBuyFlag = -1;

    /**
     * Acts only when the flag or the timestamp differs from the stored one. Then the last row is
     * redrawn, and only if it is expanded and has lock status 1, which is the expanded
     * recommendation row whose book-end text depends on both values.
     */
    public void setAutoBuy(boolean isAutoBuy, Long updateTIme) {
        if ((isAutoBuy ? 1 : 0) != autoBuyFlag || updateTime != updateTIme) {
            autoBuyFlag = isAutoBuy ? 1 : 0;
            updateTime = updateTIme;
            if (items.size() > 0 && items.get(items.size() - 1).isExpanded()) {
                if (items.get(items.size() - 1).getLockStatus() == 1) {
                    notifyItemChanged(items.size() - 1);
                }
            }
        }
    }

    private int getAutoBuyFlagOf() {
        return autoBuyFlag;
    }

    /**
     * Returns an empty string when no context is held, instead of failing.
     */
    private String getStringOf(int resId) {
        return context == null ? "" : context.getString(resId);
    }

    private String formatStringOf(int resId, Object ... formatArgs) {
        return context == null ? "" : context.getString(resId, formatArgs);
    }

    private long getUpdateTime() {
        return updateTime;
    }

    private int getNovelIdOf() {
        return novelId;
    }

    /**
     * Runs inside the task started by scheduleMeldeLorRefresh. It stops when there is no gift bag
     * or when its expiry plus 3 seconds is already past: with expiry 1000, a server time of 1004
     * stops here, and 1003 still refreshes.
     */
    private void refreshMeldeLorItems(DelayedTask delayedTask, int taskId, Object[] data) {
        if (meldeLorInfo == null || meldeLorInfo.getExpireTime() + 3 < TimeUtils.getServerTimeSeconds()) {
            return;
        }
        // Scans for status 3 entries not marked visible, the same rows setMeldeLor refreshes.
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (item.getStatus() != 3 || item.isVisible()) {
                continue;
            }
            // Each locked, unbought page gets its own task carrying its position, so
            // onMeldeLorTimeTick can rebind only that row with the time payload.
            new DelayedTask(0, (task, code, args) ->
                            onMeldeLorTimeTick(task, code, args)
                    , i)
                    .schedule();
        }
    }

    /**
     * data[0] is the row index captured when refreshMeldeLorItems scheduled this task. Anything
     * other than an Integer is ignored, and the row is rebound with only the time payload.
     */
    private void onMeldeLorTimeTick(DelayedTask delayedTask, int taskId, Object[] data) {
        if (data.length > 0) {
            Object tag = data[0];
            if (tag instanceof Integer) {
                notifyItemChanged((int) tag, "notify_gift_bag_time");
            }
        }
    }

    /**
     * Entry point for the gift-bag time refresh; refreshMeldeLorItems does the filtering inside
     * the started task.
     */
    public void scheduleMeldeLorRefresh() {
        new DelayedTask(0, this::refreshMeldeLorItems).start();
    }

    /**
     * Stores a new PlayLimit on the entries that can show the watch-ad control, which are
     * non-null, not visible, lock status 0 and status 3. It does not notify, so the change appears
     * only on the next bind. A null limit leaves entries as they are.
     */
    public void applyAdToItems(PlayLimit playLimit) {
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (item == null || item.isVisible() || item.getLockStatus() != 0 || item.getStatus() != 3) continue;
            if (playLimit != null && !playLimit.equals(item.getLayoutInfo())) item.setLayoutInfo(playLimit);
        }
    }

    /**
     * Full rebind of the same set of rows that applyAdToItems updates, for use after that method
     * or after changes that a payload cannot express.
     */
    public void refreshFreeItems() {
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (item == null || item.isVisible() || item.getLockStatus() != 0 || item.getStatus() != 3) continue;
            notifyItemChanged(i);
        }
    }

    /**
     * Full rebind of every recommendation row (lock status 1), for example after
     * setAutoBuy-related data or recommendations change.
     */
    public void refreshPaidItems() {
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (item == null || item.getLockStatus() != 1) continue;
            notifyItemChanged(i);
        }
    }

    /**
     * Same filter as applyAdToItems, but only entries whose stored limit is not equal to the new
     * one are updated and rebound, and only with the light notify_ad_view payload.
     */
    public void applyAdAndRefresh(PlayLimit playLimit) {
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (item == null || item.isVisible() || item.getLockStatus() != 0 || item.getStatus() != 3) continue;
            if (playLimit != null && !playLimit.equals(item.getLayoutInfo())) {
                item.setLayoutInfo(playLimit);
                notifyItemChanged(i, "notify_ad_view");
            }
        }
    }

    /**
     * Refreshes the watch-ad control on rows whose stored limit still allows a view. Example:
     * display true with 2 of 5 plays used qualifies, and 5 of 5 does not.
     */
    public void refreshAdItems() {
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            PlayLimit playLimit = item.getLayoutInfo();
            if (item.getStatus() == 3 && !item.isVisible() && playLimit != null && Boolean.TRUE.equals(playLimit.getDisplay())
                    && playLimit.getPlayTimes() < playLimit.getMaxPlayTimes()) {
                notifyItemChanged(i, "notify_ad_view");
            }
        }
    }

    /**
     * Walks from the end so that removing a row does not shift the indices still to be visited.
     * The given entry is skipped by identity. Every other highlighted entry loses its highlight,
     * and its margin-top value, which bind shows as the rate number, is reset to 0.
     */
    public void removeUnlockedItem(ChapterItemDetail detail) {
        int deletePosition = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            ChapterItemDetail item = items.get(i);
            if (item == detail) continue;
            // deletePosition holds the chapter id of the last removed row. Entries met later in
            // the walk (lower indices) with that id get their total cut by one and playing
            // cleared. It starts at 0, so entries with chapter id 0 are adjusted before any
            // removal.
            if (item.getChapterId() == deletePosition) {
                item.setTotal(item.getTotal() - 1);
                item.setPlaying(false);
            }
            if (!item.isHighlighted()) continue;
            item.setHighlighted(false);
            item.setMarginTop(0);
            // A recommendation row with no novels that is not expanded is dropped entirely; every
            // other highlighted row is redrawn without its rate view.
            if (item.getLockStatus() == 1 && ListUtils.isCollectionEmpty(item.getItems()) && !item.isExpanded()) {
                ChapterItemDetail detail1;
                deletePosition = (detail1 = item).getChapterId();
                notifyItemRemoved(i);
                items.remove(detail1);
            } else {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Full rebind of every unbought content row except the given position, for example so that all
     * other pages reflect a new balance or price state.
     */
    public void refreshOtherItems(int skipPosition) {
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (i == skipPosition) continue;
            if (!item.isVisible() && item.getLockStatus() == 0 && item.getStatus() == 3) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Targets the rows that may show either the review-coin button or the AdViewHelper review
     * entry; the payload branch updates only those views.
     */
    public void refreshReviewItems() {
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (item.getStatus() == 3 && !item.isVisible()) {
                notifyItemChanged(i, "notify_review_enter");
            }
        }
    }

    /**
     * Sends the payload to every row; recommendation rows and chapter rows without a ready
     * AdViewHelper ignore it.
     */
    public void notifyAutoBuyChanged() {
        notifyItemRangeChanged(0, getItemCount(), "notify_auto_buy_status");
    }

    /**
     * Removes the first bookmark with the id from the first entry of the chapter that holds it,
     * redraws that row and stops. Entries of the chapter without that bookmark are passed over and
     * the search continues.
     */
    public void removeBookmark(int chapterId, int bookmarkId) {
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail chapter = items.get(i);
            if (chapter.getChapterId() == chapterId && !ListUtils.isCollectionEmpty(chapter.getBookmarks())) {
                BookmarkDataItem toRemove = null;
                for (BookmarkDataItem item : (List<BookmarkDataItem>) chapter.getBookmarks()) {
                    if (item.getBookmarkId() == bookmarkId) {
                        toRemove = item;
                        break;
                    }
                }
                if (toRemove != null) {
                    chapter.getBookmarks().remove(toRemove);
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Compares by identity, not equals, so an equal copy of an entry is not found.
     */
    public int indexOfItem(ChapterItemDetail item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<ChapterItemDetail> getItems() {
        return items;
    }

    /**
     * Returns the first page entry of the chapter, or -1.
     */
    public int indexOfChapter(int chapterIndex) {
        if (items.size() == 0) return -1;
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (item.getChapterId() == chapterIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike the other lookups, this scans the whole list without stopping after the first run. It
     * returns every entry of the chapter plus the index of the first one; it returns null for an
     * empty adapter and a pair with an empty list and -1 when the chapter is absent.
     */
    public Pair<List<ChapterItemDetail>, Integer> getChapterGroup(int chapterIndex) {
        if (items.size() == 0) return null;
        List<ChapterItemDetail> chapterGroup = new ArrayList<>();
        int firstIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (item.getChapterId() == chapterIndex) {
                chapterGroup.add(items.get(i));
                if (firstIndex == -1) {
                    firstIndex = i;
                }
            }
        }
        return new Pair<>(chapterGroup, firstIndex);
    }

    /**
     * Bounds-checked access: out-of-range positions give null instead of throwing.
     */
    public ChapterItemDetail getItemAt(int position) {
        if (position >= 0 && position < getItemCount()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns the last page entry of the chapter, or -1.
     */
    public int lastIndexOfChapter(int chapterIndex) {
        if (items.size() == 0) return -1;
        for (int i = items.size() - 1; i >= 0; i--) {
            ChapterItemDetail item = items.get(i);
            if (item.getChapterId() == chapterIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first entry whose chapter id is at least the start id and which is not a status
     * 3 entry marked visible. Example: entries (4, status 3, visible), (4, status 1), start 4
     * return index 1.
     */
    public int findIndexFrom(int startChapterIndex) {
        for (int i = 0; i < items.size(); i++) {
            ChapterItemDetail item = items.get(i);
            if (item.getChapterId() >= startChapterIndex && (item.getStatus() != 3 || !item.isVisible())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Row for one page of a chapter. It toggles between loading, failed, empty and content states,
     * and in the content state between chapter text, the classic buy panel and the inflated
     * AdViewHelper unlock view.
     */
    public class ChapterHolder extends RecyclerView.ViewHolder {
        /**
         * Pixel sizes read once from dimension resources; they are used to place the rate view and
         * to add its space to the content height in paged mode.
         */
        private final int rateTopMargin;
        private final int rateHeight;
        /**
         * Created on the first bind that needs the unlock stub and kept for the life of the
         * holder; null until then.
         */
        public AdViewHelper adHolder;
        /**
         * Position and entry from the last bind, used by the retry callback.
         */
        private int position;
        private ChapterItemDetail chapter;
        private final StateFrameLayout stateLayout;
        private final InfiniteRotateImageView loadingView;
        private final View contentLayout;
        private final View buyPanel;
        private final LinearLayout coinLayout;
        private final TextView thankYouView;
        private final TextContentView textContentView;
        private final ViewStub unlockFormatStub;
        private final BaseTextView paidTitle;
        private final BaseTextView reviewTip;
        private final TextView balanceCoins;
        private final TextView balanceTitle;
        private final TextView balanceTicket;
        private final View watchAdView;
        private final TextView watchAdsText;
        private final View unlockView;
        private final View balanceView;
        private final View dashLine;
        private final TextView buyNotice;
        private final View unlockVipView;
        private final TextView unlockAmountVip;
        private final View unlockUnvipView;
        private final TextView unlockAmountUnvip;
        private final Group unlockUnvipGroup;
        private final TextView unlockUnvipDesc;
        private final ReadRateView rateViewBig;
        /**
         * Built lazily once per holder and reused for each watch-ad label.
         */
        private ImageSpan coinSpan;

        /**
         * Receives the adapter's viewHeight at creation, which fixes the buy panel height; later
         * changes to viewHeight reach only the state views through bindChapter.
         */
        public ChapterHolder(View itemView, int viewHeight, ChapterListener onDetailChanged, ClickListener clickListener) {
            super(itemView);
            rateTopMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.read_rate_content_top_margin);
            rateHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.read_rate_height);
            stateLayout = (StateFrameLayout) itemView;
            // Forces the row to the display width, so each row fills one screen width.
            itemView.getLayoutParams().width = DeviceInfo.getDisplayWidth();
            View leftSpace = itemView.findViewById(R.id.left_space_view);
            View middleSpace = itemView.findViewById(R.id.middle_space_view);
            View rightSpace = itemView.findViewById(R.id.right_space_view);
            contentLayout = itemView.findViewById(R.id.content_layout);
            buyPanel = itemView.findViewById(R.id.buy_panel_layout);
            buyPanel.getLayoutParams().height = viewHeight;
            reviewTip = itemView.findViewById(R.id.tv_review_tip);
            // The retry action re-requests the chapter through onDetailChanged with the position
            // and entry from the last bind.
            stateLayout.setRetryListener(() -> retryChapter(onDetailChanged));
            coinLayout = itemView.findViewById(R.id.ll_review_get_coin);
            paidTitle = itemView.findViewById(R.id.tv_paid_title);
            thankYouView = itemView.findViewById(R.id.iv_thankyou);
            balanceCoins = itemView.findViewById(R.id.tv_balance_coins);
            balanceTitle = itemView.findViewById(R.id.tv_title_balance);
            balanceTicket = itemView.findViewById(R.id.tv_balance_ticket);
            watchAdView = itemView.findViewById(R.id.ll_watch_ad);
            watchAdsText = itemView.findViewById(R.id.tv_watch_ads);
            rateViewBig = itemView.findViewById(R.id.rate_view);
            unlockVipView = itemView.findViewById(R.id.view_bg_unlock_vip);
            unlockUnvipView = itemView.findViewById(R.id.view_bg_unlock_unvip);
            unlockAmountVip = itemView.findViewById(R.id.tv_unlock_amount_vip);
            unlockAmountUnvip = itemView.findViewById(R.id.tv_unlock_amount_unvip);
            unlockUnvipDesc = itemView.findViewById(R.id.tv_unlock_unvip_desc);
            unlockUnvipGroup = itemView.findViewById(R.id.group_unlock_unvip);
            unlockView = itemView.findViewById(R.id.view_unlock);
            balanceView = itemView.findViewById(R.id.view_balance);
            buyNotice = itemView.findViewById(R.id.buy_notice);
            textContentView = itemView.findViewById(R.id.text_content_view);
            dashLine = itemView.findViewById(R.id.view_dash_line);
            loadingView = itemView.findViewById(R.id.view_content_loading);
            unlockFormatStub = itemView.findViewById(R.id.vs_unlock_format_2);
            // All tappable areas share the adapter-wide clickListener, which tells them apart by
            // view id.
            coinLayout.setOnClickListener(clickListener);
            watchAdView.setOnClickListener(clickListener);
            unlockVipView.setOnClickListener(clickListener);
            unlockUnvipView.setOnClickListener(clickListener);
            rateViewBig.setListener(getRateListener());
            leftSpace.setOnClickListener(clickListener);
            middleSpace.setOnClickListener(clickListener);
            rightSpace.setOnClickListener(clickListener);
        }

        private void retryChapter(ChapterListener listener) {
            if (listener != null) {
                listener.onDetailChanged(position, chapter);
            }
        }

        /**
         * The drawable is sized to 20dp square before it is wrapped, because an ImageSpan draws
         * with the drawable's bounds.
         */
        private ImageSpan getCoinSpan() {
            if (coinSpan == null) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.sign_icn_love_big);
                int size = DensityUtils.dpToPx(20);
                drawable.setBounds(0, 0, size, size);
                coinSpan = new VerticalImageSpan(drawable, 0, 5);
            }
            return coinSpan;
        }

        /**
         * Runs only while the classic buy panel is shown. The control stays visible while the
         * limit displays and plays remain (e.g. 2 of 5); otherwise it turns INVISIBLE, keeping its
         * space, and the label is left as it was.
         */
        public void updateWatchAd(PlayLimit playLimit) {
            if (buyPanel.getVisibility() == View.VISIBLE) {
                if (playLimit != null && Boolean.TRUE.equals(playLimit.getDisplay()) && playLimit.getPlayTimes() < playLimit.getMaxPlayTimes()) {
                    watchAdView.setVisibility(View.VISIBLE);
                } else {
                    watchAdView.setVisibility(View.INVISIBLE);
                    return;
                }
                String adText;
                // When the cooldown end lies in the future the button is dimmed and disabled, and
                // the label shows the remaining seconds: end 1060 at server time 1000 shows 60.
                // Otherwise it shows plays used against the maximum.
                Long cooldownTime = AppConfig.getInstance().getAdCooldownTime();
                if (cooldownTime > 0 && cooldownTime - TimeUtils.getServerTimeSeconds() > 0) {
                    watchAdView.setAlpha(0.5f);
                    watchAdView.setEnabled(false);
                    adText = formatStringOf(R.string.read_ad_cooldown, (int) (cooldownTime - TimeUtils.getServerTimeSeconds()));
                } else {
                    adText = formatStringOf(R.string.read_watch_ad_title, playLimit.getPlayTimes(), playLimit.getMaxPlayTimes());
                    watchAdView.setAlpha(1f);
                    watchAdView.setEnabled(true);
                }
                // The leading space is the placeholder that the coin icon span replaces, covering
                // index 0 to 1.
                SpannableString span = new SpannableString(" " + adText);
                span.setSpan(getCoinSpan(), 0, 1, 1);
                watchAdsText.setText(span);
            }
        }

        /**
         * Only touches the review-coin button while the buy panel is visible, so a hidden panel
         * keeps its last state.
         */
        public void updateCoinVisibility() {
            if (coinLayout != null && buyPanel.getVisibility() == View.VISIBLE) {
                coinLayout.setVisibility(AppConfig.getInstance().isReviewCoinEnabled() ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Updates only balance views that are visible, so it is a no-op for rows not showing the
         * buy panel.
         */
        public void updateBalances() {
            if (balanceCoins != null && balanceCoins.getVisibility() == View.VISIBLE) {
                balanceCoins.setText(String.valueOf(AppConfig.getInstance().getBalanceCoins()));
            }
            if (balanceTicket != null && balanceTicket.getVisibility() == View.VISIBLE) {
                balanceTicket.setText(String.valueOf(AppConfig.getInstance().getBalanceTicket()));
            }
        }

        /**
         * Full bind. The status picks the frame state, then the content area is configured, then
         * the row height is set from the page mode. A null entry leaves the views as they were,
         * except that the rate view is hidden.
         */
        public void bindChapter(ChapterItemDetail chapter, int position, int viewHeight, ReadPageConfig readPageConfig) {
            this.chapter = chapter;
            this.position = position;
            // Hidden first so that a recycled holder never keeps a rate view from a highlighted
            // entry.
            rateViewBig.setVisibility(View.GONE);
            if (chapter != null) {
                int state = chapter.getStatus();
                // Statuses 3, 4 and 6 show content, 0 and 1 show loading, 2 and 5 show the failed
                // view, and 7 shows the empty view. Statuses 1, 2 and 7 also stretch the loading
                // or failed view to viewHeight.
                switch (state) {
                    case 0:
                        stateLayout.setState(StateFrameLayout.STATE_LOADING);
                        break;
                    case 1:
                        stateLayout.setState(StateFrameLayout.STATE_LOADING);
                        stateLayout.getLoadingView().getLayoutParams().height = viewHeight;
                        break;
                    case 2:
                        stateLayout.setState(StateFrameLayout.STATE_FAILED);
                        stateLayout.getFailedView().getLayoutParams().height = viewHeight;
                        break;
                    case 3:
                    case 4:
                    case 6:
                        stateLayout.setState(StateFrameLayout.STATE_CONTENT);
                        break;
                    case 5:
                        stateLayout.setState(StateFrameLayout.STATE_FAILED);
                        break;
                    case 7:
                        stateLayout.setState(StateFrameLayout.STATE_EMPTY);
                        stateLayout.getLoadingView().getLayoutParams().height = viewHeight;
                        break;
                }
                // Stays 0 unless a visible status 3 page is bound in mode 1; a 0 here later falls
                // back to WRAP_CONTENT.
                int contentLayoutHeight = 0;
                if (state == 0) {
                    contentLayout.setVisibility(View.GONE);
                } else if (state == 4) {
                    contentLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                    textContentView.setVisibility(View.VISIBLE);
                    buyPanel.setVisibility(View.GONE);
                    unlockFormatStub.setVisibility(View.GONE);
                    String title = chapter.getTitle();
                    StaticLayout titleLayout = getTextHelper().createTitleLayoutLimited(title, true);
                    TextPaint paint = getTextHelper().getHeadingPaint();
                    textContentView.setTitle(titleLayout, paint);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    // Colors are resolved again on every bind, so a theme switch shows once rows
                    // are rebound.
                    int primary = ContextCompat.getColor(paidTitle.getContext(), R.color.color_black_to_white_70);
                    paidTitle.setTextColor(primary);
                    // Status 6 reuses the buy panel to carry only the off-shelf hint, hiding all
                    // purchase controls.
                    if (state == 6) {
                        buyPanel.setVisibility(View.VISIBLE);
                        textContentView.setVisibility(View.VISIBLE);
                        thankYouView.setVisibility(View.GONE);
                        unlockView.setVisibility(View.GONE);
                        coinLayout.setVisibility(View.GONE);
                        watchAdView.setVisibility(View.GONE);
                        balanceView.setVisibility(View.GONE);
                        dashLine.setVisibility(View.GONE);
                        unlockFormatStub.setVisibility(View.GONE);

                        String hint = getContext().getString(R.string.novel_chapter_has_Off_shelf);
                        paidTitle.setText(hint);
                        StaticLayout titleLayout = getTextHelper().createTitleLayout(hint);
                        TextPaint paint = getTextHelper().getHeadingPaint();
                        textContentView.setTitle(titleLayout, paint);
                    } else {
                        unlockUnvipView.setBackground(ContextCompat.getDrawable(unlockUnvipView.getContext(), R.drawable.shape_read_notvip_unlock_bg));
                        unlockAmountUnvip.setTextColor(ContextCompat.getColor(unlockAmountUnvip.getContext(), R.color.color_black_to_white));
                        unlockUnvipDesc.setTextColor(ContextCompat.getColor(unlockUnvipDesc.getContext(), R.color.color_black_to_white_60));
                        watchAdsText.setTextColor(ContextCompat.getColor(watchAdsText.getContext(), R.color.color_5a5a62_100_to_white_70));
                        thankYouView.setTextColor(ContextCompat.getColor(thankYouView.getContext(), R.color.color_black_to_white_90));
                        reviewTip.setTextColor(ContextCompat.getColor(reviewTip.getContext(), R.color.color_black_to_white_90));
                        balanceCoins.setTextColor(ContextCompat.getColor(balanceCoins.getContext(), R.color.color_black_to_white_50));
                        balanceTitle.setTextColor(ContextCompat.getColor(balanceTitle.getContext(), R.color.color_black_to_white_50));
                        balanceTicket.setTextColor(ContextCompat.getColor(balanceTicket.getContext(), R.color.color_black_to_white_50));
                        dashLine.setBackground(ContextCompat.getDrawable(dashLine.getContext(), R.drawable.read_balance_dash_line));
                        // Status 3 splits on the visible flag: visible entries draw their text,
                        // other entries show the title plus an unlock UI.
                        if (state == 3) {
                            if (chapter.isVisible()) {
                                textContentView.setVisibility(View.VISIBLE);
                                buyPanel.setVisibility(View.GONE);
                                unlockFormatStub.setVisibility(View.GONE);
                                // Paints and layouts stored on the entry are preferred, so pages
                                // laid out ahead of time are not paginated again here.
                                TextPaint textPaint = chapter.getSubtitlePaint() != null
                                        ? chapter.getSubtitlePaint()
                                        : getTextHelper().getTextPaint();
                                StaticLayout contentLayout = chapter.getSubtitleLayout() != null
                                        ? chapter.getSubtitleLayout()
                                        : getTextHelper().createContentLayout(chapter.getSubtitle());
                                float titleLayoutHeight = 0;
                                // Only entries with downloaded equal to 1 draw the chapter title
                                // above the text; its measured height feeds the fallback content
                                // height below.
                                if (chapter.getDownloaded() == 1) {
                                    TextPaint titlePaint = chapter.getTitlePaint() != null
                                            ? chapter.getTitlePaint()
                                            : getTextHelper().getHeadingPaint();
                                    StaticLayout titleLayout = chapter.getTitleLayout() != null
                                            ? chapter.getTitleLayout()
                                            : getTextHelper().createTitleLayout(chapter.getTitle());
                                    textContentView.setTitleAndContent(titleLayout, titlePaint, contentLayout,
                                            textPaint, chapter, readPageConfig.getPageWidth() == 0);
                                    titleLayoutHeight = getTextHelper().measureLayoutHeight(titlePaint, titleLayout);
                                } else {
                                    textContentView.setContent(contentLayout, textPaint, chapter,
                                            readPageConfig.getPageWidth() == 0);
                                }
                                // For a highlighted entry the rate view shows getMarginTop as its
                                // number and is placed below the text, using getFontSize as the
                                // text height. The tags let the shared rate listener find this
                                // entry and position.
                                if (chapter.isHighlighted()) {
                                    rateViewBig.setVisibility(View.VISIBLE);
                                    rateViewBig.applyThemeColors();
                                    rateViewBig.setRateNum(chapter.getMarginTop());
                                    rateViewBig.setTag(R.id.tag_0, chapter);
                                    rateViewBig.setTag(R.id.tag_1, position);
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rateViewBig.getLayoutParams();
                                    params.topMargin = (int) (chapter.getFontSize() + rateTopMargin);
                                } else {
                                    rateViewBig.setVisibility(View.GONE);
                                }
                                // In page-width mode 1 the row is sized to its content. A positive
                                // getFontSize is taken as the precomputed height; otherwise lines
                                // times line height plus title height is used. Example: 30 lines
                                // of 48 px plus a 120 px title give 1560, and a highlight adds
                                // rateHeight and rateTopMargin.
                                if (readPageConfig.getPageWidth() == 1) {
                                    if (chapter.getFontSize() > 0) {
                                        contentLayoutHeight = (int) chapter.getFontSize();
                                    } else {
                                        contentLayoutHeight = (int) (contentLayout.getLineCount() * ReadTextMetrics.getLineHeight(textPaint, contentLayout) + titleLayoutHeight);
                                    }
                                    if (chapter.isHighlighted()) {
                                        contentLayoutHeight += rateHeight + rateTopMargin;
                                    }
                                }
                            } else {
                                textContentView.setVisibility(View.VISIBLE);
                                String title = chapter.getTitle();
                                StaticLayout titleLayout = getTextHelper().createTitleLayoutLimited(title, true);
                                TextPaint paint = getTextHelper().getHeadingPaint();
                                textContentView.setTitle(titleLayout, paint);
                                // When watch-ad is enabled and the coins cover the price from
                                // applyVipDiscount, no purchase UI is shown, only the title with
                                // the loading indicator.
                                if (AppConfig.getInstance().isWatchAdEnabled() && AppConfig.getInstance().getCoins() >= ReadTextMetrics.applyVipDiscount(chapter.getPosition())) {
                                    loadingView.setVisibility(View.VISIBLE);
                                    buyPanel.setVisibility(View.GONE);
                                } else {
                                    loadingView.setVisibility(View.GONE);
                                    // With a cached PayInfo and too few coins, the AdViewHelper
                                    // unlock view replaces the buy panel. Otherwise the classic
                                    // panel is filled in.
                                    if (PayInfoCache.INSTANCE.hasPayInfo()
                                            && AppConfig.getInstance().getCoins() < ReadTextMetrics.applyVipDiscount(chapter.getPosition())) {
                                        // ViewStub.inflate may be called only once, so the helper
                                        // is created on first use and reused on later binds.
                                        // Calling setVisibility on the stub afterwards acts on the
                                        // inflated view.
                                        if (adHolder == null) {
                                            adHolder = new AdViewHelper(unlockFormatStub.inflate(), getListener());
                                        }
                                        buyPanel.setVisibility(View.GONE);
                                        // The helper is rebound with this entry and the adapter's
                                        // current gift bag each time, because the holder may have
                                        // been recycled from another page.
                                        adHolder.bind(chapter);
                                        adHolder.updateMeldeLor(getMeldeLorInfo());
                                        adHolder.setCompactMode(readPageConfig.getPageWidth() == 1);
                                        unlockFormatStub.setVisibility(View.VISIBLE);
                                    } else {
                                        // The classic panel shows the full price and a second
                                        // price from applyDiscountDown. VIP users see the notice
                                        // in place of the non-VIP unlock group.
                                        unlockFormatStub.setVisibility(View.GONE);
                                        buyPanel.setVisibility(View.VISIBLE);
                                        thankYouView.setVisibility(View.VISIBLE);
                                        coinLayout.setVisibility(AppConfig.getInstance().isReviewCoinEnabled() ? View.VISIBLE : View.GONE);
                                        balanceView.setVisibility(View.VISIBLE);
                                        unlockView.setVisibility(View.VISIBLE);
                                        dashLine.setVisibility(View.VISIBLE);
                                        paidTitle.setText(paidTitle.getContext().getString(R.string.pay_chapter_hint));
                                        unlockAmountUnvip.setText(unlockAmountUnvip.getContext().getString(R.string.read_play_novel_price, chapter.getPosition()));
                                        int vipPrice = ReadTextMetrics.applyDiscountDown(chapter.getPosition());
                                        unlockAmountVip.setText(unlockAmountVip.getContext().getString(R.string.read_play_novel_price, vipPrice));
                                        if (AppConfig.getInstance().isVip()) {
                                            unlockUnvipGroup.setVisibility(View.GONE);
                                            buyNotice.setVisibility(View.VISIBLE);
                                        } else {
                                            unlockUnvipGroup.setVisibility(View.VISIBLE);
                                            buyNotice.setVisibility(View.GONE);
                                        }
                                        // The watch-ad tag lets clickListener pass this entry to
                                        // onWatchAd.
                                        PlayLimit playLimit = chapter.getLayoutInfo();
                                        watchAdView.setTag(R.id.tag_0, chapter);
                                        updateWatchAd(playLimit);
                                        balanceCoins.setText(String.valueOf(AppConfig.getInstance().getBalanceCoins()));
                                        balanceTicket.setText(String.valueOf(AppConfig.getInstance().getBalanceTicket()));
                                    }
                                }
                            }
                        } else {
                            // Statuses other than 3 and 6 that reach here (1, 2, 5, 7 and unknown
                            // values) hide all content views.
                            unlockFormatStub.setVisibility(View.GONE);
                            buyPanel.setVisibility(View.GONE);
                            textContentView.setVisibility(View.GONE);
                        }
                        // These tags are what clickListener reads on unlock taps.
                        unlockVipView.setTag(R.id.tag_0, chapter);
                        unlockUnvipView.setTag(R.id.tag_0, chapter);
                    }
                }
                // Page-width mode 0 always fills the parent. In other modes, status 3 or 4 pages
                // of chapters with total 2 or less take viewHeight, longer chapters take the
                // measured height or WRAP_CONTENT, and other statuses fill the parent.
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) stateLayout.getLayoutParams();
                if (readPageConfig.getPageWidth() == 0) {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    if (state == 3 || state == 4) {
                        if (chapter.getTotal() <= 2) {
                            params.height = viewHeight;
                        } else {
                            params.height = contentLayoutHeight <= 0
                                    ? ViewGroup.LayoutParams.WRAP_CONTENT
                                    : contentLayoutHeight;
                        }
                    } else {
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                }
            }
        }
    }

    /**
     * Row for a chapter's end, with an optional rate view, a list of recommended novels and, on
     * the expanded row, a book-end block and a "more" footer.
     */
    public class RecommendHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private TextView footerView;
        private final TextView recommendTitle;
        private final TextView endDescView;
        private final TextView endStatusView;
        private final TextView endUpdateView;
        private final Group bookEndGroup;
        private final View endDotView;
        private final View endLineLeft;
        private final View endLineRight;
        /**
         * Layout params are captured once so that bindDetail can change margins and height in
         * place; requestLayout at the end of bind applies them.
         */
        private final ConstraintLayout.LayoutParams titleLayoutParams;
        private final ReadRateView rateView;
        private final ConstraintLayout.LayoutParams rateLayoutParams;
        private final RecyclerView.LayoutParams rootLayoutParams;
        private final Group recommendGroup;
        /**
         * Reassigned in onRecommendItemClick from the adapter passed to the click callback.
         */
        private ReadRecommendAdapter recommendAdapter;

        /**
         * Sets up the nested recommendation list once per holder; novel data and typeface arrive
         * later through loadTypeface and applyTypeface.
         */
        public RecommendHolder(View itemView, Context context, ReadPageConfig readPageConfig, ClickListener clickListener) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root_view);
            recommendTitle = itemView.findViewById(R.id.read_recommend_title);
            endStatusView = itemView.findViewById(R.id.tv_book_end_status);
            endDescView = itemView.findViewById(R.id.tv_book_end_desc);
            endUpdateView = itemView.findViewById(R.id.tv_book_end_updatatime);
            bookEndGroup = itemView.findViewById(R.id.group_book_end);
            endDotView = itemView.findViewById(R.id.view_dot_book_end);
            endLineLeft = itemView.findViewById(R.id.view_line_book_end_left);
            endLineRight = itemView.findViewById(R.id.view_line_book_end_right);
            titleLayoutParams = (ConstraintLayout.LayoutParams) recommendTitle.getLayoutParams();
            rateView = itemView.findViewById(R.id.rate_view);
            rateLayoutParams = (ConstraintLayout.LayoutParams) rateView.getLayoutParams();
            rootLayoutParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();

            View leftSpace = itemView.findViewById(R.id.left_space_view);
            View middleSpace = itemView.findViewById(R.id.middle_space_view);
            View rightSpace = itemView.findViewById(R.id.right_space_view);
            recommendGroup = itemView.findViewById(R.id.group_recommend);
            leftSpace.setOnClickListener(clickListener);
            middleSpace.setOnClickListener(clickListener);
            rightSpace.setOnClickListener(clickListener);
            rateView.setListener(getRateListener());
            RecyclerView recommendRV = (RecyclerView) itemView.findViewById(R.id.read_recommend_rv);
            recommendRV.setLayoutManager(new LinearLayoutManager(context));
            recommendAdapter = new ReadRecommendAdapter();
            recommendAdapter.setListener(new ReadRecommendAdapter.ReadRecommendListener() {
                @Override
                public void onNovelClick(NovelInfo novelInfo) {
                    if (novelInfo != null) {
                        // Opens the reader for the recommended novel at its last chapter index,
                        // after reporting the pay source with this book's id.
                        ChapterInfo chapterInfo = ChapterInfo.create(novelInfo.getLastChapterIdx(), 0);
                        AppConfig.getInstance().reportPaySource(PaySource.READ_RECOMMEND, String.valueOf(getNovelIdOf()));
                        ReadActivity.startReadActivityWithInfo(context, novelInfo, chapterInfo, true, "novelEpilogue");
                    }
                }

                @Override
                public void onAddShelf(NovelInfo novelInfo) {
                    // Marks the novel as a favorite. On success the event is reported and the
                    // model is flagged; on error the item is rebound so that its display reflects
                    // the unchanged model.
                    new NovelApi().setFavorite(context, novelInfo.getNovelId(), true, new NovelApi.FavoriteCallback() {
                        @Override
                        public void onSuccess() {
                            addFavorite(novelInfo.getNovelId());
                            novelInfo.setFavorite(true);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (recommendRV == null || recommendRV.getContext() == null) {
                                return;
                            }
                            // The novel is looked up again because the list may have changed while
                            // the request was running.
                            int pos = recommendAdapter.getData().indexOf(novelInfo);
                            if (pos >= 0 && pos < recommendAdapter.getItemCount()) {
                                recommendAdapter.notifyItemChanged(pos);
                            }
                        }
                    });
                }
            });
            recommendRV.setAdapter(recommendAdapter);
            // Item taps open the book detail screen; onNovelClick and onAddShelf are separate
            // callbacks from the same adapter.
            recommendAdapter.setOnItemClickListener((baseAdapter, view, position) -> onRecommendItemClick(context, baseAdapter, view, position));
        }

        /**
         * Builds the favorites event payload. put raises JSONException only for invalid values,
         * and in that case the event is still sent with whatever was put.
         */
        public void addFavorite(int novelId) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("from", "novelContent");
                jsonObject.put("novelId", novelId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventReporter.getInstance().reportEvent2("novel:favorites", jsonObject);
        }

        /**
         * Second step of the update-time chain, run in the task scheduled by computeUpdateText.
         * Empty or null text hides the line.
         */
        private void setUpdateText(String updateText, DelayedTask delayedTask, int taskId, Object[] data) {
            if (endUpdateView != null) {
                if (TextUtils.isEmpty(updateText)) {
                    endUpdateView.setVisibility(View.GONE);
                } else {
                    endUpdateView.setVisibility(View.VISIBLE);
                    endUpdateView.setText(formatStringOf(R.string.read_book_end_update_time, updateText));
                }
            }
        }

        /**
         * Turns elapsed seconds since the setAutoBuy timestamp into text: 1800 gives the "now"
         * string, 7200 gives 2 hours, 90000 gives 1 day after integer division, and 604800 or more
         * gives null, which hides the line.
         */
        private void computeUpdateText(DelayedTask delayedTask, int taskId, Object[] data) {
            long delta = TimeUtils.getServerTimeSeconds() - getUpdateTime();
            String updateText = null;
            if (delta < 60 * 60) {
                updateText = getStringOf(R.string.read_book_end_update_time_now);
            } else if (delta < 60 * 60 * 24) {
                updateText = formatStringOf(R.string.read_book_end_update_time_hours, delta / (60 * 60));
            } else if (delta < 60 * 60 * 24 * 7) {
                updateText = formatStringOf(R.string.read_book_end_update_time_days, delta / (60 * 60 * 24));
            }
            // Copied into an effectively final local so that the lambda can capture it.
            String text = updateText;
            new DelayedTask(0, (task, code, args) -> setUpdateText(text, task, code, args)).schedule();
        }

        /**
         * First step of the typeface chain: the lookup runs in the started task, and the view
         * updates are passed to a second, scheduled task.
         */
        private void loadTypeface(Context context, ReadPageConfig readPageConfig, ChapterItemDetail detail, List<NovelInfo> novelInfos,
                                  ChapterListener onDetailChanged,
                                  DelayedTask delayedTask, int taskId, Object[] data) {
            // 异步执行耗时的字体加载操作
            Typeface typeface = FontManager.INSTANCE.getTypeface();
            new DelayedTask(0, (task, code, args) -> applyTypeface(typeface, context, readPageConfig, detail, novelInfos, onDetailChanged, task, code, args)).schedule();
        }

        /**
         * Applies the typeface and theme font color to the title, then fills the nested list. Its
         * editable flag follows the expanded flag and decides the source reported on item taps.
         */
        private void applyTypeface(Typeface typeface, Context context, ReadPageConfig readPageConfig, ChapterItemDetail detail, List<NovelInfo> novelInfos, ChapterListener onDetailChanged,
                                   DelayedTask delayedTask, int taskId, Object[] data) {

            if (recommendTitle != null) {
                // 设置标题字体和颜色的逻辑
                recommendTitle.setTypeface(typeface);
                int titleColor = ContextCompat.getColor(context, readPageConfig.getTheme().fontColorRes);
                recommendTitle.setTextColor(titleColor);
            }

            // 设置适配器字体和数据
            recommendAdapter.setTypeface(typeface);
            recommendGroup.setVisibility(View.VISIBLE);
            recommendAdapter.setEditable(detail.isExpanded());
            // A copy of the list is passed, so later changes to the entry's list do not alter the
            // adapter's data directly.
            recommendAdapter.setData(new ArrayList<>(novelInfos));

            // 设置页脚视图
            if (detail.isExpanded() && footerView == null) {
                // The footer is added once per holder, the first time this runs for an expanded item.
                recommendAdapter.addFooterView(createFooter(rootView.getContext(), readPageConfig, onDetailChanged));
            }
        }

        /**
         * Full bind of a recommendation row. The rate view, the recommendation group and the
         * book-end block are decided separately, then the layout is set from the expanded flag and
         * the page-width mode.
         */
        public void bindDetail(ChapterItemDetail detail, int position, ChapterListener onDetailChanged, Context context, ReadPageConfig readPageConfig) {
            List<NovelInfo> novelInfos = detail.getItems();
            rateView.setVisibility(detail.isHighlighted() ? View.VISIBLE : View.GONE);
            if (detail.isHighlighted()) {
                rateView.applyThemeColors();
                rateView.setRateNum(detail.getMarginTop());
                rateView.setTag(R.id.tag_0, detail);
                rateView.setTag(R.id.tag_1, position);
            }
            // With no novels the group is hidden at once; otherwise it becomes visible only when
            // applyTypeface runs.
            if (ListUtils.isCollectionEmpty(novelInfos)) {
                recommendGroup.setVisibility(View.GONE);
            } else {
                // 启动异步加载字体
                new DelayedTask(0, (task, code, args) -> loadTypeface(context, readPageConfig, detail, novelInfos, onDetailChanged, task, code, args)).start();
            }

            // 处理书籍结束信息
            if (detail.isExpanded() && getAutoBuyFlagOf() != -1) {
                bookEndGroup.setVisibility(View.VISIBLE);
                // True only when setAutoBuy last received true. It picks the first string of each
                // pair and skips the update-time line; a flag of 0 picks the second strings and
                // starts computeUpdateText.
                boolean serialEnd = getAutoBuyFlag() == 1;
                endStatusView.setText(getStringOf(serialEnd ? R.string.home_page_head_end : R.string.home_page_head_serial));
                endDescView.setText(getStringOf(serialEnd ? R.string.read_book_end_desc_complete : R.string.read_book_end_desc_ongoing));
                // Hidden here and shown again, if at all, by setUpdateText, so a recycled holder
                // does not keep old text.
                endUpdateView.setVisibility(View.GONE);

                // 设置颜色和背景
                endStatusView.setTextColor(ContextCompat.getColor(context, R.color.color_black_100_to_white_90));
                endDescView.setTextColor(ContextCompat.getColor(context, R.color.color_black_100_to_white_90));
                endUpdateView.setTextColor(ContextCompat.getColor(context, R.color.color_a6a7a8_100_to_cc_60));
                endLineLeft.setBackgroundColor(ContextCompat.getColor(context, R.color.color_e2_100_to_e2_30));
                endLineRight.setBackgroundColor(ContextCompat.getColor(context, R.color.color_e2_100_to_e2_30));
                endDotView.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_solid_e2_100_to_e2_30_oval));

                // 异步计算更新时间文本
                if (!serialEnd) {
                    new DelayedTask(0, (task, code, args) -> computeUpdateText(task, code, args)).start();
                }
            } else {
                bookEndGroup.setVisibility(View.GONE);
                endUpdateView.setVisibility(View.GONE);
            }

            // 设置根视图点击事件
            rootView.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // Taps on the row background that no child consumes are forwarded as a
                    // middle-area tap.
                    onDetailChanged.onMiddleSpaceClick();
                }
            });

            // 根据展开状态调整布局参数
            if (detail.isExpanded()) {
                // The expanded row has no padding and 16dp top margins; it fills the page in mode
                // 0 and wraps its content otherwise.
                rootView.setPadding(0, 0, 0, 0);
                rootLayoutParams.height = readPageConfig.getPageWidth() != 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
                rateLayoutParams.topMargin = DensityUtils.dpToPx(16);
                titleLayoutParams.topMargin = DensityUtils.dpToPx(16);
            } else {
                // Collapsed in mode 0: full page. A highlighted row pushes the title to 40dp to
                // leave room for the rate view at 20dp. A non-highlighted row sets only the title
                // margin, since its rate view is hidden.
                if (readPageConfig.getPageWidth() == 0) {
                    rootLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    rootView.setPadding(0, 0, 0, 0);
                    if (detail.isHighlighted()) {
                        rateLayoutParams.topMargin = DensityUtils.dpToPx(20);
                        titleLayoutParams.topMargin = DensityUtils.dpToPx(40);
                    } else {
                        titleLayoutParams.topMargin = DensityUtils.dpToPx(20);
                    }
                } else {
                    // Collapsed in other modes: the row wraps with 40dp top padding.
                    rootLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rootView.setPadding(0, DensityUtils.dpToPx(40), 0, 0);
                    if (detail.isHighlighted()) {
                        rateLayoutParams.topMargin = DensityUtils.dpToPx(20);
                        titleLayoutParams.topMargin = DensityUtils.dpToPx(40);
                    } else {
                        // Without a highlight the title margin drops to 0 when the previous row is
                        // highlighted, since that row already drew its rate view just above.
                        // Position 0 or a missing previous row gives 20dp.
                        boolean isLastHighLight = false;
                        if (position > 0) {
                            ChapterItemDetail lastItem = getItemAt(position - 1);
                            if (lastItem != null) {
                                isLastHighLight = lastItem.isHighlighted();
                            }
                        }
                        titleLayoutParams.topMargin = DensityUtils.dpToPx(isLastHighLight ? 0 : 20);
                    }
                }
            }
            // 触发布局更新
            rootView.requestLayout();
        }

        private void onRecommendItemClick(Context context, BaseAdapter adapter, View view, int position) {
            // Keeps the field pointing at the adapter that raised the click before reading the
            // tapped novel.
            recommendAdapter = (ReadRecommendAdapter) adapter;
            NovelInfo novelInfo = (NovelInfo) recommendAdapter.getItem(position);
            AppConfig.getInstance().reportPaySource(PaySource.SUGGESTED_CONTENT, String.valueOf(getNovelIdOf()));
            Intent intent = new Intent(context, BookDetailKtActivity.class);
            intent.putExtra("detail_info", novelInfo);
            // The source follows the editable flag that applyTypeface copied from the expanded
            // flag.
            String from = recommendAdapter.isEditable() ? "novelEpilogue" : "novelContent";
            intent.putExtra("source", from);
            context.startActivity(intent);
        }

        /**
         * Inflates the footer and stores its text view in footerView; a non-null footerView is
         * what stops applyTypeface from adding a second footer.
         */
        private View createFooter(Context context, ReadPageConfig readPageConfig, ChapterListener onDetailChanged) {
            View view = View.inflate(context, R.layout.book_recommend_footer, null);
            footerView = view.findViewById(R.id.recommend_footer_tv);
            footerView.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (onDetailChanged != null) {
                        onDetailChanged.onRecommendMore();
                    }
                }
            });
            return view;
        }

    }

    /**
     * One listener for every tappable view in both holder types. The entry comes from tag_0 where
     * needed, and nothing happens when no ChapterListener is set.
     */
    private final ClickListener clickListener = new ClickListener() {
        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
                case R.id.ll_watch_ad:
                    if (getListener() != null) {
                        ChapterItemDetail chapter = (ChapterItemDetail) view.getTag(R.id.tag_0);
                        getListener().onWatchAd(chapter);
                    }
                    break;
                case R.id.view_bg_unlock_vip:
                case R.id.view_bg_unlock_unvip:
                    // The entry comes from the tag set in bindChapter, and the price is
                    // applyVipDiscount of the amount stored through setPosition. For VIP users
                    // only the VIP button acts: it unlocks, or reports too few coins. For other
                    // users the VIP button asks for VIP, and the other button unlocks or reports
                    // too few coins.
                    ChapterItemDetail chapter = (ChapterItemDetail) view.getTag(R.id.tag_0);
                    boolean notDiscount = view.getId() == R.id.view_bg_unlock_vip;
                    int chapterIndex = chapter.getChapterId();
                    int price = ReadTextMetrics.applyVipDiscount(chapter.getPosition());
                    if (getListener() != null) {
                        if (AppConfig.getInstance().isVip()) {
                            if (notDiscount) {
                                if (AppConfig.getInstance().getCoins() < price) {
                                    getListener().onInsufficientCoins(chapterIndex);
                                    return;
                                }
                                getListener().onUnlockChapter(chapterIndex);
                            }
                        } else if (notDiscount) {
                            getListener().onVipRequired();
                        } else if (AppConfig.getInstance().getCoins() < price) {
                            getListener().onInsufficientCoins(chapterIndex);
                        } else {
                            getListener().onUnlockChapter(chapterIndex);
                        }
                    }
                    break;
                case R.id.ll_review_get_coin:
                    if (getListener() != null) {
                        getListener().onReviewCoinClick();
                    }
                    break;
                case R.id.left_space_view:
                    if (getListener() != null) {
                        getListener().onLeftSpaceClick();
                    }
                    break;
                case R.id.middle_space_view:
                    if (getListener() != null) {
                        getListener().onMiddleSpaceClick();
                    }
                    break;
                case R.id.right_space_view:
                    if (getListener() != null) {
                        getListener().onRightSpaceClick();
                    }
                    break;
            }
        }
    };
}
