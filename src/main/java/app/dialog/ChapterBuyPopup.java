/*
 * Shows a full-screen popup where the reader buys chapters of a novel by picking a price tier.
 * showAtAnchor stores the novel and chapter ids, shows the window in its loading state and calls
 * loadChapters, whose callback passes the tiers to showChapters. showChapters fills the horizontal
 * tier list, the balances and the auto-buy switch, and preselects the first tier. Both a preselect
 * and a tier tap go through refreshBuyButton, which stores the tier as the buy button's tag, so
 * the click handler reads the current choice from that tag. The buy listener must be set before an
 * affordable tier is bought, because it is called without a null check.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.controller.activity.VipActivity;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;
import com.pelnoren.audiobook.widget.StateFrameLayout;
import com.mayday.readit.R;

import app.util.ListUtils;

import java.util.ArrayList;

import party.analytics.android.sdk.autotrack.Helper;

import app.user.NovelApi;
import app.user.PaySource;
import app.user.PriceTierInfo;

import app.home.BuyChapterAdapter;
import app.config.AppConfig;
import listener.ClickListener;

public class ChapterBuyPopup extends PopupWindow {
    public Context context;
    public StateFrameLayout stateLayout;
    public BaseTextView balanceText;
    public BaseTextView buyHintText;
    public ImageView switchImage;
    public LinearLayout rootLayout;
    public BaseTextView buyButton;
    public BaseTextView startChapterText;
    public BaseTextView coinText;
    public BaseTextView autoBuyHint;
    public BaseTextView openVipNotice;
    public BaseTextView noticeText;
    public BaseTextView novelNameText;
    public BuyChapterAdapter chapterAdapter;
    /**
     * Snapshots of the two balances taken in showChapters, used only to format the balance line;
     * the affordability checks read getAvailableCoins instead.
     */
    public long coinBalance;
    public long bonusBalance;
    public NovelApi chapterLoader;
    /**
     * Ids stored by showAtAnchor, joined as "novelId,chapterId" when opening the recharge or VIP
     * screen.
     */
    public int novelId;
    public int chapterId;
    /**
     * Auto-buy switch state: reset from AppConfig in showChapters, flipped by the switch, and
     * passed to the buy listener.
     */
    public boolean autoBuy = false;
    /**
     * Set to true when the auto-buy switch is toggled and back to false when an affordable tier is
     * bought; read through isBuying.
     */
    public boolean buying = false;
    public ChapterBuyListener buyListener;

    public interface ChapterBuyListener {
        /**
         * Receives the chosen tier and the current switch value; called only when the tier's cost
         * does not exceed the available coins.
         */
        void onBuy(PriceTierInfo.PriceTier tier, boolean autoBuyChanged);
    }

    public ChapterBuyPopup(Context context, View contentView) {
        // Fills the whole screen; taps on the shade view dismiss the popup.
        super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        this.setContentView(contentView);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        stateLayout = getContentView().findViewById(R.id.state_layout);
        balanceText = getContentView().findViewById(R.id.coin_value_tv);
        buyHintText = getContentView().findViewById(R.id.coin_not_enough_hint);
        switchImage = getContentView().findViewById(R.id.auto_bug_switch_iv);
        rootLayout = getContentView().findViewById(R.id.ll_root_view);
        buyButton = getContentView().findViewById(R.id.buy_btn);
        startChapterText = getContentView().findViewById(R.id.novel_start_chapter);
        coinText = getContentView().findViewById(R.id.coin_tv);
        autoBuyHint = getContentView().findViewById(R.id.auto_bug_hint);
        openVipNotice = getContentView().findViewById(R.id.open_vip_notice);
        noticeText = getContentView().findViewById(R.id.tv_notice);
        novelNameText = getContentView().findViewById(R.id.novel_name_tv);
        // The VIP upsell notice is hidden for users that AppConfig reports as VIP.
        if (AppConfig.getInstance().isVip()) {
            openVipNotice.setVisibility(View.GONE);
        } else {
            openVipNotice.setVisibility(View.VISIBLE);
        }
        switchImage.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
        openVipNotice.setOnClickListener(clickListener);
        // If formatting the notice with the configured value throws, the string is shown with no
        // format argument.
        try {
            openVipNotice.setText(context.getString(R.string.novel_open_vip_notice, AppConfig.getInstance().getVipNoticeValue()));
        } catch (Exception e) {
            e.printStackTrace();
            openVipNotice.setText(context.getString(R.string.novel_open_vip_notice));
        }

        View shadeView = getContentView().findViewById(R.id.shade_view);
        chapterAdapter = new BuyChapterAdapter(context);
        // A tier tap only refreshes the buy button; the position is ignored.
        chapterAdapter.setListener((item, position) -> onChapterSelected((PriceTierInfo.PriceTier) item, position));
        RecyclerView chapterList = getContentView().findViewById(R.id.chapter_list);
        chapterList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        chapterList.setAdapter(chapterAdapter);
        shadeView.setOnClickListener(this::onShadeClicked);
        // Focusable and outside-touchable with a transparent background, so the back key or a
        // touch outside the window dismisses it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            switch(v.getId()) {
                case R.id.auto_bug_switch_iv:
                    buying = true;
                    autoBuy = !autoBuy;
                    switchImage.setImageResource(autoBuy ? R.drawable.profile_switch_open : R.drawable.profile_switch_shut);
                    break;
                case R.id.buy_btn:
                    // The tier comes from the tag set by refreshBuyButton; it stays null until a
                    // non-empty tier list has been shown, and then the click only dismisses.
                    PriceTierInfo.PriceTier priceTier = (PriceTierInfo.PriceTier) buyButton.getTag(R.id.tag_0);
                    if (priceTier != null) {
                        // Example: a tier costing 50 with 30 available coins opens the recharge
                        // screen with source READ and extra "12,345" for novel 12, chapter 345,
                        // instead of buying.
                        if (priceTier.getCost() > AppConfig.getInstance().getAvailableCoins()) {
                            GoldenRechargeActivity.launch(v.getContext(), PaySource.READ, novelId + "," + chapterId);
                        } else {
                            buying = false;
                            buyListener.onBuy(priceTier, autoBuy);
                        }
                    }

                    // The popup closes after every buy click: after a purchase, after sending the
                    // user to recharge, and when no tier was chosen.
                    ChapterBuyPopup.this.dismiss();
                    break;
                case R.id.open_vip_notice:
                    // With no context no screen can be launched, so the click returns and the
                    // popup stays open.
                    if (context == null) return;
                    VipActivity.launchWithSource(context, "novelContentChapterPay", PaySource.READ, novelId + "," + chapterId);
                    ChapterBuyPopup.this.dismiss();
                    break;
            }
        }
    };


    /**
     * Creates the NovelApi on first use and reuses it for later loads.
     */
    public final NovelApi getChapterLoader() {
        if (chapterLoader == null) {
            chapterLoader = new NovelApi();
        }
        return chapterLoader;
    }

    public boolean isAutoBuy() {
        return this.autoBuy;
    }

    public boolean isBuying() {
        return this.buying;
    }

    public final void onChapterSelected(PriceTierInfo.PriceTier priceTier, int i) {
        refreshBuyButton(priceTier);
    }

    public final void onShadeClicked(View view) {
        Helper.trackViewOnClick(view);
        dismiss();
    }

    /**
     * 请求并处理小说章节列表数据。
     *
     * @param  novelId  小说的唯一标识：novelId。
     * @param  chapterId  章节的唯一标识：chapterId。
     * @param  chapterName  章节名：chapterName，用于展示。
     */
    public final void loadChapters(int novelId, int chapterId, String chapterName) {
        // An error closes the popup if it is still showing. On success, the tiers are shown only
        // when the loaded chapter id equals this call's chapterId argument; a response for any
        // other chapter is ignored.
        getChapterLoader().getChapterSale(context, novelId, chapterId, new NovelApi.ChapterSaleCallback() {
            @Override
            public void onError(int code, String msg) {
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void onLoaded(int targetChapterId, PriceTierInfo response) {
                if (chapterId == targetChapterId) {
                    showChapters(response.getPriceTiers(), chapterName, false);
                }
            }
        });
    }

    public void onSelectionChanged(boolean useCoin) {
    }

    /**
     * Switches the state layout to content, then writes the start-chapter line, the tier list and
     * the balances. Auto-buy is reset from AppConfig on each call, which drops any toggle made
     * earlier. refreshSelection is not read.
     */
    public void showChapters(ArrayList priceTiers, String selectedChapter, boolean refreshSelection) {
        stateLayout.setState(StateFrameLayout.STATE_CONTENT);
        // Joins the label and the chapter name with a full-width colon, e.g. label "Start" and
        // name "Chapter 3" become "Start：Chapter 3".
        startChapterText.setText(String.format("%s：%s", this.getContentView().getContext().getString(R.string.novel_start_chapter), selectedChapter));
        chapterAdapter.setItems(priceTiers, false);
        coinBalance = AppConfig.getInstance().getCoinBalance();
        bonusBalance = AppConfig.getInstance().getBonusBalance();
        if (balanceText != null) {
            balanceText.setText(balanceText.getContext().getString(R.string.buy_panel_balance,
                    String.valueOf(coinBalance),
                    String.valueOf(bonusBalance)));
        }
        autoBuy = AppConfig.getInstance().isAutoBuyEnabled();
        switchImage.setImageResource(autoBuy ? R.drawable.profile_switch_open : R.drawable.profile_switch_shut);
        // When the list is empty no tier is preselected, so the button keeps its previous tag and
        // text.
        if (!ListUtils.isCollectionEmpty(priceTiers)) {
            refreshBuyButton((PriceTierInfo.PriceTier) priceTiers.get(0));
        }
    }

    public void setBuyListener(ChapterBuyListener listener) {
        this.buyListener = listener;
    }

    /**
     * The ids are stored before the load starts so the click handlers have them, and the window
     * shows its loading state until the callback arrives.
     */
    public void showAtAnchor(View anchor, int novelId, int currentChapterId, String startChapterName) {
        this.novelId = novelId;
        this.chapterId = currentChapterId;
        this.showAtLocation(anchor, Gravity.TOP, 0, 0);
        stateLayout.setState(StateFrameLayout.STATE_LOADING);
        loadChapters(novelId, currentChapterId, startChapterName);
    }

    /**
     * Shows the not-enough-coins hint and the recharge label when the cost is above the available
     * coins; an equal cost counts as affordable. The tier is saved as the tag that the buy click
     * reads.
     */
    public final void refreshBuyButton(PriceTierInfo.PriceTier tier) {
        if (tier.getCost() > AppConfig.getInstance().getAvailableCoins()) {
            buyHintText.setVisibility(View.VISIBLE);
            buyButton.setText(R.string.buy_panel_to_pay_coin);
        } else {
            buyHintText.setVisibility(View.GONE);
            buyButton.setText(R.string.novel_subscription);
        }
        buyButton.setTag(R.id.tag_0, tier);
    }
}
