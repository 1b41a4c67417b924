/*
 * Helpers for org.json that tolerate bad input: parsing and lookups swallow JSON errors and return
 * null or the caller's default instead of throwing. getBoolean reads through getString, which
 * delegates to getStringOrDefault, and reports unrecognised text via logParseError. The class also
 * converts a JSONArray into a string list and checks Uri schemes for file and content.
 */
package app.webintent;

import android.net.Uri;
import android.text.TextUtils;

import app.util.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {

    /**
     * Any failure to build the object yields null instead of an exception.
     */
    public static JSONObject toJsonObject(Map map) {
        JSONObject json = null;
        try {
            json = new JSONObject(map);
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * Logs only when a function name is given; a non-empty key takes precedence over the function
     * name in the message.
     */
    public static void logParseError(String theFunName, String theKey, String theValue) {
        if (!TextUtils.isEmpty(theFunName)) {
            if (!TextUtils.isEmpty(theKey)) {
                AppLogger.logError("JsonResolveError", "Key " + theKey + " Not Exist ");
            } else {
                AppLogger.logError("JsonResolveError", "Fun:" + theFunName);
            }

        }
    }

    public static boolean getBoolean(JSONObject theJsonObj, String theKey, boolean theDefaultValue) {
        if (theJsonObj != null && !TextUtils.isEmpty(theKey)) {
            String szValue = getString(theJsonObj, theKey);
            if (szValue != null) {
                try {
                    // Lowercasing lets "TRUE" or "False" match. Only true/1/false/0 are
                    // recognised; text such as "yes" is logged and the default kept. A missing key
                    // returns the default without logging, because getString gives null.
                    szValue = szValue.toLowerCase(Locale.getDefault());
                    if ("true".equals(szValue) || "1".equals(szValue)) {
                        theDefaultValue = true;
                    } else if ("false".equals(szValue) || "0".equals(szValue)) {
                        theDefaultValue = false;
                    } else {
                        logParseError("getBoolean", theKey, szValue);
                    }
                } catch (Exception e) {
                }
            }

        }
        return theDefaultValue;
    }

    /**
     * Null, empty or malformed text all give null.
     */
    public static JSONObject parseJsonObject(String theJsonStr) {
        JSONObject jsonObj = null;
        if (!TextUtils.isEmpty(theJsonStr)) {
            try {
                jsonObj = new JSONObject(theJsonStr);
            } catch (JSONException e) {
            }
        }
        return jsonObj;
    }

    public static String getString(JSONObject theJsonObj, String theKey) {
        return getString(theJsonObj, theKey, null);
    }

    public static String getString(JSONObject theJsonObj, String theKey, String theDefaultValue) {
        return getStringOrDefault(theJsonObj, theKey, theDefaultValue, true);
    }

    public static String getStringOrDefault(JSONObject theJsonObj, String theKey, String theDefaultValue, boolean theShouldEmptyFilter) {
        if (theJsonObj != null && !TextUtils.isEmpty(theKey)) {
            try {
                // JSONObject.getString throws for a missing key, which lands in the catch and
                // yields the default; non-string values are converted to text, so 5 comes back as
                // "5".
                String szValue = theJsonObj.getString(theKey);
                if (szValue != null) {
                    return szValue;
                }
            } catch (JSONException e) {
            }
        }
        return theDefaultValue;
    }

    public static JSONObject newJsonObject(JSONObject theDefaultJsonObj, HashMap theMap) {
        JSONObject result = null;
        try {
            result = new JSONObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject putJsonObject(JSONObject theJsonObj, String key, JSONObject theJsonObjChild) {
        // The child is added only when both objects are non-null; put replaces any value already
        // under the key. The parent is returned, null included.
        if (theJsonObj != null && theJsonObjChild != null) {
            try {
                theJsonObj.put(key, theJsonObjChild);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return theJsonObj;
    }

    public static void logWarning(String tag, String message) {
        AppLogger.logWarn(tag, message);
    }

    /**
     * Every element in order, as text: strings as they are, other values converted, so 5 becomes
     * "5".
     */
    public static List<String> toStringList(JSONArray theJsonArray) {
        // The array must be non-null; the list is pre-sized to its length.
        List<String> list = new ArrayList<>(theJsonArray.length());
        for (int i = 0; i < theJsonArray.length(); i++) {
            list.add(theJsonArray.optString(i));
        }
        return list;
    }

    /**
     * Schemes are compared without regard to case, so FILE:///a counts as a file Uri.
     */
    public static boolean isFileUri(Uri uri) {
        // The Uri must be non-null; a Uri without a scheme gives false, since
        // equalsIgnoreCase(null) is false.
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isContentUri(Uri uri) {
        // Same rule as isFileUri, for the content scheme.
        return "content".equalsIgnoreCase(uri.getScheme());
    }
}
