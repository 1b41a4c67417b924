/*
 * Runs one coin purchase inside a screen that shows no content of its own and closes with a result
 * for its caller. The PayInfo extra read in initView drives everything: initEvent shows a
 * cancelable host and asks PaymentApi to create an order. A status of 1 from the order hands the
 * returned payload and receipt ids to a lazily built PayLauncher. The launcher's listener calls
 * back into PaymentApi to verify each created order, then reports success or failure through
 * handleResult, which finishes the screen. Every early exit goes through onBackPressed, so the
 * caller sees RESULT_CANCELED unless the purchase succeeds.
 */
package com.pelnoren.audiobook.controller.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.app.analysis.AappsflyerManager;
import com.pelnoren.audiobook.app.analysis.AdjustManager;
import com.pelnoren.audiobook.app.analysis.BranchManager;
import com.pelnoren.audiobook.app.analysis.FBLogManager;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.model.PayInfo;
import com.mayday.readit.R;

import app.util.ParcelableCompat;
import app.util.ToastUtils;
import statusbar.StatusBarUtils;
import app.config.AppConfig;
import app.user.PaymentApi;
import app.billing.PayLauncher;
import app.billing.PayListener;
import app.billing.ShareContent;
import app.webintent.JsonUtils;
import app.meldelor.CallbackHost;

import org.json.JSONObject;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "支付")
public class PayActivity extends BaseActivity {
    /**
     * Filled from the "PayInfo" intent extra in initView; stays null when the extra is absent,
     * which makes initEvent leave at once.
     */
    public PayInfo payInfo = null;
    /**
     * Created on the first status-1 result and kept for later ones; onDestroy cancels it.
     */
    public PayLauncher billingClient;
    public PaymentApi payHelper;
    /**
     * Order status from the most recent handlePayResult call.
     */
    public int resultCode;

    @Override
    public void initEvent() {
        // Depends on initView having already read the extra; without a PayInfo there is nothing to
        // order, so the screen backs out with RESULT_CANCELED.
        if (payInfo == null) {
            onBackPressed();
            return;
        }
        // Cancelling this host ends the purchase flow through onDialogCancel, which sets
        // RESULT_CANCELED and closes the screen.
        CallbackHost.create(this)
                .setDuration(400)
                .setOnCancelListener(dialog -> onDialogCancel(dialog))
                .show();

        payHelper = new PaymentApi();

        // The callback only routes: a failure closes the screen, and a success passes the status,
        // payload, order number and receipt on to handlePayResult.
        payHelper.createCoinOrder(PayActivity.this,payInfo,1,new PaymentApi.PayOrderCallback() {
            @Override
            public void onFailure() {
                onBackPressed();
            }

            @Override
            public void onSuccess(int istatus, String msg, String orderNo, JSONObject receiptObj) {
                handlePayResult(istatus, msg, orderNo, receiptObj);
            }
        });
    }

