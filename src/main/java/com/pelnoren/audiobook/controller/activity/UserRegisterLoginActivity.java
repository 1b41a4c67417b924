/*
 * Handles account-and-password login, with an optional mode that pre-fills server-issued
 * credentials for this device. initData binds the views and creates the LoginManager, and it must
 * run before initEvent, which reads the mode and fills or locks the fields. A text watcher enables
 * the login button only while both fields have text. A successful login either saves the
 * preference and opens the home screen, or returns RESULT_OK with new-user and preference flags
 * for the caller to act on.
 */
package com.pelnoren.audiobook.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnoren.audiobook.app.analysis.EventManager;
import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.controller.activity.base.BaseSoftKeyboardActivity;
import com.mayday.readit.R;

import app.util.ApiErrorHandler;
import app.util.ToastUtils;
import statusbar.StatusBarUtils;
import app.config.AppConfig;
import app.core.DeviceInfo;
import app.user.HomePageData;
import app.user.LoginManager;
import app.user.PageSource;
import app.user.UserActivityApi;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

@TrackTitle(title = "注册/账号密码登录")
public class UserRegisterLoginActivity extends BaseSoftKeyboardActivity {

    public EditText loginIdEdit;
    public EditText passwordEdit;
    public BaseTextView hintView;
    public TextView loginButton;
    public LoginManager loginHelper;
    /**
     * Read from the LoginManager.KEY_ACTIVITY_TYPE extra; the default of -1 matches neither mode,
     * so the hint view keeps its layout visibility.
     */
    public int loginType;
    /**
     * Created on first use by ensureEventManager.
     */
    public EventManager eventManager;

    @Override
    public void initEvent() {
        Intent intent = getIntent();
        loginType = intent.getIntExtra(LoginManager.KEY_ACTIVITY_TYPE, -1);
        String userName = intent.getStringExtra("userName");
        String passWord = intent.getStringExtra("passWord");
        if (loginType == LoginManager.TYPE_FIRST) {
            hintView.setVisibility(View.GONE);
        } else if (loginType == LoginManager.TYPE_SECOND) {
            hintView.setVisibility(View.VISIBLE);
            String deviceId = DeviceInfo.getDeviceId();
            fillSavedAccount(deviceId);
            loginIdEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
            // 使输入密码可见
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Explicit credentials from the intent are used only when both are non-empty; a single
        // value is ignored.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
            loginIdEdit.setText(userName);
            passwordEdit.setText(passWord);
        }
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_account_password);
        loginIdEdit = (EditText) findViewById(R.id.user_login_id);
        passwordEdit = (EditText) findViewById(R.id.user_login_password);
        hintView = findViewById(R.id.user_login_hint);
        loginButton = (TextView) findViewById(R.id.user_login);
        loginHelper = new LoginManager(this);
        findViewById(R.id.user_login_back).setOnClickListener(this::onBackClick);
        loginButton.setOnClickListener(this::onLoginClick);
        loginIdEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs after each edit in either field; the button is enabled only when neither field
            // is empty, so clearing one field disables it again.
            loginButton.setEnabled(!TextUtils.isEmpty(loginIdEdit.getText())
                    && !TextUtils.isEmpty(passwordEdit.getText()));
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void onBackClick(View view) {
        Helper.trackViewOnClick(view);
        finish();
    }

    private EventManager ensureEventManager() {
        if (eventManager == null) {
            eventManager = new EventManager(this);
        }
        return eventManager;
    }

    @Override
    public void initView() {

    }

    @Override
    public void applySystemBarStyle() {
        StatusBarUtils.setTranslucentStatusBar(UserRegisterLoginActivity.this, true);
    }

    public void login(String account, String password) {
        if (loginHelper != null) {
            // Only runs once initData has created loginHelper; otherwise the call does nothing.
            loginHelper.loginWithPassword(account, password, new LoginManager.PasswordLoginListener() {
                @Override
                public void onFailure(int statusCode, String statusMsg) {
                    if (!TextUtils.isEmpty(statusMsg)) {
                        ToastUtils.showText(statusMsg);
                    }
                }

                @Override
                public void onSuccess(int status, int isNewUser, boolean isLike) {
                    // The account is stored and the login event recorded before the screen decides
                    // where to go next.
                    AppConfig.getUserConfig().setLoginAccount(account);
                    ensureEventManager().userLogin(account);

                    // A preference status of 0 with isLike false sends the user straight home via
                    // onLoginSuccess, which does not finish this screen. Any other case hands both
                    // flags back to the caller with RESULT_OK.
                    if (AppConfig.getUserConfig().getPreferenceStatus() == 0 && !isLike) {
                        onLoginSuccess();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(LoginManager.KEY_IS_NEW_USER, isNewUser);
                        intent.putExtra(LoginManager.KEY_IS_ENTER_PREFERENCE, isLike);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    public final void onLoginClick(View view) {
        Helper.trackViewOnClick(view);
        String accountName = loginIdEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // Whitespace-only input is rejected here, but submitLogin reads the fields again and sends
        // them untrimmed.
        if (!TextUtils.isEmpty(accountName) && !TextUtils.isEmpty(password)) {
            submitLogin();
        }
    }

    public void fillSavedAccount(String mac) {
        if (loginHelper != null) {
            // The listener writes the returned account and password into the fields, or shows the
            // server message on failure.
            loginHelper.registerByThirdParty(mac, new LoginManager.RegisterResultListener() {
                @Override
                public void onRegisterSuccess(String statusMsg, String password) {
                    loginIdEdit.setText(statusMsg);
                    passwordEdit.setText(password);
                }

                @Override
                public void onRegisterFailure(int statusCode, String statusMsg) {
                    if (!TextUtils.isEmpty(statusMsg)) {
                        ToastUtils.showText(statusMsg);
                    }
                }
            });
        }
    }

    public void onLoginSuccess(){
        // Sends "1" as the preference. On success the status is stored as 1 before the home page
        // value is checked.
        new UserActivityApi().updateNovelPreference(this, "1" , new UserActivityApi.PreferenceCallback() {
            @Override
            public void onSuccess(HomePageData homePage) {
                AppConfig.getUserConfig().setPreferenceStatus(1);
                // The home page counts as a video tab when it matches either PageSource value; for
                // example, a VIDEO_HOME match sets isVideoTab true and isRecommendationTab false.
                boolean isRecommendationTab = TextUtils.equals(homePage.getHomePage(), PageSource.VIDEO_RECOMMEND.getValue());
                boolean isHomeTab = TextUtils.equals(homePage.getHomePage(), PageSource.VIDEO_HOME.getValue());
                boolean isVideoTab = isRecommendationTab || isHomeTab;
                if (isVideoTab) {
                    // Video landing pages reset the saved default tab to 0 before home starts.
                    AppConfig.getUserConfig().setDefaultTab(0);
                }
                HomeActivity.startHome(UserRegisterLoginActivity.this, isVideoTab, isRecommendationTab);
            }

            @Override
            public void onFailure(int statusCode, String statusMsg) {
                // On failure the user stays on this screen and ApiErrorHandler shows the error.
                ApiErrorHandler.showErrorToast(statusCode, statusMsg);
            }
        });
    }

    public void submitLogin() {
        login(loginIdEdit.getText().toString(), passwordEdit.getText().toString());
    }
}
