package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in's routes for the app's PaymentApi (app/user/PaymentApi): the VIP and coin
 * items and the pay methods of the data file's "payItems", the orders an account creates, and the
 * Google receipt check. The receipt check verifies only an order the stand-in created, for the
 * account that created it, and credits nothing without the purchase token a Play purchase gives
 * (the stand-in makes no purchase itself).
 */
final class PaymentRoutes {

    /** The obfuscated profile ids the app's billing reads as one-time product and subscription. */
    static final String INAPP = "1";
    static final String SUBSCRIPTION = "2";

    private PaymentRoutes() {
    }

    static void register(Api api) {
        api.user("GET", "payment/item/vip", call -> items(api, call, "vip"));
        api.user("GET", "payment/item/coin", call -> items(api, call, "coin")
                .put("serviceContact", payItems(api).optString("serviceContact")));
        api.user("POST", "payment/item/coin", call -> order(api, call));
        api.user("GET", "payment/vendorList", call -> {
            product(api, call.required("productID"));
            JSONArray methods = payItems(api).optJSONArray("payMethods");
            return new JSONObject().put("payMethodList", methods == null ? new JSONArray() : methods);
        });
        api.user("POST", "payment/receipt/google", call -> receipt(api, call));
    }

    static JSONObject payItems(Api api) {
        JSONObject items = api.data.optJSONObject("payItems");
        return items == null ? new JSONObject() : items;
    }

    /** The items of one kind ("vip", "coin") in the currency asked for. */
    private static JSONObject items(Api api, Api.Call call, String kind) throws JSONException {
        call.required("currency");
        JSONArray items = payItems(api).optJSONArray(kind);
        return new JSONObject().put("items", items == null ? new JSONArray() : items)
                .put("symbol", payItems(api).optString("symbol"));
    }

    /** A VIP or coin item, or the gift bag, by its product id; an unknown id is refused. */
    static JSONObject product(Api api, String productId) {
        for (String kind : new String[]{"vip", "coin"}) {
            JSONArray items = payItems(api).optJSONArray(kind);
            for (int i = 0; items != null && i < items.length(); i++) {
                if (productId.equals(items.optJSONObject(i).optString("productID"))) {
                    return items.optJSONObject(i);
                }
            }
        }
        JSONObject gift = payItems(api).optJSONObject("meldeLor");
        if (gift != null && productId.equals(gift.optString("productId"))) {
            return gift;
        }
        throw new Api.Refusal(Api.BAD_PARAM, "unknown product " + productId);
    }

    /** A new order of the account for a product: what billing is started with. */
    private static JSONObject order(Api api, Api.Call call) throws JSONException {
        String productId = call.required("productID");
        JSONObject product = product(api, productId);
        Accounts.Account account = call.user();
        JSONArray orders = account.list("orders");
        String transactionId = "order-" + account.id + "-" + (orders.length() + 1);
        orders.put(new JSONObject().put("transactionId", transactionId).put("productID", productId)
                .put("currency", call.required("currency")).put("state", "created"));
        JSONObject parameter = new JSONObject().put("obfuscatedAccountId", account.id)
                .put("obfuscatedProfileId", product.optInt("isSubscribe") == 1 ? SUBSCRIPTION : INAPP)
                .put("isOfferPersonalized", false);
        return new JSONObject().put("transactionId", transactionId).put("paymentParameter", parameter);
    }

    /**
     * A Play purchase's data (its original JSON) and signature: refused without a purchase token,
     * for another account's purchase, or for a product the account ordered no unpaid order of;
     * otherwise the order is paid and its coins or VIP days are credited.
     */
    private static JSONObject receipt(Api api, Api.Call call) throws JSONException {
        Accounts.Account account = call.user();
        JSONObject purchase;
        try {
            purchase = new JSONObject(call.required("purchaseData"));
        } catch (JSONException e) {
            throw new Api.Refusal(Api.BAD_PARAM, "purchaseData is not a purchase");
        }
        if (purchase.optString("purchaseToken").isEmpty()) {
            throw new Api.Refusal(Api.BAD_PARAM, "no purchase token");
        }
        if (!account.id.equals(purchase.optString("obfuscatedAccountId"))) {
            throw new Api.Refusal(Api.BAD_PARAM, "the purchase is not this account's");
        }
        JSONArray orders = account.list("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if ("created".equals(order.optString("state")) && order.optString("productID").equals(purchase.optString("productId"))) {
                order.put("state", "paid").put("purchaseToken", purchase.optString("purchaseToken"));
                JSONObject product = product(api, order.optString("productID"));
                account.coins += product.optInt("coin") + product.optInt("originCoin") + product.optInt("freeCoin");
                if (product.has("type")) {
                    long now = System.currentTimeMillis() / 1000;
                    int days = product.optInt("type") == 3 ? 365 : product.optInt("type") == 2 ? 90 : 30;
                    account.vipType = product.optInt("type");
                    account.vipExpiry = Math.max(account.vipExpiry, now) + days * 86400L;
                }
                return new JSONObject().put("transactionId", order.optString("transactionId"));
            }
        }
        throw new Api.Refusal(Api.BAD_PARAM, "no order of " + purchase.optString("productId"));
    }
}
