/*
 * Base WebView delegate holding per-page logging context and a session controller. destroy()
 * builds a trace id and the common params, and the release, reset, error, SSL and JSON logging
 * paths each attach a fresh copy, so those params appear only after destroy() has run. loadUrl
 * records the page url and the url params that getHeaders returns. setHandlers creates the
 * controller, and the lifecycle callbacks forward to it but do nothing before it exists.
 * logDisabled is fixed at construction and silences every log except the JSON one.
 */
package app.webpay;

import android.content.ContentResolver;
import android.content.Context;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import app.bridge.JsBridgeMessage;
import app.config.AppConfig;
import app.config.UserConfig;
import app.core.AppInfo;
import app.language.LanguageHelper;
import app.util.AppLogger;
import app.webrefresh.WebErrorHandler;
import app.webrefresh.WebRequestHandler;
import app.webrefresh.WebSessionController;
import app.util.TimeUtils;
import app.web.WebBridge;
import app.web.WebViewDelegate;
import app.webintent.JsonUtils;

import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseWebPage implements WebViewDelegate {

    /**
     * True when the page was built with logging off; the no-arg constructor enables logging.
     */
    public final boolean logDisabled;

    public final HashMap resourceMap;
    /**
     * First non-null url passed to loadUrl; used as the page url in the event and error logs.
     */
    public String url;

    /**
     * Set by destroy() and returned as the user agent; null until then.
     */
    public String traceId;

    /**
     * Replaced on each loadUrl with a single "url" entry and returned by getHeaders.
     */
    public Map urlParams;

    public HashMap commonParams;

    public WebViewDelegateListener listener;

    /**
     * Created by setHandlers; while it is null, the controller callbacks are no-ops.
     */
    public WebSessionController sessionController;

    public BaseWebPage() {
        this(true);
    }

    public BaseWebPage(boolean enableLog) {
        resourceMap = new HashMap();
        logDisabled = !enableLog;
    }

    @Override
    public void openPage(Context context, String url) {}

    @Override
    public final WebResourceResponse interceptRequest(ContentResolver resolver, String url) {
        this.resourceMap.get(url);
        return null;
    }


    @Override
    public Map getHeaders() {
        return this.urlParams;
    }


    public final void setListener(WebViewDelegateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void release() {

        if (this.logDisabled) {
            return;
        }

        // Logs app.wifi at error level with the page url and a copy of the common params.
        AppLogger.logWithLevel("app.wifi", url, copyCommonParams(), "error");
    }

    @Override
    public String getUserAgent() {
        return this.traceId == null ? "" : this.traceId;
    }


    @Override
    public final void destroy() {
        // The id is the server time value, or userId_time when a user is logged in with a
        // non-empty id; for example, user u7 at 1234 gives u7_1234, since %1s and %2d are only
        // minimum widths.
        long now = TimeUtils.getServerTimeMillis();
        String id = String.valueOf(now);
        UserConfig config = AppConfig.getInstance();
        String userId = config.getUserId();
        if (config.isLoggedIn() && TextUtils.isEmpty(userId) == false) {
            id = String.format(Locale.ENGLISH, "%1s_%2d", userId, now);
        }

        this.traceId = id;

        HashMap map = new HashMap(4);
        LanguageHelper.getInstance().getCurrentLanguage();
        map.put("appChannel", AppInfo.getChannel());
        map.put("logId", id);
        // userId is added only for logged-in users, as an empty string when the id is empty, so
        // the map holds two or three entries.
        if (config.isLoggedIn()) {
            map.put("userId", TextUtils.isEmpty(userId) ? "" : userId);
        }
        this.commonParams = map;
    }

    public final void loadUrl(String url) {
        // Only the first non-null url is kept as the page url; later loads still notify the
        // listener and refresh urlParams.
        if (this.url == null) {
            this.url = url;
        }
        if (this.listener != null) {
            this.listener.onResult(url);
        }
        Map map = new HashMap();
        // A null url is stored as an empty string, so the header value is never null.
        map.put("url", url == null ? "" : url);
        this.urlParams = map;
    }

    @Override
    public void registerCallback(WebBridge.WebBridgeCallback callback) {
        // The callback must also be a WebViewDelegateListener, or the cast throws
        // ClassCastException.
        setListener((WebViewDelegateListener) callback);
    }

    @Override
    public String rewriteUrl(String url) {
        WebSessionController controller = this.sessionController;
        // Without a controller, or with a null url, the url is returned unchanged.
        return controller != null && url != null ? controller.decodeMessage(url) : url;
    }

    @Override
    public void reload() {
        // reload resumes the controller engine, onPageFinished starts it and onLoadFinished pauses
        // it.
        if (this.sessionController != null) {
            this.sessionController.resumeEngine();
        }

    }

    @Override
    public void onPageFinished() {
        if (this.sessionController != null) {
            this.sessionController.startEngine();
        }
    }

    @Override
    public void onLoadFinished() {
        if (this.sessionController != null) {
            this.sessionController.pauseEngine();
        }
    }

    /**
     * Returns a new map, empty when destroy() has not run, so callers such as onSslError can add
     * keys without changing commonParams.
     */
    public final HashMap copyCommonParams() {
        HashMap<String, String> originalParams = commonParams;
        int count = 0;
        if (originalParams != null) {
            count += originalParams.size();
        }
        HashMap<String, String> params = new HashMap<String, String>(count);
        if (originalParams != null) {
            params.putAll(originalParams);
        }
        return params;
    }

    @Override
    public final void setHandlers(WebRequestHandler requestHandler, WebErrorHandler errorHandler) {
        // A new controller replaces any earlier one on every call, and its engine runs from here on
        // (paused while the screen is stopped); the listener is told about its navigation listener
        // only if one is already registered.
        WebSessionController sessionController = WebSessionController.create();
        this.sessionController = sessionController;
        sessionController.addEventListener(requestHandler);
        this.sessionController.addCallback(errorHandler);
        sessionController.startEngine();
        WebViewDelegateListener listener = this.listener;
        if (null != listener) {
            listener.onNavigate(this.sessionController.getJsBridge());
        }
    }

    @Override
    public final void setDownloadListener(JsBridgeMessage message) {
        WebSessionController sessionController = this.sessionController;
        // Messages that arrive before setHandlers are dropped, not queued.
        if (sessionController != null) {
            sessionController.enqueueTask(message);
        }
    }

    @Override
    public final boolean handleJsonMessage(JSONObject json) {
        if (json == null || json.length() == 0) {
            return false;
        }
        JSONObject extra = json.optJSONObject("extra");
        HashMap commonParams = copyCommonParams();
        // copyCommonParams never returns null, so this branch runs when the params are empty, and
        // the JSON is then logged unchanged.
        if (commonParams == null || commonParams.size() <= 0) {
            return AppLogger.logJson(json);
        }
        JSONObject newExtra;
        // Without an extra object, the common params become the whole extra; otherwise JsonUtils
        // merges them into the existing one.
        if (extra == null) {
            newExtra = JsonUtils.toJsonObject(commonParams);
        } else {
            newExtra = JsonUtils.newJsonObject(extra, commonParams);
        }
        json = JsonUtils.putJsonObject(json, "extra", newExtra);

        return AppLogger.logJson(json);
    }

    @Override
    public final void reset() {
        // Cleared first, so later loadUrl and setHandlers calls notify no listener.
        this.listener = null;

        if (this.logDisabled == false) {
            AppLogger.logEvent("app.end", this.url, copyCommonParams());
        }

        // The controller exists only once setHandlers has run; without one there is nothing to release.
        if (this.sessionController != null) {
            this.sessionController.release();
        }
    }


    @Override
    public final void onReceivedError(int errorCode, String description, String url) {
        if (this.logDisabled) {
            return;
        }
        // Nulls become empty strings and both texts are trimmed; for example, code 404 with
        // description " Not Found " and url "a" gives status:404,des:Not Found,url:a.
        if (description == null) {
            description = "";
        } else {
            description = description.trim();
        }

        if (url == null) {
            url = "";
        } else {
            url = url.trim();
        }
        String message = "status:" + errorCode + ",des:" + description + ",url:" + url;
        AppLogger.log("app.http", this.url, copyCommonParams(), message, "error");
    }

    @Override
    public final void onSslError(SslError error, boolean isTrusted, boolean enableSSL) {
        if (this.logDisabled) {
            return;
        }

        // Without an SslError only the trust flag is logged, for example trust:0 when enableSSL is
        // false.
        if (error == null) {
            String message = "trust:" + (enableSSL ? "1" : "0");

            AppLogger.log("app.ssl", this.url, copyCommonParams(), message, "error");
            return;
        }

        String errorUrl = error.getUrl();
        String message = "trust:" + (enableSSL ? "1" : "0") + ",url:" + (errorUrl != null ? errorUrl.trim() : "");

        HashMap map = copyCommonParams();
        // trust holds "true" or "false"; the key proceed or cancel follows enableSSL and holds
        // isTrusted as 1 or 0, so enableSSL false with isTrusted true gives cancel=1.
        map.put("trust", String.valueOf(enableSSL));
        map.put(enableSSL ? "proceed" : "cancel", isTrusted ? "1" : "0");

        // SSL error code
        map.put("primaryError", String.valueOf(error.getPrimaryError()));

        // 证书
        SslCertificate certificate = error.getCertificate();

        if (null != certificate) {

            map.put("certError", String.valueOf(error.getPrimaryError()));
            SslCertificate.DName dName = certificate.getIssuedTo();
            if (null != dName) {
                map.put("certIssuedTo", dName.getDName());
            }

            // 申请机构
            dName = certificate.getIssuedBy();
            if (null != dName) {
                map.put("certIssuedBy", dName.getDName());
            }

            // 有效日期
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH);
            // Each validity date first tries the certificate's string getter and, if that is empty
            // or throws, formats the Date getter with the pattern above; a null result leaves the
            // key out.
            String time = null;
            try {
                time = certificate.getValidNotAfter();
            } catch (Exception e) {
                time = null;
            }
            if (TextUtils.isEmpty(time)) {
                try {
                    Date date = certificate.getValidNotAfterDate();
                    if (null != date) {
                        time = format.format(date);
                    }
                } catch (Exception e) {
                    time = null;
                }
            }

            // validAfter holds the not-after date, and validBefore below holds the not-before
            // date.
            if (null != time) {
                map.put("validAfter", time);
            }

            // 有效时间
            time = null;
            try {
                time = certificate.getValidNotBefore();
            } catch (Exception e) {
                // ignored
            }

            if (TextUtils.isEmpty(time)) {
                try {
                    Date date = certificate.getValidNotBeforeDate();
                    if (null != date) {
                        time = format.format(date);
                    }
                } catch (Exception ex) {
                    time = null;
                }
            }

            if (null != time) {
                map.put("validBefore", time);
            }

            // getX509Certificate exists only from API level 29, so older devices log no x509
            // entry.
            if (Build.VERSION.SDK_INT >= 29) {
                X509Certificate x509Certificate = certificate.getX509Certificate();
                if (null != x509Certificate) {
                    map.put("x509", x509Certificate.toString());
                }
            }
        }

        // url here is the page url field; the SSL error url goes in the message.
        AppLogger.log("app.ssl", url, map, message, "error");
    }
}
