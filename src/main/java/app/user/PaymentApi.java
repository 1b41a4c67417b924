/*
 * Wraps the payment and coin endpoints in ApiRequest calls, one method per endpoint. Each method
 * puts its parameters in a map, then builds a request with an anonymous callback. In that
 * callback, parseData turns the response JSON into a typed value, and onSuccess or onFailure
 * forward the result to the method's own small callback interface. The built request is then
 * executed. Some methods also update shared state: coin items are written to the user config and
 * to PayInfoCache before the caller is told.
 */
package app.user;

import android.content.Context;
import android.text.TextUtils;

import app.billing.ShareContent;
import app.config.AppConfig;
import app.config.UserConfig;
import com.pelnoren.audiobook.app.http.ApiRequest;
import com.pelnoren.audiobook.model.MeldeLorInfo;
import com.pelnoren.audiobook.model.GoldenConsumeInfo;
import com.pelnoren.audiobook.model.PayInfo;
import com.pelnoren.audiobook.model.VipOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import method.HttpMethod;
import network.LoadingMode;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentApi {

    public interface VendorListCallback{
        void onSuccess(String data);
        void onFailure(int code,String message);
    }

    /**
     * Fetches the payment methods for one product and delivers them as the raw JSON string of the
     * payMethodList array.
     */
    public void getVendorList(Context context, String productID, VendorListCallback callback){
        HashMap<String,String> map=new HashMap<>();
        map.put("productID", productID);
        ApiRequest.Builder<String> builder = new ApiRequest.Builder<>(context, new ApiRequest.DataCallback<String>() {
            @Override
            public void onSuccess(String value) {
                handleVendorList(value);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if(callback!=null){
                    callback.onFailure(errorCode,message);
                }
            }

            @Override
            public String parseData(JSONObject data) {
                // Returns null when the body is missing, when payMethodList is absent, or when no
                // callback was given.
                if (data != null) {
                    JSONArray vendors = data.optJSONArray("payMethodList");
                    if(callback!=null && vendors!=null){
                        String vendorList=vendors.toString();
                        if(!TextUtils.isEmpty(vendorList)) return vendorList;
                    }

                }
                return null;
            }

            public void handleVendorList(String str){
                if(callback!=null) callback.onSuccess(str);
            }
        }).setTag("/v3/{}/payment/vendorList")
                .setMethod(HttpMethod.GET)
                .setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT)
                .setParams(map);
        builder.create().execute();
    }

    public interface ReceiptCallback{
        void onSuccess();
        void onFailure();
    }

    /**
     * Posts a purchase receipt. The content's title is sent as purchaseData and its description as
     * signature, and type is added only when parameters is non-empty. The request is retried on
     * failure, and the first cache key, if non-empty, is passed to the builder.
     */
    public void verifyReceipt(Context context, String parameters, ShareContent content, ReceiptCallback callback,String... cacheKeys){
        HashMap<String,String> map=new HashMap<>(3);
        map.put("purchaseData",content.getTitle());
        map.put("signature",content.getDescription());
        if(!TextUtils.isEmpty(parameters)){
            map.put("type",parameters);
        }
        ApiRequest.Builder<JSONObject> builder = new ApiRequest.Builder<>(context, new ApiRequest.DataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject value) {
                handleReceipt(value);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onFailure();
            }

            @Override
            public JSONObject parseData(JSONObject data) {
                // Passes the response through unchanged. Success does not depend on its contents,
                // since handleReceipt ignores it.
                return data==null?null:data;
            }

            public void handleReceipt(JSONObject jsonObject){
                callback.onSuccess();
            }
        }).setTag("/v3/{}/payment/receipt/google")
                .setMethod(HttpMethod.POST)
                .setLoadingMode(LoadingMode.HTTP_LOADING_NONE)
                .setParams(map)
                .reset();
        builder.setRetryOnFail(true);
        if(cacheKeys!=null&&cacheKeys.length>0&&!TextUtils.isEmpty(cacheKeys[0])){
            builder.setCacheKey(cacheKeys[0]);
        }
        builder.create().execute();
    }

    public interface CoinLogCallback{
        void onSuccess(List<GoldenConsumeInfo> logs);
        void onFailure(int code,String message);
    }

    /**
     * Fetches one page of coin history: count entries starting at offset, both sent as strings.
     * For example, count 20 and offset 40 asks for the third page of 20. isShowLoading picks
     * between the default and no-loading modes.
     */
    public void getCoinLog(Context context, int count, int offset, boolean isShowLoading, CoinLogCallback callback){
        HashMap<String,String> map=new HashMap<>();
        map.put("count",String.valueOf(count));
        map.put("offset",String.valueOf(offset));
        ApiRequest.Builder<List<GoldenConsumeInfo>> builder = new ApiRequest.Builder<>(context, new ApiRequest.DataCallback<List<GoldenConsumeInfo>>() {
            @Override
            public void onSuccess(List<GoldenConsumeInfo> value) {
                handleCoinLog(value);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if(callback!=null){
                    callback.onFailure(errorCode,message);
                }
            }

            @Override
            public List<GoldenConsumeInfo> parseData(JSONObject data) {
                if (data != null) {
                    JSONArray logs = data.optJSONArray("logs");
                    // A body without a logs array yields an empty list. Only a missing body yields
                    // null.
                    List<GoldenConsumeInfo> list = new ArrayList<>();
                    if(logs!=null && logs.length()>0){
                        for(int i=0;i<logs.length();++i){
                            GoldenConsumeInfo item=new GoldenConsumeInfo(logs.optJSONObject(i));
                            list.add(item);
                        }
                    }
                    return list;
                }
                return null;
            }

            public void handleCoinLog(List<GoldenConsumeInfo> list){
                if(callback!=null){
                    callback.onSuccess(list);
                }
            }
        }).setTag("/v3/{}/user/coin/log")
                .setMethod(HttpMethod.GET)
                .setLoadingMode(isShowLoading?LoadingMode.HTTP_LOADING_DEFAULT:LoadingMode.HTTP_LOADING_NONE)
                .setParams(map);
        builder.create().execute();
    }

    public interface PayOrderCallback{
        void onSuccess(int paymentType, String productID, String transactionID, JSONObject paymentParameter);
        void onFailure();
    }

    /**
     * Creates a coin purchase order for a selected PayInfo. When payInfo is null or not checked,
     * nothing is sent and neither callback method runs.
     */
    public void createCoinOrder(Context context, PayInfo payInfo, int paymentType, PayOrderCallback callback){
        if(payInfo!=null&&payInfo.isChecked()){
            HashMap<String,String> params=new HashMap<String,String>();
            // The currency code is derived from the item's channel through PayInfo.getCurrency.
            params.put("currency",PayInfo.getCurrency(payInfo.getChannel()));
            params.put("productID",payInfo.getProductId());
            ApiRequest.Builder<JSONObject> builder = new ApiRequest.Builder<>(context, new ApiRequest.JsonCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    handleOrder(jsonObject);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    callback.onFailure();
                }

                public void handleOrder(JSONObject jsonObject){
                    String transactionId=jsonObject.optString("transactionId");
                    JSONObject paymentParameter=jsonObject.optJSONObject("paymentParameter");
                    // Success needs both a non-empty transactionId and a non-empty
                    // paymentParameter object. A reply that lacks either is reported as a failure,
                    // the same as a request error.
                    if(!TextUtils.isEmpty(transactionId)&&paymentParameter!=null&&paymentParameter.length()!=0){
                        // paymentType is the caller's own argument echoed back, and productID
                        // comes from payInfo, not from the response.
                        callback.onSuccess(paymentType,payInfo.getProductId(),transactionId,paymentParameter);
                    }else{
                        callback.onFailure();
                    }
                }
            }).setTag("/v3/{}/payment/item/coin")
                    .setMethod(HttpMethod.POST)
                    .setLoadingMode(LoadingMode.HTTP_LOADING_NONE)
                    .setParams(params)
                    .reset();
            builder.create().execute();
        }
    }

    public interface CoinItemCallback{
        void onSuccess(PaymentItemEntity entity);
        void onFailure(int code,String message);
    }

    /**
     * Loads the coin packages for a currency and a source. It shares the tag used by
     * createCoinOrder but is sent with GET instead of POST.
     */
    public void getCoinItems(Context context, int currencyType, PaySource paySource, CoinItemCallback callback){
        HashMap<String,String> map=new HashMap<>();
        map.put("currency", PayInfo.getCurrency(currencyType));
        // paySource must not be null, since its string value becomes the source parameter.
        map.put("source",paySource.getValue());
        ApiRequest.Builder<PaymentItemEntity> builder = new ApiRequest.Builder<>(context, new ApiRequest.DataCallback<PaymentItemEntity>() {
            @Override
            public void onSuccess(PaymentItemEntity value) {
                handleCoinItems(value);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if(callback!=null){
                    callback.onFailure(errorCode,message);
                }
            }

            @Override
            public PaymentItemEntity parseData(JSONObject data) {
                if (data != null) {
                    JSONArray payments=data.optJSONArray("items");
                    String serviceContact = data.optString("serviceContact");
                    String currencySymbol = data.optString("symbol");
                    List<PayInfo> list=new ArrayList<>();
                    if(payments!=null&&payments.length()>0){
                        for(int i=0;i<payments.length();++i){
                            JSONObject json=payments.optJSONObject(i);
                            // Elements that are not objects are skipped, so the list can be
                            // shorter than the items array.
                            if(json!=null){
                                list.add(new PayInfo(currencyType,json));
                            }
                        }
                        // The raw items array and the symbol are saved to the user config only
                        // when items is non-empty. An empty reply therefore leaves whatever was
                        // saved before.
                        UserConfig userConfig = AppConfig.getUserConfig();
                        if (userConfig != null) {
                            userConfig.setPayItems(payments.toString());
                            userConfig.setCurrencySymbol(currencySymbol);
                        }
                    }
                    MeldeLorInfo meldeLor = null;
                    JSONObject tmp = data.optJSONObject("meldeLor");
                    if (tmp != null)
                    {
                        meldeLor = new MeldeLorInfo(tmp);
                    }
                    // Built even when items is missing. It then holds an empty list,
                    // serviceContact and symbol (empty strings when absent), and a null meldeLor
                    // when that object is absent.
                    return new PaymentItemEntity(list, serviceContact, currencySymbol, meldeLor);
                }
                return null;
            }

            public void handleCoinItems(PaymentItemEntity entity){
                // Updates the shared PayInfoCache with the list and the currency symbol before
                // notifying the caller. Code that reads the cache from inside the callback
                // therefore sees the new values.
                PayInfoCache payInfoCache = PayInfoCache.INSTANCE;
                payInfoCache.setPayInfoList(entity.getPayInfoList());
                payInfoCache.setPayInfoId(entity.getCurrencySymbol());
                if(callback!=null) callback.onSuccess(entity);
            }
        }).setTag("/v3/{}/payment/item/coin")
                .setMethod(HttpMethod.GET)
                .setLoadingMode(LoadingMode.HTTP_LOADING_NONE)
                .setParams(map);
        builder.create().execute();
    }

    public interface VipOptionCallback {
        void onSuccess(List<VipOption> items, int payMethod, String currencySymbol);
        void onFailure(int code,String message);
    }

    /**
     * Loads the VIP options for a currency and reports them together with the pay method and
     * currency symbol from the same reply.
     */
    public void getVipOptions(Context context, int currencyType, VipOptionCallback callback) {
        HashMap<String,String> map=new HashMap<>();
        map.put("currency", PayInfo.getCurrency(currencyType));
        ApiRequest.Builder<ContentLinePos> builder = new ApiRequest.Builder<>(context, new ApiRequest.DataCallback<ContentLinePos>() {
            @Override
            public void onSuccess(ContentLinePos value) {
                handleVipOptions(value);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (callback != null) {
                    callback.onFailure(errorCode, message);
                }
            }

            @Override
            public ContentLinePos parseData(JSONObject data) {
                if (data != null) {
                    JSONArray payments = data.optJSONArray("items");
                    int payMethod = data.optInt("payMethod");
                    String currencySymbol = data.optString("symbol");
                    List<VipOption> list = new ArrayList<>();
                    if (payments != null && payments.length() > 0) {
                        for (int i = 0; i < payments.length(); ++i) {
                            JSONObject json = payments.optJSONObject(i);
                            if (json != null) {
                                list.add(new VipOption(currencyType, json));
                            }
                        }
                    }
                    // ContentLinePos serves here as a three-slot holder: first is the option list,
                    // second the payMethod (0 when absent) and third the symbol.
                    return new ContentLinePos(list, payMethod, currencySymbol);
                }
                return null;
            }

            public void handleVipOptions(ContentLinePos entity) {
                if (callback != null) {
                    // These casts must match the order in which parseData filled the slots.
                    // Changing one side without the other throws ClassCastException.
                    callback.onSuccess((List<VipOption>) entity.first, (Integer) entity.second, (String) entity.third);
                }
            }
        }).setTag("/v3/{}/payment/item/vip")
                .setMethod(HttpMethod.GET)
                .setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT)
                .setParams(map);
        builder.create().execute();
    }
}
