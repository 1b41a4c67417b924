/*
 * Model contract for the web bridge: it handles intents, opens pages from an action string, parses
 * URL parameters into a raw Map, and reports string results to a registered callback.
 */
package app.web;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import app.callback3.MvpModel;

public interface WebBridge extends MvpModel {
    void   handleIntent(Intent intent, Context context);

    void   registerCallback(WebBridgeCallback callback);

    void   openPage(Context activity, String action);

    Map    parseParams(String url);

    void   reset();

    interface WebBridgeCallback {

        void onResult(String message);
    }
}
