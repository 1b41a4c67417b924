/*
 * Payment page that turns intent extras into a local asset url. handleIntent stores the extras,
 * builds a parameters value of URL-encoded JSON for golden, VIP or gift purchases, and adds
 * language, channel, build, host, package and barcode channel fields. It keeps the result in
 * queryParams and loads baseUrl plus that string through BaseWebPage.loadUrl. getPayChannel reuses
 * queryParams with state=1 in front. showPayDialog stores a Google pay result that getHeaders
 * merges with the url params, parseParams serves cached request headers, and the remaining getters
 * return the stored extras.
 */
package app.webpay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.cache.AppCacheManager;
import app.core.AppContext;
import app.core.AppInfo;
import app.language.LanguageHelper;
import app.payment.PayMethod;
import app.util.ApiErrorHandler;
import app.web.PaymentWebHost;

import com.pelnoren.audiobook.app.pay.RefundWebEntity;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.model.VipOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayWebPage extends BaseWebPage implements PaymentWebHost {

    public PayMethod payMethod;
    /**
     * Filled lazily from AppCacheManager by parseParams.
     */
    public Map headers;


    /**
     * Ends in ? so query parameters can be appended directly.
     */
    public final String baseUrl = "file:///android_asset/dist/index.html?";
    /**
     * Query string from the last handleIntent that reached the end; null before that.
     */
    public String queryParams;

    /**
     * Set by showPayDialog, null if building it failed; merged in by getHeaders.
     */
    public Map googlePayResult;

    public String payType;
    public RefundWebEntity refundInfo;
    public PayInfo goldenPayInfo;
    public VipOption vipOption;
    public MeldeLorInfo meldeLorInfo;//礼包
    public int currencySymbol;//货币符号下标
    public String payMethodList;
    public String paySource;
    public String paySourceId;

    public PayWebPage() {
        super();

    }


    @Override
    public MeldeLorInfo getMeldeLor() {
        return meldeLorInfo;
    }

    @Override
    public String getPayChannel() {
        // Until handleIntent has stored queryParams, string concatenation appends the text null.
        return baseUrl + "state=1&" + queryParams;
    }

    @Override
    public Map parseParams(String url) {
        // Headers are fetched once and kept; a null result is fetched again on the next call.
        if (null == headers) {
            headers = AppCacheManager.getInstance().getHeaders();
        }
        if (payMethod == PayMethod.WXPay) {
            // WXPay gets a copy with a referer added, which leaves the cached map unchanged.
            Map header = new HashMap();
            if (headers != null && headers.size() > 0) header.putAll(headers);
            header.put("referer", "https://web.example");
            return header;
        }
        return headers;
    }

    @Override
    public void setPayCallback(PayMethod payMethod) {
        this.payMethod = payMethod;
    }

    @Override
    public void handleIntent(Intent intent, Context context) {
        // With no intent, nothing is read or loaded.
        if (intent == null) return;
        Bundle bundle = intent.getExtras();
        // Missing extras leave the fields from an earlier intent in place; getInt yields 0 when
        // currency_symbol is absent.
        if (bundle != null) {
            payType = bundle.getString("pay_type");
            refundInfo = bundle.getParcelable("refund_info");
            goldenPayInfo = bundle.getParcelable("book_golden");
            vipOption = bundle.getParcelable("book_vip");
            meldeLorInfo = bundle.getParcelable("book_gift");
            currencySymbol = bundle.getInt("currency_symbol");
            payMethodList = bundle.getString("pay_method_list");
            paySource = bundle.getString("pay_source");
            paySourceId = bundle.getString("pay_source_id");
        }

        StringBuilder builder = new StringBuilder();
        builder.append("parameters=");

        AppContext.ensureInit();
        // A failure while building the JSON skips the append for that case, leaving parameters=
        // empty, and the common fields are still added.
        try {
            if (payType != null) {
                // Refund maps to 3 and an unknown type to -1; neither has a case below, so
                // parameters= stays empty.
                int index = -1;
                switch (payType) {
                    case "pay_type_golden":
                        index = 0;
                        break;
                    case "pay_type_vip":
                        index = 1;
                        break;
                    case "pay_type_refund":
                        index = 3;
                        break;
                    case "pay_type_gift":
                        index = 2;
                        break;
                }

                switch (index) {
                    case 0:
                        // A missing info object ends the method before anything is loaded, so
                        // queryParams and the page keep their previous state.
                        if (goldenPayInfo == null) return;
                        JSONObject params = new JSONObject();
                        //组装产品
                        JSONArray trades = new JSONArray();
                        //具体产品的信息及数量
                        JSONObject trade = new JSONObject();
                        trade.put("productID", goldenPayInfo.getProductId());
                        trade.put("quantity", "1");
                        trade.put("originalAmount", goldenPayInfo.getOriginalAmount());//优惠前
                        trade.put("amount", goldenPayInfo.getAmount());//优惠后（实际支付）
                        trades.put(trade);
                        // trades is stored as JSON text, so it arrives as a string nested inside
                        // the parameters JSON; quantity is the string 1.
                        params.put("trades", trades.toString());
                        // systemLang is the device locale as a BCP 47 language tag, for example
                        // en-US.
                        params.put("systemLang", LanguageHelper.getInstance().getSystemLocale().toLanguageTag());

                        params.put("amount", goldenPayInfo.getAmount());

                        params.put("productID", goldenPayInfo.getProductId());
                        params.put("source", paySource);
                        if (!TextUtils.isEmpty(paySourceId)) params.put("sourceID", paySourceId);
                        builder.append(ApiErrorHandler.encodeUrl(params.toString()));
                        break;
                    case 1:
                        if (vipOption == null) return;
                        JSONObject params1 = new JSONObject();
                        //组装产品
                        JSONArray trades1 = new JSONArray();
                        //具体产品的信息及数量
                        JSONObject trade1 = new JSONObject();
                        trade1.put("productID", vipOption.getProductId());
                        trade1.put("quantity", "1");
                        trade1.put("originalAmount", vipOption.getOriginalAmount());//优惠前
                        trade1.put("amount", vipOption.getAmount());//优惠后（实际支付）
                        trades1.put(trade1);
                        params1.put("trades", trades1.toString());
                        params1.put("systemLang", LanguageHelper.getInstance().getSystemLocale().toLanguageTag());

                        params1.put("amount", vipOption.getAmount());
                        params1.put("productID", vipOption.getProductId());
                        params1.put("source", paySource);
                        if (!TextUtils.isEmpty(paySourceId)) params1.put("sourceID", paySourceId);
                        builder.append(ApiErrorHandler.encodeUrl(params1.toString()));
                        break;
                    case 2:
                        // Gift trades carry meldeLorId instead of amount fields, both in the trade
                        // and at the top level.
                        if (meldeLorInfo == null) return;
                        JSONObject params2 = new JSONObject();
                        //组装产品
                        JSONArray trades2 = new JSONArray();
                        //具体产品的信息及数量
                        JSONObject trade2 = new JSONObject();
                        trade2.put("productID", meldeLorInfo.getProductId());
                        trade2.put("meldeLorId", meldeLorInfo.getMeldeLorId());
                        trade2.put("quantity", "1");
                        trades2.put(trade2);
                        params2.put("trades", trades2.toString());
                        params2.put("systemLang", LanguageHelper.getInstance().getSystemLocale().toLanguageTag());

                        params2.put("productID", meldeLorInfo.getProductId());
                        params2.put("meldeLorId", meldeLorInfo.getMeldeLorId());
                        params2.put("source", paySource);
                        if (!TextUtils.isEmpty(paySourceId)) params2.put("sourceID", paySourceId);
                        builder.append(ApiErrorHandler.encodeUrl(params2.toString()));
                        break;
                }
            }
        } catch (Exception e) {
            // 组装失败时仍继续拼接公共参数
        }

        // language uses the app's current language code, not the device locale used for
        // systemLang; the channel, host and package values are URL-encoded.
        builder.append("&language=").append(LanguageHelper.getInstance().getCurrentLanguage().getCode());
        builder.append("&app-channel=").append(ApiErrorHandler.encodeUrl(AppInfo.getChannel()));
        builder.append("&publish=").append(AppInfo.isReleaseBuild() ? "1" : "0");
        builder.append("&host=").append(ApiErrorHandler.encodeUrl("https://api.example"));
        builder.append("&package=").append(ApiErrorHandler.encodeUrl("com.example.app"));

        // Builds a list like ['a','b'] from the currency_pay_vendors_2 array: after the loop the
        // trailing ',' of three characters is deleted, so ['a','b',' becomes ['a','b and '] then
        // closes it; a null or empty array gives [''].
        builder.append("&payerMaxBarcodeChannels=");
        {
            StringBuilder sb = new StringBuilder();
            sb.append("['");

            String[] result = intent.getStringArrayExtra("currency_pay_vendors_2");

            if (result != null) {
                for (String pay : result) {
                    sb.append(pay);
                    sb.append("','");
                }
                int position = sb.length();
                if (position > 2) {
                    sb = sb.delete(position - 3, position);
                }
            }

            sb.append("']");
            builder.append(ApiErrorHandler.encodeUrl(sb.toString()));
        }

        // The base loadUrl keeps only the first url as the page url but replaces urlParams each
        // time.
        queryParams = builder.toString();
        super.loadUrl(baseUrl + queryParams);
    }

    @Override
    public void showPayDialog(boolean success, boolean isWebPay, String orderId, String transactionId, String original) {
        // The result map, with type google and success and isWebPay as 1 or 0, is what getHeaders
        // later merges in.
        HashMap payResult = new HashMap(8);
        try {
            payResult.put("type", "google");

            payResult.put("success", success ? 1 : 0);

            payResult.put("isWebPay", isWebPay ? 1 : 0);


            if (orderId != null) {
                payResult.put("orderId", orderId);
            }

            if (transactionId != null) {
                payResult.put("transactionId", transactionId);
            }
            if (original != null) {

                // original is stored parsed under original when it is a JSON object, or else as
                // raw text under original2.
                JSONObject json = null;

                try {
                    json = new JSONObject(original);
                } catch (JSONException e) {
                    json = null;
                }

                if (json != null) {
                    payResult.put("original", json);
                } else {
                    payResult.put("original2", original);
                }
            }
        } catch (Exception e) {
            payResult = null;
        } finally {
            // Assigned in finally, so a failure leaves googlePayResult null rather than keeping an
            // older result.
            googlePayResult = payResult;
        }
    }

    @Override
    public String getOrderId() {
        // Returns the pay_type extra read by handleIntent, for example pay_type_vip.
        return payType;
    }

    @Override
    public Map getHeaders() {
        // Null only when neither url params nor a pay result exist.
        if (urlParams == null && googlePayResult == null) {
            return null;
        }
        Map headers = null;
        try {
            headers = new HashMap();
            if (this.urlParams != null) {
                headers.putAll(this.urlParams);
            }
            // The pay result is added last, so its keys win over url params with the same name.
            if (googlePayResult != null) {
                headers.putAll(googlePayResult);
            }
        } catch (Exception e) {
        }
        return headers;
    }

    @Override
    public PayInfo getPayInfo() {
        return goldenPayInfo;
    }


    @Override
    public RefundWebEntity getRefundEntity() {
        return refundInfo;
    }


    @Override
    public VipOption getVipOption() {
        return vipOption;
    }
}
