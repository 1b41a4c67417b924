/*
 * Hosts a page in a WebView and connects the page, the view (mView, used as WebViewControl) and
 * the delegate (model, used as WebViewDelegate). onCreateWithIntent stores the launch intent, then
 * onPostCreate installs the clients from the overridable factories and replays that intent, so the
 * clients are in place before the first load. Each load updates currentUrl. The WebViewClient arms
 * an 8-second timeout on the main-looper TimeoutHandler when that URL starts loading, and cancels
 * it when the URL finishes or fails. The inner JsBridgeHandler answers page calls by filling a
 * JsBridgeMessage and passing it to the delegate's setDownloadListener. Some calls park the
 * message in a pending field that onActivityResult answers later, and pageFlags bits are shared by
 * the bridge, the clients and the title logic.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.audiobook.app.pay.WebPayWebActivity;
import com.pelnoren.audiobook.controller.activity.MainWebActivity;
import com.pelnoren.audiobook.controller.activity.webintent.WebViewActivityCompat;

import app.util.ActivityTracker;
import app.util.ApiErrorHandler;
import app.util.AppLogger;
import app.util.StringCodec;
import app.util.TimeUtils;

import app.language.Language;
import app.language.LanguageHelper;

import app.config.AppConfig;
import app.config.UserConfig;

import app.core.DeviceInfo;

import app.bridge.JsBridgeMessage;
import bridge.BridgeResult;

import jsbridge.BridgeHandler;
import app.webrefresh.WebErrorHandler;
import app.webrefresh.WebNavigationEvent;
import app.webrefresh.WebRequestHandler;

import app.jsbridge.CallResult;
import app.jsbridge.NetworkStatus;

import task.DelayedTask;
import task.TaskCallback;

import app.payment.PayRequester;

import share.ShareTarget;

import listener.ClickListener;

import app.web.FileChooserHost;
import app.web.WebViewControl;
import app.web.WebViewDelegate;

import app.webintent.JsonUtils;
import app.webintent.WebIntentRouter;
import app.webintent.WebViewSslClient;

import app.core.AppContext;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页浏览界面基类
 */
