/*
 * Drives a payment web page. onIntent reads the order objects and flags from the launching intent,
 * and JsPayBridge answers the page's bridge calls from that state. interceptUrl routes bundled
 * asset pages and payment-app links away from normal loading. A purchase starts in startPay: it
 * picks the product id by order type, builds one PayLauncher lazily, checks each created order's
 * receipt through PaymentApi, and reports the outcome through notifyResult to the view, the global
 * event bus and purchase tracking. transactionId is shared and overwritten by bridge calls.
 * finished, set on pause or destroy, makes later results and URL interception no-ops.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.user.PaymentApi;
import app.billing.PayLauncher;
import app.billing.PayListener;
import app.billing.ShareContent;
import app.bridge.JsBridgeMessage;
import app.jsbridge.CallResult;
import channel.ChannelConfig;
import com.pelnoren.audiobook.app.analysis.AappsflyerManager;
import com.pelnoren.audiobook.app.analysis.AdjustManager;
import com.pelnoren.audiobook.app.analysis.BranchManager;
import com.pelnoren.audiobook.app.analysis.FBLogManager;
import com.pelnoren.audiobook.app.pay.RefundWebEntity;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.model.VipOption;
import com.mayday.readit.R;
import app.config.AppConfig;
import app.event2.GlobalEventBus;
import app.webintent.JsonUtils;
import app.util.ApiErrorHandler;
import app.util.StringCodec;
import app.util.ToastUtils;
import app.web.HeaderAwareWebHost;
import app.web.PaymentWebHost;
import app.web.FullWebViewControl;
import app.webrefresh.WebRequestHandler;
import app.webview.BaseWebActivity;

import java.util.Map;

import org.json.JSONObject;

/**
 * h5支付Presenter
 */
public class WebPayPresenter extends HeaderAwareWebHost {

    /**
     * Filled only in the non-web-activity branch of onIntent. startPay reads it for
     * pay_type_golden, and trackPurchase prefers it over vipOption and meldeLorInfo.
     */
    public PayInfo payInfo;
    public MeldeLorInfo meldeLorInfo;
    public VipOption vipOption;
    /**
     * Set only when the page is launched with web_activity_pay. It supplies the return url for
     * getPayMethod, the product id for pay_type_refund and, in trackPurchase, the order source.
     */
    public RefundWebEntity refundEntity;
    /**
     * Raw text returned to the page by getPayParams; onIntent keeps the previous value when the
     * pay_method_list extra is absent.
     */
    public String payMethodList;

    /**
     * 是否带着拉取支付的参数跳转
     */
    public boolean fromWebActivity = false;
    /**
     * Order id from the launching intent, echoed back in web_activity_pay_order_id extras.
     * notifyResult reaches it as WebPayPresenter.this.orderId because its own parameter has the
     * same name.
     */
    public String orderId;
    /**
     * 支付事务id
     */
    public String transactionId;
    /**
     * 页面停止或销毁后不再处理支付结果
     */
    public boolean finished = false;

    @Override
    public String resolveDownloadUrl(String url) {
        // A URL that points at the payment callback path is swapped for the model's pay channel;
        // any other URL is returned as given.
        if (url.contains("www.paycallback.example/pay/callback")) {
            url = ((PaymentWebHost) model).getPayChannel();
        }
        return url;
    }

    @Override
    public WebRequestHandler createWebPresenter() {
        return new JsPayBridge();
    }

