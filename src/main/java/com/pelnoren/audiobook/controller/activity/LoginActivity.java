/*
 * Sign-in screen offering Google sign-in, account login, quick registration and a list of recent
 * accounts. Google sign-in runs through GoogleSignInHelper, whose callback hands the user id and
 * security code to LoginManager.loginByCodeAndEmail. Account login and registration open
 * UserRegisterLoginActivity through registerLauncher and come back through onLoginResult. Each
 * success path meets in onLoginSuccess, which routes to the preference screen, navigateHome or
 * HomeActivity depending on the stored preference flag. setHistoryVisible toggles a
 * LoginHistoryFragment against loginLayout, and historyHidden records which of the two is showing.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnoren.audiobook.app.analysis.EventManager;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.controller.activity.logo.NewUserPreference;
import com.mayday.readit.R;

import app.config.AppConfig;
import app.meldelor.CallbackHost;
import app.meldelor.DialogType;
import user.home.LoginHistoryFragment;
import app.language.LanguageHelper;
import listener.ClickListener;

import java.util.List;

import party.analytics.android.sdk.annotation.TrackTitle;
import party.analytics.android.sdk.autotrack.Helper;

import statusbar.StatusBarUtils;
import app.user.AccountApi;
import app.user.GoogleSignInHelper;
import app.user.HomePageData;
import app.user.PageSource;
import app.user.LoginManager;
import app.user.UserActivityApi;
import app.util.ActivityTracker;
import app.util.ApiErrorHandler;
import app.util.ToastUtils;

/**
 * 登录界面
 */
@TrackTitle(title = "登录")
public class LoginActivity extends BaseActivity {

    /**
     * Web页跳转
     */
    public TextView agreementText;

    /**
     * 登录方式
     */
    public TextView loginMethodsButton;

    /**
     * 登录列表
     */
    public LoginHistoryFragment historyFragment;

    /**
     * 是否隐藏登录历史
     */
    public boolean historyHidden;

    /**
     * 快速登录
     */
    public LoginManager accountManager;

    /**
     * Google登录
     */
    public GoogleSignInHelper loginManager;

    /**
     * Supplies login history twice: synchronously through loadLoginHistory in initEvent, and
     * asynchronously through loadLoginHistoryList in setupAccountListener.
     */
    public AccountApi methodsLoader;

    /**
     * 最近账号登录
     */
    public List recentAccounts;
    /**
     * 相关统计
     */
    public EventManager eventManager;

    /**
     * setHistoryVisible keeps this layout visible exactly when the history fragment is hidden.
     */
    public View loginLayout;

    /**
     * Filled from the "token_invalid" extra in initView; when true, initData shows a
     * non-cancelable dialog.
     */
    public boolean tokenInvalid = false;


    /**
     * Registered in initEvent. Both startRegister and startRegisterLogin launch through it, and
     * each result reaches onLoginResult through resultCallback.
     */
    public ActivityResultLauncher<Intent> registerLauncher;

