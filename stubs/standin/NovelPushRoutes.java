package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend stand-in's routes of the app's NovelApi for push and start-up uploads
 * (app/user/NovelApi): the device's push token (user/fcmToken) and the reading records read
 * offline (novel/upload_play), both kept with the account.
 */
final class NovelPushRoutes {

    private NovelPushRoutes() {
    }

    static void register(Api api) {
        // the account's Firebase token, with the device it came from: the latest one is kept
        api.user("POST", "user/fcmToken", call -> {
            call.user().map("push").put("fcmToken", call.required("token"))
                    .put("androidID", call.param("androidID")).put("adid", call.param("adid"));
            return new JSONObject();
        });
        // reading records: [{novelId, chapters: [{chapterIdx, playTime}]}], each of a known book
        api.user("POST", "novel/upload_play", call -> {
            JSONArray plays;
            try {
                plays = new JSONArray(call.required("jsonData"));
            } catch (JSONException e) {
                throw new Api.Refusal(Api.BAD_PARAM, "jsonData is not a list");
            }
            for (int i = 0; i < plays.length(); i++) {
                int novelId = plays.getJSONObject(i).optInt("novelId");
                if (NovelRoutes.book(api, novelId) == null) {
                    throw new Api.Refusal(Api.BAD_PARAM, "no novel " + novelId);
                }
            }
            for (int i = 0; i < plays.length(); i++) {
                call.user().list("plays").put(plays.get(i));
            }
            return new JSONObject();
        });
    }
}
