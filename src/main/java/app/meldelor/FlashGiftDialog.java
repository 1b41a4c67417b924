/*
 * Shows a limited-time gift offer in a centred dialog. The constructor inflates the layout, fills
 * it from a MeldeLorInfo and starts a countdown toward the offer's deadline before show is ever
 * called. A repeating timer calls updateCountdown, which reads server time in seconds, redraws the
 * remaining time and stops the timer once the deadline passes. Pressing buy asks PaymentApi for
 * vendors and, on success, opens WebPayWebActivity with the offer and the vendor data. Closing or
 * dismissing the dialog stops the timer, and any dismissal also calls onError on the host's
 * ContentCallback when the host is a ReadActivity.
 */
package app.meldelor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.filecache2.ContentCallback;
import com.pelnoren.audiobook.app.meldelor.Dialogs.DialogContract;
import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import app.user.PaymentApi;
import app.util.AppLogger;
import app.util.CountdownTimer;
import app.util.TimeUtils;
import app.util.ToastUtils;
import com.pelnoren.audiobook.controller.activity.read.ReadActivity;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.mayday.readit.R;

import image.ImageLoader;
import image.ImageOptions;

import image.ImageRequestBuilder;

import java.lang.ref.WeakReference;

import listener.ClickListener;

/**
 * 限时礼包 Dialog：金额+倒计时+支付。
 */
public class FlashGiftDialog implements DialogContract {

    public ImageView giftImage;
    public TextView nameText;
    public TextView currentPriceText;
    public TextView originalPriceText;
    public TextView promptText;
    public TextView buyButton;
    public TextView titleText;
    public TextView timeText;
    public TextView timeTextSmall;
    public TextView discountText;
    public final Dialog dialog;
    /**
     * Held weakly so the dialog does not keep the activity alive; every use re-reads it and
     * handles a cleared reference.
     */
    public final WeakReference activityRef;
    /**
     * Set only when the host is a ReadActivity; it stays null otherwise, and then dismissal
     * notifies nobody.
     */
    public ContentCallback readCallback;

    /**
     * Null whenever no countdown is active; stopTimer clears it, so the next startTimer builds a
     * new one.
     */
    public CountdownTimer countdownTimer;
    /**
     * Server second of the last tick that was handled; startTimer resets it to 0 so the first tick
     * after a start redraws.
     */
    public long lastTickTime = 0;

    /**
     * Countdown deadline in the same units as TimeUtils.getServerTimeSeconds(); -1 means no deadline has been set
     * yet.
     */
    public long endTime = -1L;

    public final MeldeLorInfo meldeLor;
    
    public final ImageOptions displayOptions;

    public FlashGiftDialog(Activity activity, Context mContext, MeldeLorInfo meldeLorInfo) {
        this.meldeLor = meldeLorInfo;
        dialog = new Dialog(activity, R.style.CustomDialogFragmentWithClipBoard);
        activityRef = new WeakReference<>(activity);
        if (activity instanceof ReadActivity) {
            readCallback = (ContentCallback)activity;
        }
        // Built before initViews because bindData passes these options to the image loader; if
        // initViews ran first, the field would still be null.
        displayOptions = ImageRequestBuilder.create( )
                .showImageOnLoading( R.drawable.gift_fail )
                .showImageForEmptyUri( R.drawable.gift_fail )
                .setCache( true )
                .build();
        // Binding the data also calls setEndTime, so the countdown runs from construction rather
        // than from show.
        initViews(mContext, meldeLor);
        dialog.setOnDismissListener(this::onDialogDismissed);
    }

    public static FlashGiftDialog create(final Activity activity, final Context context, final MeldeLorInfo meldeLor){
        return new FlashGiftDialog(activity, context, meldeLor);
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    @Override
    public void show() {
        // Does nothing if the activity is gone or finishing, or if the dialog is already up, so
        // repeated calls show it only once.
        Activity acti = (Activity) activityRef.get();
        if (null != acti && !acti.isFinishing()){
            if(dialog != null && !dialog.isShowing()){
                dialog.show();
            }
        }
    }

    @Override
    public void dismiss() {
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        // Runs even when the dialog was not showing, so calling dismiss always halts the
        // countdown.
        stopTimer();
    }

    @Override
    public Activity getActivity() {
        return activityRef != null ? (Activity) activityRef.get() : null;
    }
    
    public void buyGift(MeldeLorInfo meldeLor) {
        // An empty product id fails at once with a toast and sends no request.
        if (TextUtils.isEmpty(meldeLor.getProductId())) {
            ToastUtils.showToast(R.string.pay_failure);
            return;
        }
        
        new PaymentApi().getVendorList((Context) activityRef.get(), meldeLor.getProductId(), new PaymentApi.VendorListCallback() {
            @Override
            public void onSuccess(String paymentInfo) {
                // Re-read because the reply can arrive after the activity is gone, in which case
                // nothing is launched.
                Activity activity = (Activity) activityRef.get();
                if (null == activity) {
                    return;
                }
                Intent goPayIntent = new Intent(activity, WebPayWebActivity.class);
                goPayIntent.putExtra("book_gift", meldeLor);
                goPayIntent.putExtra("pay_method_list", paymentInfo);
                goPayIntent.putExtra("pay_type", "pay_type_gift");
                goPayIntent.hasExtra("web_activity_pay");
                goPayIntent.putExtra("pay_source", meldeLor.getExtraTextOne());
                goPayIntent.putExtra("pay_source_id", meldeLor.getExtraTextTwo());
                activity.startActivity(goPayIntent);
                // Passing zero for both animations turns off the transition into the payment
                // screen.
                activity.overridePendingTransition(0,0);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // The error code is not used; only a non-empty message is shown.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showText(errorMsg);
                }
            }
        });
    }

