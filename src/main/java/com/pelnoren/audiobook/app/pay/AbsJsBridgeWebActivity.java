/*
 * Base web screen that hosts a WebView beneath a title bar, progress bar and retry view, and
 * exposes them to its presenter through the WebViewControl methods. initData inflates the layout,
 * finds the views, builds and configures the WebView, then installs the retry click and runs the
 * two binding hooks in that order. Bits in featureFlags gate header loading, routing back presses
 * to the presenter while loading, and progress display. WebView calls check for null because
 * createWebView may return null and releaseWebView clears the field, while title-bar calls assume
 * initData has already found the views. Script results, back presses and retries all go through
 * the presenter as a FileChooserHost.
 */
package com.pelnoren.audiobook.app.pay;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.app.mvp.BaseMVPFrameActivity;
import com.pelnoren.audiobook.widget.BaseWebView;
import com.pelnoren.audiobook.widget.TopView;
import com.mayday.readit.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import listener.ClickListener;

import app.webintent.WebIntentRouter;

import app.webrefresh.WebNavigationEvent;

import app.language.LanguageHelper;

import app.callback3.MvpPresenter;

import app.web.FileChooserHost;
import app.web.WebViewControl;
import app.web.WebViewDelegate;

public abstract class AbsJsBridgeWebActivity<P extends FileChooserHost, M extends WebViewDelegate> extends BaseMVPFrameActivity<P, M>
        implements WebViewControl {
    public TopView topView;
    public View retryView;
    public ProgressBar progressBar;
    public ViewGroup webContainer;
    public BaseWebView webView;
    public View contentRoot;
    // bit flags: 2 allows loading urls with headers, 4 routes back presses to the presenter, 8 shows the progress bar
    public int featureFlags = 26;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static accessor that the anonymous retry listener uses to reach the enclosing activity's
     * presenter.
     */
    public static MvpPresenter presenterOf(AbsJsBridgeWebActivity activity) {
        return activity.presenter;
    }

    @Override
    public void setZoomEnabled(final boolean enabled) {
        if(topView!=null) topView.setLeftImageVisibility(enabled?View.VISIBLE:View.GONE);
    }

    @Override
    public void setScrollEnabled(final boolean enabled) {
        if(topView!=null) topView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void onBindViewsHook(View parent) {
    }

    public void onViewsBound(View parent) {
    }

    @Override
    public void resumePage() {
        if (webView != null) webView.resumeWebView();
    }

    @Override
    public final int getVisibleHeight() {
        return getStatusBarHeight();
    }

    @Override
    public void pausePage() {
        if (webView != null) webView.pauseWebView();
    }

    @Override
    public void injectScript(String name, final ClickListener listener) {
        // Needs topView, so it must follow initData; each call makes the right text clickable and
        // replaces its listener.
        topView.setRightTextViewEnable(true);
        topView.setRightTextViewText(name);
        topView.getRightTextView().setOnClickListener(listener);
    }

    @Override
    public final void setChromeClient(WebChromeClient webChromeClient) {
        if (webView != null) webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public final void setNavigationListener(WebNavigationEvent webNavigationEvent) {
        // The object becomes callable from page JavaScript under the name hc.
        if (webView != null) webView.addJavascriptInterface(webNavigationEvent, "hc");
    }

    @Override
    public final boolean shouldOverrideUrl(String url) {
        // Unless the activity is finishing, the page is blanked, the retry view is shown and true
        // is returned; while finishing nothing changes and false is returned.
        boolean consumed = false;
        if (!isFinishing()) {
            if (webView != null) webView.loadUrl("about:blank");
            retryView.setVisibility(View.VISIBLE);
            consumed = true;
        }
        return consumed;
    }

    @Override
    public final void setWebClient(WebViewClient webViewClient) {
        if (webView != null) webView.setWebViewClient(webViewClient);
    }

    @Override
    public String getCurrentUrl() {
        String result = null;
        if (webView != null) {
            result = webView.getUrl();
            // After an error the current URL can be about:blank or another non-http(s) value, so
            // the originally requested URL is used instead; with no WebView the result is null.
            if (!URLUtil.isNetworkUrl(result)) {
                result = webView.getOriginalUrl();
            }
        }
        return result;
    }

    @Override
    public final void runScript(String script) {
        if (webView != null) {
            // The script's result is delivered to the presenter's chooser callback.
            webView.evaluateJavascript(script, ((FileChooserHost) presenter).getChooserCallback());
        }
    }

    @Override
    public final void setLoading(boolean state) {
        // Bit 4 makes onBackPressed call the presenter's openChooser instead of leaving, for as
        // long as loading stays on.
        if (state) {
            addFlag(4);
        } else {
            removeFlag(4);
        }
    }

    @Override
    public void updateProgress(int progess) {
        // Does nothing when bit 8 is clear; at 100 the bar turns INVISIBLE, keeping its layout
        // space, and any other value shows it.
        if (hasFlag(8)) {
            progressBar.setProgress(progess);
            if (progess == 100) {
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getScrollPosition() {
        View topBarView = getTopBarView();
        // Returns the title bar's top padding, or 0 when there is no title bar.
        return topBarView != null ? topBarView.getPaddingTop() : 0;
    }

    @Override
    public int getVisibleWidth() {
        View topBarView = getTopBarView();
        // Returns the title bar's measured height, which is 0 before layout or when there is no
        // title bar.
        return topBarView != null ? topBarView.getHeight() : 0;
    }

    @Override
    public final void initEvent() {
    }

    @Override
    public final void initData() {
        // The layout must contain the title bar, retry view and progress bar, since they are used
        // below without null checks.
        contentRoot = getLayoutInflater().inflate(getLayoutResId(), (ViewGroup) getWindow().getDecorView(), false);
        setContentView(contentRoot);
        topView = findTopView(contentRoot);
        topView.setLeftImageResource(R.drawable.public_back_48);
        retryView = findRetryView(contentRoot);
        retryView.setVisibility(View.GONE);
        progressBar = findProgressBar(contentRoot);
        // The progress bar starts visible only when bit 8 is set.
        progressBar.setVisibility(hasFlag(8) ? View.VISIBLE : View.GONE);
        progressBar.setMax(100);
        webContainer = findWebContainer(contentRoot);
        webView = createWebView(contentRoot);
        // A null WebView skips all of this setup; null-guarded methods then do nothing and the
        // container stays empty.
        if (webView != null) {
            WebSettings webSettings;
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // addView rejects a child that already has a parent, so any current parent is detached
            // first; index 0 places the WebView below the container's other children.
            ViewParent vp = webView.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(webView);
            }
            webContainer.addView(webView, 0);
            webSettings = webView.getSettings();
            webSettings.setLoadsImagesAutomatically(true);
            String ua = webSettings.getUserAgentString();
            // The default agent string is passed through buildUserAgent and written back.
            ua = webView.buildUserAgent(ua);
            webSettings.setUserAgentString(ua);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setMediaPlaybackRequiresUserGesture(false);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(false);
            webView.removeSearchBoxInterfaces();
        }
        LanguageHelper.getInstance().refreshLocale(BaseApplication.getAppContext());
        // Retry handling and the hooks run last, once every view field is assigned.
        setupRetryClick();
        onBindViewsHook(contentRoot);
        onViewsBound(contentRoot);
    }

    public ViewGroup findWebContainer(View parent) {
        return parent.findViewById(R.id.webViewContainer);
    }

    public TopView findTopView(View parent) {
        return parent.findViewById(R.id.webTopView);
    }

    public ProgressBar findProgressBar(View parent) {
        return parent.findViewById(R.id.webProgressBar);
    }

    public View findRetryView(View parent){
        return parent.findViewById(R.id.retryView);
    }

    @Override
    public final void showTitle(String title) {
        topView.setAppTitle(title);
    }

    @Override
    public final void loadUrlWithHeaders(String url, Map headers) {
        // Loads only when bit 2 is set and the URL is non-empty. Entries are copied into a String
        // map and null entries are skipped. A null or empty header map loads the URL with no extra
        // headers. Keys and values must be Strings or the cast throws.
        if ((featureFlags & 2) > 0 && !TextUtils.isEmpty(url)) {
            final Map<String, String> headerMap = new HashMap<>(50);
            if (headers != null && headers.size() > 0) {
                final Set<Map.Entry> entrySet = headers.entrySet();
                for (final Map.Entry entry : entrySet) {
                    if (entry == null) continue;
                    headerMap.put((String) entry.getKey(), (String) entry.getValue());
                }
            }
            if (webView != null) webView.loadUrl(url, headerMap);
        }
    }

    @Override
    public final void openUri(Uri uri) {
        // The router may return null; in that case, or while finishing, nothing is started.
        final Intent intent = WebIntentRouter.Builder.buildBrowserIntent(this, uri);
        if (intent != null && !isFinishing()) {
            startActivity(intent);
        }
    }

    @Override
    public void scrollTo(int color1, int color2) {
        if (topView != null) {
            topView.setLayoutBackgroundColor(color1);
            topView.setLayoutTextColor(color2);
            topView.setLayoutImageColorFilter(color2);
        }
    }

    @Override
    public void clearHistory() {
        // Destroys the whole WebView rather than only its back list; afterwards webView is null.
        releaseWebView();
    }

    public final void addFlag(final int flag) {
        featureFlags |= flag;
    }

    public final void removeFlag(final int flag) {
        featureFlags &= ~flag;
    }

    public final View getTopBarView() {
        return topView == null ? null : topView.getTopview();
    }

    @Override
    public final void onBackPressed() {
        if (hasFlag(4)) {
            ((FileChooserHost) presenter).openChooser();
        } else {
            super.onBackPressed();
        }
    }

    public final boolean hasFlag(final int flag) {
        // True when any bit of the argument is set; for example hasFlag(6) with flags 26 is true
        // through bit 2, since 26 & 6 is 2.
        return (flag & featureFlags) != 0;
    }

    public final void setupRetryClick() {
        topView.bindBackClick();
        retryView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // A retry hides the error view, drops the page history and has the presenter
                // handle the activity's intent again.
                retryView.setVisibility(View.GONE);
                if (webView != null) {
                    webView.clearHistory();
                }
                ((FileChooserHost) AbsJsBridgeWebActivity.presenterOf(AbsJsBridgeWebActivity.this)).onIntent(getIntent());
            }
        });
    }

    public BaseWebView createWebView(View parent) {
        BaseWebView result = null;
        // Any Throwable while constructing the WebView is swallowed and null is returned, which
        // initData handles by skipping setup.
        try {
            BaseWebView created = new BaseWebView(parent.getContext());
            created.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            result = created;
        } catch (Throwable o) {
        }
        return result;
    }

    public final void releaseWebView() {
        if (webView != null) {
            // Stops and blanks the page, clears the cache including disk files and the form data,
            // detaches the view, then destroys it; nulling the field turns later guarded calls
            // into no-ops.
            webView.stopLoading();
            webView.loadUrl("");
            webView.reload();
            webView.clearCache(true);
            webView.clearFormData();
            ViewParent vp = webView.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroyWebView();
            webView = null;
        }
    }

    public int getLayoutResId() {
        return R.layout.web_view_layout;
    }
}
