/*
 * Checks login and registration input, calls AccountApi, and filters its results before passing
 * them to the caller's listener. All calls use the Context given at construction and one
 * AccountApi instance. Password login turns server status codes into toasts. Third-party
 * registration also reports new users to the analytics managers. Every forwarding callback does
 * nothing when the caller's listener is null.
 */
package app.user;

import android.content.Context;
import android.text.TextUtils;

import app.language.LanguageHelper;
import app.util.ToastUtils;
import com.pelnoren.audiobook.app.analysis.AdjustManager;
import com.pelnoren.audiobook.app.analysis.EventManager;
import com.mayday.readit.R;

/***
 * 登录的处理
 */
public class LoginManager {

    public static int TYPE_SECOND = 2;
    public static String KEY_IS_NEW_USER = "isNewUser";
    public static String KEY_ACTIVITY_TYPE = "activityType";
    public Context context;
    public static String KEY_IS_ENTER_PREFERENCE = "is_enter_preference";

    public static int TYPE_FIRST = 1;

    public AccountApi accountApi;

    public LoginManager(Context context) {
        this.context = context;
        accountApi = new AccountApi();
    }

    public void loginByCodeAndEmail(String codeToken, String codeEmail, final ThirdPartyLoginListener listener) {
        // Returns without a callback only when both token and email are empty; either one is
        // enough to send the request.
        if (TextUtils.isEmpty(codeToken) && TextUtils.isEmpty(codeEmail)) {
            return;
        }
        accountApi.loginByThirdPartyCode(context, new AccountApi.LoginResultListener() {
            @Override
            public void onLoginSuccess(boolean isNewUser, boolean preferenceOpenState) {
                if(listener != null) {
                    listener.onLoginSuccess(isNewUser,preferenceOpenState);
                }
            }

            @Override
            public void onLoginFailure(int code, String message) {
                if(listener != null) {
                    listener.onLoginFailure(code,message);
                }
            }
        }, codeToken, codeEmail);
    }

    public interface ThirdPartyLoginListener {
        void onLoginSuccess(boolean isNewUser, boolean preferenceOpenState);
        void onLoginFailure(int code, String message);
    }

    public void registerByThirdParty(String openID, final RegisterResultListener listener) {
        // An empty openID returns at once with no callback.
        if (TextUtils.isEmpty(openID)) {
            return;
        }
        accountApi.registerByCode(context, openID, new AccountApi.RegisterListener() {
            @Override
            public void onRegisterSuccess(String userID, String pwd, Boolean isNewUser) {
                if (null != listener) {
                    // Success is forwarded only with both user ID and password. The analytics
                    // events follow only for a new user, so nothing is reported when the listener
                    // is null.
                    if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(pwd)) {
                        listener.onRegisterSuccess(userID, pwd);
                        if (isNewUser) {
                            AdjustManager.ins().eventRegister(userID);
                            EventManager eventManager = new EventManager(context);
                            eventManager.newUserRegister(userID);
                        }
                    }
                }
            }

            @Override
            public void onRegisterFailure(int code, String message) {
                if (listener != null) {
                    listener.onRegisterFailure(code, message);
                }
            }
        });
    }



    public void loginWithPassword(String userID, String password, final PasswordLoginListener listener) {
        // Empty input shows a toast and returns without calling the listener.
        if (TextUtils.isEmpty(userID)) {
            ToastUtils.showToast(R.string.input_user_id);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(R.string.input_password);
            return;
        }
        accountApi.loginWithPassword(context, userID, password, new AccountApi.PasswordLoginListener() {
            @Override
            public void onLoginSuccess(int status,String authorizeToken,int isNewUser,String language,boolean preferenceOpenState) {
                if(listener != null) {
                    // Status 0 with a supported language is success. Status 0 with an unsupported
                    // language, and statuses 1 and 2, only show toasts. Any other status does
                    // nothing.
                    if(status == 0) {
                        if(LanguageHelper.getInstance().isSupportedCode(language)) {
                            listener.onSuccess(status,isNewUser,preferenceOpenState);
                        }else {
                            ToastUtils.showToast(R.string.error_msg_language_not_supported);
                        }
                    }else if(status == 1){// 用户ID不存在
                        ToastUtils.showToast(R.string.id_error);
                    }else if(status == 2) {// 用户ID与密码不匹配
                        ToastUtils.showToast(R.string.password_error);
                    }
                }
            }

            @Override
            public void onLoginFailure(int code, String message) {
                if(listener != null) {
                    listener.onFailure(code,message);
                }
            }
        });

    }


    public interface PasswordLoginListener {
        void onSuccess(int status,int isNewUser,boolean preferenceOpenState);
        void onFailure(int code, String message);
    }


    public interface RegisterResultListener {
        void onRegisterSuccess(String userID, String pwd);
        void onRegisterFailure(int code, String message);
    }


}
