/*
 * View side of a web screen: it opens URIs and URLs with headers, takes the WebViewClient and
 * WebChromeClient, shows progress and titles, decides URL overrides, and controls pause, resume
 * and history.
 */
package app.web;

import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import java.util.Map;

import app.callback3.ViewCallback;

public interface WebViewHost extends ViewCallback {

    void openUri(Uri uri);

    void setWebClient(WebViewClient webClient);

    void setChromeClient(WebChromeClient webClient);

    void updateProgress(int progress);

    boolean shouldOverrideUrl(String url);

    String getCurrentUrl();

    void pausePage();

    void showTitle(String title);

    void loadUrlWithHeaders(String url, Map headers);

    void resumePage();

    void clearHistory();
}
