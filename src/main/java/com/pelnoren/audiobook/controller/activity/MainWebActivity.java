/*
 * Web page screen built on AbsJsBridgeWebActivity, with WebPageAction as presenter and
 * UrlPageHandler as model; it reports page parameters by delegating to the presenter.
 */
package com.pelnoren.audiobook.controller.activity;

import com.pelnoren.audiobook.app.pay.AbsJsBridgeWebActivity;

import java.util.Map;

import analytics.core.ParamsProvider;

import party.analytics.android.sdk.annotation.TrackTitle;

import app.user.UrlPageHandler;
import app.webview.WebPageAction;

/**
 *
 * Web界面
 */
@TrackTitle(title = "Web网页")
public class MainWebActivity extends AbsJsBridgeWebActivity<WebPageAction, UrlPageHandler> implements ParamsProvider {

    @Override
    public WebPageAction createPresenter() {
        return new WebPageAction();
    }

    @Override
    public UrlPageHandler createModel() {
        return new UrlPageHandler();
    }

    @Override
    public Map getPageParams() {
        // Casts the inherited presenter field to WebPageAction and returns its buildParams() map.
        return ((WebPageAction)presenter).buildParams();
    }
}
