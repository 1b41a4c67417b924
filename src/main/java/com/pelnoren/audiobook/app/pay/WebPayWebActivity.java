/*
 * Payment-method web screen built on the base web activity. It supplies the payment presenter and
 * page model, clears bit 8 before the base onCreate so the progress bar stays hidden, and exposes
 * the presenter's extra headers as page parameters.
 */
package com.pelnoren.audiobook.app.pay;

import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.audiobook.widget.BaseWebView;

import java.util.Map;

import analytics.core.ParamsProvider;

import party.analytics.android.sdk.annotation.TrackTitle;

import app.payment.WebPayPresenter;

import app.web.HeaderAwareWebHost;
import app.web.FullWebViewControl;
import app.web.PaymentWebHost;

import app.webpay.PayWebPage;

@TrackTitle(title = "选择支付方式")
public final class WebPayWebActivity extends AbsJsBridgeWebActivity<HeaderAwareWebHost, PaymentWebHost> implements FullWebViewControl, ParamsProvider {
    @Override
    public void onPreInit() {
        removeFlag(8);
    }

    @Override
    public BaseWebView createWebView(View parent) {
        // Unlike the base version there is no catch here, so a WebView construction failure
        // propagates; -1, -1 is MATCH_PARENT in both directions.
        BaseWebView result = new BaseWebView(this);
        result.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return result;
    }

    @Override
    public PayWebPage createModel() {
        return new PayWebPage();
    }

    @Override
    public WebPayPresenter createPresenter() {
        return new WebPayPresenter();
    }

    @Override
    public Map getPageParams() {
        return ((HeaderAwareWebHost) presenter).getExtraHeaders();
    }
}
