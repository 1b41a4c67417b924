/*
 * Turns each bridge call from a web page into a call on one overridable method. onEvent takes the
 * call's JSON data, or an empty object when there is none, and switches on the message's command
 * type. It reads the arguments with org.json's opt getters, so a missing key arrives as an empty
 * string, 0, false or null and never throws. Request methods that owe the page an answer default
 * to onUnhandled, while setters and UI requests default to an empty body and send nothing. Any
 * answer leaves through onHandled, so a subclass overrides both the requests it serves and
 * onHandled.
 */
package jsbridge;

import org.json.JSONObject;

import java.util.ArrayList;

import app.bridge.JsBridgeMessage;
import app.jsbridge.BridgeCommand;
import app.jsbridge.CallResult;
import app.webrefresh.WebRequestHandler;

/**
 * The handler of the web pages' bridge calls. The engine hands every call to onEvent with its
 * command; this sends it on to the method named after what the page asks for, with the
 * arguments read from the call's data. Each method answers nothing by itself: a page's handler
 * overrides the ones it serves. A command no method serves is answered with the Failed result
 * through onUnhandled. The engine's other callbacks are not used by it.
 */
public abstract class BridgeHandler implements WebRequestHandler {

    // ---- the requests, as named by the pages' handlers ----

    /** A call's answer is ready and goes back to the page. */
    public void onHandled(JsBridgeMessage message) {
    }

    public void onNoopResult(int code, String message) {
    }

    public void onDeferredResult(JsBridgeMessage message, boolean cancelable, int type) {
    }

    public void onEventWithCode(JsBridgeMessage message, int code) {
    }

    public void onJsEvent(JsBridgeMessage message, int code, JSONObject param) {
    }

    public void onJsonEvent(JsBridgeMessage message, JSONObject json) {
    }

    public void onStringEvent(JsBridgeMessage message, String data) {
    }

