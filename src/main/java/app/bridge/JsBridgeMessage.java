/*
 * Turns a JSON request from the JavaScript bridge into a command, a callback name and a data
 * object, and holds the status and response data of the reply. Parsing happens in the constructor,
 * so every built message already has its command resolved and non-null callback and data. A
 * handler then sets the outcome with setStatus, succeedWithData or succeedWithParams.
 * succeedWithParams names each positional value through getParamName, and the names it picks
 * depend on the parsed command.
 */
package app.bridge;

import org.json.JSONException;
import org.json.JSONObject;

import app.jsbridge.BridgeCommand;
import app.jsbridge.CallResult;

public class JsBridgeMessage {

    /**
     * Throws JSONException when msg is not a JSON object. Field initializers run before this body,
     * so the defaults cannot overwrite what parseRequest sets.
     */
    public JsBridgeMessage(String msg) throws JSONException {
        parseRequest(new JSONObject(msg));
    }

    public BridgeCommand apiType = BridgeCommand.Unknown;

    public String callbackName;

    public JSONObject data;

    public int statusCode = 0;

    public String statusMessage = "";

    /**
     * Stays null until a success method sets it; succeedWithData keeps the caller's object
     * reference.
     */
    public JSONObject responseData;

    public String getCallbackName() {
        return callbackName;
    }

    public JSONObject getData() {
        return data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public JSONObject getResponseData() {
        return responseData;
    }

    public BridgeCommand getApiType() {
        return apiType;
    }


    /**
     * After this runs, callbackName and data are never null. A missing api key gives an empty
     * name, which is handed to BridgeCommand.fromName.
     */
    public void parseRequest(JSONObject jsonObject) {

        // With a null object every field keeps its current value, apart from the null fallbacks
        // below.
        if (jsonObject != null) {
            String apiTypeStr = jsonObject.optString("api");
            apiType = BridgeCommand.fromName(apiTypeStr);
            callbackName = jsonObject.optString("callback");
            // optJSONObject yields null when data is absent or is not an object, and the fallback
            // below turns that into an empty object.
            data = jsonObject.optJSONObject("data");
        }
        if (callbackName == null) {
            callbackName = "";
        }
        if (data == null) {
            data = new JSONObject();
        }
    }

    public void setStatus(int code, String message) {
        statusCode = code;
        statusMessage = message;
    }

    public void setStatus(CallResult status) {
        statusCode = status.getCode();
        statusMessage = status.getMessage();
    }

    public void succeedWithData(JSONObject object) {
        responseData = object;
        setStatus(CallResult.Succeed);
    }

    /**
     * Position decides each key: with a Pay command, succeedWithParams("A1", "T9") gives
     * {"orderId":"A1","transactionId":"T9"}. A null varargs array leaves an empty object. A put
     * that throws ends the loop, keeping the keys added so far, and the status is still set to
     * success.
     */
    public void succeedWithParams(Object... params) {
        responseData = new JSONObject();
        if (params != null) {
            try {
                for (int i = 0, iSz = params.length; i < iSz; i++) {
                    responseData.put(getParamName(this, i), params[i]);
                }
            } catch (JSONException e) {
                // 忽略
            }
        }
        setStatus(CallResult.Succeed);
    }

    // 各接口返回参数的名称映射
    public static String getParamName(JsBridgeMessage message, int idx) {

        // The key depends on both the command and the position. Positions with no mapped name, and
        // commands with no case, return an empty string.
        switch (message.apiType) {
            case ServerTime:
                return idx == 0 ? "serverTime" : "";

            case GetPackageName:
                return idx == 0 ? "appPackage" : "";

            case GetChannel:

                return idx == 0 ? "appChannel" : "";

            case GetDeviceInformation:
                return idx == 0 ? "deviceId" : "";

            case getCookie:
                return idx == 0 ? "data" : "";

            case GetTempToken:
            case GetToken:
                return idx == 0 ? "token" : "";

            // Besides Pay and StatusBarHeight, this is the only reply with several fields; indexes
            // 0 to 5 are named and any other index gives an empty key.
            case userInformation:
                switch (idx) {
                    case 0:
                        return "username";
                    case 1:
                        return "portrait";
                    case 2:
                        return "gender";
                    case 3:
                        return "region";
                    case 4:
                        return "goldnum";
                    case 5:
                        return "userId";
                    default:
                        return "";
                }
            case wxInstalled:
                return idx == 0 ? "installed" : "";

            case GetLanguageSettings:
                return idx == 0 ? "languageSettings" : "";

            case PickImage:
                return idx == 0 ? "image" : "";

            case PrepareImageShare:
                return idx == 0 ? "url" : "";

            case Pay:
                if (idx == 0) return "orderId";
                if (idx == 1) return "transactionId";
                return "";

            case StatusBarHeight:
                if (idx == 0) return "statusBarHeight";
                if (idx == 1) return "titleBarHeight";
                if (idx == 2) return "titleBarPaddingTop";
                return "";

            case QueryNetworkStatus:
                return idx == 0 ? "status" : "";

            case WebViewRequest:
                return idx == 0 ? "result" : "";

            case GetWebLogId:
                return idx == 0 ? "logId" : "";

            case GetPaymentVendors:
                return idx == 0 ? "paymentVendors" : "";

            case StartTimeStamp:
                return idx == 0 ? "startTimeStamp" : "";

            case Alert:
                return idx == 0 ? "clickIdx" : "";
        }

        // Reached for every command without a case, Unknown included.
        return "";
    }
}
