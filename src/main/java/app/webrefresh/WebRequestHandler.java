/*
 * Callback contract that BridgeEngine receives through WebSessionController.addEventListener.
 * Every method except onLog is given the JsBridgeMessage it belongs to. EmptyWebEventListener
 * gives empty bodies for some of these methods, so a method added here must be implemented by
 * every concrete handler.
 */
package app.webrefresh;

import java.util.ArrayList;

import org.json.JSONObject;

import app.bridge.JsBridgeMessage;

/**
 * Receives the events that arrive through the web bridge.
 */
public interface WebRequestHandler {

	void onInit(JsBridgeMessage resource);

	void onReady(JsBridgeMessage resource);

	void onDestroy(JsBridgeMessage resource);

	void onShow(JsBridgeMessage resource);

	void onHide(JsBridgeMessage resource);

	void onStart(JsBridgeMessage resource);

	void onStop(JsBridgeMessage values);

	void onResume(JsBridgeMessage values);

	void onPause(JsBridgeMessage jsBridgeMessage);

	void onClose(JsBridgeMessage jsBridgeMessage);

	void onFinish(JsBridgeMessage data);

	void onOpen(JsBridgeMessage data);

	void onPageLoaded(JsBridgeMessage data, String description, int result, JSONObject settings, boolean flag);

	void onProgress(JsBridgeMessage data, int value);

	void onTitleChanged(JsBridgeMessage data, String value);

	void onUrlChanged(JsBridgeMessage data, String value);

	void onFailure(JsBridgeMessage data, int code, String message);

	void onError(JsBridgeMessage data, int code);

	void onErrorCode(JsBridgeMessage jsBridgeMessage, int code, String message);

	void onRedirect(JsBridgeMessage data, String newUrl, String oldUrl, boolean isRedirect);

	void onDone(JsBridgeMessage data);

	void onVisibilityChanged(JsBridgeMessage data, boolean visible);

	void onEnabledChanged(JsBridgeMessage data, boolean enabled);

	void onMessage(JsBridgeMessage data, String message);

	void onBack(JsBridgeMessage data);

	void onReload(JsBridgeMessage data);

	void onNotice(JsBridgeMessage data, String message);

	void onFlag(JsBridgeMessage data, boolean flag, int id);

	void onToggle(JsBridgeMessage data, boolean flag);

	/**
	 * EmptyWebEventListener names these orientationPortrait, statusBarColor, height and
	 * fullScreen, so the fourth parameter is width here but height there; arguments bind by
	 * position, not by name.
	 */
	void onLayout(JsBridgeMessage data, boolean flag, String type, int width, int height);

	void onText(JsBridgeMessage data, String value);

	void onHint(JsBridgeMessage data, String extra);

	void onCount(JsBridgeMessage data, int score, int page);

	void onSetting(JsBridgeMessage data, String extra);

	void onExtra(JsBridgeMessage data, JSONObject bridgeMessage);

	void onChecked(JsBridgeMessage data, boolean result);

	void onCancel(JsBridgeMessage data);

	void onEnd(JsBridgeMessage data);

	void onSave(JsBridgeMessage data);

	/**
	 * Raw ArrayList: the element type is unchecked, so implementations must cast each item.
	 */
	void onList(JsBridgeMessage data, String extra, String fileName, ArrayList list);

	/**
	 * EmptyWebEventListener names these resourceFiles and imgHeight.
	 */
	void onItems(JsBridgeMessage data, ArrayList extra, int flag);

	void onCache(JsBridgeMessage data, String one, String two, long extra, String flag);

	void onRecord(JsBridgeMessage data, int id, JSONObject record);

	void onDetail(JsBridgeMessage data, JSONObject detail);

	void onInfo(JsBridgeMessage data, JSONObject id);

	void onMeta(JsBridgeMessage data, JSONObject extra);

	void onStatus(JsBridgeMessage data, int status);

	void onStats(JsBridgeMessage data, JSONObject stats);

	void onScript(JsBridgeMessage data, String script);

	void onPair(JsBridgeMessage data, String one, String two);

	void onRequest(JsBridgeMessage data, String method, String url, JSONObject values, JSONObject headers, String body, boolean extra);

	void onEvent(JsBridgeMessage data, String extra);

	/**
	 * The only callback without a JsBridgeMessage, so it cannot be tied to a particular message.
	 */
	void onLog(int status, String preview);

}
