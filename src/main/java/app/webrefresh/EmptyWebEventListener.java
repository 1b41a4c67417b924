/*
 * No-op base for WebRequestHandler that gives fifteen of its callbacks empty bodies, so subclasses
 * override only the ones they use. The class stays abstract, so a concrete subclass must still
 * implement every other callback, such as onInit, onDestroy and onLog.
 */
package app.webrefresh;

import java.util.ArrayList;

import org.json.JSONObject;

import app.bridge.JsBridgeMessage;

public abstract class EmptyWebEventListener implements WebRequestHandler {

	/**
	 * An event that reaches any of these empty methods has no effect unless a subclass overrides
	 * it.
	 */
	@Override public void onReady(JsBridgeMessage jsBridgeMessage) {}

	@Override public void onShow(JsBridgeMessage jsBridgeMessage) {}
	
	@Override public void onClose(JsBridgeMessage jsBridgeMessage) {}
	
	@Override public void onErrorCode(JsBridgeMessage jsBridgeMessage, int code, String bridgeMessage) {}
	
	@Override public void onVisibilityChanged(JsBridgeMessage jsBridgeMessage, boolean bridgeMessage) {}
	
	@Override public void onLayout(JsBridgeMessage jsBridgeMessage, boolean orientationPortrait,String statusBarColor, int height, int fullScreen) {}
	
	@Override public void onPair(JsBridgeMessage jsBridgeMessage, String currentVersion, String latestVersion) {}
	
	@Override public void onList(JsBridgeMessage jsBridgeMessage, String listId, String title,ArrayList items) {}
	
	@Override public void onSetting(JsBridgeMessage jsBridgeMessage, String extra) {}
	
	@Override public void onText(JsBridgeMessage jsBridgeMessage, String extra) {}
	
	@Override public void onDetail(JsBridgeMessage jsBridgeMessage,JSONObject json) {}
	
	@Override public void onStats(JsBridgeMessage jsBridgeMessage,JSONObject json) {}
	
	@Override public void onInfo(JsBridgeMessage jsBridgeMessage,JSONObject json) {}
	
	@Override public void onItems(JsBridgeMessage jsBridgeMessage,ArrayList resourceFiles, int imgHeight) {}
	
	@Override public void onEnd(JsBridgeMessage jsBridgeMessage) {}
}
