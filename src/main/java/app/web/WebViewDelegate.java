/*
 * Web-view logic layered on the bridge. It receives load, error and SSL events, can intercept
 * requests or rewrite URLs, and supplies the user agent and headers. It also handles JSON messages
 * and reports navigation and title changes to a listener. release and destroy end its use.
 */
package app.web;

import android.content.ContentResolver;
import android.net.http.SslError;
import android.webkit.WebResourceResponse;

import java.util.Map;

import org.json.JSONObject;

import app.bridge.JsBridgeMessage;
import app.webrefresh.WebErrorHandler;
import app.webrefresh.WebNavigationEvent;
import app.webrefresh.WebRequestHandler;

public interface WebViewDelegate extends WebBridge {

    void release();

    void destroy();

    void setDownloadListener(JsBridgeMessage message);

    void onReceivedError(int errorCode, String description, String failUrl);

    void onSslError(SslError error, boolean isMainFrame, boolean fromWeb);

    WebResourceResponse interceptRequest(ContentResolver resolver, String url);

    String rewriteUrl(String url);

    String getUserAgent();

    Map getHeaders();

    boolean handleJsonMessage(JSONObject jsonObject);

    void setHandlers(WebRequestHandler requestHandler, WebErrorHandler errorHandler);

    void reload();

    void onLoadFinished();

    void onPageFinished();

    void setListener(WebViewDelegateListener listener);

    /**
     * Shows the details of a page error (debug builds): the text in a dialog over the context,
     * when the context is an activity.
     */
    default void showErrorPage(android.content.Context context, String detail) {
        // Non-activity contexts and finishing activities are skipped, because an AlertDialog needs
        // a live activity window.
        if (context instanceof android.app.Activity && !((android.app.Activity) context).isFinishing()) {
            // With a null listener, the OK button simply closes the dialog.
            new android.app.AlertDialog.Builder(context).setMessage(detail).setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * Extends the bridge callback, so one listener receives string results as well as navigation
     * and title events.
     */
    interface WebViewDelegateListener extends WebBridge.WebBridgeCallback {
        void onNavigate(WebNavigationEvent event);

        void onJsTitleChanged(WebNavigationEvent event, String title);
    }
}
