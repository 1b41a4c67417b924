/*
 * Sends the account requests to the server through ApiRequest builders and turns each JSON reply
 * into a callback on a small listener interface declared here. Each request method builds its
 * parameters, then an anonymous callback. Its parseData reads the reply and writes user state into
 * AppConfig, and its onSuccess or onFailure hands the result to the listener. Login and
 * registration replies pass through applyJumpTo to store the novel preference and jump targets.
 * Login history from the server is cached as the raw reply string, which loadLoginHistory parses
 * again later without a request.
 */
package app.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.config.AppConfig;
import app.core.AppContext;
import method.HttpMethod;
import network.LoadingMode;
import app.language.LanguageHelper;
import com.pelnoren.audiobook.app.http.ApiRequest;
import com.pelnoren.audiobook.model.AdRecommendEntity;
import com.pelnoren.audiobook.model.LoginHistoryFragmentBean;
import com.pelnoren.audiobook.model.UserInfo;
import com.mayday.readit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi
{
    /**
     * 通过第三方平台令牌登录
     *
     * @param context
     * @param codeToken
     * @param resultListener
     */
    public void loginByThirdPartyCode(final Context context, final LoginResultListener resultListener, final String codeToken, final String codeEmail) {
        // The token is sent with an "android_" prefix, so a token "abc" goes out as "android_abc".
        // referrals is always "0", and email is added only when it is non-empty.
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", "android_" + codeToken);
        params.put("referrals", "0");
        if (!TextUtils.isEmpty(codeEmail)) {
            params.put("email", codeEmail);
        }
        new ApiRequest
                .Builder(context, new ApiRequest.DataCallback<ContentLinePos<Boolean, String, Boolean>>() {
            @Override
            public ContentLinePos<Boolean, String, Boolean> parseData(JSONObject data) {
                // Stays null when the reply has no data object. Otherwise the triple holds the
                // new-user flag, the server language and whether the preference page should open.
                ContentLinePos<Boolean, String, Boolean> result = null;
                if (data != null) {
                    String userID = data.optString("userID");
                    int preferenceNovel = data.optInt("preferenceNovel");
                    boolean isNewUser = false;
                    // User state is saved only when a user ID came back and AppContext reports
                    // ready. Otherwise isNewUser stays false, while the language and page flag are
                    // still read.
                    if (!TextUtils.isEmpty(userID) && AppContext.isReady()) {
                        applyJumpTo(preferenceNovel, data);
                        // A reply without isNewUser counts as a new user, because the fallback
                        // value is 1.
                        isNewUser = data.optInt("isNewUser", 1) == 1;
                        // The last argument records whether the login carried an email. This save
                        // does not depend on the language check in onSuccess, so it is kept even
                        // when that check reports failure.
                        AppConfig.getUserConfig().saveThirdPartyLogin(codeToken, userID, isNewUser, !TextUtils.isEmpty(codeEmail));
                    }
                    String language = data.optString("language");
                    // Only the value 1 opens the preference page; a missing key reads as 0.
                    boolean preferredPage = data.optInt("isPreferredPage") == 1;
                    result = new ContentLinePos<>(isNewUser, language, preferredPage);
                }
                return result;
            }

            @Override
            public void onSuccess(ContentLinePos<Boolean, String, Boolean> result) {
                // The login is reported as successful only if the app supports the server
                // language. That language is applied before the listener is told.
                String language = result.second;
                if (LanguageHelper.getInstance().isSupportedCode(language)) {
                    LanguageHelper.getInstance().applyLanguageCode(context, language);
                    if (resultListener != null) {
                        resultListener.onLoginSuccess(result.first, result.third);
                    }
                } else {
                    if (resultListener != null) {
                        // An unsupported language becomes a failure with code -1 and a localized
                        // message, even though the server call itself succeeded.
                        resultListener.onLoginFailure(-1, context.getString(R.string.error_msg_language_not_supported));
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (resultListener != null) {
                    resultListener.onLoginFailure(code, message);
                }
            }
        })
                .setTag("/v3/{}/login")
                .setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT)
                .setMethod(HttpMethod.PUT)
                .setParams(params)
                .create()
                .execute();
    }

    public void loadLoginHistoryList(Context context, final LoginHistoryListener listener) {
        // The history request carries no parameters and shows no loading indicator.
        HashMap<String, Object> params = new HashMap<>();
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<List>() {
            @Override
            public void onSuccess(List data) {
                deliver(data);
            }

            @Override
            public List parseData(JSONObject data) {
                List result = null;
                if (data != null) {
                    JSONArray loginList = data.optJSONArray("loginList");
                    // An absent or empty loginList leaves the result null rather than an empty
                    // list.
                    if (loginList != null && loginList.length() > 0) {
                        result = new ArrayList<>();
                        for (int i = 0; i < loginList.length(); i++) {
                            result.add(new LoginHistoryFragmentBean(loginList.optJSONObject(i)));
                        }
                    }
                    // Only a non-empty history replaces the cached copy, so an empty reply keeps
                    // the earlier history that loadLoginHistory reads. The whole reply object is
                    // stored, not just the array.
                    if (result != null && result.size() > 0) {
                        AppConfig.getGlobalConfig().setLoginHistory(data.toString());
                    }
                }
                return result;
            }

            // Passes the parsed list, which may be null, straight to the listener.
            public void deliver(List data) {
                if (listener != null) {
                    listener.onHistoryLoaded(data);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailure(code, message);
                }
            }
        })
                .setTag("/v3/{}/login/history")
                .setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT)
                .setMethod(HttpMethod.GET)
                .setParams(params)
                .setShowLoading(false)
                .create()
                .execute();
    }

    /**
     * Receives the server login history; the list is null when the server returned none.
     */
    public interface LoginHistoryListener {
        void onHistoryLoaded(List<LoginHistoryFragmentBean> list);

        void onFailure(int code, String message);
    }

    /**
     * 密码登录
     *
     * @param context
     * @param userID
     * @param password
     */
    public void loginWithPassword(final Context context, String userID, String password, final PasswordLoginListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // User ID and password are sent as given; LoginManager rejects empty values before calling
        // this.
        params.put("userID", userID);
        params.put("password", password);
        // A raw JSON callback is used, so the reply is read in onSuccess rather than in a separate
        // parse step.
        new ApiRequest.Builder(context, new ApiRequest.JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                handleLogin((JSONObject) data);
            }

            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onLoginFailure(code, message);
                }
            }

            private void handleLogin(JSONObject data) {
                // status is passed through unchanged. LoginManager treats 0 as success, 1 as an
                // unknown user ID and 2 as a wrong password.
                int status = data.optInt("status");
                String authorizeToken = data.optString("authorizeToken");
                int isNewUser = data.optInt("isNewUser");
                int preferenceNovel = data.optInt("preferenceNovel");
                // Preference and jump targets are stored before any status check, so they are
                // written whatever status the reply holds.
                applyJumpTo(preferenceNovel, data);

                String language = data.optString("language");
                JSONObject jumpObj = data.optJSONObject("jumpTo");
                if (jumpObj != null) {
                    int boyNovel = jumpObj.optInt("boyNovel");
                    int girlNovel = jumpObj.optInt("girlNovel");
                    int skip = jumpObj.optInt("skip");
                    AppConfig.getUserConfig().setJumpTo(boyNovel, girlNovel, skip);
                }

                int preferenceOpenState = data.optInt("isPreferredPage");

                // The language is applied before the caller checks the status or whether the
                // language is supported.
                LanguageHelper.getInstance().applyLanguageCode(context, language);
                if (listener != null) {
                    // The page flag is true only when isPreferredPage is 1.
                    listener.onLoginSuccess(status, authorizeToken, isNewUser, language, preferenceOpenState == 1);
                }
            }
        })
                .setTag("/v3/{}/login/account")
                .setMethod(HttpMethod.PUT)
                .setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT)
                .setParams(params)
                .setShowLoading(false)
                .create()
                .execute();
    }

    public interface PasswordLoginListener {
        /**
         * isNewUser stays the raw integer from the reply, unlike the boolean used by the
         * third-party login.
         */
        void onLoginSuccess(int status, String authorizeToken, int isNewUser, String language, boolean preferenceOpenState);

        void onLoginFailure(int code, String message);
    }

    /**
     * 用户中心
     *
     * @param resultListener
     */
    public void loadUserInfo(final Context context, boolean isReset, boolean isShowLoading, final UserInfoListener resultListener) {
        // No parameters are sent; the loading mode follows isShowLoading.
        ApiRequest.Builder builder = new ApiRequest.Builder(context, new ApiRequest.DataCallback<Pair<UserInfo, Boolean>>() {
            @Override
            public Pair<UserInfo, Boolean> parseData(JSONObject data) {
                Pair<UserInfo, Boolean> result = null;
                if (data != null) {
                    // Reads the bind coupon value before the user fields are written to config, so
                    // the comparison below shows whether these writes changed it.
                    long beforeCoupons = AppConfig.getUserConfig().getBindCoupons();
                    UserInfo usrInfo = new UserInfo(data);
                    AppConfig userConfig = AppConfig.getUserConfig();
                    userConfig.setCoinBalance(usrInfo.getCoin());
                    userConfig.setCouponBalance(usrInfo.getCoupon());
                    userConfig.setAutoBuy(usrInfo.getAutoBuy());
                    userConfig.setVideoAutoBuy(usrInfo.getVideoAutoBuy());
                    userConfig.setVipExpireTime(usrInfo.getVipExpiry());
                    userConfig.setVipType(usrInfo.getVipType());
                    long afterCoupons = AppConfig.getUserConfig().getBindCoupons();
                    // True when the stored value differs: 5 before and 8 after gives true, and
                    // equal values give false.
                    boolean bindCouponsChanged = afterCoupons != beforeCoupons;
                    // When the UI is Chinese, a mismatch between the local language code and the
                    // server's, ignoring case, triggers a download of converter data for the
                    // current language.
                    if (LanguageHelper.getInstance().isChinese()) {
                        String serverLanguage = usrInfo.getLanguage();
                        String languageCode = LanguageHelper.getInstance().getLanguageCode();
                        if (!languageCode.equalsIgnoreCase(serverLanguage)) {
                            LanguageHelper.getInstance().downloadConverterData(context, LanguageHelper.getInstance().getCurrentLanguage());
                        }
                    }
                    // Null only when the reply had no data object.
                    result = new Pair<>(usrInfo, bindCouponsChanged);
                }

                return result;
            }

            @Override
            public void onSuccess(Pair<UserInfo, Boolean> data) {
                deliver(data);
            }

            public void deliver(Pair<UserInfo, Boolean> data) {
                if (resultListener != null) {
                    // The closed state is written as 1 or 0 after the listener runs, and only when
                    // a listener was given.
                    resultListener.onUserInfoLoaded(data.first, data.second);
                    int isClose = data.first.isClosed() ? 1 : 0;
                    AppConfig.getUserConfig().setClosedState(isClose);
                }
            }


            @Override
            public void onFailure(int code, String message) {
                if (resultListener != null) {
                    resultListener.onFailure(code, message);
                    // A failed request marks the closed state as -1, again only when a listener
                    // was given.
                    AppConfig.getUserConfig().setClosedState(-1);
                }
            }
        })
                .setTag("/v3/{}/user/me")
                .setMethod(HttpMethod.GET)
                .setShowLoading(false)
                .setLoadingMode(isShowLoading ? LoadingMode.HTTP_LOADING_DEFAULT : LoadingMode.HTTP_LOADING_NONE);
        // reset is applied to the builder before create, so it affects this request only when
        // isReset is true.
        if (isReset) {
            builder.reset();
        }
        builder.create().execute();
    }

    /**
     * 设置免限自动购买
     *
     * @param context
     * @param autobuy        自动购买
     * @param vedioAutobuy   视频自动购买
     * @param autoBuyListener
     */
    public void updateAutoBuySettings(Context context, final int autobuy, final int vedioAutobuy, final AutoBuyListener autoBuyListener) {
        HashMap<String, Object> params = new HashMap<>();
        // Both flags are sent as decimal strings, so 1 becomes "1".
        params.put("autoBuy", String.valueOf(autobuy));
        params.put("videoAutoBuy", String.valueOf(vedioAutobuy));

        // Uses the same path as loadUserInfo, but with PUT.
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onSuccess(Object data) {
                // Local config is updated only after the server accepts the change. Any exception
                // while saving is swallowed, so the listener is still told of success.
                try {
                    AppConfig.getUserConfig().setAutoBuy(autobuy);
                    AppConfig.getUserConfig().setVideoAutoBuy(vedioAutobuy);
                } catch (Exception ex) {

                }
                if (null != autoBuyListener) {
                    autoBuyListener.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (null != autoBuyListener) {
                    autoBuyListener.onFailure(code, message);
                }
            }
        })
                .setTag("/v3/{}/user/me")
                .setMethod(HttpMethod.PUT)
                .setParams(params)
                .setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT)
                .create()
                .execute();
    }

    public interface AutoBuyListener {
        void onSuccess();

        void onFailure(int code, String message);
    }

    /**
     * 用户更改语言
     *
     * @param context
     * @param language
     * @param listener
     */
    public void updateLanguage(Context context, final String language, final LanguageUpdateListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // Only the server copy changes here; this method does not apply the language locally.
        params.put("language", language);
        new ApiRequest.Builder(context, new ApiRequest.SimpleCallback() {
            @Override
            public void onSuccess(Object data) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailure(code, message);
                }
            }
        })
                .setTag("/v3/{}/user/info")
                .setMethod(HttpMethod.PUT)
                .setParams(params)
                .setShowLoading(false)
                .setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT)
                .create()
                .execute();
    }

    public interface LanguageUpdateListener {
        void onSuccess();

        void onFailure(int code, String message);
    }

    /**
     * 注册接口
     *
     * @param context
     * @param codeToken
     * @param listener
     */
    public void registerByCode(Context context, String codeToken, final RegisterListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        // The code gets the same "android_" prefix as in loginByThirdPartyCode.
        params.put("code", "android_" + codeToken);
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<ContentLinePos<String, String, Boolean>>() {
            @Override
            public ContentLinePos<String, String, Boolean> parseData(JSONObject data) {
                if(data != null) {
                    String userID = data.optString("userID");
                    String password = data.optString("password");
                    int isNewUser = data.optInt("isNewUser");
                    // The third value handed to the listener is true only when isNewUser is 1, and
                    // LoginManager reads it as the new-user flag.
                    boolean preferenceOpenState = (isNewUser == 1);
                    int preferenceNovel = data.optInt("preferenceNovel");
                    // The reply yields a result only when both user ID and password are non-empty,
                    // and only then are preference and jump targets stored. Otherwise null is
                    // returned.
                    if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(password)) {
                        applyJumpTo(preferenceNovel, data);
                        return new ContentLinePos<>(userID, password, preferenceOpenState);
                    }
                }

                return null;
            }

            @Override
            public void onSuccess(ContentLinePos<String, String, Boolean> data) {
                deliver(data);
            }

            public void deliver(ContentLinePos<String, String, Boolean> data) {
                String userID = data.first;
                String password = data.second;
                // Both values present gives success. Exactly one present gives a failure with code
                // 0 and a null message. Both empty calls neither listener method.
                if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(password)) {
                    if (null != listener) {
                        listener.onRegisterSuccess(userID, password, data.third);
                    }
                } else if (!TextUtils.isEmpty(userID) || !TextUtils.isEmpty(password)) {
                    if (null != listener) {
                        listener.onRegisterFailure(0, null);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onRegisterFailure(code, message);
                }
            }
        })
                .setTag("/v3/{}/login/reg")
                .setMethod(HttpMethod.PUT)
                .setLoadingMode(LoadingMode.HTTP_LOADING_DEFAULT)
                .setParams(params)
                .setShowLoading(false)
                .create()
                .execute();
    }

    /**
     * 获取配置信息
     *
     * @param context
     * @param listener
     */
    public void loadSettings(final Context context, final SettingsListener listener) {
        // Sends no parameters; the request runs with reset applied and no loading indicator.
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<List<FontConfig>>() {
            @Override
            public List<FontConfig> parseData(JSONObject data) {
                if (data != null) {
                    JSONArray array = data.optJSONArray("fontInfo");
                    // A missing fontInfo array gives null, while an empty array gives an empty
                    // list.
                    if (array != null) {
                        List<FontConfig> fontConfigList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            FontConfig fontConfig = new FontConfig(array.optJSONObject(i));
                            // Each font's weight is its index in the reply, so the first font gets
                            // 0 and the third gets 2.
                            fontConfig.setWeight(i);
                            fontConfigList.add(fontConfig);
                        }
                        return fontConfigList;
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(List<FontConfig> data) {
                deliver(data);
            }

            public void deliver(List<FontConfig> data) {
                if (listener != null) {
                    listener.onSettingsLoaded(data);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (listener != null) {
                    listener.onFailure(code, message);
                }
            }
        })
                .setTag("/v3/{}/settings")
                .setLoadingMode(LoadingMode.HTTP_LOADING_NONE)
                .setMethod(HttpMethod.GET)
                .setShowLoading(false)
                .reset()
                .create()
                .execute();
    }

    /**
     * fontInfo is null when the reply lacked the array.
     */
    public interface SettingsListener {
        void onSettingsLoaded(List<FontConfig> fontInfo);

        void onFailure(int code, String message);
    }

    public void loadAdRecommend(Context context, final AdRecommendListener listener) {
        // The listener must not be null, since both callbacks call it without a check.
        new ApiRequest.Builder(context, new ApiRequest.DataCallback<AdRecommendEntity>() {
            @Override
            public AdRecommendEntity parseData(JSONObject data) {
                if (data != null) {
                    return new AdRecommendEntity(data);
                }
                return null;
            }

            @Override
            public void onSuccess(AdRecommendEntity data) {
                deliver(data);
            }

            @Override
            public void onFailure(int code, String message) {
                // Failures are reported through onResult, which AdRecommendListener inherits.
                listener.onResult(code, message);
            }

            public void deliver(AdRecommendEntity data) {
                listener.onRecommend(data);
            }
        })
                .setTag("/v3/{}/adjust/recommend")
                .setMethod(HttpMethod.GET)
                .setLoadingMode(LoadingMode.HTTP_LOADING_NONE)
                .setShowLoading(false)
                .reset()
                .create()
                .execute();
    }

    public interface AdRecommendListener extends ResultCallback {
        void onRecommend(AdRecommendEntity data);
    }

    /**
     * 获取缓存的本地历史记录
     *
     * @return
     */
    public List<LoginHistoryFragmentBean> loadLoginHistory() {
        // Reads the reply string cached by loadLoginHistoryList and parses it again without a
        // network request.
        List<LoginHistoryFragmentBean> dataList = null;
        String history = AppConfig.getGlobalConfig().getLoginHistory();
        JSONArray loginList = null;
        try {
            // An unparseable cache leaves loginList null, so the method returns null.
            JSONObject data = new JSONObject(history);
            loginList = data.optJSONArray("loginList");
        } catch (JSONException e) {
            // 缓存无效时返回 null
        }
        // A present but empty loginList gives an empty list, while a missing one gives null.
        if (loginList != null) {
            dataList = new ArrayList<>();
            if (loginList.length() > 0) {
                for (int i = 0; i < loginList.length(); i++) {
                    dataList.add(new LoginHistoryFragmentBean(loginList.optJSONObject(i)));
                }
            }
        }
        return dataList;
    }

    public interface UserInfoListener {
        /**
         * bindCouponsChanged is true when saving this reply to config changed the stored bind
         * coupon value.
         */
        void onUserInfoLoaded(UserInfo userInfo, boolean bindCouponsChanged);
        void onFailure(int code, String message);
    }

    public interface RegisterListener {
        /**
         * isNewUser carries the value derived from isNewUser == 1 in the registration reply.
         */
        void onRegisterSuccess(String userID, String pwd, Boolean isNewUser);

        void onRegisterFailure(int code, String message);
    }

    /**
     * 三方登录回调
     */
    public interface LoginResultListener {
        /**
         * isNewUser is true when the reply lacked the key or held 1. preferenceOpenState is true
         * only for isPreferredPage 1.
         */
        void onLoginSuccess(boolean isNewUser, boolean preferenceOpenState);

        void onLoginFailure(int code, String message);
    }

    /**
     * Stores the preference value every time, and the jump targets only when a jumpTo object is
     * present. Keys missing inside jumpTo are stored as 0.
     */
    public final void applyJumpTo(final int preferenceType, final JSONObject dataJson) {
        AppConfig.getUserConfig().setPreferenceNovel(preferenceType);
        JSONObject jumpObj = dataJson.optJSONObject("jumpTo");
        if (jumpObj != null) {
            int boyNovel = jumpObj.optInt("boyNovel");
            int girlNovel = jumpObj.optInt("girlNovel");
            int skip = jumpObj.optInt("skip");
            AppConfig.getUserConfig().setJumpTo(boyNovel, girlNovel, skip);
        }
    }
}