    @Override
    public void initEvent() {
        accountManager = new LoginManager(this);
        methodsLoader = new AccountApi();
        loginManager = new GoogleSignInHelper(this, new GoogleSignInHelper.Callback() {
            @Override
            public void onSuccess(String userId, String securityCode) {
                // If either value is empty, it is treated as error 0, which then goes through the
                // services check in onError.
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(securityCode)) {
                    onError(0);
                } else {
                    if (accountManager != null) {
                        accountManager.loginByCodeAndEmail(userId, securityCode, new LoginManager.ThirdPartyLoginListener() {
                            @Override
                            public void onLoginSuccess(boolean isNewUser, boolean isEnterPreference) {
                                // isSwitch is false here, so the success toast appears. A
                                // registration event is sent only for new users; a login event is
                                // sent every time.
                                LoginActivity.this.onLoginSuccess(isNewUser, false, isEnterPreference);
                                if (isNewUser) {
                                    getEventManager().newUserRegister(userId);
                                }
                                getEventManager().userLogin(userId);
                            }

                            @Override
                            public void onLoginFailure(int errorCode, String errorMessage) {
                                // The LoginManager error code is not passed on; showLoginError
                                // receives 0.
                                onLoginFailed(0);
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancel() {
                // Dismisses the progress dialog that onSignInClick showed before starting sign-in.
                CallbackHost.dismissFor(LoginActivity.this);
                ToastUtils.showToast(R.string.login_cancel);
            }

            @Override
            public void onError(int errorCode) {
                int version = GoogleSignInHelper.getServicesVersion(LoginActivity.this);
                int available = GoogleSignInHelper.getServicesAvailability(LoginActivity.this);
                // Only when the services version is not supported are the availability and version
                // passed on for the error message.
                boolean unsupported = !GoogleSignInHelper.isSupportedVersion(available, version);
                if (unsupported) {
                    showLoginError(errorCode, available, version);
                } else {
                    // onLoginFailed passes 0 for both availability and version to showLoginError.
                    onLoginFailed(errorCode);
                }
            }
        });
        // The AndroidX rule requires registerForActivityResult to run before the activity reaches
        // STARTED, so it is done during setup.
        registerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultCallback);
        recentAccounts = methodsLoader.loadLoginHistory();
        // The fragment is added only on a fresh start. After recreation, the fragment manager
        // restores it under the same tag.
        if (savedInstanceState == null) {
            showHistoryFragment();
        }
        // The initial toggle comes from the locally stored history; setupAccountListener refines
        // it later. This step relies on initData having bound loginMethodsButton.
        if (recentAccounts != null && recentAccounts.size() > 0) {
            setHistoryVisible(true);
            loginMethodsButton.setText(R.string.login_other_login_methods);
            loginMethodsButton.setVisibility(View.VISIBLE);
        } else {
            setHistoryVisible(false);
            loginMethodsButton.setVisibility(View.GONE);
        }
        setupAccountListener();

    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            // The user config is reset only on first creation, not when the activity is recreated
            // from saved state.
            AppConfig.getUserConfig().reset();
        }

        // All three buttons share clickListener, which routes by view id.
        findViewById(R.id.account_login).setOnClickListener(clickListener);
        findViewById(R.id.quick_registration).setOnClickListener(clickListener);
        findViewById(R.id.sign_in_button).setOnClickListener(clickListener);

        if(StatusBarUtils.isImmersiveSupported()){
            StatusBarUtils.setImmersive(this);
        }

        loginLayout = findViewById(R.id.login_layout);
        loginMethodsButton = findViewById(R.id.login_methods);
        agreementText = findViewById(R.id.login_agreement);

        loginMethodsButton.setOnClickListener(clickListener);

        // Relies on initView having already read the extra into tokenInvalid.
        if(tokenInvalid){
            CallbackHost.createSimple(DialogType.UnCancelable, LoginActivity.this, R.string.login_invalid, R.string.confirm, null).show();
        }

        // 设置协议内容
        setupAgreementText();
    }

    @Override
    public void initView() {
        tokenInvalid = getIntent().getBooleanExtra("token_invalid", false);
    }

    @Override
    public void applySystemBarStyle() {
        StatusBarUtils.setLightStatusBar(this, true);
    }

    /**
     * Created lazily on first use and reused for both registration and login events.
     */
    public final EventManager getEventManager() {
        if (eventManager == null) {
            eventManager = new EventManager(this);
        }
        return eventManager;
    }

    /**
     * 协议内容
     */
    public void setupAgreementText() {
        // The localized sentence must contain both value1 and value2. Otherwise indexOf returns -1
        // and setSpan throws IndexOutOfBoundsException.
        SpannableString string = new SpannableString(getString(R.string.login_sign_agree_agreement));
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_80ff3c7e));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_80ff3c7e));
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Helper.trackViewOnClick(widget);
                // Opens MainWebActivity with a title and an address that
                // LanguageHelper.localizeUrl has passed through.
                Intent webIntent = new Intent(LoginActivity.this, MainWebActivity.class);
                webIntent.putExtra("title", getString(R.string.user_agreement));
                webIntent.putExtra("url", LanguageHelper.getInstance().localizeUrl("https://www.app-host.example/agreement/user-agreement-en.html"));
                startActivity(webIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the paint's link color with no underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Helper.trackViewOnClick(widget);
                Intent webIntent = new Intent(LoginActivity.this, MainWebActivity.class);
                webIntent.putExtra("title", getString(R.string.user_private_agreement));
                webIntent.putExtra("url", LanguageHelper.getInstance().localizeUrl("https://www.app-host.example/agreement/privacy-agreement-en.html"));
                startActivity(webIntent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        };
        String value1 = getString(R.string.login_sign_agree_agreement_value1);
        String value2 = getString(R.string.login_sign_agree_agreement_value2);
        // Finds the first occurrence only. If value1 starts at 10 and is 6 characters long, its
        // spans cover 10 to 16, end exclusive.
        int end1 = string.toString().indexOf(value1);
        int end2 = string.toString().indexOf(value2);
        string.setSpan(clickableSpan1, end1, end1 + value1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(clickableSpan2, end2, end2 + value2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(colorSpan1, end1, end1 + value1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(colorSpan2, end2, end2 + value2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, the ClickableSpans would not receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setSelected(true);
        agreementText.setText(string);
    }

    public final void setupAccountListener() {
        methodsLoader.loadLoginHistoryList(this, new AccountApi.LoginHistoryListener() {
            @Override
            public void onHistoryLoaded(List accounts) {
                // A non-empty server list shows the history and pushes the accounts into the
                // fragment, which is found by the tag used in showHistoryFragment.
                if (accounts != null && accounts.size() > 0) {
                    loginMethodsButton.setText(R.string.login_other_login_methods);
                    loginMethodsButton.setVisibility(View.VISIBLE);
                    setHistoryVisible(true);
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(LoginHistoryFragment.class.getCanonicalName());
                    if (fragment instanceof LoginHistoryFragment) {
                        ((LoginHistoryFragment) fragment).showHistory(accounts);
                    }

                } else {
                    // An empty server list falls back to the locally loaded recentAccounts to
                    // decide visibility.
                    if (recentAccounts != null && recentAccounts.size() > 0) {
                        loginMethodsButton.setText(R.string.login_other_login_methods);
                        loginMethodsButton.setVisibility(View.VISIBLE);
                        setHistoryVisible(true);
                    } else {
                        setHistoryVisible(false);
                        loginMethodsButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // A failure only toasts a non-empty message and leaves the toggle as initEvent set
                // it.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showText(message);
                }
            }
        });
    }


    /**
     * Google登录
     */
    public void onSignInClick(boolean hasDialog) {
        // A CallbackHost is shown before sign-in starts. dismissFor in onCancel, showLoginError or
        // onLoginSuccess closes it.
        CallbackHost.create(this).setDuration(-1).show();
        if (loginManager != null) {
            loginManager.signIn(hasDialog);
        }
    }

    public final void showHistoryFragment() {
        if (historyFragment == null) {
            historyFragment = new LoginHistoryFragment();
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Added under the class's canonical name so that setHistoryVisible and
        // setupAccountListener can find it by tag.
        transaction.replace(R.id.login_history_fragment, historyFragment, LoginHistoryFragment.class.getCanonicalName());
        transaction.commit();
    }

    /**
     * 切换登录历史的显示
     */
    public void setHistoryVisible(boolean visible) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(LoginHistoryFragment.class.getCanonicalName());
        FragmentTransaction transaction = manager.beginTransaction();
        if (visible) {
            historyHidden = false;
            // commit() is asynchronous, so right after showHistoryFragment the fragment may not be
            // findable yet. In that case only the layout and button text change.
            if(null != fragment) {
                transaction.show(fragment);
            }
        } else {
            historyHidden = true;
            if (null != fragment) {
                transaction.hide(fragment);
            }
        }
        // The history and loginLayout are opposites. visible=true hides loginLayout and labels the
        // button "other login methods"; false shows loginLayout and labels it "recently logged
        // account".
        loginLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        loginMethodsButton.setText(visible ? R.string.login_other_login_methods : R.string.login_recently_logged_account);
        // commitAllowingStateLoss lets this run from asynchronous callbacks even after state has
        // been saved, where commit() would throw.
        transaction.commitAllowingStateLoss();
    }


    /**
     * 里面进行成功/失败的数据回传
     */
    public final void onLoginResult(ActivityResult result) {
        if (result != null) {
            Intent loginIntent = result.getData();
            if (loginIntent != null) {
                // Defaults to -1, so only an explicit 1 counts as a new user. The preference flag
                // defaults to true when absent.
                int isNewUser = loginIntent.getIntExtra(LoginManager.KEY_IS_NEW_USER, -1);
                onLoginSuccess(isNewUser == 1, false, loginIntent.getBooleanExtra(LoginManager.KEY_IS_ENTER_PREFERENCE, true));
            }
        }
    }

    public void loginWithAccount(String userName) {
        if (accountManager != null) {
            // Logs in with an empty security code. isSwitch is true, so no success toast is shown.
            accountManager.loginByCodeAndEmail(userName, "", new LoginManager.ThirdPartyLoginListener() {
                @Override
                public void onLoginSuccess(boolean isNewUser, boolean isEnterPreference) {
                    LoginActivity.this.onLoginSuccess(isNewUser, true, isEnterPreference);
                }

                @Override
                public void onLoginFailure(int errorCode, String errorMessage) {
                    onLoginFailed(errorCode);
                }
            });
        }
    }


    public final void onLoginFailed(int errorCode) {
        // Passes 0 for both availability and version.
        showLoginError(errorCode, 0, 0);
    }

    public final void showLoginError(int errorCode, int playServicesAvailability, int playServicesVersion) {
        CallbackHost.dismissFor(LoginActivity.this);
        // Error 7 is checked first, so it maps to the network string whatever the services state
        // is.
        if (errorCode == 7) {
            ToastUtils.showToast(R.string.login_fail_network);
        } else if (GoogleSignInHelper.isSupportedVersion(playServicesAvailability, playServicesVersion)) {
            ToastUtils.showToast(R.string.login_fail);
        } else {
            ToastUtils.showToast(R.string.login_fail_gs);
        }
    }

    /**
     * 登录成功后跳转
     */
    public final void onLoginSuccess(boolean success, boolean isSwitch, boolean isEnterPreference) {
        // Closes any progress dialog from onSignInClick before navigating.
        CallbackHost.dismissFor(LoginActivity.this);
        if (!isSwitch) {
            ToastUtils.showToast(R.string.login_success);
        }
        // A flag of 0 leads either to the preference screen or to navigateHome. For example, (flag
        // 0, isEnterPreference false) calls navigateHome and returns, so finish() is skipped.
        if (AppConfig.getUserConfig().getPreferenceFlag() == 0) {
            if(!isEnterPreference){
                navigateHome();
                return;
            }else {
                startActivity(new Intent(this, NewUserPreference.class));
            }
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and closes the activities
            // above it instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setAction(Intent.ACTION_MAIN);
            startActivity(intent);
        }
        finish();
    }

    public void startRegister() {
        Intent intent = new Intent(this, UserRegisterLoginActivity.class);
        // Registration uses TYPE_SECOND; startRegisterLogin uses TYPE_FIRST plus the name and
        // password extras.
        intent.putExtra(LoginManager.KEY_ACTIVITY_TYPE, LoginManager.TYPE_SECOND);
        registerLauncher.launch(intent);
    }

    /**
     * 默认登录成功以后，进入首页
     */
    public void navigateHome() {
        // Sends preference "1". On success the flag is stored as 1, so later logins take the
        // HomeActivity branch of onLoginSuccess.
        new UserActivityApi().updateNovelPreference(this, "1", new UserActivityApi.PreferenceCallback() {
            @Override
            public void onSuccess(HomePageData data) {
                AppConfig.getUserConfig().setPreferenceFlag(1);
                // Either video page counts as video and resets the video state to 0. The last
                // argument is true only for VIDEO_RECOMMEND, so VIDEO_HOME yields (true, false).
                boolean isVideo = TextUtils.equals(data.getHomePage(), PageSource.VIDEO_RECOMMEND.getValue()) || TextUtils.equals(data.getHomePage(), PageSource.VIDEO_HOME.getValue());
                if (isVideo) {
                    AppConfig.getUserConfig().setVideoState(0);
                }
                HomeActivity.startHome(LoginActivity.this, isVideo, TextUtils.equals(data.getHomePage(), PageSource.VIDEO_RECOMMEND.getValue()));
            }

            @Override
            public void onFailure(int code, String message) {
                ApiErrorHandler.showErrorToast(code, message);
            }
        });
    }

    public void startRegisterLogin(String userName, String passWord) {
        Intent intent = new Intent(this, UserRegisterLoginActivity.class);
        intent.putExtra(LoginManager.KEY_ACTIVITY_TYPE, LoginManager.TYPE_FIRST);
        intent.putExtra("userName", userName);
        intent.putExtra("passWord", passWord);
        registerLauncher.launch(intent);
    }

    /**
     * 点击事件
     */
    public final ClickListener clickListener = new ClickListener() {
        @Override
        public void onSingleClick(View v) {
            // A null view is ignored.
            if (v == null) return;
            switch (v.getId()) {
                // 账号登录
                case R.id.account_login:
                    startRegisterLogin("","");
                    break;
                // 快速注册
                case R.id.quick_registration:
                    startRegister();
                    break;
                // google快速登录
                case R.id.sign_in_button:
                    onSignInClick(true);
                    break;
                // 切换登录方式
                case R.id.login_methods:
                    // Passing the current hidden flag flips the toggle: if the history is hidden
                    // it is shown, and if it is shown it is hidden.
                    setHistoryVisible(historyHidden);
                    break;
            }
        }
    };
    /**
     * 注册登录返回
     */
    public final ActivityResultCallback<ActivityResult> resultCallback = result -> onLoginResult(result);

    @Override
    public void onBackPressed() {
        // Back closes every activity held by ActivityTracker, then this one, instead of returning
        // to a previous screen.
        ActivityTracker.finishAll();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginManager != null) {
            // Forwards results to GoogleSignInHelper, which reports them through the callback set
            // up in initEvent.
            loginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

}
