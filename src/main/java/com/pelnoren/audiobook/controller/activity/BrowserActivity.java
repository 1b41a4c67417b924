/*
 * Receives incoming links, hands them on and closes at once without animation. handleIntent first
 * makes sure the activity runs with FLAG_ACTIVITY_NEW_TASK, drops the link while the app's data
 * hub is busy, and otherwise picks the link: one parsed by BranchManager first, else a target_url
 * query parameter, else the whole URI. parseLink routes it through WebIntentRouter, starts the
 * launch screen when parseJsonPayload yields null and no home screen exists, and reports each
 * attempt through DataApi.
 */
package com.pelnoren.audiobook.controller.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import analytics.core.DataApi;
import analytics.core.SourceType;

import com.pelnoren.audiobook.app.analysis.BranchManager;
import com.pelnoren.audiobook.app.base.BaseActivity;
import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.controller.activity.logo.LogoActivity;

import java.util.HashMap;

import app.core.IdleTracker;

import party.analytics.android.sdk.annotation.TrackTitle;

import app.user.LinkHandler;

import app.util.ActivityTracker;

import app.webintent.WebIntentRouter;

/**
 * 用于处理跳转链接
 */
@TrackTitle(title = "超链解析")
public class BrowserActivity extends BaseActivity {

    public LinkHandler linkParser;

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {

    }

    public final LinkHandler getLinkParser() {
        // Created on first use and kept for later links.
        if (linkParser == null) {
            linkParser = new LinkHandler(this);
        }
        return linkParser;
    }

    /**
     * Wrapper to properly track the link analysis.
     * @return true if parsed
     */
    public final boolean parseLink(String link, boolean encoded) {
        boolean parsed = true;

        HashMap<String, Object> params = new HashMap<>();
        params.put("name", "browserParse");
        params.put("data", link != null ? link : "null");//确保不为空

        HashMap<String, Object> extra = new HashMap<>(1);
        extra.put("isFromWebLink", encoded ? 1 : 0);

        WebIntentRouter.Builder builder = new WebIntentRouter.Builder(this)
                .setLinkEncoded(encoded)
                .setLink(link);

        // A null payload counts as not parsed; if no home screen is open the launch screen is
        // started so the app still opens, and the report gets show 1 and the target.
        if (builder.parseJsonPayload() == null) {
            if (!ActivityTracker.hasActivity(HomeActivity.class)) {
                params.put("show", 1);
                extra.put("target", "LogoActivity");
                startActivity(new Intent(this, LogoActivity.class));
            }
            parsed = false;
        }
        else {
            WebIntentRouter router = builder.build();
            // tryOpen has three outcomes: null and false both count as not parsed, with show
            // reported only for false; true reports show 1, and the link is dispatched through the
            // link handler only when a home screen exists.
            Boolean show = router.tryOpen();
            if (show != null) {
                params.put("show", show ? 1 : 0);
                if (show) {
                    if (ActivityTracker.hasActivity(HomeActivity.class)) {
                        getLinkParser().dispatchLink(builder, router);
                    }
                }
                else {
                    parsed = false;
                }
            }
            else {
                parsed = false;
            }
        }

        // Every call is reported, whether parsed or not.
        DataApi.getDefaultInstance().trackWithExtra(SourceType.DEVELOP, params, extra);
        return parsed;
    }

    /**
     * Handle the passed intent and finish.
     * @param intent intent
     */
    public void handleIntent(Intent intent) {
        Application app;
        Uri uri;
        IdleTracker dataHub;

        // Relaunch with FLAG_ACTIVITY_NEW_TASK if the intent lacks it.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This instance finishes and the relaunched one handles the same intent, which now
            // carries the flag, so this branch runs once.
            finish();
            startActivity(intent);
            return;
        }

        dataHub = BaseApplication.getDataHub();
        // While the data hub is not idle the link is dropped and the activity just closes.
        if (dataHub != null && !dataHub.isIdle()) {
            finish();
        }
        else {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                app = getApplication();
                if(app instanceof BaseApplication) {
                    ((BaseApplication)app).shouldCheckPolicy();

                    uri = intent.getData();
                    if (uri != null) {
                        BranchManager.ins().buildSession(this, uri, null);
                        String branchLink = BranchManager.ins().parseBranchLinkData(intent);
                        // A link from BranchManager wins over the URI itself and is treated as
                        // encoded.
                        if(!TextUtils.isEmpty(branchLink)) {
                            parseLink(branchLink, /* encoded */ true);
                        }
                        else {
                            String link = uri.toString();

                            // target_url takes precedence over the whole link
                            if (uri.getQueryParameterNames().contains("target_url")){
                                link = uri.getQueryParameter("target_url");
                            }

                            // The link counts as encoded unless the intent carries the
                            // BROWSER_HAS_NOT_WEB_SCHEME extra.
                            parseLink(link, /*encoded*/ !intent.hasExtra("BROWSER_HAS_NOT_WEB_SCHEME"));
                        }
                    }
                }
            }

            // Closes after handling, also when there was no action, no BaseApplication or no data
            // URI.
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the closing animation; onCreate does the same for opening.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

}