public abstract class BaseWebActivity extends FileChooserHost
        implements WebViewDelegate.WebViewDelegateListener, WebErrorHandler {
    /**
     * Created with the activity and holding it only weakly. Its messages use REQUEST_CANCEL (1) as
     * their what value, and a delivered message means the current page failed to finish within the
     * timeout.
     */
    public final TimeoutHandler timeoutHandler = new TimeoutHandler(this);
    public WebViewClient webViewClient;
    public WebChromeClient chromeClient;
    /**
     * Volatile so the double-checked creation in getChooserCallback sees a fully built callback
     * from any thread.
     */
    public volatile FileChooserCallback receiveValueCallback;
    /**
     * Set by onCreateWithIntent and consumed by onPostCreate, so the first must run before the
     * second or onIntent receives null.
     */
    public Intent launchIntent;
    /**
     * The address this activity last loaded itself. The client callbacks compare incoming URLs
     * against it after removing every '/' to decide whether an event belongs to the current page.
     */
    public String currentUrl;

    /**
     * Request codes 1, 2 and 3 for onActivityResult. REQUEST_CANCEL also doubles as the what value
     * of timeout messages.
     */
    public final int REQUEST_CANCEL = 1;
    public final int REQUEST_FAIL = REQUEST_CANCEL + 1;
    public final int REQUEST_SUCCESS = REQUEST_CANCEL + 2;
    /**
     * Each pending field holds at most one bridge call. A newer call overwrites an older one, and
     * onActivityResult takes the message and clears the field.
     */
    public JsBridgeMessage pendingCancelCallback;
    public JsBridgeMessage pendingFailCallback;
    public JsBridgeMessage pendingSuccessCallback;

    /**
     * Bit flags kept in pageFlags: FLAG_TITLEBAR is 1, FLAG_LOADING has that same value 1,
     * FLAG_ERROR_PAGE is 2 and FLAG_TITLE_BAR_HIDDEN is 4.
     */
    public final int FLAG_TITLEBAR = 1;
    public final int FLAG_LOADING = FLAG_TITLEBAR;
    public final int FLAG_ERROR_PAGE = FLAG_TITLEBAR << 1;

    /**
     * 标题栏显示标识
     */
    public final int FLAG_TITLE_BAR_HIDDEN = FLAG_ERROR_PAGE << 1;

    /**
     * 页面选项，是否已经显示了titleBar
     */
    public int pageFlags = FLAG_TITLE_BAR_HIDDEN;

    /**
     * Null until the first onResult(String). After that it holds the server time in milliseconds
     * as text, renewed on every such load and returned to the page by getSessionId.
     */
    public String sessionId;

    /**
     * The order matters. The delegate is cleared first, then the clients are built through the
     * factories so subclass overrides take effect. Both clients are handed to the delegate and the
     * view before onIntent can start a load.
     */
    @Override
    public final void onPostCreate() {
        ((WebViewDelegate) model).destroy();
        webViewClient = createWebViewClient();
        chromeClient = createChromeClient();
        ((WebViewDelegate) model).setHandlers(createWebPresenter(), this);
        ((WebViewControl) mView).setWebClient(webViewClient);
        ((WebViewControl) mView).setChromeClient(chromeClient);
        // With a null launchIntent the delegate still receives null and no title is shown.
        onIntent(launchIntent);
    }

    /**
     * 见 {@link #onPostCreate()}
     */
    public abstract WebRequestHandler createWebPresenter();

    /**
     * 见 {@link #onPostCreate()}
     */
    public WebViewClient createWebViewClient() {
        // Default client: SSL reporting, load-timeout tracking, error pages and URL routing.
        return new WebViewErrorClient();
    }

    /**
     * 见 {@link #onPostCreate()}
     */
    public WebChromeClient createChromeClient() {
        // Default chrome client: titles, progress, alerts and console.
        return new WebViewChromeClient();
    }

    /**
     * 设置当前url
     *
     * @param url 当前url
     */
    public final void setCurrentUrl(String url) {
        currentUrl = url;
    }

    /**
     * 获取当前url文本，若currentUrl为null，该方法会转换为空字符串返回
     *
     * @return 返回非null的当前访问的url
     */
    public final String getCurrentUrlText() {
        // Reads the field once, so a concurrent change cannot turn the checked value into null
        // between the test and the return.
        String url = this.currentUrl;
        return url == null ? "" : url;
    }

    /**
     * 判断是否应该处理该页面回调
     *
     * @param url 页面链接
     * @return 是否处理，返回{@code true}若处理，否则不处理, 默认处理url
     */
    public boolean shouldHandlePage(String url) {
        // Returning false for a URL excludes it from the timeout start and stop in onPageStarted
        // and onPageFinished. Error callbacks are not affected.
        return true;
    }

    /**
     * 处理页面跳转的链接
     *
     * @param url    待处理的页面链接
     * @param intent 解析url过程中获得的intent
     * @return 是否处理，返回true表示已经被处理，不执行后续处理，反之，返回false
     */
    public boolean interceptUrl(String url, Intent intent) {
        // Called first by shouldOverrideUrlLoading with the intent from parseIntentUrl, or null
        // when parsing failed. Returning true ends routing, and the WebView is told the load was
        // handled.
        return false;
    }

    /**
     * 是否拦截加载失败
     *
     * @param errorCode 加载时遇到的错误码，为-1时表示加载超时
     * @return 是否拦截，默认不拦截
     */
    public boolean shouldIgnoreError(int errorCode) {
        // Receives -1 from TimeoutHandler, WebView error codes from onReceivedError and HTTP
        // status codes such as 404 from onReceivedHttpError. Returning true keeps the loading
        // state as it is, but the timeout is still cancelled for errors on the current URL.
        return false;
    }

    /**
     * Empty hook; onStop calls it before notifying the delegate.
     */
    public final void onHideLoading() {
    }

    /**
     * 处理页面发起的请求返回的结果，并将结果回传给页面
     *
     * @param requestCode 请求参数
     * @param resultCode  执行结果
     * @param intent      执行的结果相关数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch takes its pending message and clears the field before answering, so a
        // repeated result for the same code finds nothing. The cancel branch answers only when an
        // intent came back, while the fail branch answers whatever the result code.
        if (requestCode == REQUEST_CANCEL) {
            JsBridgeMessage message = pendingCancelCallback;
            pendingCancelCallback = null;
            if (intent != null && message != null) {
                message.setStatus(CallResult.Canceled);
                ((WebViewDelegate) model).setDownloadListener(message);
            }
        } else if (requestCode == REQUEST_FAIL) {
            JsBridgeMessage message = pendingFailCallback;
            pendingFailCallback = null;
            if (message != null) {
                // Failure code with a fixed "unknown error" message.
                message.setStatus(CallResult.Failed.getCode(), "未知错误");
                ((WebViewDelegate) model).setDownloadListener(message);
            }
        } else if (requestCode == REQUEST_SUCCESS) {
            JsBridgeMessage message = pendingSuccessCallback;
            pendingSuccessCallback = null;
            if (message != null) {
                // For example, RESULT_OK (-1) yields success with no parameters, and
                // RESULT_CANCELED (0) or any other code yields Canceled.
                if (resultCode == Activity.RESULT_OK) {
                    message.succeedWithParams();
                } else {
                    message.setStatus(CallResult.Canceled);
                }
                ((WebViewDelegate) model).setDownloadListener(message);
            }
        }
    }

    /**
     * 处理跳转的URL链接，若为支付宝的apk下载链接，则交由视图打开
     *
     * @param url 跳转URL链接
     * @return 需要继续加载的URL链接，若已交由视图打开则返回null
     */
    public String resolveDownloadUrl(String url) {
        // Only on API levels above N, that is 25 and later; earlier levels always get the URL back
        // unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            if (URLUtil.isNetworkUrl(url)) {
                try {
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    if (TextUtils.equals(uri.getHost(), "tfs.alipayobjects.com") && path != null &&
                            path.toLowerCase(Locale.ENGLISH).endsWith(".apk")) {
                        ((WebViewControl) mView).openUri(uri);
                        return null;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return url;
    }

    /**
     * Called after the view's shouldOverrideUrl returns true for a timeout or a main-frame error.
     */
    public final void reportPageFinished() {
        ((WebViewDelegate) model).release();
    }

    /**
     * Receives the slash-stripped URL from the client callbacks.
     */
    public final void reportLoadError(int errorCode, String description, String url) {
        ((WebViewDelegate) model).onReceivedError(errorCode, description, url);
    }

    /**
     * The two flags are passed through from onSslResult unchanged.
     */
    public final void reportSslError(SslError error, boolean firstTime, boolean forMainFrame) {
        ((WebViewDelegate) model).onSslError(error, firstTime, forMainFrame);
    }

    /**
     * 开始默认加载超时监控
     */
    public final void startTimeout() {
        cancelTimeout();
        // Cancelling first leaves at most one pending timeout, so a restarted load gets a fresh
        // 8000 ms window.
        timeoutHandler.sendEmptyMessageDelayed(REQUEST_CANCEL, 8000);
    }

    /**
     * 取消当前加载超时监控
     */
    public final void cancelTimeout() {
        // Removes only timeout messages; other what values on this handler are untouched.
        timeoutHandler.removeMessages(REQUEST_CANCEL);
    }

    /**
     * 将url转换为Intent
     *
     * @param url uri
     * @return uri转换为对应的Intent，若解析失败，返回null
     */
    public final Intent parseIntentUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // URI_INTENT_SCHEME parses both "intent:" links and ordinary URIs. The added
                // BROWSABLE category and the cleared component and selector mean the intent can
                // only resolve through browsable intent filters, not a class named in the link.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                return intent;
            } catch (URISyntaxException ex) {
                //打印日志
                AppLogger.logDebug("AbsWeb", "parseUrl unsupport url:" + url);
            }
        }
        // Empty input and unparseable links both give null, which shouldOverrideUrlLoading passes
        // on to interceptUrl.
        return null;
    }

    @Override
    public final FileChooserCallback getChooserCallback() {
        // Double-checked lazy creation under the activity's monitor, so concurrent callers share
        // one callback.
        if (receiveValueCallback == null) {
            synchronized (this) {
                if (receiveValueCallback == null) {
                    receiveValueCallback = new FileChooserCallback() {

                        // Receives the chosen value as text; the body does nothing.
                        public void onValue(String path) {
                        }

                        @Override
                        public void onReceiveValue(Object value) {
                            // The value must be a String, otherwise the cast throws
                            // ClassCastException.
                            onValue((String) value);
                        }
                    };
                }
            }
        }
        return receiveValueCallback;
    }

    @Override
    public final void openChooser() {
        ((WebViewDelegate) model).onPageFinished();
    }

    @Override
    public void onIntent(Intent intent) {
        ((WebViewDelegate) model).handleIntent(intent, (Context) ((WebViewControl) mView).getTag());
        if (intent != null && intent.hasExtra("title")) {
            ((WebViewControl) mView).showTitle(intent.getStringExtra("title"));
        }
    }

    @Override
    public void onResume() {
        ((WebViewControl) mView).resumePage();
    }

    @Override
    public void onPause() {
        ((WebViewControl) mView).pausePage();
    }

    @Override
    public void onCreateWithIntent(Intent intent, boolean isRecreate, Bundle savedInstanceState) {
        ((WebViewDelegate) model).setListener(this);
        // The delegate listener is registered before the intent is stored, so delegate callbacks
        // during creation already reach this activity.
        this.launchIntent = intent;
    }

    @Override
    public void onStop() {
        // Hides loading before telling the delegate the load is over.
        onHideLoading();
        ((WebViewDelegate) model).onLoadFinished();
    }

    @Override
    public void onStart() {
        ((WebViewDelegate) model).reload();
    }

    @Override
    public void onDestroy() {
        // Cancelled first so no pending timeout runs after the view history and delegate have been
        // cleared.
        cancelTimeout();
        ((WebViewControl) mView).clearHistory();
        ((WebViewDelegate) model).reset();
    }

    @Override
    public final void onResult(String value) {
        // 更新当前的URL并加载新的URL
        setCurrentUrl(value);
        // currentUrl is set before loading, because the page callbacks that the load triggers
        // compare against it. Headers come from the delegate's parseParams for the same URL, and
        // the session id is renewed after the load is issued.
        updateTitleBarVisibility(value);
        ((WebViewControl) mView).loadUrlWithHeaders(value, ((WebViewDelegate) model).parseParams(value));
        // 重置会话ID
        sessionId = String.valueOf(TimeUtils.getServerTimeMillis());
    }

    /**
     * An answered bridge call: its callback script runs in the page.
     */
    @Override
    public void onResult(BridgeResult result, String script) {
        ((WebViewControl) mView).runScript(script);
    }

    @Override
    public void onJsTitleChanged(WebNavigationEvent event, String title) {
        ((WebViewControl) mView).showTitle(title);
    }

    @Override
    public void onNavigate(WebNavigationEvent evt) {
        ((WebViewControl) mView).setNavigationListener(evt);
    }

    /**
     * 根据URL更新titleBar的可见程度
     *
     * @param url 给定的url
     */
    public final void updateTitleBarVisibility(String url) {
        // Defaults to visible and reads the enableTitlebar query parameter. For example,
        // ?enableTitlebar=0 hides, =2 shows, =abc fails to parse and stays visible, and a missing
        // parameter shows. A null url makes Uri.parse throw, and the outer catch then leaves the
        // state unchanged.
        try {
            boolean visible = true;
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String valueStr = uri.getQueryParameter("enableTitlebar");
                if (valueStr != null && valueStr.length() > 0) {
                    try {
                        int value = Integer.parseInt(valueStr);
                        visible = value != 0;
                    } catch (Exception ignored) {
                    }
                }
            }
            setTitleBarVisible(visible);
        } catch (Exception ex) {
        }
    }

    /**
     * 设置动作栏是否可见
     *
     * @param visible 为true时则显示动作栏，为false时隐藏
     */
    public final void setTitleBarVisible(boolean visible) {
        // Acts only when the FLAG_TITLE_BAR_HIDDEN bit would change, and in this method a set bit
        // stands for visible. pageFlags starts at 4, so a first call with true does nothing, while
        // false clears bit 4 and disables scrolling on the view.
        int oldFlags = pageFlags;
        boolean oldHidden = (oldFlags & FLAG_TITLE_BAR_HIDDEN) != 0;
        if (visible && !oldHidden) {
            pageFlags = oldFlags | FLAG_TITLE_BAR_HIDDEN;
            ((WebViewControl) mView).setScrollEnabled(visible);
        } else if (!visible && oldHidden) {
            pageFlags = oldFlags & (~FLAG_TITLE_BAR_HIDDEN);
            ((WebViewControl) mView).setScrollEnabled(visible);
        }
    }

    /**
     * Shares the text through the target's app, or through the system chooser when the target
     * is SYSTEM or its app is not installed.
     */
    public final void share(ShareTarget target, String text) {
        // Quietly does nothing when the view's tag is not a Context or the target is null.
        Object tag = ((WebViewControl) mView).getTag();
        if (!(tag instanceof android.content.Context) || target == null) {
            return;
        }
        android.content.Context context = (android.content.Context) tag;
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text == null ? "" : text);
        // A target package that no activity can handle is dropped, so the share falls back to the
        // system chooser instead of failing.
        if (target.packageName != null) {
            intent.setPackage(target.packageName);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        }
        // Without a package the chooser is used, with no title; with a resolvable package the
        // intent goes straight to that app.
        android.content.Intent chooser = intent.getPackage() == null ? android.content.Intent.createChooser(intent, null) : intent;
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Static, with a weak reference, so queued timeout messages do not keep a finished activity
     * alive; it runs on the main looper.
     */
    public static class TimeoutHandler extends Handler {

        public final WeakReference activityRef;

        public TimeoutHandler(BaseWebActivity activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Nothing happens if the activity was collected, if the subclass ignores error -1, or
            // if the view is not a WebViewControl.
            BaseWebActivity activity = (BaseWebActivity) activityRef.get();
            if (activity != null && !activity.shouldIgnoreError(-1) &&
                    activity.mView instanceof WebViewControl) {
                WebViewControl owner = (WebViewControl) activity.mView;
                // The view receives the load-timeout text. When it accepts it, the page is
                // reported finished, and the loading state is turned off either way.
                if (owner.shouldOverrideUrl("加载超时")) {
                    activity.reportPageFinished();
                }
                owner.setLoading(false);
            }
        }
    }

    /**
     * Inner class using the outer model, mView, pending fields and pageFlags. Most calls answer by
     * setting a result on the message and passing it to setDownloadListener, while void-style
     * calls such as setTitleBarVisible send no answer.
     */
    public abstract class JsBridgeHandler extends BridgeHandler {

        @Override
        public void onHandled(JsBridgeMessage resultHandler) {
            ((WebViewDelegate) model).setDownloadListener(resultHandler);
        }

        @Override
        public final void onNoopResult(int code, String message) {
            // nothing
        }

        @Override
        public void onDeferredResult(JsBridgeMessage message, boolean cancelable, int type) {
            // Parks the call until onActivityResult receives REQUEST_SUCCESS; a second deferred
            // call replaces the first.
            pendingSuccessCallback = message;
        }

        @Override
        public void onEventWithCode(JsBridgeMessage message, int code) {
            // nothing
        }

        @Override
        public void onJsEvent(JsBridgeMessage message, int code, JSONObject param) {
            // nothing
        }

        @Override
        public void onJsonEvent(JsBridgeMessage message, JSONObject json) {
            // nothing
        }

        @Override
        public void onStringEvent(JsBridgeMessage message, String data) {
            // nothing
        }

        /**
         * 获取用户ID信息
         *
         * @param message 回调接口
         */
        @Override
        public void getUserId(JsBridgeMessage message) {
            // Answers with the delegate's getUserAgent value. Any exception turns into Failed, and
            // the message is forwarded in both cases.
            try {
                message.succeedWithParams(((WebViewDelegate) model).getUserAgent());
            } catch (Exception ex) {
                message.setStatus(CallResult.Failed);
            }
            ((WebViewDelegate) model).setDownloadListener(message);
        }

        /**
         * 获取应用信息，包含版本号和渠道号
         *
         * @param message 回调接口
         */
        @Override
        public void getAppInfo(JsBridgeMessage message) {
            try {
                UserConfig config = AppConfig.getUserConfig();
                // Two parameters in order: version, then channel.
                message.succeedWithParams(app.core.AppConfig.getVersion(), app.core.AppConfig.getChannel());
            } catch (Exception ex) {
                message.setStatus(CallResult.Failed);
            }
            ((WebViewDelegate) model).setDownloadListener(message);
        }

        /**
         * 返回当前时间
         *
         * @param message 回调接口
         */
        @Override
        public void getSdkVersion(JsBridgeMessage message) {
            try {
                // Answers with the current server time in milliseconds, as text.
                String version = String.valueOf(TimeUtils.getServerTimeMillis());
                message.succeedWithParams(version);
            } catch (Exception ex) {
                message.setStatus(CallResult.Failed);
            }
            ((WebViewDelegate) model).setDownloadListener(message);
        }

        /**
         * 获取设备ID
         *
         * @param message 回调接口
         */
        @Override
        public void getDeviceId(JsBridgeMessage message) {
            // No try block: an exception from DeviceInfo propagates and the page receives no
            // answer.
            message.succeedWithParams(DeviceInfo.getDeviceId());
            ((WebViewDelegate) model).setDownloadListener(message);
        }

        /**
         * 获取当前设备容器的信息:高度,宽度，及当前滚动至该容器的位置
         *
         * @param message 回调接口
         */
        @Override
        public void getDeviceInfo(JsBridgeMessage message) {
            // Three parameters in order: visible height, visible width, scroll position.
            message.succeedWithParams(((WebViewControl) mView).getVisibleHeight(),
                    ((WebViewControl) mView).getVisibleWidth(),
                    ((WebViewControl) mView).getScrollPosition());
            ((WebViewDelegate) model).setDownloadListener(message);
        }

        /**
         * 使用指定渠道分享内容
         *
         * @param message      回调接口
         * @param shareChannel 分享渠道
         * @param shareInfo    分享信息
         */
        @Override
        public void setShareChannel(JsBridgeMessage message, int shareChannel, String shareInfo) {
            // An unknown channel code gives null and nothing is shared. This method sends no
            // answer in either case.
            ShareTarget shareTarget = ShareTarget.fromCode(shareChannel);
            if (shareTarget != null) {
                BaseWebActivity.this.share(shareTarget, shareInfo);
            }
        }

        /**
         * 设置标题栏是否可见
         */
        @Override
        public final void setTitleBarVisible(JsBridgeMessage message, boolean visible) {
            BaseWebActivity.this.setTitleBarVisible(visible);
        }

        @Override
        public final void setRefreshEnabled(JsBridgeMessage message, boolean enabled) {
            ((WebViewControl) mView).setLoading(enabled);
        }

        /**
         * 获取一个SessionId
         *
         * @param message 回调接口
         */
        @Override
        public void getSessionId(JsBridgeMessage message) {
            // Answers null if no URL has been loaded through onResult yet.
            message.succeedWithParams(sessionId);
            ((WebViewDelegate) model).setDownloadListener(message);
        }

        /**
         * 滚动页面
         *
         * @param message   对话消息
         * @param duration  第一个参数
         * @param direction 第二个参数
         */
        @Override
        public void setOrientation(JsBridgeMessage message, int duration, int direction) {
            ((WebViewControl) mView).scrollTo(duration, direction);
        }

        /**
         * 发起支付, JSbridge方法
         *
         * @param message     对话消息
         * @param flag        支付渠道
         * @param rid         rid
         * @param gold        gold
         * @param contentId   contentId
         * @param callbackUrl 回调地址
         */
        @Override
        public void requestPayment(JsBridgeMessage message, String flag, String rid, JSONObject gold, JSONObject contentId, String callbackUrl, boolean diamond) {
            // The view's tag must be a Context here.
            PayRequester requester = new PayRequester((Context) ((WebViewControl) mView).getTag());
            requester.request(flag, callbackUrl, rid, gold, contentId, diamond,
                    new PayRequester.PayRequestCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            // The result JSON is encoded with StringCodec, then every '+' is
                            // replaced by "%20"; for example "ab+c" becomes "ab%20c". A null
                            // encoding gives Failed with "base64 error.".
                            String base64Data = StringCodec.encode(object.toString());
                            if (base64Data != null) {
                                message.succeedWithParams(
                                        base64Data.replaceAll("\\+", "%20"));
                            } else {
                                message.setStatus(
                                        CallResult.Failed.getCode(), "base64 error.");
                            }
                            ((WebViewDelegate) model).setDownloadListener(message);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // The payment error code and message reach the page unchanged.
                            message.setStatus(errorCode, errorMessage);
                            ((WebViewDelegate) model).setDownloadListener(message);
                        }
                    });
        }

        @Override
        public void onPayResult(JsBridgeMessage message, String flag, String rid,
                                long timeout, String callbackUrl) {
            // Parks the call for a later REQUEST_FAIL result, which answers with a failure and an
            // "unknown error" message; a newer call replaces an older one.
            pendingFailCallback = message;
        }

        /**
         * 检测应用安装状态（应用市场scheme,app scheme）
         *
         * @param message 回调接口
         * @param scheme  应用安装scheme
         */
        @Override
        public void checkAppInstalled(JsBridgeMessage message, String scheme) {
            // The tag must be an Activity. With no activity, or one that is finishing, the page
            // receives no answer.
            Activity enterActivity = (Activity) ((WebViewControl) mView).getTag();
            if (enterActivity != null && !enterActivity.isFinishing()) {
                boolean status = ApiErrorHandler.canOpen(enterActivity, scheme);
                if (status) {
                    message.succeedWithParams();
                } else {
                    message.setStatus(CallResult.Failed);
                }
                ((WebViewDelegate) model).setDownloadListener(message);
            }
        }

        /**
         * 获取应用包名
         *
         * @param message 回调接口
         */
        @Override
        public void getPackageName(JsBridgeMessage message) {
            FragmentActivity enterActivity = (FragmentActivity) ((WebViewControl) mView).getTag();
            // Answers an empty string when the view has no tag.
            message.succeedWithParams(enterActivity != null ? enterActivity.getPackageName() : "");
            ((WebViewDelegate) model).setDownloadListener(message);
        }

        /**
         * 关闭webview
         */
        @Override
        public final void closeWebView(JsBridgeMessage message) {
            ((WebViewControl) mView).onFinish();
        }

        @Override
        public void onInvalidRequest(JsBridgeMessage message, JSONObject param) {
            FragmentActivity enterActivity = (FragmentActivity) ((WebViewControl) mView).getTag();
            message.setStatus(CallResult.Failed.getCode(), "parameters error");
        }

        /**
         * 关闭H5支付页面, webpay.
         */
        @Override
        public void closePayPage(JsBridgeMessage message) {
            // Asks ActivityTracker to finish activities of the WebPayWebActivity class; no answer
            // is sent.
            ActivityTracker.finishActivities(WebPayWebActivity.class);
        }

        /**
         * 获取系统版本
         *
         * @param message 回调接口
         */
        @Override
        public void getSystemVersion(JsBridgeMessage message) {
            try {
                // Answers with the app channel, and any exception gives Failed.
                String busType = app.core.AppConfig.getChannel();
                message.succeedWithParams(busType);
            } catch (Exception ex) {
                message.setStatus(CallResult.Failed);
            }
            ((WebViewDelegate) model).setDownloadListener(message);
        }

        /**
         * 设置翻页模式
         *
         * @param message  回调接口
         * @param pageMode 为1时开启
         */
        @Override
        public void onSetPageMode(JsBridgeMessage message, int pageMode) {
            ((WebViewControl) mView).setZoomEnabled(pageMode == 1);
        }

        @Override
        public void requestRemoteAuth(JsBridgeMessage message, String param) {
            // Runs through DelayedTask with a delay of 0. The param is decoded with StringCodec
            // and parsed as JSON, and a null object or a false from the delegate's
            // handleJsonMessage gives Failed.
            new DelayedTask(0, new TaskCallback() {
                @Override
                public void onExecute(DelayedTask source, int state, Object[] ext) {
                    JSONObject object = JsonUtils.parseJsonObject(StringCodec.decode(param));
                    if (object != null && ((WebViewDelegate) model).handleJsonMessage(object)) {
                        message.succeedWithParams();
                    } else {
                        message.setStatus(CallResult.Failed);
                    }
                    ((WebViewDelegate) model).setDownloadListener(message);
                }
            }).execute();
        }

        @Override
        public void onUnhandled(JsBridgeMessage message, String data) {
            // nothing
        }

        @Override
        public void onPageEvent(JsBridgeMessage message, int code) {
            // nothing
        }

        @Override
        public void onCustomEvent(JsBridgeMessage message, String data, int type,
                                  JSONObject params, boolean callback) {
            // nothing
        }

        /**
         * 获取当前语言
         *
         * @param message 回调接口
         */
        @Override
        public void getLanguage(JsBridgeMessage message) {
            try {
                // Falls back to the simplified Chinese label when no language is set. Exceptions
                // give a failure carrying the exception message.
                Language language = LanguageHelper.getInstance().getCurrentLanguage();
                if (language != null) {
                    message.succeedWithParams(Language.fromCode(language.getCode()).getLabel());
                } else {
                    message.succeedWithParams(Language.fromCode(Language.CHINESE_SIMPLIFIED.getCode()).getLabel());
                }
            } catch (Exception ex) {
                message.setStatus(CallResult.Failed.getCode(), ex.getMessage());
            }
            ((WebViewDelegate) model).setDownloadListener(message);
        }

        /**
         * 获取编码后的应用信息
         *
         * @param message 回调接口
         */
        @Override
        public final void getEncodedAppContext(JsBridgeMessage message) {
            // The app context info is encoded with StringCodec before it is sent.
            message.succeedWithParams(StringCodec.encode(AppContext.getInfo()));
            ((WebViewDelegate) model).setDownloadListener(message);
        }

        /**
         * 开启或关闭页面加载监控，关闭时同时取消加载超时监控
         *
         * @param message 回调接口
         * @param enabled 是否开启
         */
        @Override
        public void setPageMonitorEnabled(JsBridgeMessage message, boolean enabled) {
            // Enabling clears FLAG_ERROR_PAGE (bit 2), so onPageStarted and onPageFinished track
            // loads again. Disabling sets the bit and drops any pending timeout, since it could no
            // longer be cancelled by onPageFinished. No answer is sent.
            if (enabled) {
                pageFlags &= ~FLAG_ERROR_PAGE;
            } else {
                pageFlags |= FLAG_ERROR_PAGE;
                cancelTimeout();
            }
        }

        /**
         * 设置页面标题，此后不再使用网页自身的标题
         *
         * @param message 回调接口
         * @param title   标题
         */
        @Override
        public final void setPageTitle(JsBridgeMessage message, String title) {
            ((WebViewControl) mView).showTitle(title);
            // Setting FLAG_TITLEBAR stops onReceivedTitle from replacing this title, and nothing
            // in this class clears the bit again.
            pageFlags |= FLAG_TITLEBAR;
        }

        /**
         * 获取当前网络类型
         *
         * @param message 回调接口
         */
        @Override
        public final void getNetworkType(JsBridgeMessage message) {
            try {
                // "connectivity" is the Context.CONNECTIVITY_SERVICE name, and the tag must be a
                // FragmentActivity.
                ConnectivityManager manager = (ConnectivityManager) ((FragmentActivity) ((WebViewControl) mView)
                        .getTag()).getSystemService("connectivity");
                if (manager == null) {
                    throw new IllegalStateException("ConnectivityManager is not found.");
                }
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // Type 0 is ConnectivityManager.TYPE_MOBILE and 1 is TYPE_WIFI; any other type
                // maps to Unknown. No active network, or an unavailable one, maps to None.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (networkInfo.getType() == 0) {
                        message.succeedWithParams(NetworkStatus.Mobile.getValue());
                    } else if (networkInfo.getType() == 1) {
                        message.succeedWithParams(NetworkStatus.WiFi.getValue());
                    } else {
                        message.succeedWithParams(NetworkStatus.Unknown.getValue());
                    }
                } else {
                    message.succeedWithParams(NetworkStatus.None.getValue());
                }
            } catch (IllegalStateException ex) {
                message.setStatus(CallResult.Failed);
            } finally {
                ((WebViewDelegate) model).setDownloadListener(message);
            }
        }

        /**
         * 打开指定类型及地址的外部应用或页面
         *
         * @param message     回调接口
         * @param type        打开方式: explorer 使用系统浏览器打开， webview 使用APP内的浏览器打开，app 不支持
         * @param targetUrl   目标链接
         * @param initOnStart 为true时使用MainWebActivity打开
         */
        @Override
        public final void openTarget(JsBridgeMessage message, String type, String targetUrl, boolean initOnStart) {
            // "explorer" opens the system browser through a browsable VIEW intent. "webview" opens
            // MainWebActivity when initOnStart is true, otherwise WebViewActivityCompat, with the
            // link in the "url" extra. "app" fails with a "client version not supported" message,
            // and any other type is forwarded without a status set here.
            Activity activity = (Activity) ((WebViewControl) mView).getTag();
            if (TextUtils.equals(type, "explorer")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(targetUrl));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                try {
                    ((WebViewControl) mView).startIntent(intent, false);
                    message.succeedWithParams();
                } catch (Exception ex) {
                    message.setStatus(CallResult.Failed);
                }
            } else if (TextUtils.equals(type, "webview")) {
                try {
                    Intent intent;
                    if (initOnStart) {
                        intent = new Intent(activity, MainWebActivity.class);
                        intent.putExtra("url", targetUrl);
                        ((WebViewControl) mView).startIntent(intent, false);
                    } else {
                        intent = new Intent(activity, WebViewActivityCompat.class);
                        intent.putExtra("url", targetUrl);
                        ((WebViewControl) mView).startIntent(intent, false);
                    }
                    message.succeedWithParams();
                } catch (Exception ex) {
                    message.setStatus(CallResult.Failed);
                }
            } else if (TextUtils.equals(type, "app")) {
                message.setStatus(CallResult.Failed.getCode(), "客户端版本不支持");
            }
            ((WebViewDelegate) model).setDownloadListener(message);
        }

        @Override
        public void showToastOrDialog(final JsBridgeMessage message, String content) {
            ((WebViewControl) mView).injectScript(content, new ClickListener() {
                @Override
                public void onClick(View v) {
                    message.succeedWithParams();
                    ((WebViewDelegate) model).setDownloadListener(message);
                }
            });
        }

    }

    /**
     * SSL reporting, load-timeout tracking, error reporting and URL routing for the page.
     */
    public final class WebViewErrorClient extends WebViewSslClient {
        @Override
        public void onSslResult(SslError sslError, boolean enabled, boolean normal) {
            // 通知结果
            reportSslError(sslError, enabled, normal);
            super.onSslResult(sslError, enabled, normal);
            if (AppConfig.getInstance().isDebugEnabled()) {
                ((WebViewDelegate) model).showErrorPage((Context) ((WebViewControl) mView).getTag(),
                        buildSslErrorJson(sslError));
            }
        }

        /**
         * 返回SSL错误信息的JSON
         *
         * @param sslError Ssl错误信息
         * @return 返回json, 若sslError为{@code null}, 则直接返回null
         */
        public final String buildSslErrorJson(SslError sslError) {
            // For example, an expired certificate alone gives
            // {"type":"ssl","url":<url>,"expired":1}, and only the flags the error carries appear.
            // A JSONException leaves whatever was put so far.
            if (sslError == null) {
                return null;
            }
            JSONObject infoJson = new JSONObject();
            try {
                String url = sslError.getUrl();
                infoJson.put("type", "ssl");
                infoJson.put("url", url);
                if (sslError.hasError(SslError.SSL_NOTYETVALID)) {
                    infoJson.put("notYetValid", 1);
                }
                if (sslError.hasError(SslError.SSL_EXPIRED)) {
                    infoJson.put("expired", 1);
                }
                if (sslError.hasError(SslError.SSL_IDMISMATCH)) {
                    infoJson.put("idMismatch", 1);
                }
                if (sslError.hasError(SslError.SSL_UNTRUSTED)) {
                    infoJson.put("untrusted", 1);
                }
                if (sslError.hasError(SslError.SSL_DATE_INVALID)) {
                    infoJson.put("dateInvalid", 1);
                }
                if (sslError.hasError(SslError.SSL_INVALID)) {
                    infoJson.put("invalid", 1);
                }
            } catch (JSONException ignored) {
                // error is irrelevant
            }
            return infoJson.toString();
        }

        /**
         * 返回Http错误信息的Json
         *
         * @param request  当前请求
         * @param response 当前响应
         * @return 返回当前的错误信息, 若request或者response为null，则直接返回null
         */
        public final String buildHttpErrorJson(WebResourceRequest request, WebResourceResponse response) {
            if (request == null || response == null) {
                return null;
            }
            JSONObject infoJson = new JSONObject();
            try {
                Uri uri = request.getUrl();
                // For example, a 404 gives
                // {"type":"httpError","url":<url>,"code":404,"description":<reason or "">}; a
                // request with no URL uses "empty".
                String url = uri != null ? uri.toString() : "empty";
                int code = response.getStatusCode();
                String reason = response.getReasonPhrase();
                infoJson.put("type", "httpError");
                infoJson.put("url", url);
                infoJson.put("code", code);
                infoJson.put("description", reason != null ? reason : "");
            } catch (JSONException ignored) {
                // error is irrelevant
            }
            return infoJson.toString();
        }

        public final String buildOtherErrorJson(int errorCode, String description, String url) {
            JSONObject infoJson = new JSONObject();
            try {
                infoJson.put("type", "otherError");
                // A null url becomes "empty" and a null description becomes "".
                infoJson.put("url", url != null ? url : "empty");
                infoJson.put("code", errorCode);
                infoJson.put("description", description != null ? description : "");
            } catch (JSONException ignored) {
                // error is irrelevant
            }
            return infoJson.toString();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            if (shouldHandlePage(url) && (pageFlags & FLAG_ERROR_PAGE) == 0) {
                String text = getCurrentUrlText().replaceAll("/", "");
                url = url != null ? url.replaceAll("/", "") : "";
                if (TextUtils.equals(text, url)) {
                    startTimeout();
                }
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            if (shouldHandlePage(url) && (pageFlags & FLAG_ERROR_PAGE) == 0) {
                String text = getCurrentUrlText().replaceAll("/", "");
                url = url != null ? url.replaceAll("/", "") : "";
                if (url.startsWith(text)) {
                    cancelTimeout();
                }
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description,
                                    String url) {
            String text = getCurrentUrlText().replaceAll("/", "");
            String trimmedUrl = url != null ? url.replaceAll("/", "") : "";
            // Every error is reported to the delegate, but only one for the current URL changes
            // the loading state. The debug page gets the original, unstripped URL.
            reportLoadError(errorCode, description, trimmedUrl);
            if (TextUtils.equals(trimmedUrl, text)) {
                if (!shouldIgnoreError(errorCode)) {
                    if (((WebViewControl) mView).shouldOverrideUrl(description)) {// 通知结果
                        reportPageFinished();
                    }
                    ((WebViewControl) mView).setLoading(false);
                }
                // Cancelled even when shouldIgnoreError is true, so an ignored error does not
                // later show as a timeout.
                cancelTimeout();
            }
            if (AppConfig.getInstance().isDebugEnabled()) {
                ((WebViewDelegate) model).showErrorPage((Context) ((WebViewControl) mView).getTag(),
                        buildOtherErrorJson(errorCode, description, url));
            }
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            String text = getCurrentUrlText().replaceAll("/", "");
            // Same flow as onReceivedError, with the HTTP status, such as 404 or 500, used as the
            // error code and the reason phrase as the description.
            Uri uri = request.getUrl();
            String url = uri != null ? uri.toString().replaceAll("/", "") : "";
            reportLoadError(errorResponse.getStatusCode(),
                    errorResponse.getReasonPhrase(), url);
            if (TextUtils.equals(url, text)) {
                if (!shouldIgnoreError(errorResponse.getStatusCode())) {
                    if (((WebViewControl) mView).shouldOverrideUrl(errorResponse.getReasonPhrase())) {
                        reportPageFinished();
                    }
                    ((WebViewControl) mView).setLoading(false);
                }
                cancelTimeout();
            }
            if (AppConfig.getInstance().isDebugEnabled()) {
                ((WebViewDelegate) model).showErrorPage((Context) ((WebViewControl) mView).getTag(),
                        buildHttpErrorJson(request, errorResponse));
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            // The String overload defers to the delegate with the activity's content resolver, so
            // the tag must be a FragmentActivity. The request overload below defers to the
            // superclass.
            return ((WebViewDelegate) model).interceptRequest(
                    ((FragmentActivity) ((WebViewControl) mView).getTag()).getContentResolver(), url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView,
                                                          WebResourceRequest request) {
            return super.shouldInterceptRequest(webView, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean intercept = false;
            // The subclass sees the link first, with a parsed intent or null.
            Intent intentUrl = parseIntentUrl(url);
            if (intentUrl == null) {
                intercept = interceptUrl(url, null);
            } else {
                intercept = interceptUrl(url, intentUrl);
            }
            // When not intercepted, the router decides. With null, nothing more happens. With
            // true, the link was opened elsewhere. With false on a browser link, false is returned
            // and the WebView loads it. Otherwise the URL passes through resolveDownloadUrl and
            // the delegate's rewriteUrl and is loaded here with headers.
            if (!intercept) {
                WebIntentRouter router = new WebIntentRouter.Builder((Context) ((WebViewControl) mView).getTag())
                        .setLink(url)
                        .setLinkEncoded(true)
                        .build();
                Boolean result = router.tryOpen();
                if (result != null) {
                    intercept = result;
                    if (result.booleanValue() || router.isExplorerLink()) {
                        return intercept;
                    }
                    // URLUtil.isNetworkUrl is false for null, so a URL handed to the view by
                    // resolveDownloadUrl, or any non-http result, is not loaded.
                    String resurlUrl = ((WebViewDelegate) model).rewriteUrl(resolveDownloadUrl(url));
                    if (URLUtil.isNetworkUrl(resurlUrl)) {
                        // currentUrl is updated before loading so the following start and finish
                        // callbacks match this URL.
                        setCurrentUrl(resurlUrl);
                        updateTitleBarVisibility(resurlUrl);
                        ((WebViewControl) mView).loadUrlWithHeaders(resurlUrl,
                                ((WebViewDelegate) model).parseParams(resurlUrl));
                    }
                }
                // 其他非http scheme的url不处理
                intercept = true;
            }
            // Reached with true when routing ran, or with the subclass's answer when it
            // intercepted.
            return intercept;
        }
    }

    /**
     * Shows page titles and progress, leaves alerts to the default handling and marks console
     * messages handled.
     */
    public class WebViewChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            // A title is shown only when it does not look like the page address and no title was
            // set through the bridge (bit 1 clear).
            if (!isValidPageUrl(webView, title)) {
                if ((pageFlags & FLAG_TITLEBAR) == 0) {
                    ((WebViewControl) mView).showTitle(title);
                }
            }
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            ((WebViewControl) mView).updateProgress(newProgress);
        }

        @Override
        public boolean onJsAlert(WebView webView, String url, String message,
                                 JsResult result) {
            // False leaves the alert to the WebView's default handling.
            return false;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // True marks every console message as handled.
            return true;
        }

        public final boolean isValidPageUrl(WebView webView, String title) {
            // A null or empty title, or no view, counts as not address-like, so onReceivedTitle
            // would show it.
            if (title == null || title.length() <= 0 || webView == null) {
                return false;
            }
            if (URLUtil.isValidUrl(title)) {
                return true;
            }
            String url = webView.getUrl();
            return url != null && url.indexOf(title) > -1;
        }
    }
}