    @Override
    public void initData() {
        StatusBarUtils.setStatusBarColor(this, true, ContextCompat.getColor(this, R.color.white));
        setContentView(R.layout.activity_pay);
        setTransitionEnabled(false);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            payInfo = ParcelableCompat.getParcelableExtra(intent, "PayInfo", PayInfo.class);
        }
    }

    public final void onDialogCancel(DialogInterface dialog) {
        onBackPressed();
    }

    public final void handlePayResult(int istatus, String msg, String orderNo, JSONObject receiptObj) {
        resultCode = istatus;
        if (istatus == 1) {
            // optString returns an empty string for a missing key, so a receipt without these ids
            // is caught by the emptiness check below.
            String obfuscatedAccountId = receiptObj.optString("obfuscatedAccountId");
            String obfuscatedProfileId = receiptObj.optString("obfuscatedProfileId");
            boolean isOfferPersonalized = JsonUtils.getBoolean(receiptObj, "isOfferPersonalized", true);
            // The launcher needs the payload and both ids, so an empty value for any of them
            // cancels the flow before billing starts.
            if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(obfuscatedAccountId) || TextUtils.isEmpty(obfuscatedProfileId)) {
                onBackPressed();
                return;
            }
            if (billingClient == null) {
                billingClient = new PayLauncher(new PayListener() {
                    @Override
                    public void onSuccess(int code, ShareContent shareContent) {
                        handleResult(true, shareContent);
                    }

                    @Override
                    public void onFailure(int code, ShareContent shareContent) {

                        // Each listed code shows its own message; code 10 also sets
                        // RESULT_CANCELED explicitly. Codes outside this list show no toast, but
                        // every failure still reaches handleResult(false).
                        if (8 == code) {
                            ToastUtils.showToast(R.string.google_pay_error_connection_text);
                        } else if (16 == code) {
                            ToastUtils.showToast(R.string.google_pay_error_unavailable_text);
                        } else if (15 == code) {
                            ToastUtils.showToast(R.string.google_pay_error_no_subs_text);
                        } else if (14 == code) {
                            ToastUtils.showToast(R.string.pay_result_google_hint_canel);
                        } else if (10 == code) {
                            ToastUtils.showToast(R.string.pay_result_hint_canel);
                            PayActivity.this.setResult(Activity.RESULT_CANCELED);

                        } else if (7 == code) {
                            ToastUtils.showToast(R.string.pay_result_hint_not_found);

                        } else if (105 == code) {
                            ToastUtils.showToast(R.string.google_pay_store_feature_not_supported_text);

                        }
                        handleResult(false, shareContent);
                    }

                    @Override
                    public void onOrderCreated(String msg, ShareContent shareContent, PayListener.ResultCallback callback) {
                        // The launcher waits on the callback: a server-side receipt check decides
                        // whether the order counts, and its outcome is passed back as true or
                        // false.
                        payHelper.verifyReceipt(PayActivity.this, msg, shareContent, new PaymentApi.ReceiptCallback() {
                            @Override
                            public void onFailure() {
                                callback.onResult(false);
                            }

                            @Override
                            public void onSuccess() {
                                callback.onResult(true);
                            }
                        });
                    }

                    // Both outcomes finish the screen. Only success sets RESULT_OK and a toast,
                    // and analytics fire only when content is non-null.
                    public final void handleResult(boolean isSuccess, ShareContent content) {
                        if (isSuccess) {
                            ToastUtils.showToast(R.string.pay_result_hint_success);
                            PayActivity.this.setResult(Activity.RESULT_OK);
                            // 支付成功上报
                            if (content != null) {
                                // The amount is scaled differently per tracker: for an amount of
                                // 1990, the first three receive 1.99 and the Facebook logger
                                // receives 19.9.
                                String currency = AppConfig.getUserConfig().getCurrency();
                                //记录事件-购买成功
                                BranchManager.ins().eventBuy(payInfo.getProductId(), payInfo.getAmount() * 0.001, currency, PayInfo.getCurrency(payInfo.getChannel()), content.getIconUrl());
                                AdjustManager.ins().eventBuy(payInfo.getProductId(), payInfo.getAmount() * 0.001, currency, PayInfo.getCurrency(payInfo.getChannel()), content.getIconUrl());
                                AappsflyerManager.ins().eventBuy(payInfo.getProductId(), payInfo.getAmount() * 0.001, currency, PayInfo.getCurrency(payInfo.getChannel()), content.getIconUrl());
                                FBLogManager.ins().eventBuy(payInfo.getProductId(), payInfo.getAmount() / 100.0, currency, PayInfo.getCurrency(payInfo.getChannel()), content.getIconUrl());
                            }
                        }
                        finish();
                    }
                });
            }
            // Runs on every status-1 result, reusing the launcher built above, with null as the
            // final argument.
            billingClient.startPay(this, orderNo, msg, obfuscatedAccountId,
                    obfuscatedProfileId, isOfferPersonalized, null);
        } else {
            onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the screen close without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public synchronized void onBackPressed() {
        // The result is set before the superclass call so that cancel and every early exit in the
        // flow end with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            // Cancels any billing work still in progress, since the screen that would receive its
            // results is gone.
            billingClient.cancel();
        }
    }
}