    @Override
    public boolean interceptUrl(String url, Intent intent) {
        // Returning false lets the web view load the URL normally, which is all that happens once
        // the page has paused or been destroyed.
        if (intent == null || finished) {
            return false;
        }
        boolean intercept = false;
        // Bundled asset pages are reloaded with headers parsed from their own URL. The two
        // payment-app schemes are handed to an ACTION_VIEW intent so another app opens them.
        if (url.startsWith("file:///android_asset/dist/")) {
            ((FullWebViewControl) mView).loadUrlWithHeaders(url, ((PaymentWebHost) model).parseParams(url));
            intercept = true;
        } else if (url.startsWith("alipays://platformapi") || url.startsWith("weixin://wap/pay?")) {
            ((FullWebViewControl) mView).startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false);
            intercept = true;
        }
        return intercept;
    }

    @Override
    public boolean shouldHandlePage(String url) {
        return false;
    }

    @Override
    public void onDestroy() {
        // Set before teardown so that a billing callback arriving during or after destruction is
        // dropped by notifyResult.
        finished = true;
        super.onDestroy();
        if (googleBilling != null) {
            googleBilling.cancel();
        }
    }

    @Override
    public void onPause() {
        // From here on, notifyResult ignores pay results and interceptUrl declines URLs.
        finished = true;
    }

    /**
     * Bridge handler returned by createWebPresenter. Each method answers a call from the page
     * using the presenter's fields, and several hand the message to the model afterwards.
     */
    public class JsPayBridge extends BaseWebActivity.JsBridgeHandler {

        /**
         * Created lazily by the first onOrderCreated and reused for later receipt checks.
         */
        public PaymentApi payHelper;

        @Override
        public void getPayParams(JsBridgeMessage message) {
            // An empty or missing list fails the call with a fixed message instead of answering
            // with an empty string.
            if (TextUtils.isEmpty(payMethodList)) {
                message.setStatus(CallResult.Failed.getCode(), "there has no params.");
            } else {
                message.succeedWithParams(payMethodList);
            }
            ((PaymentWebHost) model).setDownloadListener(message);
        }

        @Override
        public void setItem(JsBridgeMessage message, String name, String value) {
            // Writes to the same app storage that getDeviceInfo reads, so the page can store a
            // value here and read it back by name.
            AppConfig.storage().putString(name, value);
        }

        @Override
        public void getDeviceInfo(JsBridgeMessage message, String key) {
            // A key with no stored value is answered with an empty string.
            message.succeedWithParams(AppConfig.storage().getString(key, ""));
            ((PaymentWebHost) model).setDownloadListener(message);
        }

        @Override
        public void getPayMethod(JsBridgeMessage message) {
            String returnUrl = "";
            // Without a refund entity the page receives an empty string; otherwise the stored
            // return url is decoded first.
            if (refundEntity != null) {
                returnUrl = StringCodec.decode(refundEntity.getReturnUrl());
            }
            message.succeedWithParams(returnUrl);
            ((PaymentWebHost) model).setDownloadListener(message);
        }

        @Override
        public void queryProductDetails(JsBridgeMessage message, String payMethod) {
            ((PaymentWebHost) model).setPayCallback(PayMethod.fromCode(payMethod));
        }

        @Override
        public void onPayResult(JsBridgeMessage message, JSONObject result) {
            super.onPayResult(message, result);
            if (result == null) {
                return;
            }
            // The reported transaction id replaces the stored one before the state is handled, so
            // later tracking and result extras use it.
            transactionId = result.optString("transactionId");
            int state = result.optInt("state");
            // State 0 returns RESULT_OK with no toast. State 1 also shows the success toast and
            // posts event 2. Any other value, 2 included, returns RESULT_CANCELED, shows the
            // failure toast and posts event 4.
            switch (state) {
                case 0:
                    Log.e("tag", "订单进行中");
                    Intent intent = new Intent();
                    ((FullWebViewControl) mView).onActivityResult2(Activity.RESULT_OK, intent);
                    break;
                case 1:
                    Intent intent1 = new Intent();
                    ((FullWebViewControl) mView).onActivityResult2(Activity.RESULT_OK, intent1);
                    ToastUtils.showToast(R.string.pay_success);
                    GlobalEventBus.postGlobal(2);
                    break;
                case 2:
                default:
                    Intent intent3 = new Intent();
                    ((FullWebViewControl) mView).onActivityResult2(Activity.RESULT_CANCELED, intent3);
                    ToastUtils.showToast(R.string.pay_failure);
                    GlobalEventBus.postGlobal(4);
                    break;
            }
        }

        @Override
        public void onPayCancel(JsBridgeMessage message, JSONObject result) {

        }

        @Override
        public void isGooglePlayAvailable(JsBridgeMessage message) {
            // The view's tag serves as the Context for the check, and the page gets "1" or "0"
            // rather than a boolean.
            String isGoogleAvailable = ApiErrorHandler.isGooglePlayServicesAvailable((Context) ((FullWebViewControl) mView).getTag()) ? "1" : "0";
            message.succeedWithParams(isGoogleAvailable);
            ((PaymentWebHost) model).setDownloadListener(message);
        }

        @Override
        public void startPay(JsBridgeMessage message, JSONObject params) {
            if (params == null) {
                return;
            }
            transactionId = params.optString("transactionId");
            String itemId = null;
            // The model's order type chooses which product object supplies the id. An unknown type
            // or a missing object leaves itemId null, and the purchase is still started with it.
            switch (((PaymentWebHost) model).getOrderId()) {
                case "pay_type_vip":
                    if (vipOption != null) {
                        itemId = vipOption.getProductId();
                    }
                    break;
                case "pay_type_golden":
                    if (payInfo != null) {
                        itemId = payInfo.getProductId();
                    }
                    break;
                case "pay_type_gift":
                    if (meldeLorInfo != null) {
                        itemId = meldeLorInfo.getProductId();
                    }
                    break;
                case "pay_type_refund":
                    if (refundEntity != null) {
                        itemId = refundEntity.getProductId();
                    }
                    break;
            }

            String obfuscatedProfileId = null;
            String obfuscatedAccountId = null;
            boolean buyOffer = true;
            // Without paymentParameter both ids stay null, so the check below returns before any
            // billing starts; isOfferPersonalized defaults to true when absent.
            JSONObject paymentParameter = params.optJSONObject("paymentParameter");
            if (paymentParameter != null) {
                obfuscatedProfileId = paymentParameter.optString("obfuscatedProfileId");
                obfuscatedAccountId = paymentParameter.optString("obfuscatedAccountId");
                buyOffer = JsonUtils.getBoolean(paymentParameter, "isOfferPersonalized", true);
            }

            if (obfuscatedProfileId == null || obfuscatedAccountId == null) {
                return;
            }
            // Built only once per presenter; later purchases reuse the same launcher and its
            // listener.
            if (googleBilling == null) {
                googleBilling = new PayLauncher(new PayListener() {
                    @Override
                    public void onSuccess(int type, ShareContent content) {
                        // The value read from the ShareContent is passed on as the order name that
                        // showPayDialog and trackPurchase receive.
                        notifyResult(true, content.getIconUrl());
                    }

                    @Override
                    public void onFailure(int code, ShareContent result) {
                        // Five specific codes each show their own toast and any other code shows
                        // none; every failure is still reported with notifyResult(false, null).
                        if (8 == code) {
                            ToastUtils.showToast(R.string.google_pay_error_connection_text);
                        } else if (16 == code) {
                            ToastUtils.showToast(R.string.google_pay_error_unavailable_text);
                        } else if (15 == code) {
                            ToastUtils.showToast(R.string.google_pay_error_no_subs_text);
                        } else if (14 == code) {
                            ToastUtils.showToast(R.string.google_pay_error);
                        } else if (105 == code) {
                            ToastUtils.showToast(R.string.google_pay_store_feature_not_supported_text);
                        }
                        notifyResult(false, null);
                    }

                    @Override
                    public void onOrderCreated(String signature, ShareContent result, PayListener.ResultCallback callback) {
                        if (payHelper == null) {
                            payHelper = new PaymentApi();
                        }
                        // The purchase signature and result are checked through PaymentApi, and
                        // its verdict goes back to the launcher through callback.onResult.
                        payHelper.verifyReceipt((Context) ((FullWebViewControl) mView).getTag(), signature, result, new PaymentApi.ReceiptCallback() {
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

                    public final void notifyResult(boolean success, String orderId) {
                        // Results after pause or destroy are dropped before the dialog, view or
                        // event bus is touched.
                        if (finished) {
                            return;
                        }
                        // 通知调用方支付结果
                        ((PaymentWebHost) model).showPayDialog(success, fromWebActivity, WebPayPresenter.this.orderId, transactionId, orderId);
                        // A web-activity launch reports codes 1 and 2 with the order id extra and
                        // skips tracking. Otherwise success is tracked and returned as RESULT_OK
                        // with the transaction id in platform_pay, while failure just finishes the
                        // view.
                        if (fromWebActivity) {
                            Intent intent = new Intent();
                            intent.putExtra("web_activity_pay_order_id", WebPayPresenter.this.orderId);
                            if (success) {
                                ((FullWebViewControl) mView).onActivityResult2(1, intent);
                                // Gift orders post event 2 and golden orders post event 6; other
                                // order types post nothing.
                                if (TextUtils.equals(((PaymentWebHost) model).getOrderId(), "pay_type_gift")) {
                                    GlobalEventBus.postGlobal(2);
                                }
                                if (TextUtils.equals(((PaymentWebHost) model).getOrderId(), "pay_type_golden")) {
                                    GlobalEventBus.postGlobal(6);
                                }
                            } else {
                                ((FullWebViewControl) mView).onActivityResult2(2, intent);
                            }
                        } else {
                            if (success) {
                                trackPurchase(orderId);
                                Intent intent = new Intent();
                                intent.putExtra("platform_pay", transactionId);
                                ((FullWebViewControl) mView).onActivityResult2(Activity.RESULT_OK, intent);
                                if (TextUtils.equals(((PaymentWebHost) model).getOrderId(), "pay_type_gift")) {
                                    GlobalEventBus.postGlobal(2);
                                }
                                if (TextUtils.equals(((PaymentWebHost) model).getOrderId(), "pay_type_golden")) {
                                    GlobalEventBus.postGlobal(6);
                                }
                            } else {
                                ((FullWebViewControl) mView).onFinish();
                            }
                        }
                    }
                });
            }
            // The view's tag is the Activity the purchase flow starts from, and the transaction id
            // set earlier in this call goes with it.
            googleBilling.startPay((Activity) ((FullWebViewControl) mView).getTag(), transactionId, itemId, obfuscatedAccountId, obfuscatedProfileId, buyOffer, null);
        }
    }

    /**
     * Created lazily in startPay and cancelled in onDestroy; trackPurchase also requires it to be
     * set.
     */
    public PayLauncher googleBilling;

    public final void trackPurchase(String orderName) {
        // Nothing is tracked unless the channel check passes and a launcher exists.
        if (ChannelConfig.isGoogleChannel() && this.googleBilling != null) {
            String orderSource;
            // The order source is the refund status for web-activity launches that carry a refund
            // entity, and the app's configured source otherwise.
            if (fromWebActivity && this.refundEntity != null) {
                orderSource = String.valueOf(refundEntity.getStatus());
            } else {
                orderSource = AppConfig.current().getOrderSource();
            }
            // Only the first non-null of payInfo, vipOption and meldeLorInfo is reported, with the
            // same event sent to all four managers. Amounts are divided by 100.0, so 499 is sent
            // as 4.99.
            if (payInfo != null) {
                BranchManager.ins().eventBuy(payInfo.getProductId(), payInfo.getAmount() / 100.0d, orderSource, PayInfo.getCurrency(payInfo.getChannel()), transactionId);
                AdjustManager.ins().eventBuy(payInfo.getProductId(), payInfo.getAmount() / 100.0d, orderSource, PayInfo.getCurrency(payInfo.getChannel()), transactionId);
                AappsflyerManager.ins().eventBuy(payInfo.getProductId(), payInfo.getAmount() / 100.0d, orderSource, PayInfo.getCurrency(payInfo.getChannel()), transactionId);
                FBLogManager.ins().eventBuy(payInfo.getProductId(), payInfo.getAmount() / 100.0d, orderSource, PayInfo.getCurrency(payInfo.getChannel()), transactionId);
            } else if (vipOption != null) {
                BranchManager.ins().eventBuy(vipOption.getProductId(), vipOption.getAmount() / 100.0d, orderSource, PayInfo.getCurrency(vipOption.getChannel()), transactionId);
                AdjustManager.ins().eventBuy(vipOption.getProductId(), vipOption.getAmount() / 100.0d, orderSource, PayInfo.getCurrency(vipOption.getChannel()), transactionId);
                AappsflyerManager.ins().eventBuy(vipOption.getProductId(), vipOption.getAmount() / 100.0d, orderSource, PayInfo.getCurrency(vipOption.getChannel()), transactionId);
                FBLogManager.ins().eventBuy(vipOption.getProductId(), vipOption.getAmount() / 100.0d, orderSource, PayInfo.getCurrency(vipOption.getChannel()), transactionId);
            } else if (meldeLorInfo != null) {
                BranchManager.ins().eventBuy(meldeLorInfo.getProductId(), meldeLorInfo.getGiftPrice() / 100.0d, orderSource, PayInfo.getCurrency(meldeLorInfo.getChannelId()), transactionId);
                AdjustManager.ins().eventBuy(meldeLorInfo.getProductId(), meldeLorInfo.getGiftPrice() / 100.0d, orderSource, PayInfo.getCurrency(meldeLorInfo.getChannelId()), transactionId);
                AappsflyerManager.ins().eventBuy(meldeLorInfo.getProductId(), meldeLorInfo.getGiftPrice() / 100.0d, orderSource, PayInfo.getCurrency(meldeLorInfo.getChannelId()), transactionId);
                FBLogManager.ins().eventBuy(meldeLorInfo.getProductId(), meldeLorInfo.getGiftPrice() / 100.0d, orderSource, PayInfo.getCurrency(meldeLorInfo.getChannelId()), transactionId);
            }
        }
    }

    @Override
    public void onIntent(Intent intent) {
        super.onIntent(intent);
        // This flag decides which order objects are loaded; fields belonging to the other branch
        // keep whatever they held before.
        fromWebActivity = intent.getBooleanExtra("web_activity_pay", false);
        if (fromWebActivity) {
            orderId = intent.getStringExtra("web_activity_pay_order_id");
            refundEntity = ((PaymentWebHost) model).getRefundEntity();
            // Before any payment, the view receives result code 2 with this order id, the same
            // code notifyResult uses for a failed web-activity payment.
            Intent activityIntent = new Intent();
            activityIntent.putExtra("web_activity_pay_order_id", orderId);
            ((FullWebViewControl) mView).onRequestResult(2, activityIntent);
        } else {
            payInfo = ((PaymentWebHost) model).getPayInfo();
            vipOption = ((PaymentWebHost) model).getVipOption();
            meldeLorInfo = ((PaymentWebHost) model).getMeldeLor();
        }
        String payMethodParams = intent.getStringExtra("pay_method_list");
        if (null != payMethodParams) {
            payMethodList = payMethodParams;
        }
        ((FullWebViewControl) mView).showTitle(((FragmentActivity) ((FullWebViewControl) mView).getTag()).getString(R.string.string_pay_title));
    }

    @Override
    public Map getExtraHeaders() {
        return ((PaymentWebHost) model).getHeaders();
    }
}
