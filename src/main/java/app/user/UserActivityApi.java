/*
 * Wraps a set of user and invite-activity HTTP endpoints. Each method fills a HashMap of params,
 * pairs it with an anonymous callback, a fixed URL and an HTTP verb, then builds and executes one
 * ApiRequest. Parsed answers go to the caller's listener, and a null listener drops them without
 * notice. The invite-info, bind and broadcast calls also write their results into this object's
 * public fields, so later reads through the fields or the static get/set helpers see the most
 * recent answer. JsonCallback users parse the whole response in a local parseResponse, while
 * DataCallback users build a typed value in parseData and hand it on from onSuccess.
 */
package app.user;

import android.content.Context;
import android.text.TextUtils;

import com.airbnb.lottie.model.Anti;
import com.pelnoren.audiobook.app.analysis.BuglyManager;
import com.pelnoren.audiobook.app.http.ApiRequest;
import com.pelnoren.audiobook.model.UserInviteFriendInfo;
import com.pelnoren.audiobook.model.UserNoticeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.language.LanguageHelper;
import method.HttpMethod;
import network.LoadingMode;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActivityApi {

    /**
     * inviteCount through shareText are written only by loadInviteInfo, and only when its response
     * has a data object; before that they hold 0 or null.
     */
    public int inviteCount;
    public int inviteCoin;
    public String inviteCode;
    public String inviteRule;
    public String shareText;
    /**
     * Shared by every loadBroadcastList call: each parsed answer replaces what an earlier call
     * stored. Callers get this same instance, not a copy.
     */
    public final List broadcastList;
    /**
     * bound, bindRule and bindText are written only by bindInviteUser, through the static setters,
     * when its response carries data.
     */
    public boolean bound;
    public String bindRule;
    public String bindText;

    public interface InviteInfoCallback {
        /**
         * The values passed here are the stored fields after parsing, so they can be left over
         * from an earlier call.
         */
        void onSuccess(int code, String msg, int inviteCount, int inviteCoin, String inviteCode, String rule, String shareText);

        void onFailure(int code, String msg);
    }

    public interface InviteRecordCallback {
        void onFailure(int code, String msg);

        /**
         * records is null when the response has no records array, and an empty list when that
         * array is empty.
         */
        void onSuccess(int code, String msg, List records);
    }

    public interface InviteBindCallback {
        /**
         * bound, rule and bindText are the stored fields read back after parsing, not taken
         * straight from the response.
         */
        void onSuccess(int code, String msg, boolean bound, String rule, String bindText);

        void onFailure(int code, String msg);
    }

    public interface BroadcastCallback {
        void onFailure(int code, String msg);

        /**
         * broadcasts is the shared broadcastList instance itself.
         */
        void onSuccess(int code, String msg, List broadcasts);
    }

    public interface BindPartyCallback {
        void onFailure(int code, String msg);

        /**
         * bindId comes from the top level of the response, next to code and msg, and reads as 0
         * when absent.
         */
        void onSuccess(int bindId, int code, String msg);
    }

    public interface BindCheckCallback {
        void onFailure(int code, String msg);

        void onSuccess(int code, String msg);
    }

    public UserActivityApi() {
        // The list is created once here and afterwards only cleared and refilled, since the field
        // is final.
        broadcastList = new ArrayList();
    }

    /**
     * Sends a GET with an empty param map, so only what withCommonParams adds goes out; the
     * response fills the five invite fields.
     */
    public void loadInviteInfo(Context context, InviteInfoCallback inviteInfoCallback) {
        HashMap<String, String> map = new HashMap<>();
        new ApiRequest.Builder(context, new ApiRequest.JsonCallback() {
            /**
             * @param statusCode 异常码
             * @param errMsg     异常信息
             */
            @Override
            public void onFailure(int statusCode, String errMsg) {
                // Failures from the request layer go straight to the listener and leave every
                // stored field unchanged.
                if (inviteInfoCallback != null) {
                    inviteInfoCallback.onFailure(statusCode, errMsg);
                }
            }

            /**
             * @param resObj 请求正常返回结果
             */
            @Override
            public void onSuccess(JSONObject resObj) {
                parseResponse(resObj);
            }

            public void parseResponse(JSONObject response) {
                // code and msg come from the top level; msg is passed on as received, unlike rule
                // and shareText, which go through LanguageHelper.convertText.
                int code = response.optInt("code");
                String msg = response.optString("msg");
                JSONObject data = response.optJSONObject("data");
                // Without a data object the fields keep earlier values, or 0 and null on a first
                // call, and those are still reported below.
                if (data != null) {
                    // optInt and optString return 0 and an empty string for absent keys, so data
                    // {"inviteCount":3} sets inviteCount to 3, inviteCoin to 0 and inviteCode to
                    // an empty string, overwriting any older values.
                    inviteCount = data.optInt("inviteCount");
                    inviteCoin = data.optInt("inviteCoin");
                    inviteCode = data.optString("inviteCode");
                    inviteRule = LanguageHelper.getInstance().convertText(data.optString("rule"));
                    shareText = LanguageHelper.getInstance().convertText(data.optString("shareText"));
                }
                // code is not checked before this call, so the listener gets onSuccess for any
                // parsed reply and must inspect code itself.
                if (inviteInfoCallback != null) {
                    inviteInfoCallback.onSuccess(code, msg, inviteCount, inviteCoin, inviteCode, inviteRule, shareText);
                }
            }
        }).setUrl("/v3/{}/activity/inviteUser").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(map).withCommonParams().setCache(false).create().execute();
    }

    /**
     * Loads one page of invite records without touching this object's fields; page goes out as its
     * decimal text, e.g. 3 as "3", and loading true picks HTTP_LOADING_DEFAULT while false picks
     * HTTP_LOADING_NONE.
     */
    public void loadInviteRecord(Context context, final int page, boolean loading, final InviteRecordCallback inviteRecordCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<ContentLinePos<Integer, String, List<UserInviteFriendInfo>>>() {

            /**
             * @param statusCode 异常码
             * @param errMsg     异常信息
             */
            @Override
            public void onFailure(int statusCode, String errMsg) {
                if (inviteRecordCallback != null) {
                    inviteRecordCallback.onFailure(statusCode, errMsg);
                }
            }

            /**
             * @param result 解析结果
             */
            @Override
            public void onSuccess(ContentLinePos<Integer, String, List<UserInviteFriendInfo>> result) {
                deliverPage(result);
            }

            @Override
            public ContentLinePos parseData(JSONObject dataObject) {
                ContentLinePos<Integer, String, List<UserInviteFriendInfo>> result = null;
                if (dataObject != null) {
                    int code = dataObject.optInt("code");
                    String msg = LanguageHelper.getInstance().convertText(dataObject.optString("msg"));
                    List<UserInviteFriendInfo> list = null;
                    JSONObject data = dataObject.optJSONObject("data");
                    // list stays null when data or its records key is missing, and becomes an
                    // empty list for an empty array, so callers can tell the two apart.
                    if (data != null) {
                        JSONArray records = data.optJSONArray("records");
                        if (records != null) {
                            list = new ArrayList<>();
                            int size = records.length();
                            if (size > 0) {
                                for (int i = 0; i < size; ++i) {
                                    // optJSONObject gives null for an entry that is not an object,
                                    // and that null is still handed to the constructor, so each
                                    // index yields exactly one element.
                                    list.add(new UserInviteFriendInfo(records.optJSONObject(i)));
                                }
                            }
                        }
                    }
                    result = new ContentLinePos<>(code, msg, list);
                }
                return result;
            }

            /**
             * @param result 解析结果
             */
            public void deliverPage(ContentLinePos<Integer, String, List<UserInviteFriendInfo>> result) {
                if (inviteRecordCallback != null) {
                    inviteRecordCallback.onSuccess(result.first, result.second, result.third);
                }
            }
        }).setUrl("/v3/{}/activity/inviteUser/record").setMethod(HttpMethod.GET).setLoadingMode(loading ? LoadingMode.HTTP_LOADING_DEFAULT : LoadingMode.HTTP_LOADING_NONE).setParams(map).withCommonParams().setCache(false).create().execute();
    }

    /**
     * An empty or null shareCode sends a GET with no shareCode, reading the current bind state; a
     * non-empty one sends a POST carrying it. In both cases isVirtual is added when the Anti call
     * returns normally.
     */
    public void bindInviteUser(Context context, String shareCode, final InviteBindCallback inviteBindCallback) {
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(shareCode)) {
            map.put("shareCode", shareCode);
        }
        // If the Anti call throws, the exception is reported through BuglyManager and the request
        // still goes out, only without isVirtual.
        try {
            Anti anti = new Anti();
            boolean isSimulator = anti.d(context);
            // String.valueOf turns the boolean into "true" or "false".
            map.put("isVirtual", String.valueOf(isSimulator));
        } catch (Exception e) {
            BuglyManager.report(e);
        }
        new ApiRequest.Builder(context, new ApiRequest.JsonCallback() {
            /**
             * @param statusCode 异常码
             * @param errMsg     异常信息
             */
            @Override
            public void onFailure(int statusCode, String errMsg) {
                if (inviteBindCallback != null) {
                    inviteBindCallback.onFailure(statusCode, errMsg);
                }
            }

            /**
             * @param resObj 请求正常返回结果
             */
            @Override
            public void onSuccess(JSONObject resObj) {
                parseResponse(resObj);
            }

            public void parseResponse(JSONObject response) {
                int code = response.optInt("code");
                // Here msg is passed through LanguageHelper.convertText, like rule and bindText.
                String msg = LanguageHelper.getInstance().convertText(response.optString("msg"));
                JSONObject data = response.optJSONObject("data");
                // Without data the three bind fields keep their earlier values, and those are what
                // the listener receives.
                if (data != null) {
                    // Writes go through the static setters on the outer instance, so isBound,
                    // getBindRule and getBindText read back the same values below.
                    setBound(UserActivityApi.this, data.optBoolean("isBind"));
                    setBindRule(UserActivityApi.this, LanguageHelper.getInstance().convertText(data.optString("rule")));
                    setBindText(UserActivityApi.this, LanguageHelper.getInstance().convertText(data.optString("bindText")));
                }
                if (inviteBindCallback != null) {
                    inviteBindCallback.onSuccess(code, msg, isBound(UserActivityApi.this), getBindRule(UserActivityApi.this), getBindText(UserActivityApi.this));
                }
            }
        }).setUrl("/v3/{}/activity/inviteUser/bind").setMethod(TextUtils.isEmpty(shareCode) ? HttpMethod.GET : HttpMethod.POST).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(map).withCommonParams().setCache(false).create().execute();
    }

    /**
     * Sends a GET for the broadcast strings; each one is run through LanguageHelper.convertText
     * and stored in the shared broadcastList.
     */
    public void loadBroadcastList(Context context, final BroadcastCallback broadcastCallback) {
        HashMap<String, String> map = new HashMap<>();
        new ApiRequest.Builder(context, new ApiRequest.JsonCallback() {
            /**
             * @param statusCode 异常码
             * @param errMsg     异常信息
             */
            @Override
            public void onFailure(int statusCode, String errMsg) {
                if (broadcastCallback != null) {
                    broadcastCallback.onFailure(statusCode, errMsg);
                }
            }

            /**
             * @param resObj 请求正常返回结果
             */
            @Override
            public void onSuccess(JSONObject resObj) {
                parseResponse(resObj);
            }

            public void parseResponse(JSONObject response) {
                int code = response.optInt("code");
                String msg = response.optString("msg");
                // A code of 2 skips the refresh: the list keeps its previous contents and the
                // listener still gets onSuccess with them. Any other code clears the list first,
                // so a missing data object or list array leaves it empty.
                if (code != 2) {
                    broadcastList.clear();
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        JSONArray array = data.optJSONArray("list");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); ++i) {
                                // optString reads each element as text, so a numeric entry such as
                                // 7 is stored as "7".
                                broadcastList.add(LanguageHelper.getInstance().convertText(array.optString(i)));
                            }
                        }
                    }
                }
                if (broadcastCallback != null) {
                    broadcastCallback.onSuccess(code, msg, broadcastList);
                }
            }
        }).setUrl("/v3/{}/activity/inviteUser/broadcast").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(map).withCommonParams().setCache(false).create().execute();
    }

    /**
     * A type of "query" sends a GET without bindId; "bind" sends a POST carrying bindId; any other
     * value sends a POST without bindId.
     */
    public void queryOrBindParty(Context context, String bindId, String type, final BindPartyCallback bindPartyCallback) {
        HashMap<String, String> map = new HashMap<>();
        if (type.equals("bind")) {
            map.put("bindId", bindId);
        }
        new ApiRequest.Builder(context, new ApiRequest.JsonCallback() {
            /**
             * @param statusCode 异常码
             * @param errMsg     异常信息
             */
            @Override
            public void onFailure(int statusCode, String errMsg) {
                if (bindPartyCallback != null) {
                    bindPartyCallback.onFailure(statusCode, errMsg);
                }
            }

            /**
             * @param resObj 请求正常返回结果
             */
            @Override
            public void onSuccess(JSONObject resObj) {
                parseResponse(resObj);
            }

            public void parseResponse(JSONObject response) {
                // All three values are read from the top level of the reply, with 0 or an empty
                // string for missing keys.
                int bindId = response.optInt("bindId");
                int code = response.optInt("code");
                String msg = response.optString("msg");
                if (bindPartyCallback != null) {
                    bindPartyCallback.onSuccess(bindId, code, msg);
                }
            }
        }).setUrl("/v3/{}/user/bind/party").setMethod(type.equals("query") ? HttpMethod.GET : HttpMethod.POST).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(map).withCommonParams().setCache(false).create().execute();
    }

    /**
     * Sends a GET with bindId put into the params as given; the listener gets only code and msg,
     * and nothing is stored on this object.
     */
    public void checkBindParty(Context context, String bindId, final BindCheckCallback bindCheckCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bindId", bindId);
        new ApiRequest.Builder(context, new ApiRequest.JsonCallback() {
            /**
             * @param statusCode 异常码
             * @param errMsg     异常信息
             */
            @Override
            public void onFailure(int statusCode, String errMsg) {
                if (bindCheckCallback != null) {
                    bindCheckCallback.onFailure(statusCode, errMsg);
                }
            }

            /**
             * @param resObj 请求正常返回结果
             */
            @Override
            public void onSuccess(JSONObject resObj) {
                parseResponse(resObj);
            }

            public void parseResponse(JSONObject response) {
                int code = response.optInt("code");
                String msg = response.optString("msg");
                if (bindCheckCallback != null) {
                    bindCheckCallback.onSuccess(code, msg);
                }
            }
        }).setUrl("/v3/{}/user/bind/party/check").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(map).withCommonParams().setCache(false).create().execute();
    }

    public interface NoticeCountCallback {
        void onFailure(int code, String msg);

        /**
         * Both values arrive as 0 when their keys are missing from the reply.
         */
        void onSuccess(int snTime, int unTime);
    }

    /**
     * Uses HTTP_LOADING_NONE, unlike most calls here, which use the default loading mode; both
     * counts are read from the top level of dataObject.
     */
    public void loadNoticeCount(Context context, final NoticeCountCallback noticeCountCallback) {
        HashMap<String, String> map = new HashMap<>();
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<android.util.Pair<Integer, Integer>>() {
            /**
             * @param statusCode 异常码
             * @param errMsg     异常信息
             */
            @Override
            public void onFailure(int statusCode, String errMsg) {
                if (noticeCountCallback != null) {
                    noticeCountCallback.onFailure(statusCode, errMsg);
                }
            }

            /**
             * @param result 解析结果
             */
            @Override
            public void onSuccess(android.util.Pair<Integer, Integer> result) {
                deliverCounts(result);
            }

            @Override
            public android.util.Pair parseData(JSONObject dataObject) {
                android.util.Pair<Integer, Integer> result = null;
                if (dataObject != null) {
                    // optInt results are boxed into Integer, so {"snTime":5} gives the pair (5,
                    // 0).
                    Integer sn = dataObject.optInt("snTime");
                    Integer un = dataObject.optInt("unTime");
                    result = new android.util.Pair<>(sn, un);
                }
                return result;
            }

            /**
             * @param result 解析结果
             */
            public void deliverCounts(android.util.Pair<Integer, Integer> result) {
                if (noticeCountCallback != null) {
                    // Unboxes the pair into the two int parameters, first as snTime and second as
                    // unTime.
                    noticeCountCallback.onSuccess(result.first, result.second);
                }
            }
        }).setUrl("/v3/{}/user/notice").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_NONE).setParams(map).withCommonParams().setCache(false).create().execute();
    }

    public interface NoticeListCallback {
        void onFailure(int code, String msg);

        void onSuccess(List systemNotices, List userNotices);
    }

    /**
     * Sends a GET that returns two notice arrays, systemNotices and userNotices, each parsed into
     * its own list.
     */
    public void loadNoticeList(Context context, final NoticeListCallback noticeListCallback) {
        HashMap<String, String> map = new HashMap<>();
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<android.util.Pair<List<UserNoticeInfo>, List<UserNoticeInfo>>>() {
            /**
             * @param statusCode 异常码
             * @param errMsg     异常信息
             */
            @Override
            public void onFailure(int statusCode, String errMsg) {
                if (noticeListCallback != null) {
                    noticeListCallback.onFailure(statusCode, errMsg);
                }
            }

            /**
             * @param result 解析结果
             */
            @Override
            public void onSuccess(android.util.Pair<List<UserNoticeInfo>, List<UserNoticeInfo>> result) {
                deliverLists(result);
            }

            @Override
            public android.util.Pair parseData(JSONObject dataObject) {
                android.util.Pair<List<UserNoticeInfo>, List<UserNoticeInfo>> result = null;
                if (dataObject != null) {
                    // Either list is null when its key is absent or not an array, so the listener
                    // has to tell null apart from empty.
                    List<UserNoticeInfo> sns = parseNoticeList(dataObject, "systemNotices");
                    List<UserNoticeInfo> uns = parseUserNoticeList(dataObject, "userNotices");
                    result = new android.util.Pair<>(sns, uns);
                }
                return result;
            }

            /**
             * @param result 解析结果
             */
            public void deliverLists(android.util.Pair<List<UserNoticeInfo>, List<UserNoticeInfo>> result) {
                if (noticeListCallback != null) {
                    noticeListCallback.onSuccess(result.first, result.second);
                }
            }
        }).setUrl("/v3/{}/user/notice/list").setMethod(HttpMethod.GET).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(map).withCommonParams().setCache(false).create().execute();
    }

    /**
     * Returns null when attr is missing or not an array, an empty list for an empty array, and
     * otherwise one UserNoticeInfo per index, built from optJSONObject, which gives null for
     * entries that are not objects.
     */
    public List parseNoticeList(JSONObject dataObject, String attr) {
        List<UserNoticeInfo> sns = null;
        JSONArray nts = dataObject.optJSONArray(attr);
        if (nts != null) {
            sns = new ArrayList<>();
            int size = nts.length();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    sns.add(new UserNoticeInfo(nts.optJSONObject(i)));
                }
            }
        }
        return sns;
    }

    /**
     * Follows the same steps as parseNoticeList; loadNoticeList uses it for the userNotices key.
     */
    public List parseUserNoticeList(JSONObject dataObject, String attr) {
        List<UserNoticeInfo> uns = null;
        JSONArray nts = dataObject.optJSONArray(attr);
        if (nts != null) {
            uns = new ArrayList<>();
            int size = nts.length();
            if (size > 0) {
                for (int i = 0; i < size; ++i) {
                    uns.add(new UserNoticeInfo(nts.optJSONObject(i)));
                }
            }
        }
        return uns;
    }

    public interface PreferenceCallback {
        void onFailure(int code, String msg);

        void onSuccess(HomePageData homePageData);
    }

    /**
     * Sends preferenceType with a PUT; unlike the other requests here, the builder chain leaves
     * out withCommonParams.
     */
    public void updateNovelPreference(Context context, String preferenceType, final PreferenceCallback preferenceCallback) {
        HashMap<String, String> map = new HashMap<>();
        map.put("preferenceType", preferenceType);
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<HomePageData>() {
            /**
             * @param statusCode 异常码
             * @param errMsg     异常信息
             */
            @Override
            public void onFailure(int statusCode, String errMsg) {
                if (preferenceCallback != null) {
                    preferenceCallback.onFailure(statusCode, errMsg);
                }
            }

            /**
             * @param result 解析结果
             */
            @Override
            public void onSuccess(HomePageData result) {
                deliverPreference(result);
            }

            @Override
            public HomePageData parseData(JSONObject dataObject) {
                // The whole dataObject, not a nested data key, goes to HomePageData, and a null
                // one stays null.
                return dataObject == null ? null : new HomePageData(dataObject);
            }

            /**
             * @param result 解析结果
             */
            public void deliverPreference(HomePageData result) {
                if (preferenceCallback != null) {
                    preferenceCallback.onSuccess(result);
                }
            }
        }).setUrl("/v3/{}/user/preference/novel").setMethod(HttpMethod.PUT).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(map).setCache(false).create().execute();
    }

    public interface LoginCallback {
        void onFailure(int code, String msg);

        void onSuccess(boolean isDeviceLogin, int userId, String password);
    }

    /**
     * Sends a DELETE to the login endpoint; the reply's top-level isDeviceLogin, userId and
     * password go to the listener, with missing keys read as false, 0 and an empty string.
     */
    public void deleteLogin(Context context, final LoginCallback loginCallback) {
        HashMap<String, String> map = new HashMap<>();
        new ApiRequest.Builder(context, new ApiRequest.JsonCallback() {
            /**
             * @param statusCode 异常码
             * @param errMsg     异常信息
             */
            @Override
            public void onFailure(int statusCode, String errMsg) {
                if (loginCallback != null) {
                    loginCallback.onFailure(statusCode, errMsg);
                }
            }

            /**
             * @param resObj 请求正常返回结果
             */
            @Override
            public void onSuccess(JSONObject resObj) {
                parseResponse(resObj);
            }

            public void parseResponse(JSONObject response) {
                boolean isDeviceLogin = response.optBoolean("isDeviceLogin");
                int userId = response.optInt("userId");
                String password = response.optString("password");
                if (loginCallback != null) {
                    loginCallback.onSuccess(isDeviceLogin, userId, password);
                }
            }
        }).setUrl("/v3/{}/login").setMethod(HttpMethod.DELETE).setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT).setParams(map).withCommonParams().setCache(false).create().execute();
    }

    /**
     * Static get/set pairs over the public fields; each setter returns the value it stored, e.g.
     * setInviteCount(api, 7) sets the field and returns 7.
     */
    public static int getInviteCount(UserActivityApi userActivityApi) {
        return userActivityApi.inviteCount;
    }

    public static int setInviteCount(UserActivityApi userActivityApi, int value) {
        userActivityApi.inviteCount = value;
        return value;
    }

    public static int getInviteCoin(UserActivityApi userActivityApi) {
        return userActivityApi.inviteCoin;
    }

    public static int setInviteCoin(UserActivityApi userActivityApi, int value) {
        userActivityApi.inviteCoin = value;
        return value;
    }

    public static String getInviteCode(UserActivityApi userActivityApi) {
        return userActivityApi.inviteCode;
    }

    public static String setInviteCode(UserActivityApi userActivityApi, String value) {
        userActivityApi.inviteCode = value;
        return value;
    }

    public static String getInviteRule(UserActivityApi userActivityApi) {
        return userActivityApi.inviteRule;
    }

    public static String setInviteRule(UserActivityApi userActivityApi, String value) {
        userActivityApi.inviteRule = value;
        return value;
    }

    public static String getShareText(UserActivityApi userActivityApi) {
        return userActivityApi.shareText;
    }

    public static String setShareText(UserActivityApi userActivityApi, String value) {
        userActivityApi.shareText = value;
        return value;
    }

    /**
     * Returns the live list, so a caller's edits stay until the next refresh with a code other
     * than 2 clears it.
     */
    public static List getBroadcastList(UserActivityApi userActivityApi) {
        return userActivityApi.broadcastList;
    }

    public static boolean isBound(UserActivityApi userActivityApi) {
        return userActivityApi.bound;
    }

    /**
     * bindInviteUser writes through this setter and the two after it when parsing a bind reply.
     */
    public static boolean setBound(UserActivityApi userActivityApi, boolean value) {
        userActivityApi.bound = value;
        return value;
    }

    public static String getBindRule(UserActivityApi userActivityApi) {
        return userActivityApi.bindRule;
    }

    public static String setBindRule(UserActivityApi userActivityApi, String value) {
        userActivityApi.bindRule = value;
        return value;
    }

    public static String getBindText(UserActivityApi userActivityApi) {
        return userActivityApi.bindText;
    }

    public static String setBindText(UserActivityApi userActivityApi, String value) {
        userActivityApi.bindText = value;
        return value;
    }
}
