/*
 * Feeds a RecyclerView home feed from a flat list of HomeNovelInfo rows, where each row's
 * getChapterCount2 value is also its view type. onCreateViewHolder uses that type to pick one of
 * the inner holder classes, and each holder reads its row straight from the shared items list in
 * bind. Callers load rows with setItems, banners with setBanners and category chips with
 * setClassifyList, and receive clicks through the HomeItemListener given to setListener. Rank rows
 * (type 14) go through stages: updateRankClassify fills their tabs and asks the listener for
 * content, then updateRankState and updateRankContent set status and data, each redrawn through a
 * string payload that bindPayloads routes to RankViewHolder. Recommend rows open the book detail
 * screen themselves after storing a pay source in AppConfig.
 */
package app.home;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.controller.activity.bookdetail.BookDetailKtActivity;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.pelnoren.audiobook.model.HomeNovelInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.widget.CenterLayoutManager;
import com.pelnoren.audiobook.widget.MeldeLorNoticeView;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.pelnoren.audiobook.widget.banner.BannerView;
import com.pelnoren.audiobook.widget.banner.Indicator;
import com.mayday.readit.R;

import app.util.CountFormatter;
import app.util.DensityUtils;
import app.util.ListUtils;
import app.config.AppConfig;
import app.user.ClassifyCatalog;
import app.user.IconResolver;
import app.user.PaySource;
import app.user.RankTypeHelper;
import app.core.DeviceInfo;
import app.banner.BannerPagerAdapter;
import app.rank.RankNovelAdapter;
import image.ImageLoader;
import image.ImageOptions;
import resource.ResourceUtils;
import image.ImageRequestBuilder;
import app.image.display.RoundedCornersTransform;
import app.decoration.GridSpacingDecoration;
import listener.ClickListener;
import adapters.BaseAdapter;
import screen.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {
    /**
     * Backing rows, read by index in every holder's bind. Most holders cast entries to
     * HomeNovelInfo, while NovelViewHolder and CoverViewHolder cast them to NovelInfo.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Category chips shown by FootViewHolder. The list is replaced by setClassifyList and read on
     * the next footer bind.
     */
    public final ArrayList classifyList = new ArrayList();
    public final Context context;
    public final LayoutInflater inflater;
    public final ImageOptions imageOptions;
    public HomeItemListener listener;
    /**
     * Pixel width of one cover cell, set once in the constructor and applied by CoverViewHolder.
     * It is stored as a float but already rounded to a whole number.
     */
    public final float coverWidth;
    public FragmentManager fragmentManager;
    /**
     * Pixel height of a cover, derived from coverWidth at a 0.8 width-to-height ratio.
     */
    public final float coverHeight;
    /**
     * Banner data. It is read when a banner row binds, not when it is set, so setBanners on its
     * own does not redraw.
     */
    public List bannerList;
    /**
     * Forwarded as a string to the book detail launch calls, and pageTag to those calls and to the
     * banner pager adapter.
     */
    public int pageType;
    public String pageTag;
    /**
     * Outer padding in pixels for card-style rows. gapPadding is the smaller padding between
     * stacked rows of one card group.
     */
    public final int edgePadding = DensityUtils.dp2px(12f);
    public final int gapPadding = DensityUtils.dp2px(6f);


    /**
     * Shared click handler for title, head, sex, novel, cover and default rows. It acts only when
     * the clicked view carries a HomeNovelInfo under tag_0. A view with id more opens the list
     * through onListOpen, and any other view goes to onMoreClick.
     */
    public final ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(@NonNull View v) {
            Object tag = v.getTag(R.id.tag_0);
            if (v.getId() == R.id.more) {
                // 更多点击事件
                if (listener != null && tag instanceof HomeNovelInfo) {
                    HomeNovelInfo info = (HomeNovelInfo) tag;
                    listener.onListOpen(info.getId(), info.getName(), info.getRating());
                }

            } else {
                if (listener != null && tag instanceof HomeNovelInfo) {
                    listener.onMoreClick((HomeNovelInfo) tag);
                }
            }

        }
    };

    public HomeAdapter(Context context, int pageType, String pageTag) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.pageType = pageType;
        this.pageTag = pageTag;
        // Four covers share the screen width minus 75dp. For example, a 1080px display at density
        // 3 gives 1080 - 225 = 855, then 855 / 4 + 0.5 = 214.25, which truncates to 214px wide,
        // and 214 / 0.8 = 267.5px high.
        int measuredWidth = DeviceInfo.getDisplayWidth() - DensityUtils.dp2px(75f);
        this.coverWidth = (int) ((measuredWidth / 4f) + 0.5f);
        this.coverHeight = coverWidth / 0.8f;
        int radii = (DensityUtils.dp2px(10f));
        // One option set is shared by every holder's ImageLoader calls: rounded 10dp corners and
        // the same placeholder for loading, error and empty states.
        imageOptions = ImageRequestBuilder.newBuilder()
            .transform(new RoundedCornersTransform(radii))
            .loadingDrawable(ResourceUtils.getDrawable(context, R.drawable.cover_bg_10))
            .errorDrawable(ResourceUtils.getDrawable(context, R.drawable.cover_bg_10))
            .emptyDrawable(ResourceUtils.getDrawable(context, R.drawable.cover_bg_10))
            .cacheEnabled(true)
            .build();
    }

    /**
     * Takes effect for holders bound or clicked after this call, because both values are read at
     * that time.
     */
    public void setPageInfo(int pageType, String pageTag) {
        this.pageType = pageType;
        this.pageTag = pageTag;
    }

    /**
     * Drops only the first row of type 15 and then redraws the whole list. It runs when a notice
     * view is dismissed.
     */
    public void removeMeldeLor() {
        HomeNovelInfo remove = null;
        for (int i = 0; i < items.size(); i++) {
            HomeNovelInfo item = (HomeNovelInfo) items.get(i);
            if (item.getChapterCount2() == 15) {
                remove = item;
                break;
            }
        }
        if (remove != null) {
            items.remove(remove);
            notifyDataSetChanged();
        }
    }

    public void setBanners(FragmentManager fragmentManager, List banners) {
        bannerList = banners;
        this.fragmentManager = fragmentManager;
    }

    /**
     * The list must not be null, because it is added with addAll. No notify is sent, so the chips
     * change only when the footer row next binds.
     */
    public void setClassifyList(List list) {
        if (classifyList.size() > 0) {
            classifyList.clear();
        }
        classifyList.addAll(list);
    }

    /**
     * Rebinds the first row only when banner data exists and that row is a banner (type 2). The
     * new BannerPagerAdapter is then built with the fresh manager.
     */
    public void updateFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        if (!ListUtils.isEmpty(bannerList)) {//轮播图数据不为空
            if (getItemCount() > 0 && getItemViewType(0) == 2) {//第一项为轮播图
                notifyItemChanged(0);
            }
        }
    }

    /**
     * A notify is skipped only when the adapter was already empty and the new list is null or
     * empty. Clearing a filled adapter with an empty list still refreshes, so the old rows
     * disappear.
     */
    public void setItems(List list) {
        boolean isModify = false;

        if (items.size() > 0) {
            items.clear();
            isModify = true;
        }

        if (!ListUtils.isEmpty(list)) {
            items.addAll(list);
        } else if (!isModify) {
            return;
        }

        notifyDataSetChanged();
    }

    public void setListener(HomeItemListener listener) {
        this.listener = listener;
    }

    /**
     * Every rank row gets the first or second category list depending on its rank position, with
     * the first tab selected and status 1. The listener is then asked for content as if the user
     * picked tab 0, so each list needs at least one entry.
     */
    public void updateRankClassify(ClassifyCatalog classifyCatalog) {
        if (classifyCatalog == null) {
            return;
        }

        for (int i = 0; i < getItems().size(); i++) {
            HomeNovelInfo item = (HomeNovelInfo) getItems().get(i);
            if (item.getChapterCount2() != 14) {
                continue;
            }

            final ArrayList list;
            if (item.getRankPosition() == 1) {
                list = classifyCatalog.getFirstClassifies();
            } else {
                list = classifyCatalog.getSecondClassifies();
            }

            // These three writes have to happen before the notify, because refreshRank reads
            // status, extra count and extra list from the row.
            item.setExtraList(list);
            item.setStatus(1);
            item.setExtraCount(0);
            notifyItemChanged(i, "payload_rank_classify");
            if (listener != null) {
                listener.onRankClassifySelected(item, (ClassifyInfo) list.get(0), Boolean.TRUE);
            }
        }
    }

    /**
     * Updates only the first type-14 row whose id matches. Its status becomes 8 for a null or
     * empty list and 4 otherwise. The subscribed flag asks a later full bind to scroll the content
     * back to the start.
     */
    public void updateRankContent(int rankId, List rankList) {
        for (int i = 0; i < getItems().size(); i++) {
            HomeNovelInfo item = (HomeNovelInfo) getItems().get(i);
            if (rankId == item.getId() && item.getChapterCount2() == 14) {
                item.setRankList(rankList);
                item.setSubscribed(true);
                if (ListUtils.isEmpty(rankList)) {
                    item.setStatus(8);
                } else {
                    item.setStatus(4);
                }
                notifyItemChanged(i, "payload_rank_content");
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The row's getChapterCount2 value is used directly as the view type, so onCreateViewHolder
     * must have a case for every value the data can carry. Unmatched values fall to
     * DefaultViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return ((HomeNovelInfo) items.get(position)).getChapterCount2();
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        BaseViewHolder2 holder;
        // Types 9 to 12 inflate the same layout and differ only in the layout manager and adapter
        // each holder puts on the inner list. Types 5 and 13, among others, use the default
        // holder.
        switch (viewType) {
            case 1:
                View holderView = inflater.inflate(R.layout.adapter_home_head, viewGroup, false);
                holder = new HeadViewHolder(holderView);
                break;
            case 2:
                holder = new BannerViewHolder(inflater.inflate(R.layout.adapter_home_banner, viewGroup, false));
                break;
            case 3:
                holder = new TitleViewHolder(inflater.inflate(R.layout.adapter_home_title, viewGroup, false));
                break;
            case 4:
                View hUperView = inflater.inflate(R.layout.adapter_home_recommend, viewGroup, false);
                holder = new CoverViewHolder(hUperView);
                break;
            case 6:
                holder = new NovelViewHolder(inflater.inflate(R.layout.adapter_home_five, viewGroup, false));
                break;
            case 7:
                View sexView = inflater.inflate(R.layout.adapter_home_sex, viewGroup, false);
                holder = new SexViewHolder(sexView);
                break;
            case 8:
                holder = new FootViewHolder(inflater.inflate(R.layout.adapter_home_foot, viewGroup, false));
                break;
            case 9:
                holder = new LinearRecommendViewHolder(inflater.inflate(R.layout.adapter_home_recommend_en_rv, viewGroup, false));
                break;
            case 10:
                holder = new EnRecommendViewHolder(inflater.inflate(R.layout.adapter_home_recommend_en_rv, viewGroup, false));
                break;
            case 11:
                holder = new GridRecommendViewHolder(inflater.inflate(R.layout.adapter_home_recommend_en_rv, viewGroup, false));
                break;
            case 12:
                holder = new CardRecommendViewHolder(inflater.inflate(R.layout.adapter_home_recommend_en_rv, viewGroup, false));
                break;
            case 14:
                holder = new RankViewHolder(inflater.inflate(R.layout.layout_book_store_rank, viewGroup, false));
                break;
            case 15:
                // The notice row is built in code rather than inflated, so it has no layout
                // parameters from a parent here.
                holder = new MeldeLorViewHolder(new MeldeLorNoticeView(context));
                break;
            default:
                holder = new DefaultViewHolder(inflater.inflate(R.layout.adapter_home_default_en, viewGroup, false));
        }
        return holder;
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Returns null instead of throwing when the position is out of range. For example, position 5
     * on a three-row list returns null.
     */
    public HomeNovelInfo getItemAt(int position) {
        if (position < 0 || position >= getItemCount()) {
            return null;
        }
        return (HomeNovelInfo) items.get(position);
    }

    /**
     * Pixel size handed to RankNovelAdapter as its item height. On a 1080px screen at density 3:
     * (1080 - 90) * 1154 / 984 = 1161.0, times 0.88 = 1021.7, minus 183 = 838.7, divided by 3
     * gives 279px after truncation.
     */
    public final int calcItemWidth() {
        float screenSide = ScreenUtil.getScreenWidth(context) - DensityUtils.dp2px(30f);
        float standard = screenSide * 1154f / 984f;
        float factor = 0.88f;
        float v = standard * factor;
        int exclude = DensityUtils.dp2px(61f);
        return (int) ((v - exclude) / 3f);
    }

    /**
     * Returns the span stored on the row. The adapter itself never applies it to a layout manager.
     */
    public int getSpanSize(int position) {
        return ((HomeNovelInfo) items.get(position)).getSpanSize();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder2) holder, position);
    }

    public void bindViewHolder(BaseViewHolder2 holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindPayloads((BaseViewHolder2) holder, position, payloads);
    }

    public void bindPayloads(BaseViewHolder2 holder, int position, List payloads) {
        // The base call does a full bind, so it is made only for an empty payload list; a full
        // rebind needs a payload-free notify.
        if (ListUtils.isEmpty(payloads)) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        // Only RankViewHolder reacts to payloads, and only to the three string keys. Any other
        // holder given a non-empty payload list keeps its old content.
        for (Object payload : payloads) {
            if (!(payload instanceof String)) {
                continue;
            }
            String p = (String) payload;

            if (holder instanceof RankViewHolder) {
                if (TextUtils.equals(p, "payload_rank_classify")) {
                    ((RankViewHolder) holder).refreshRank(position);
                } else if (TextUtils.equals(p, "payload_rank_content")) {
                    ((RankViewHolder) holder).refreshContent(position);
                } else if (TextUtils.equals(p, "payload_rank_state")) {
                    ((RankViewHolder) holder).updateState(position);
                }
            }
        }
    }

    /**
     * A rankId of 0 updates every rank row. Any other value updates only the rows with that id.
     * Each match is redrawn through the state payload, which changes only the state layout.
     */
    public void updateRankState(int rankId, int state) {
        for (int i = 0; i < getItems().size(); i++) {
            HomeNovelInfo item = (HomeNovelInfo) getItems().get(i);
            if ((rankId == 0 || rankId == item.getId()) && item.getChapterCount2() == 14) {
                item.setStatus(state);
                notifyItemChanged(i, "payload_rank_state");
            }
        }
    }

    /**
     * Common base for every holder here, so onBindViewHolder can cast and call bind without
     * checking the view type.
     */
    public abstract static class BaseViewHolder2 extends RecyclerView.ViewHolder {

        public BaseViewHolder2(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    public class BannerViewHolder extends BaseViewHolder2 {
        public final View bannerContainer;
        public final BannerView bannerView;
        public final Indicator indicator;
        public final View loadingView;

        /**
         * Touch is disabled on the pager once, at creation, so rebinding does not undo it.
         */
        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerContainer = itemView.findViewById(R.id.cl_banner);
            loadingView = itemView.findViewById(R.id.loadingView);
            indicator = (Indicator) itemView.findViewById(R.id.bannerIndicator);
            bannerView = (BannerView) itemView.findViewById(R.id.activity_user_profile_fragment_ll_BannerView);
            bannerView.setDisableTouch(true);
        }

        @Override
        public void bind(int position) {
            // A new pager adapter is made on every bind, which picks up the current
            // fragmentManager and pageTag.
            BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(fragmentManager, bannerView, pageTag);
            bannerView.setAdapter(bannerPagerAdapter);
            bannerView.setIndicator(indicator);

            // The loading view is shown and then hidden again in both branches below. With no
            // banner data the whole banner container is hidden instead.
            loadingView.setVisibility(View.VISIBLE);
            if (bannerList != null && bannerList.size() > 0) {
                loadingView.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.VISIBLE);
                bannerPagerAdapter.setData(bannerList);
                bannerView.startAutoPlay(5000, 300);
            } else {
                loadingView.setVisibility(View.GONE);
                bannerContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Restarts auto-play with the same timing arguments that bind uses. pauseBanner stops it,
         * for example while the screen is not visible.
         */
        public void resumeBanner() {
            if (bannerView != null) {
                bannerView.startAutoPlay(5000, 300);
            }
        }

        public void pauseBanner() {
            if (bannerView != null) {
                bannerView.stopAutoPlay();
            }
        }

    }

    public void clearItems() {
        if (items.size() > 0) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * False when no manager has been given yet or the manager reports that it is destroyed.
     */
    public boolean isFragmentAlive() {
        if (fragmentManager == null) {
            return false;
        }
        return !fragmentManager.isDestroyed();
    }

    // 从给定位置向前查找最近的标题项
    public int findTitlePosition(int position) {
        // A position past the end is clamped to the last row. The scan then walks backward to the
        // nearest type-3 row. For example, with types [2, 3, 4, 4, 3, 9], position 3 returns 1. It
        // returns 0 when no title is found or the list is empty.
        if (position >= getItemCount()) {
            position = getItemCount() - 1;
        }
        for (; position >= 0; position--) {
            HomeNovelInfo item = (HomeNovelInfo) items.get(position);
            if (item != null && item.getChapterCount2() == 3) {
                return position;
            }
        }
        return 0;
    }

    public class LinearRecommendViewHolder extends BaseViewHolder2 {
        public final RecommendItemAdapter adapter;

        /**
         * One horizontal strip of recommended books built from the row's tag list.
         */
        public LinearRecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            RecyclerView listView = (RecyclerView) itemView.findViewById(R.id.home_tab_three_rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            listView.setLayoutManager(layoutManager);
            adapter = new RecommendItemAdapter(null, 1);
            listView.setAdapter(adapter);
        }

        @Override
        public void bind(int position) {
            // The tag list must not be null. It is copied, so the inner adapter and the click
            // lambda hold their own snapshot of the list.
            List tagList = ((HomeNovelInfo) items.get(position)).getTagList();
            ArrayList list = new ArrayList(tagList);
            adapter.setNewItems(list);
            // The lambda captures this bind's position, so clicks use the row index from the most
            // recent bind.
            adapter.setOnItemClickListener((baseAdapter, view, p) -> onItemClick(position, list, baseAdapter, view, p));
        }

        private void onItemClick(int position, ArrayList pbs, BaseAdapter baseAdapter, View view, int clickId) {
            RecommendItemAdapter adapter = (RecommendItemAdapter) baseAdapter;
            HomeNovelInfo item = (HomeNovelInfo) adapter.getItem(clickId);
            if (item == null) {
                return;
            }
            // The clicked book's view count is stored as the pay source before the detail screen
            // opens. The row's chapter list, if any, is sent as the accompanying list in place of
            // the tag list.
            String paySource = String.valueOf(item.getViewCount());
            AppConfig.getInstance().setPaySource(PaySource.HOME_RECOMMEND, paySource);
            if (ListUtils.isEmpty(((HomeNovelInfo) items.get(position)).getChapterList())) {
                BookDetailKtActivity.startWithList(context, item, String.valueOf(pageType), paySource, pageTag, pbs);
            } else {
                BookDetailKtActivity.startWithList(context, item, String.valueOf(pageType), paySource, pageTag, new ArrayList<>(((HomeNovelInfo) items.get(position)).getChapterList()));
            }
        }
    }

    public class EnRecommendViewHolder extends BaseViewHolder2 {
        public final RecyclerView listView;
        public RecommendFiveAdapter adapter;

        public EnRecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            listView = (RecyclerView) itemView.findViewById(R.id.home_tab_three_rv);
            adapter = new RecommendFiveAdapter();
            listView.setAdapter(adapter);
        }

        @Override
        public void bind(int position) {
            List tagList = ((HomeNovelInfo) items.get(position)).getTagList();
            ArrayList list = new ArrayList(tagList);
            RecyclerView.LayoutManager layoutManager;
            // Three or more entries get a horizontal grid with three rows. Fewer entries get a
            // plain vertical list. The layout manager is replaced on every bind because the entry
            // count can change.
            if (list.size() >= 3) {
                layoutManager = new GridLayoutManager(context, 3);
                ((GridLayoutManager) layoutManager).setOrientation(RecyclerView.HORIZONTAL);
            } else {
                layoutManager = new LinearLayoutManager(context);
            }
            listView.setLayoutManager(layoutManager);
            adapter.setNewItems(list);
            adapter.setOnItemClickListener((baseAdapter, view, clickViewId) -> onItemClick(position, list, baseAdapter, view, clickViewId));
        }

        public final void onItemClick(int position, ArrayList pbs, BaseAdapter baseAdapter, View view, int clickViewId) {
            RecommendFiveAdapter adapter = (RecommendFiveAdapter) baseAdapter;
            HomeNovelInfo item = (HomeNovelInfo) adapter.getItem(clickViewId);
            if (item == null) {
                return;
            }
            // Unlike the other recommend holders, the page type is stored as the pay source here.
            // The page type and view count strings also go to startWithList in the opposite order.
            String paySource = String.valueOf(pageType);
            AppConfig.getInstance().setPaySource(PaySource.HOME_RECOMMEND, paySource);
            if (ListUtils.isEmpty(((HomeNovelInfo) items.get(position)).getChapterList())) {
                BookDetailKtActivity.startWithList(context, item, paySource, String.valueOf(item.getViewCount()), pageTag, pbs);
            } else {
                BookDetailKtActivity.startWithList(context, item, paySource, String.valueOf(item.getViewCount()), pageTag,
                    new ArrayList<>(((HomeNovelInfo) items.get(position)).getChapterList()));
            }
        }
    }

    public class GridRecommendViewHolder extends BaseViewHolder2 {
        public final RecommendItemAdapter adapter;

        public GridRecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            RecyclerView listView = (RecyclerView) itemView.findViewById(R.id.home_tab_three_rv);
            // Three-column grid with 12.5dp spacing. The decoration is added once, in the
            // constructor, so rebinding does not stack spacing.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            listView.setLayoutManager(layoutManager);
            adapter = new RecommendItemAdapter(null, 3);
            listView.setAdapter(adapter);
            listView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(12.5f)));
        }

        @Override
        public void bind(int position) {
            HomeNovelInfo head = null;
            // When the previous row is type 5 (and this row is past index 1), this grid joins it
            // as the lower half of one card. It gets bottom-only rounded corners, no top padding,
            // and that row is remembered as the head.
            if (position > 1 && ((HomeNovelInfo) items.get(position - 1)).getChapterCount2() == 5) {
                head = (HomeNovelInfo) items.get(position - 1);
                itemView.setBackgroundResource(R.drawable.shape_white_to_1c1c27_corners_bottom_12);
                itemView.setPadding(edgePadding, 0, edgePadding, edgePadding);
            } else {
                itemView.setBackgroundResource(R.drawable.shape_white_to_1c1c27_corners_12);
                itemView.setPadding(edgePadding, edgePadding, edgePadding, edgePadding);
            }
            List tagList = ((HomeNovelInfo) items.get(position)).getTagList();
            ArrayList list = new ArrayList(tagList);
            adapter.setNewItems(list);
            final HomeNovelInfo finalHead = head;
            adapter.setOnItemClickListener((baseAdapter, view, clickViewId) -> onItemClick(finalHead, position, list, baseAdapter, view, clickViewId));
        }

        /**
         * The list sent to the detail screen starts with the head row, when there is one, followed
         * by the row's chapter list or, if that is empty, the tag list. For example, a head plus
         * three tags gives four entries.
         */
        public final void onItemClick(HomeNovelInfo head, int position, ArrayList pbs, BaseAdapter baseAdapter, View view, int clickViewId) {
            RecommendItemAdapter adapter = (RecommendItemAdapter) baseAdapter;
            HomeNovelInfo item = (HomeNovelInfo) adapter.getItem(clickViewId);
            if (item == null) {
                return;
            }
            ArrayList chapterList = new ArrayList<>();
            if (head != null) {
                chapterList.add(head);
            }

            if (ListUtils.isEmpty(((HomeNovelInfo) items.get(position)).getChapterList())) {
                chapterList.addAll(pbs);
            } else {
                chapterList.addAll(((HomeNovelInfo) items.get(position)).getChapterList());
            }

            String paySource = String.valueOf(item.getViewCount());
            AppConfig.getInstance().setPaySource(PaySource.HOME_RECOMMEND, paySource);
            BookDetailKtActivity.startWithList(context, item, String.valueOf(pageType), paySource, pageTag, chapterList);
        }
    }

    public class CardRecommendViewHolder extends BaseViewHolder2 {
        public final RecommendItemAdapter adapter;

        public CardRecommendViewHolder(@NonNull View itemView) {
            super(itemView);
            RecyclerView listView = (RecyclerView) itemView.findViewById(R.id.home_tab_three_rv);
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            // Background and padding never vary for this row, so they are set once here instead of
            // in bind.
            itemView.setBackgroundResource(R.drawable.shape_white_to_1c1c27_corners_12);
            itemView.setPadding(edgePadding, edgePadding, edgePadding, edgePadding);
            listView.setLayoutManager(layoutManager);
            adapter = new RecommendItemAdapter(null, 3);
            listView.setAdapter(adapter);
            listView.addItemDecoration(new GridSpacingDecoration(DensityUtils.dp2px(12.5f)));
        }

        @Override
        public void bind(int position) {
            List tagList = ((HomeNovelInfo) items.get(position)).getTagList();
            ArrayList list = new ArrayList(tagList);
            adapter.setNewItems(list);
            adapter.setOnItemClickListener((baseAdapter, view, clickViewId) -> onItemClick(position, list, baseAdapter, view, clickViewId));
        }

        private void onItemClick(int position, ArrayList pbs, BaseAdapter baseAdapter, View view, int clickViewId) {
            RecommendItemAdapter adapter = (RecommendItemAdapter) baseAdapter;
            HomeNovelInfo item = (HomeNovelInfo) adapter.getItem(clickViewId);

            if (item == null) {
                return;
            }

            String paySource = String.valueOf(item.getViewCount());
            AppConfig.getInstance().setPaySource(PaySource.HOME_RECOMMEND, paySource);
            if (ListUtils.isEmpty(((HomeNovelInfo) items.get(position)).getChapterList())) {
                BookDetailKtActivity.startWithList(context, item, String.valueOf(pageType), paySource, pageTag, pbs);
            } else {
                BookDetailKtActivity.startWithList(context, item, String.valueOf(pageType), paySource, pageTag, new ArrayList<>(((HomeNovelInfo) items.get(position)).getChapterList()));
            }
        }
    }

    public class TitleViewHolder extends BaseViewHolder2 {
        public TextView nameView;
        public BaseTextView moreView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            moreView = itemView.findViewById(R.id.more);
        }

        @Override
        public void bind(int position) {
            HomeNovelInfo novelInfo = (HomeNovelInfo) items.get(position);
            if (novelInfo.getName() == null && novelInfo.getChapterCount2() == 8) {
                return;
            }

            // A null name is shown as empty text rather than the word null.
            nameView.setText((novelInfo.getName() == null || novelInfo.getChapterCount2() == 8) ? "" : novelInfo.getName());

            moreView.setVisibility(View.VISIBLE);

            // Tagging the more view with the row sends its click down the more branch of the
            // shared listener, which reports the row's id, name and rating to onListOpen.
            moreView.setTag(R.id.tag_0, novelInfo);
            moreView.setOnClickListener(clickListener);
        }
    }

    public class MeldeLorViewHolder extends BaseViewHolder2 {

        public MeldeLorViewHolder(@NonNull View itemView) {
            super(itemView);
            // The dismiss callback removes the first notice row from the list and refreshes the
            // whole adapter.
            if (itemView instanceof MeldeLorNoticeView) {
                ((MeldeLorNoticeView) itemView).setIMeldeLorListener(() -> {
                    removeMeldeLor();
                });
            }
        }

        @Override
        public void bind(int position) {
            MeldeLorInfo meldeLor = ((HomeNovelInfo) items.get(position)).getMeldeLor();
            if (itemView instanceof MeldeLorNoticeView) {
                // The first-page pay source is written onto the notice data before it reaches the
                // view. Null data is still passed through to the view.
                if (meldeLor != null) {
                    meldeLor.setExtraTextOne(PaySource.FIRST_PAGE.getValue());
                }
                ((MeldeLorNoticeView) itemView).setMeldeLorData(meldeLor);
            }
        }
    }

    public class HeadViewHolder extends BaseViewHolder2 {
        public BaseTextView classificationView;
        public BaseTextView listView;
        public BaseTextView endView;

        public HeadViewHolder(@NonNull View itemView) {
            super(itemView);
            classificationView = itemView.findViewById(R.id.home_page_tittle_classification);
            listView = itemView.findViewById(R.id.home_page_tittle_list);
            endView = itemView.findViewById(R.id.home_page_tittle_end);
        }


        /**
         * These views get no tag here, so the shared listener acts on them only if they already
         * carry a HomeNovelInfo under tag_0.
         */
        @Override
        public void bind(int position) {
            classificationView.setOnClickListener(clickListener);
            listView.setOnClickListener(clickListener);
            endView.setOnClickListener(clickListener);
        }
    }

    public class SexViewHolder extends BaseViewHolder2 {
        public final ImageView iconView;
        public final TextView textView;

        public SexViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.home_adapter_sex_img);
            textView = itemView.findViewById(R.id.home_adapter_sex_text);
            // Text size is in scaled pixels, because setTextSize with a single float uses SP
            // units.
            textView.setTextSize(13f);
        }

        @Override
        public void bind(int position) {
            HomeNovelInfo homeNovelInfo = (HomeNovelInfo) items.get(position);
            if (iconView != null) {
                ImageLoader.getInstance().display(homeNovelInfo.getCover(), iconView, imageOptions);
            }
            textView.setText(homeNovelInfo.getDescription());
            // Tagging the whole row sends its click to onMoreClick through the shared listener.
            itemView.setTag(R.id.tag_0, homeNovelInfo);
            itemView.setOnClickListener(clickListener);
        }
    }

    public class FootViewHolder extends BaseViewHolder2 {
        public RecyclerView listView;

        public final TextView moveView;
        public ClassifyAdapter2 classifyAdapter;

        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            listView = itemView.findViewById(R.id.home_page_foot_rv);
            moveView = (TextView) itemView.findViewById(R.id.home_foot_move);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(itemView.getContext());
            listView.setLayoutManager(layoutManager);
            classifyAdapter = new ClassifyAdapter2();
            listView.setAdapter(classifyAdapter);
            // Chip taps go straight to onClassifyClick. There is no selection state kept here.
            classifyAdapter.setListener((classifyInfo, position) -> onClassifySelected((ClassifyInfo) classifyInfo, position));
        }

        @Override
        public void bind(int position) {
            if (classifyList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                moveView.setVisibility(View.VISIBLE);
                // The chips are pushed only when the counts differ. A replacement list of the same
                // length leaves the chips as they were.
                if (classifyAdapter.getItemCount() != classifyList.size()) {
                    classifyAdapter.setItems(classifyList);
                }
            } else {
                listView.setVisibility(View.GONE);
                moveView.setVisibility(View.GONE);
            }
        }

        public final void onClassifySelected(ClassifyInfo classifyInfo, int position) {
            if (listener != null) {
                listener.onClassifyClick(classifyInfo);
            }
        }
    }

    public class NovelViewHolder extends BaseViewHolder2 {
        public final ImageView coverView;
        public final ImageView bottomTagView;
        public final TextView nameView;
        public final TextView playCountView;
        public final TextView describeView;

        public NovelViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            bottomTagView = (ImageView) itemView.findViewById(R.id.bottom_coverTag);
            playCountView = (TextView) itemView.findViewById(R.id.play_count_tv);
            describeView = itemView.findViewById(R.id.describe_tv);
        }

        @Override
        public void bind(int position) {
            NovelInfo novelInfo = (NovelInfo) items.get(position);
            if (coverView != null) {
                ImageLoader.getInstance().display(
                    novelInfo.getCover(),
                    coverView,
                    imageOptions);
            }

            // The third argument differs from CoverViewHolder (0 here, 3 there), so the two rows
            // can get different tag icons for the same book type.
            int drawableId = IconResolver.getTypeIcon(novelInfo.getType(), 1, 0);

            bottomTagView.setImageResource(drawableId);
            nameView.setText(novelInfo.getName());
            playCountView.setText(CountFormatter.formatCount(novelInfo.getPlayCount()));

            // A null or empty category is replaced by a serial-state string. A finish value of 0
            // selects the in-serial text, and any other value selects the finished text.
            int boolId = novelInfo.getFinish() == 0 ? R.string.home_book_in_the_serial : R.string.home_page_head_end;
            if (novelInfo.getCategory() == null || novelInfo.getCategory().equals("")) {
                describeView.setText(boolId);
            } else {
                describeView.setText(novelInfo.getCategory());
            }
            itemView.setTag(R.id.tag_0, novelInfo);
            itemView.setOnClickListener(clickListener);
        }
    }

    public class CoverViewHolder extends BaseViewHolder2 {
        public View rootView;
        public AppCompatImageView coverView;
        public BaseTextView nameView;
        public BaseTextView playCountView;
        public BaseTextView describeView;
        public ImageView tagView;
        public ImageView bottomTagView;

        public CoverViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            coverView = (AppCompatImageView) itemView.findViewById(R.id.cover);
            // Both the row and its cover are forced to the precomputed cover size, so four covers
            // fit across the screen whatever the layout file declares.
            itemView.getLayoutParams().width = (int) coverWidth;
            ViewGroup.LayoutParams coverParam = coverView.getLayoutParams();
            coverParam.width = (int) coverWidth;
            coverParam.height = (int) coverHeight;
            playCountView = (BaseTextView) itemView.findViewById(R.id.play_count_tv);
            nameView = (BaseTextView) itemView.findViewById(R.id.name_tv);
            tagView = (ImageView) itemView.findViewById(R.id.coverTag);
            bottomTagView = (ImageView) itemView.findViewById(R.id.bottom_coverTag);
            describeView = (BaseTextView) itemView.findViewById(R.id.describe_tv);
            // Corner tag and description are hidden once here, and bind never shows them again.
            tagView.setVisibility(View.GONE);
            describeView.setVisibility(View.GONE);
        }

        @Override
        public void bind(int position) {
            NovelInfo novelInfo = (NovelInfo) items.get(position);
            if (coverView != null) {
                ImageLoader.getInstance().display(
                    novelInfo.getCover(),
                    coverView,
                    imageOptions);
            }

            int drawableId = IconResolver.getTypeIcon(novelInfo.getType(), 1, 3);
            bottomTagView.setImageResource(drawableId);

            playCountView.setText(CountFormatter.formatCount(novelInfo.getPlayCount()));

            nameView.setText(novelInfo.getName());

            rootView.setTag(R.id.tag_0, novelInfo);
            rootView.setOnClickListener(clickListener);
        }
    }

    /**
     * Callbacks for row clicks and rank requests. The Boolean in onRankClassifySelected is TRUE
     * when the adapter picks the tab itself, in updateRankClassify, and FALSE on a tab tap or a
     * retry.
     */
    public interface HomeItemListener {
        void onNovelClick(HomeNovelInfo homeNovelInfo, NovelInfo novelInfo);

        void onMoreClick(HomeNovelInfo homeNovelInfo);

        void onClassifyClick(ClassifyInfo classifyInfo);

        void onListOpen(int homeId, String name, int rating);

        void onRankMore(HomeNovelInfo item);

        void onRankClassifySelected(HomeNovelInfo item, ClassifyInfo selected, Boolean isUserSelected);
    }

    public class DefaultViewHolder extends BaseViewHolder2 {
        public View rootView;
        public ImageView coverView;
        public BaseTextView playCountView;
        public BaseTextView chapterCountView;
        public BaseTextView nameView;
        public BaseTextView descView;
        public BaseTextView categoryView;

        public DefaultViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            coverView = (ImageView) itemView.findViewById(R.id.cover);
            playCountView = (BaseTextView) itemView.findViewById(R.id.play_count_tv);
            chapterCountView = (BaseTextView) itemView.findViewById(R.id.chapter_count_tv);
            nameView = (BaseTextView) itemView.findViewById(R.id.name_tv);
            categoryView = (BaseTextView) itemView.findViewById(R.id.category);
            descView = (BaseTextView) itemView.findViewById(R.id.tv_desc);
        }

        @Override
        public void bind(int position) {
            HomeNovelInfo novelInfo = (HomeNovelInfo) items.get(position);
            // Type-13 rows stack into one card: the first gets top corners and the last gets
            // bottom corners, with 12dp padding at the card's ends and 6dp between rows.
            if (novelInfo.getChapterCount2() == 13) {
                boolean isFinished = novelInfo.isFinished();//是否第一项
                boolean isVip = novelInfo.isVip();//是否最后一项

                if (isFinished) {
                    rootView.setBackgroundResource(R.drawable.shape_white_to_1c1c27_corners_top_12);
                } else if (isVip) {
                    rootView.setBackgroundResource(R.drawable.shape_white_to_1c1c27_corners_bottom_12);
                } else {
                    rootView.setBackgroundResource(R.drawable.shape_white_to_1c1c27_corners_none);
                }
                rootView.setPadding(edgePadding,
                    isFinished ? edgePadding : gapPadding,
                    edgePadding,
                    isVip ? edgePadding : gapPadding);
            } else {
                // Any other row becomes the top of a card when the next row is a type-11 grid, and
                // a fully rounded card otherwise. The padding is the same in both cases.
                if (position + 1 < getItems().size() && ((HomeNovelInfo) getItems().get(position + 1)).getChapterCount2() == 11) {
                    rootView.setBackgroundResource(R.drawable.shape_white_to_1c1c27_corners_top_12);
                    rootView.setPadding(edgePadding, edgePadding, edgePadding, edgePadding);
                } else {
                    rootView.setBackgroundResource(R.drawable.shape_white_to_1c1c27_corners_12);
                    rootView.setPadding(edgePadding, edgePadding, edgePadding, edgePadding);
                }
            }

            if (coverView != null) {
                ImageLoader.getInstance().display(
                    novelInfo.getCover(),
                    coverView,
                    imageOptions);
            }

            playCountView.setText(CountFormatter.formatCount(novelInfo.getPlayCount()));//设置点击量
            nameView.setText(novelInfo.getName());
            // A finish value of exactly 1 shows the finished label. Any other value shows the
            // not-finished label.
            chapterCountView.setText(novelInfo.getFinish() == 1 ? playCountView.getContext().getString(R.string.home_page_head_end_en) : playCountView.getContext().getString(R.string.classify_filter_finish_no));
            if (!TextUtils.isEmpty(novelInfo.getCategory())) {
                categoryView.setText(categoryView.getContext().getString(R.string.category_start_point, novelInfo.getCategory()));
                categoryView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the category's space, so rows with and without
                // a category line up.
                categoryView.setVisibility(View.INVISIBLE);
            }
            descView.setText(novelInfo.getIntroduce());
            rootView.setTag(R.id.tag_0, novelInfo);
            rootView.setOnClickListener(clickListener);
        }
    }

    public class RankViewHolder extends BaseViewHolder2 {
        /**
         * Shader for the title text. It is rebuilt on each bind because its width follows the
         * measured title text.
         */
        public LinearGradient gradient;
        /**
         * Symmetric five-stop gradient: the edge colour at 0 and 1, and the middle colour held
         * from 0.4 to 0.6.
         */
        public final int[] gradientColors = new int[5];
        public final float[] gradientPositions = new float[5];

        public final TextView titleView;
        public final TextView moreView;
        public final RecyclerView classifyListView;
        public final RecyclerView contentListView;
        public final StateFrameLayout stateLayout;
        public final ClassifyAdapter classifyAdapter;
        public final CenterLayoutManager layoutManager;
        public final RankNovelAdapter contentAdapter;

        public RankViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_rank_title);
            moreView = itemView.findViewById(R.id.tv_more);
            classifyListView = itemView.findViewById(R.id.rv_classify);
            contentListView = itemView.findViewById(R.id.rv_content);
            stateLayout = itemView.findViewById(R.id.state_frame_layout);

            classifyAdapter = new ClassifyAdapter();
            // Horizontal tab strip for rank categories. bind scrolls it to the selected tab.
            layoutManager = new CenterLayoutManager(context, RecyclerView.HORIZONTAL, false);
            classifyListView.setLayoutManager(layoutManager);
            classifyListView.setAdapter(classifyAdapter);
            classifyAdapter.setOnItemClickListener(((baseAdapter, view, position) -> onClassifyClick(itemView, baseAdapter, view, position)));

            contentAdapter = new RankNovelAdapter(context, true);

            // Three-row horizontal grid for ranked books. Each item's height comes from
            // calcItemWidth.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            contentListView.setLayoutManager(layoutManager);
            contentListView.setAdapter(contentAdapter);
            contentAdapter.setOnNovelClickListener((position) -> onContentClick(itemView, position));
            contentAdapter.setItemHeight(calcItemWidth());

            stateLayout.setOnRetryListener(() -> onRetryClick(itemView));

            // Reads the row from the item view tag, so it depends on bind having stored it there.
            moreView.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(@NonNull View p0) {
                    if (listener != null) {
                        Object tag = itemView.getTag(R.id.tag_0);
                        HomeNovelInfo novel = (HomeNovelInfo) tag;
                        listener.onRankMore(novel);
                    }
                }
            });

            int c1 = ResourceUtils.getColor(context, R.color.color_d62762_to_white);
            int c2 = ResourceUtils.getColor(context, R.color.color_ff3c7e_to_ffc9dc);

            gradientColors[0] = c1;
            gradientColors[1] = c2;
            gradientColors[2] = c2;
            gradientColors[3] = c2;
            gradientColors[4] = c1;

            gradientPositions[0] = 0f;
            gradientPositions[1] = 0.4f;
            gradientPositions[2] = 0.5f;
            gradientPositions[3] = 0.6f;
            gradientPositions[4] = 1f;
        }

        @Override
        public void bind(int position) {
            HomeNovelInfo item = ((HomeNovelInfo) items.get(position));
            if (item == null) {
                return;
            }
            // The title is a formatted string built from the rank type name looked up for the
            // row's pay type. The same pay type also drives how the content adapter shows entries.
            int rankTypeName = RankTypeHelper.INSTANCE.getRankTypeName(item.getPayType());
            String rankType = context.getString(rankTypeName);
            String title = context.getString(R.string.home_book_ranking_name, rankType);
            titleView.setText(title);
            contentAdapter.setRankType(item.getPayType());

            // The gradient spans the title's measured text width across and the view's current
            // height down, and is applied to the paint shared by the title view.
            gradient = new LinearGradient(0f, 0f, titleView.getPaint().measureText(title), titleView.getHeight(), gradientColors, gradientPositions, Shader.TileMode.CLAMP);
            titleView.getPaint().setShader(gradient);
            stateLayout.setState(item.getStatus());
            classifyAdapter.setSelectedPosition(item.getExtraCount());
            classifyAdapter.setItemList(item.getExtraList());
            // Selection is set before the list, and then the strip scrolls to the selected index,
            // which starts at 0 after updateRankClassify.
            layoutManager.smoothScrollToPosition(classifyListView, new RecyclerView.State(), item.getExtraCount());
            contentAdapter.setNewData(item.getRankList());
            // Content is scrolled back to the start only when updateRankContent has flagged new
            // data. The flag is then cleared, so later full binds keep the user's scroll position.
            if (item.isSubscribed()) {
                contentListView.scrollToPosition(0);
            }
            item.setSubscribed(false);
            itemView.setTag(R.id.tag_0, item);
        }

        public void updateState(int position) {
            HomeNovelInfo item = ((HomeNovelInfo) items.get(position));
            if (item == null) {
                return;
            }
            stateLayout.setState(item.getStatus());
        }

        /**
         * The listener hears the tap first. The row then records the tapped index and moves to
         * status 1 through updateRankState, which redraws only the state layout.
         */
        public final void onClassifyClick(View itemView, BaseAdapter baseAdapter, View view, int position) {
            ClassifyInfo item = (ClassifyInfo) baseAdapter.getItemOrNull(position);
            if (item == null) {
                return;
            }

            Object tag = itemView.getTag(R.id.tag_0);
            HomeNovelInfo novel = (HomeNovelInfo) tag;
            if (listener != null) {
                listener.onRankClassifySelected(novel, item, Boolean.FALSE);
            }
            novel.setExtraCount(position);
            updateRankState(novel.getId(), 1);
        }

        public final void onContentClick(View itemView, int position) {
            NovelInfo item = (NovelInfo) contentAdapter.getItem(position);
            if (item == null) {
                return;
            }
            if (listener != null) {
                Object tag = itemView.getTag(R.id.tag_0);
                HomeNovelInfo novel = (HomeNovelInfo) tag;
                listener.onNovelClick(novel, item);
            }
        }

        /**
         * Resets this rank to status 1 and asks the listener again for the category currently
         * selected in the tab adapter.
         */
        public final void onRetryClick(View itemView) {
            Object tag = itemView.getTag(R.id.tag_0);
            HomeNovelInfo novel = (HomeNovelInfo) tag;
            updateRankState(novel.getId(), 1);
            if (listener != null) {
                listener.onRankClassifySelected(novel, classifyAdapter.getSelectedItem(), Boolean.FALSE);
            }
        }

        /**
         * Payload counterpart of a full bind after new content arrives. It always scrolls to the
         * start and clears the subscribed flag, so a later full bind does not scroll again.
         */
        public void refreshContent(int position) {
            HomeNovelInfo novel = (HomeNovelInfo) items.get(position);
            if (novel == null) {
                return;
            }

            novel.setSubscribed(false);
            stateLayout.setState(novel.getStatus());
            contentAdapter.setNewData(novel.getRankList());
            contentListView.scrollToPosition(0);
        }

        /**
         * Payload counterpart of a full bind for new category tabs. Status, selected index and
         * list all come from the row, as written by updateRankClassify.
         */
        public void refreshRank(int position) {
            HomeNovelInfo novel = (HomeNovelInfo) items.get(position);
            if (novel == null) {
                return;
            }
            stateLayout.setState(novel.getStatus());
            classifyAdapter.setSelectedPosition(novel.getExtraCount());
            classifyAdapter.setItemList(novel.getExtraList());
        }
    }
}