    /**
     * GetToken, GetTempToken and userInformation all arrive here, so one override serves all three
     * commands.
     */
    public void getUserId(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    public void getAppInfo(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    public void getSdkVersion(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    public void getDeviceId(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    public void getDeviceInfo(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    /**
     * StatusBarHeight reaches this key form. By default the key is dropped and the one-argument
     * form answers Failed, so overriding either form handles the command.
     */
    public void getDeviceInfo(JsBridgeMessage message, String key) {
        getDeviceInfo(message);
    }

    /**
     * Share and ShareParty both land here. A missing "channel" arrives as 0 and a missing
     * "content" as "".
     */
    public void setShareChannel(JsBridgeMessage message, int shareChannel, String shareInfo) {
        onUnhandled(message, null);
    }

    /**
     * onEvent passes true when the page omits "enable", as it does for setRefreshEnabled and
     * setPageMonitorEnabled. A page that says nothing therefore turns the feature on.
     */
    public void setTitleBarVisible(JsBridgeMessage message, boolean visible) {
    }

    public void setRefreshEnabled(JsBridgeMessage message, boolean enabled) {
    }

    public void getSessionId(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    public void setOrientation(JsBridgeMessage message, int duration, int direction) {
    }

    /**
     * Pay and BuyVip share this method. gold and contentId are null when absent or not JSON
     * objects, and diamond is false when absent.
     */
    public void requestPayment(JsBridgeMessage message, String flag, String rid, JSONObject gold,
                               JSONObject contentId, String callbackUrl, boolean diamond) {
        onUnhandled(message, null);
    }

    public void onPayResult(JsBridgeMessage message, String flag, String rid, long timeout, String callbackUrl) {
        onUnhandled(message, null);
    }

    /**
     * PayResult hands over the whole data object rather than picking fields, as PayCancel does for
     * onPayCancel.
     */
    public void onPayResult(JsBridgeMessage message, JSONObject result) {
        onUnhandled(message, null);
    }

    public void onPayCancel(JsBridgeMessage message, JSONObject result) {
        onUnhandled(message, null);
    }

    public void checkAppInstalled(JsBridgeMessage message, String scheme) {
        onUnhandled(message, null);
    }

    public void getPackageName(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    /**
     * Finish and CloseAllWebView both end here. By default nothing closes and no answer is sent.
     */
    public void closeWebView(JsBridgeMessage message) {
    }

    public void onInvalidRequest(JsBridgeMessage message, JSONObject param) {
        onUnhandled(message, null);
    }

    public void closePayPage(JsBridgeMessage message) {
    }

    public void getSystemVersion(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    public void onSetPageMode(JsBridgeMessage message, int pageMode) {
    }

    /**
     * WebViewRequest passes the data serialised with toString. A call with no data therefore
     * arrives as "{}".
     */
    public void requestRemoteAuth(JsBridgeMessage message, String param) {
        onUnhandled(message, null);
    }

    /** A call no method serves: answered with the Failed result. */
    public void onUnhandled(JsBridgeMessage message, String data) {
        // Without a message there is nothing to carry a status, so nothing is sent.
        if (message != null) {
            // The status is set before onHandled runs, so an overriding onHandled already sees
            // Failed.
            message.setStatus(CallResult.Failed);
            onHandled(message);
        }
    }

    public void onPageEvent(JsBridgeMessage message, int code) {
    }

    public void onCustomEvent(JsBridgeMessage message, String data, int type, JSONObject params, boolean callback) {
    }

    public void getLanguage(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    public void getEncodedAppContext(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    public void setPageMonitorEnabled(JsBridgeMessage message, boolean enabled) {
    }

    public void setPageTitle(JsBridgeMessage message, String title) {
    }

    public void getNetworkType(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    /**
     * HyperLink reads the address from "url", and initOnStart is false unless the page sets it.
     */
    public void openTarget(JsBridgeMessage message, String type, String targetUrl, boolean initOnStart) {
        onUnhandled(message, null);
    }

    public void showToastOrDialog(JsBridgeMessage message, String content) {
    }

    /** A stored value the page asks for by its key. */
    public void handleMessage(JsBridgeMessage message, String key) {
        // getCookie passes the requested key on as onUnhandled's data. The default onUnhandled
        // ignores it and still answers Failed.
        onUnhandled(message, key);
    }

    public void getPayParams(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    /**
     * SaveToken stores under the fixed name "token", while setCookie uses the page's own "key" and
     * "value". Both answer Failed unless overridden.
     */
    public void setItem(JsBridgeMessage message, String name, String value) {
        onUnhandled(message, null);
    }

    public void getPayMethod(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    public void queryProductDetails(JsBridgeMessage message, String payMethod) {
        onUnhandled(message, null);
    }

    public void isGooglePlayAvailable(JsBridgeMessage message) {
        onUnhandled(message, null);
    }

    /**
     * googlePay and huaweiPay share this method and get the full data object, so the override must
     * tell the vendors apart from the message or the data.
     */
    public void startPay(JsBridgeMessage message, JSONObject params) {
        onUnhandled(message, null);
    }

    // ---- the engine's entry ----

    @Override
    public void onEvent(JsBridgeMessage message, String command) {
        // Substituting an empty object keeps every opt call below from failing. With no data, for
        // example, SetTitle receives "" as the title.
        JSONObject data = message.getData() == null ? new JSONObject() : message.getData();
        BridgeCommand type = message.getApiType();
        // Commands with the same meaning share a case, so each request method may serve several
        // command types.
        switch (type) {
            case SetTitle:
                setPageTitle(message, data.optString("title"));
                break;
            case GetToken:
            case GetTempToken:
            case userInformation:
                getUserId(message);
                break;
            case SaveToken:
                setItem(message, "token", data.optString("token"));
                break;
            case getCookie:
                handleMessage(message, data.optString("key"));
                break;
            case setCookie:
                setItem(message, data.optString("key"), data.optString("value"));
                break;
            case HyperLink:
                openTarget(message, data.optString("type"), data.optString("url"), data.optBoolean("initOnStart"));
                break;
            case Finish:
            case CloseAllWebView:
                closeWebView(message);
                break;
            case payFinish:
                closePayPage(message);
                break;
            case QueryNetworkStatus:
                getNetworkType(message);
                break;
            case ServerTime:
            case StartTimeStamp:
                getSessionId(message);
                break;
            case Share:
            case ShareParty:
                setShareChannel(message, data.optInt("channel"), data.optString("content"));
                break;
            case GetLanguageSettings:
                getLanguage(message);
                break;
            case wxInstalled:
                checkAppInstalled(message, data.optString("scheme", "weixin://"));
                break;
            case GetDeviceInformation:
                getDeviceId(message);
                break;
            case GetChannel:
                getAppInfo(message);
                break;
            case GetPackageName:
                getPackageName(message);
                break;
            case EnableTitlebar:
                // The default of true is given explicitly here because optBoolean would otherwise
                // yield false for a missing key.
                setTitleBarVisible(message, data.optBoolean("enable", true));
                break;
            case PullScrollEnable:
                setRefreshEnabled(message, data.optBoolean("enable", true));
                break;
            case switchTimeoutChecking:
                setPageMonitorEnabled(message, data.optBoolean("enable", true));
                break;
            case ForceFullScreen:
                // A missing "mode" becomes page mode 0.
                onSetPageMode(message, data.optInt("mode"));
                break;
            case StatusBarHeight:
                getDeviceInfo(message, data.optString("key"));
                break;
            case Tips:
            case Alert:
                showToastOrDialog(message, data.optString("content"));
                break;
            case Pay:
            case BuyVip:
                requestPayment(message, data.optString("flag"), data.optString("rid"), data.optJSONObject("gold"),
                        data.optJSONObject("contentId"), data.optString("callbackUrl"), data.optBoolean("diamond"));
                break;
            case googlePay:
            case huaweiPay:
                startPay(message, data);
                break;
            case payType:
                getPayMethod(message);
                break;
            case GetPaymentVendors:
                getPayParams(message);
                break;
            case QueryProductDetails:
                queryProductDetails(message, data.optString("payMethod"));
                break;
            case PayResult:
                onPayResult(message, data);
                break;
            case PayCancel:
                onPayCancel(message, data);
                break;
            case WebViewRequest:
                requestRemoteAuth(message, data.toString());
                break;
            default:
                // Any command not listed above is answered Failed, with the command string passed
                // along as data.
                onUnhandled(message, command);
                break;
        }
    }

    // ---- the engine's other callbacks: not used by the bridge ----

    @Override
    public void onInit(JsBridgeMessage resource) {
    }

    /**
     * Like every engine callback below, this has an empty body. A page handler that needs one of
     * these events must override it itself.
     */
    @Override
    public void onReady(JsBridgeMessage resource) {
    }

    @Override
    public void onDestroy(JsBridgeMessage resource) {
    }

    @Override
    public void onShow(JsBridgeMessage resource) {
    }

    @Override
    public void onHide(JsBridgeMessage resource) {
    }

    @Override
    public void onStart(JsBridgeMessage resource) {
    }

    @Override
    public void onStop(JsBridgeMessage values) {
    }

    @Override
    public void onResume(JsBridgeMessage values) {
    }

    @Override
    public void onPause(JsBridgeMessage jsBridgeMessage) {
    }

    @Override
    public void onClose(JsBridgeMessage jsBridgeMessage) {
    }

    @Override
    public void onFinish(JsBridgeMessage data) {
    }

    @Override
    public void onOpen(JsBridgeMessage data) {
    }

    /**
     * Page-load details such as description, result and settings are dropped here, as in every
     * other empty callback.
     */
    @Override
    public void onPageLoaded(JsBridgeMessage data, String description, int result, JSONObject settings, boolean flag) {
    }

    @Override
    public void onProgress(JsBridgeMessage data, int value) {
    }

    @Override
    public void onTitleChanged(JsBridgeMessage data, String value) {
    }

    @Override
    public void onUrlChanged(JsBridgeMessage data, String value) {
    }

    @Override
    public void onFailure(JsBridgeMessage data, int code, String message) {
    }

    @Override
    public void onError(JsBridgeMessage data, int code) {
    }

    @Override
    public void onErrorCode(JsBridgeMessage jsBridgeMessage, int code, String message) {
    }

    @Override
    public void onRedirect(JsBridgeMessage data, String newUrl, String oldUrl, boolean isRedirect) {
    }

    @Override
    public void onDone(JsBridgeMessage data) {
    }

    @Override
    public void onVisibilityChanged(JsBridgeMessage data, boolean visible) {
    }

    @Override
    public void onEnabledChanged(JsBridgeMessage data, boolean enabled) {
    }

    @Override
    public void onMessage(JsBridgeMessage data, String message) {
    }

    @Override
    public void onBack(JsBridgeMessage data) {
    }

    @Override
    public void onReload(JsBridgeMessage data) {
    }

    @Override
    public void onNotice(JsBridgeMessage data, String message) {
    }

    @Override
    public void onFlag(JsBridgeMessage data, boolean flag, int id) {
    }

    @Override
    public void onToggle(JsBridgeMessage data, boolean flag) {
    }

    @Override
    public void onLayout(JsBridgeMessage data, boolean flag, String type, int width, int height) {
    }

    @Override
    public void onText(JsBridgeMessage data, String value) {
    }

    @Override
    public void onHint(JsBridgeMessage data, String extra) {
    }

    @Override
    public void onCount(JsBridgeMessage data, int score, int page) {
    }

    @Override
    public void onSetting(JsBridgeMessage data, String extra) {
    }

    @Override
    public void onExtra(JsBridgeMessage data, JSONObject bridgeMessage) {
    }

    @Override
    public void onChecked(JsBridgeMessage data, boolean result) {
    }

    @Override
    public void onCancel(JsBridgeMessage data) {
    }

    @Override
    public void onEnd(JsBridgeMessage data) {
    }

    @Override
    public void onSave(JsBridgeMessage data) {
    }

    @Override
    public void onList(JsBridgeMessage data, String extra, String fileName, ArrayList list) {
    }

    @Override
    public void onItems(JsBridgeMessage data, ArrayList extra, int flag) {
    }

    @Override
    public void onCache(JsBridgeMessage data, String one, String two, long extra, String flag) {
    }

    @Override
    public void onRecord(JsBridgeMessage data, int id, JSONObject record) {
    }

    @Override
    public void onDetail(JsBridgeMessage data, JSONObject detail) {
    }

    @Override
    public void onInfo(JsBridgeMessage data, JSONObject id) {
    }

    @Override
    public void onMeta(JsBridgeMessage data, JSONObject extra) {
    }

    @Override
    public void onStatus(JsBridgeMessage data, int status) {
    }

    @Override
    public void onStats(JsBridgeMessage data, JSONObject stats) {
    }

    @Override
    public void onScript(JsBridgeMessage data, String script) {
    }

    @Override
    public void onPair(JsBridgeMessage data, String one, String two) {
    }

    @Override
    public void onRequest(JsBridgeMessage data, String method, String url, JSONObject values, JSONObject headers, String body, boolean extra) {
    }

    /**
     * The one callback that carries no message: only a status and a preview string arrive.
     */
    @Override
    public void onLog(int status, String preview) {
    }
}