    public final void initViews(final Context context, final MeldeLorInfo meldeLor){
        dialog.setContentView(R.layout.dialog_flash_gift_bag);
        dialog.setCancelable(true);
        // Tapping outside or pressing Back cancels the dialog, which also dismisses it and so runs
        // onDialogDismissed.
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow){
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // Only gravity and height are changed; the width keeps whatever the dialog style
            // gives.
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(params);
        }
        dialog.findViewById(R.id.panel_close).setOnClickListener(clickListener);
        timeText = (TextView)dialog.findViewById(R.id.panel_time);
        timeTextSmall = (TextView)dialog.findViewById(R.id.panel_time_tv);
        giftImage = (ImageView)dialog.findViewById(R.id.panel_img);
        nameText = (TextView)dialog.findViewById(R.id.panel_name);
        currentPriceText = (TextView)dialog.findViewById(R.id.panel_current_price);
        originalPriceText = (TextView)dialog.findViewById(R.id.panel_original_price);
        // Draws the original price with a line through it, next to the current price.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        promptText = (TextView)dialog.findViewById(R.id.panel_prompt);
        buyButton = (TextView)dialog.findViewById(R.id.panel_buy_btn);
        titleText = (TextView)dialog.findViewById(R.id.tv_title);
        discountText = (TextView) dialog.findViewById(R.id.tv_discount_percent);
        buyButton.setOnClickListener(clickListener);

        bindData(meldeLor);
    }

    /**
     * Runs on every dismissal path, including cancel and the close button; because stopTimer
     * checks for null, calling it again after dismiss has no further effect.
     */
    public final void onDialogDismissed(DialogInterface dialog){
        if (null != readCallback){
            readCallback.onError();
        }
        stopTimer();
    }

    public final void updateCountdown(long currentTime) {
        // The tick value is ignored; the current clock time is read instead.
        currentTime = TimeUtils.getServerTimeSeconds();
        AppLogger.logDebug("log_time","currentTime-->" +TimeUtils.formatTimestampWithPattern(currentTime,"yyyy-MM-dd HH:mm:ss"));
        // Several ticks can fall within the same server second. For example, ticks that read 100,
        // 100 and 101 redraw only at 100 and at 101.
        if (currentTime == lastTickTime) {
            return;
        }
        lastTickTime = currentTime;
        // With endTime 105, a tick at 104 draws the remaining time, while a tick at 105 writes
        // zeros and stops the timer, because equality counts as expired.
        if (endTime > currentTime) {
            timeText.setText(TimeUtils.formatCountdown(endTime));
        } else {
            timeText.setText("00:00:00");
            stopTimer();
        }
    }

    public final void startTimer() {
        final FlashGiftDialog that = this;
        lastTickTime = 0;
        if (null == countdownTimer){
            // Created only when absent; the running check below keeps an existing timer from being
            // started twice.
            countdownTimer = new CountdownTimer(300L, new CountdownTimer.TickListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    that.updateCountdown(millisUntilFinished);
                }
            });
        }
        if (countdownTimer != null && !countdownTimer.isRunning()) {
            countdownTimer.start();
        }
    }

    public final void stopTimer() {
        if (null != countdownTimer){
            countdownTimer.stop();
        }
        // Clearing the field makes the next startTimer build a fresh timer rather than restart
        // this one.
        countdownTimer = null;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initViews attaches it.
     */
    public final ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.panel_buy_btn: {
                    // With a null offer the buy button does nothing.
                    if (null != FlashGiftDialog.this.meldeLor) {
                        buyGift(FlashGiftDialog.this.meldeLor);
                    } else {
                        return;
                    }
                }
                break;
                case R.id.panel_close: {
                    if (null != dialog && dialog.isShowing()){
                        dismiss();
                    }
                }
                break;
                default: {
                    return;
                }
            }
        }
    };

    public void bindData(MeldeLorInfo meldeLorInfo){
        ImageLoader.getInstance().display(meldeLorInfo.getImage(), giftImage,displayOptions);
        timeTextSmall.setText(meldeLorInfo.getTimerText());
        nameText.setText(meldeLorInfo.getContentText());
        currentPriceText.setText(meldeLorInfo.getGiftPriceText());
        originalPriceText.setText(meldeLorInfo.getOriginPrice());
        promptText.setText(meldeLorInfo.getExplainText());
        buyButton.setText(meldeLorInfo.getBtnText());
        titleText.setText(meldeLorInfo.getTitleText());

        // The discount line is revealed only when there is discount text and a live activity;
        // otherwise it keeps the visibility set in the layout.
        if (!TextUtils.isEmpty(meldeLorInfo.getDiscountText())){
            Activity activity = (Activity) activityRef.get();
            if (null != activity && !activity.isFinishing()){
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(activity.getString(R.string.gift_bag_save_dialog, meldeLorInfo.getDiscountText()));
            }
        }
        setEndTime(meldeLorInfo.getDisplayCountdown());
    }

    public final void setEndTime(long endTime){
        // A deadline that is not in the future leaves the label unchanged here; the first tick
        // then writes zeros and stops the timer.
        if (endTime > TimeUtils.getServerTimeSeconds()){
            if (null != timeText){
                timeText.setText(TimeUtils.formatCountdown(endTime));
            }
        }
        // Stored even when it has already passed, so that updateCountdown can detect expiry.
        this.endTime = endTime;
        AppLogger.logDebug("log_time","timeout-->" +TimeUtils.formatTimestampWithPattern(this.endTime,"yyyy-MM-dd HH:mm:ss"));
        // Starting from here resets lastTickTime, so the new deadline is drawn on the next tick.
        startTimer();
    }
}
