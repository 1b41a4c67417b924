/*
 * Supplies a web page with request parameters and answers its bridge messages from stored
 * settings. buildParams takes the model's header map and adds the page's current address to it.
 * The ResultCallback presenter looks up a setting for each message, replies with that value and
 * then passes the message object to the model.
 */
package app.webview;

import android.webkit.URLUtil;

import java.util.Map;

import app.bridge.JsBridgeMessage;
import app.config.AppConfig;
import app.web.WebViewControl;
import app.web.WebViewDelegate;
import app.webrefresh.WebRequestHandler;

public class WebPageAction extends BaseWebActivity {
    @Override
    public WebRequestHandler createWebPresenter() {
        return new ResultCallback();
    }

    public Map buildParams() {
        // The map comes straight from the model and "url" is put into it. A null map is returned
        // as null, and a non-network (not http or https) address leaves the map unchanged.
        Map params = ((WebViewDelegate) this.model).getHeaders();
        String url = ((WebViewControl) this.mView).getCurrentUrl();
        if (params != null && URLUtil.isNetworkUrl(url)) {
            params.put("url", url);
        }
        return params;
    }

    public class ResultCallback extends JsBridgeHandler {
        public ResultCallback() {
            super();
        }

        @Override
        public void handleMessage(JsBridgeMessage data, String message) {
            // The message text is used as the settings key; a missing setting replies with an
            // empty string, not null.
            data.succeedWithParams(AppConfig.getSettings().getString(message, ""));
            ((WebViewDelegate) WebPageAction.this.model).setDownloadListener(data);
        }
    }
}
