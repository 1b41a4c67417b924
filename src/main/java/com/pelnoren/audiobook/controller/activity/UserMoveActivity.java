/*
 * Builds the "more" settings screen: two agreement rows, an optional subscription row and an
 * account-removal row, all sharing one click listener that dispatches on view id. The agreement
 * rows open an in-app web page with a localized address. The subscription row is shown only when
 * ChannelConfig.isPackageValid() is true, and it opens the store's subscription page in a browser.
 * The removal row first asks UserActivityApi.deleteLogin for the account state, may ask for
 * confirmation, and then logout resets the language and restarts at LoginActivity.
 */
package com.pelnoren.audiobook.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.widget.TopView;
import com.mayday.readit.R;

import app.util.DeviceUtil;
import app.util.ToastUtils;
import statusbar.StatusBarUtils;
import channel.ChannelConfig;
import app.language.LanguageHelper;
import listener.ClickListener;
import app.user.UserActivityApi;
import app.webintent.WebIntentRouter;
import app.meldelor.CallbackHost;
import app.meldelor.DialogType;

import party.analytics.android.sdk.annotation.TrackTitle;

@TrackTitle(title = "我-更多")
public class UserMoveActivity extends BaseActivity {
    /**
     * Captures the activity so the click listener's anonymous class can build intents with it.
     */
    public final Context context = this;

    @Override
    public void initEvent() {
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_user_move);
        TopView topView = (TopView) findViewById(R.id.user_move_topview);
        topView.setTitleWithBackRes(R.string.more);
        topView.setBottomLineVisible(false);
        StatusBarUtils.setTopBarPadding(topView, true);
        findViewById(R.id.rlUserAgreement).setOnClickListener(clickListener);
        findViewById(R.id.rlUserPrivateAgreement).setOnClickListener(clickListener);
        View subView = findViewById(R.id.rlGoogleSubscriptions);
        // findViewById returns null when the layout has no such row, so both the visibility and
        // click wiring are skipped in that case.
        if (subView != null) {
            // The row is shown only when ChannelConfig.isPackageValid() returns true, and is
            // removed from the layout otherwise.
            subView.setVisibility(ChannelConfig.isPackageValid()?View.VISIBLE:View.GONE);
            subView.setOnClickListener(clickListener);
        }
        findViewById(R.id.rlUserLogout).setOnClickListener(clickListener);
    }

    @Override
    public void initView() {

    }

    @Override
    public void applySystemBarStyle() {
        StatusBarUtils.setLightStatusBar(this, !DeviceUtil.isSystemNightMode(this));
    }

    public final ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            if (v == null) return;
            int id = v.getId();
            // Both agreement rows pass a title and a URL to MainWebActivity; LanguageHelper
            // rewrites the base address for the current language.
            if (id == R.id.rlUserAgreement) {//用户协议
                Intent intent = new Intent(context, MainWebActivity.class);
                intent.putExtra("title", getString(R.string.user_agreement));
                intent.putExtra("url", LanguageHelper.getInstance().localizeUrl("https://www.bookapp.example/agreement/user-agreement-en.html"));
                startActivity(intent);
            } else if (id == R.id.rlUserPrivateAgreement) {//隐私协议
                Intent intent = new Intent(context, MainWebActivity.class);
                intent.putExtra("title", getString(R.string.user_private_agreement));
                intent.putExtra("url", LanguageHelper.getInstance().localizeUrl("https://www.bookapp.example/agreement/privacy-agreement-en.html"));
                startActivity(intent);
            } else if (id == R.id.rlGoogleSubscriptions) {
                Uri storeUri = Uri.parse("https://play.google.com/store/account/subscriptions");
                // Built by WebIntentRouter so the page opens outside the app rather than in
                // MainWebActivity.
                Intent storeIntent = WebIntentRouter.Builder.buildBrowserIntent(UserMoveActivity.this, storeUri);
                startActivity(storeIntent);
            } else if (id == R.id.rlUserLogout) {//注销账户
                showLogoutDialog();
            }
        }
    };

    public void showLogoutDialog() {
        // The deleteLogin result decides the flow: a failure only shows the server message if
        // there is one, an existing account leads to a confirmation dialog, and no account logs
        // out at once.
        new UserActivityApi().deleteLogin(this, new UserActivityApi.LoginCallback() {
            @Override
            public void onFailure(int code, String message) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showText(message);
                }
            }

            @Override
            public void onSuccess(boolean hasAccount, int count, String name) {
                if (hasAccount) {
                    // The count and name are formatted into the hint string; for example, count 2
                    // with a name fills both placeholders of that resource.
                    String jsonTxt = getString(R.string.logout_username_password_hint, count, name);
                    SpannableString str = new SpannableString(jsonTxt);

                    SpannableString strskip = new SpannableString(getString(R.string.me_logout_skip_prompt));
                    // An empty name switches the dialog to the skip prompt. Both spannables are
                    // used only for their plain text.
                    String showJson = TextUtils.isEmpty(name) ? strskip.toString() : str.toString();
                    // Confirming runs confirmLogout, which logs out. The cancel button has no
                    // action, and the dialog type allows it to be dismissed.
                    CallbackHost.createWithTitleAndButtons(DialogType.Cancelable, UserMoveActivity.this, showJson, R.string.logout_tv, () -> confirmLogout(), R.string.cancel, null).show();
                } else {
                    logout();
                }
            }

            public final void confirmLogout() {
                logout();
            }
        });
    }


    public void logout() {
        // The language is reset to the fallback before restarting, so the login screen opens in
        // that language.
        LanguageHelper.getInstance().setLanguage(this,
                LanguageHelper.getInstance().getFallbackLanguage());
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so back navigation cannot
        // return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
