/*
 * Drives the unlock panel of a locked chapter from the bound chapter and the app-wide settings in
 * AppConfig. The constructor looks up every view once from root and wires click handlers that read
 * the chapter and gift info held in fields, so taps before bind or updateMeldeLor do nothing. bind
 * stores the chapter and fills price, ad button, balance, review entry and auto-buy, and the
 * refresh methods can be called again later as coins or settings change. Each refreshMeldeLorTime
 * call rereads the stored gift info's countdown.
 */
package app.webintent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mayday.readit.R;
import com.pelnoren.audiobook.model.ChapterItemDetail;
import com.pelnoren.audiobook.model.MeldeLorInfo;

import app.config.AppConfig;
import app.user.PlayLimit;
import read.chapter.adapter.ChapterListAdapter;

/**
 * The unlock panel of a locked chapter for readers short on coins (inflated from the page's
 * stub): the price and balance, a watch-ad button, the auto-buy state, the review-for-coins
 * entry, the gift-bag offer with its countdown, and a slot that holds a loaded ad view.
 */
public class AdViewHelper {
    private final View root;
    private final ChapterListAdapter.ChapterListener listener;
    private final TextView priceView;
    private final TextView balanceView;
    private final TextView watchAdView;
    private final TextView autoBuyView;
    private final View reviewView;
    private final View giftLayout;
    private final TextView giftContentView;
    private final TextView giftButton;
    private final TextView giftTimeView;
    private final ViewGroup adContainer;

    private ChapterItemDetail chapter;
    private MeldeLorInfo meldeLorInfo;

    public AdViewHelper(View root, ChapterListAdapter.ChapterListener listener) {
        this.root = root;
        this.listener = listener;
        priceView = root.findViewById(R.id.tv_unlock_format_price);
        balanceView = root.findViewById(R.id.tv_unlock_format_balance);
        watchAdView = root.findViewById(R.id.tv_unlock_format_watch_ad);
        autoBuyView = root.findViewById(R.id.tv_unlock_format_auto_buy);
        reviewView = root.findViewById(R.id.tv_unlock_format_review);
        giftLayout = root.findViewById(R.id.ll_unlock_format_gift);
        giftContentView = root.findViewById(R.id.tv_unlock_format_gift_content);
        giftButton = root.findViewById(R.id.tv_unlock_format_gift_btn);
        giftTimeView = root.findViewById(R.id.tv_unlock_format_gift_time);
        adContainer = root.findViewById(R.id.fl_unlock_format_ad);

        priceView.setOnClickListener(v -> {
            if (this.listener != null && chapter != null) {
                // The price is getPosition, the same value bind prints. With 30 coins, a price of
                // 30 unlocks, while a price of 31 reports insufficient coins.
                if (AppConfig.getInstance().getCoins() >= chapter.getPosition()) {
                    this.listener.onUnlockChapter(chapter.getChapterId());
                } else {
                    this.listener.onInsufficientCoins(chapter.getChapterId());
                }
            }
        });
        watchAdView.setOnClickListener(v -> {
            if (this.listener != null && chapter != null) {
                this.listener.onWatchAd(chapter);
            }
        });
        reviewView.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onReviewCoinClick();
            }
        });
        giftButton.setOnClickListener(v -> {
            if (this.listener != null && meldeLorInfo != null) {
                this.listener.onMeldeLorSelected(meldeLorInfo);
            }
        });
    }

    /** True once a chapter has been bound, so the refresh calls have something to show. */
    public boolean isReady() {
        return chapter != null;
    }

    public void bind(ChapterItemDetail chapter) {
        this.chapter = chapter;
        // The price text and the coin check in the price click both use getPosition, so they stay
        // in step.
        priceView.setText(root.getContext().getString(R.string.read_play_novel_price, chapter.getPosition()));
        updateAd(chapter.getLayoutInfo());
        refreshCoins();
        refreshReview();
        refreshAutoBuy();
    }

    public void refreshCoins() {
        balanceView.setText(String.valueOf(AppConfig.getInstance().getCoins()));
    }

    public void updateAd(PlayLimit playLimit) {
        // A missing limit or missing count counts as zero, so a chapter without limit data never
        // shows the ad button.
        int watched = playLimit == null || playLimit.getPlayTimes() == null ? 0 : playLimit.getPlayTimes();
        int max = playLimit == null || playLimit.getMaxPlayTimes() == null ? 0 : playLimit.getMaxPlayTimes();
        boolean display = playLimit != null && Boolean.TRUE.equals(playLimit.getDisplay());
        // With 2 watched of 3, the button shows with both counts. With 3 of 3, or a max of 0, it
        // is hidden.
        if (display && watched < max) {
            watchAdView.setVisibility(View.VISIBLE);
            watchAdView.setText(root.getContext().getString(R.string.read_watch_ad_title, watched, max));
        } else {
            watchAdView.setVisibility(View.GONE);
        }
    }

    public void refreshReview() {
        reviewView.setVisibility(AppConfig.getInstance().isReviewCoinEnabled() ? View.VISIBLE : View.GONE);
    }

    public void refreshAutoBuy() {
        autoBuyView.setSelected(AppConfig.getInstance().isAutoBuyEnabled());
    }

    public void updateMeldeLor(MeldeLorInfo info) {
        // The info is stored even when it is null or not shown, so the gift button and
        // refreshMeldeLorTime act on the latest value.
        this.meldeLorInfo = info;
        if (info == null || !info.isShow()) {
            giftLayout.setVisibility(View.GONE);
            return;
        }
        giftLayout.setVisibility(View.VISIBLE);
        giftContentView.setText(info.getContentText());
        giftButton.setText(info.getBtnText());
        refreshMeldeLorTime();
    }

    /** Shows the gift bag's countdown as h:mm:ss; the offer is hidden once it has run out. */
    public void refreshMeldeLorTime() {
        if (meldeLorInfo == null) {
            return;
        }
        Long countdown = meldeLorInfo.getDisplayCountdown();
        // A null countdown counts as zero. At zero or below, only the time label is hidden; the
        // gift layout keeps whatever visibility updateMeldeLor gave it.
        long seconds = countdown == null ? 0 : countdown;
        if (seconds <= 0) {
            giftTimeView.setVisibility(View.GONE);
            return;
        }
        giftTimeView.setVisibility(View.VISIBLE);
        // Hours are not wrapped, and Locale.US keeps the digits ASCII. For example, 3725 s gives
        // 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60 = 5, shown as "1:02:05".
        giftTimeView.setText(String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    /** The narrow page layout uses smaller side margins. */
    public void setCompactMode(boolean compact) {
        // Converts dp to pixels. At density 2.0, compact gives 16 px and otherwise 40 px; top and
        // bottom padding are kept.
        int padding = (int) (root.getResources().getDisplayMetrics().density * (compact ? 8 : 20));
        root.setPadding(padding, root.getPaddingTop(), padding, root.getPaddingBottom());
    }

    public boolean isLoaded() {
        // Any child in the slot counts as a loaded ad, whatever put it there.
        return adContainer.getChildCount() > 0;
    }

    public View getAdView() {
        // The first child of the slot, or null when the slot is empty.
        return adContainer.getChildCount() > 0 ? adContainer.getChildAt(0) : null;
    }
}
