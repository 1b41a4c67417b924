package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The backend stand-in's gift-bag route of the app's NovelApi (user/meldeLor/show) and the gift
 * item of the float window of user/me and of the reader's novel/play: the data file's "payItems"
 * offer ("meldeLor"), whose countdown runs from the first time the account was offered it, shown
 * until it ends or is paid.
 */
final class NovelGiftRoutes {

    private NovelGiftRoutes() {
    }

    static void register(Api api) {
        api.user("PUT", "user/meldeLor/show", call -> {
            call.required("id");
            return new JSONObject().put("meldeLor", offer(api, call.user()));
        });
    }

    /** The account's offer as the app's MeldeLorInfo reads it; null when the data file has none. */
    static JSONObject offer(Api api, Accounts.Account account) throws JSONException {
        JSONObject gift = PaymentRoutes.payItems(api).optJSONObject("meldeLor");
        if (gift == null) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        JSONObject state = account.map("meldeLor");
        if (!state.has("firstOffered")) {
            state.put("firstOffered", now);
        }
        long end = state.getLong("firstOffered") + gift.optLong("durationSeconds");
        boolean paid = false;
        JSONArray orders = account.list("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            paid |= "paid".equals(order.optString("state")) && gift.optString("productId").equals(order.optString("productID"));
        }
        JSONObject offer = new JSONObject(gift.toString());
        offer.remove("durationSeconds");
        return offer.put("isShow", !paid && end > now).put("countdownTime", end).put("expireTime", end);
    }

    /**
     * user/me's (or novel/play's) data with its float window: one gift item (type 0) while the
     * offer shows, whose link is the offer as the float window reads it (Base64 of
     * {"data": offer}).
     */
    static JSONObject withFloatWindow(Api api, Accounts.Account account, JSONObject me) throws JSONException {
        JSONObject offer = offer(api, account);
        JSONArray list = new JSONArray();
        if (offer != null && offer.optBoolean("isShow")) {
            String link = new JSONObject().put("data", offer).toString();
            list.put(new JSONObject().put("id", offer.optInt("meldeLorId")).put("type", 0)
                    .put("icon", offer.optString("image"))
                    .put("link", Base64.getEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8))));
        }
        return me.put("floatWindow", new JSONObject().put("position", 0).put("closeBtn", true).put("list", list));
    }
}
