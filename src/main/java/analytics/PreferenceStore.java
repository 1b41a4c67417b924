/*
 * A process-wide facade over the analytics content URIs, each taken from ProviderUris for this
 * package. Events and logs are inserted, counted, queried and deleted through logStore, and single
 * stored values through priorityStore. init2 must run once before getInstance. Each set method
 * except setDeviceId wraps its value in a JSON object under the key "value". Each getStored method
 * and isFlagEnabled reads the first string that queryOldest returns for its URI with a limit of 1.
 */
package analytics;

import android.content.Context;

import org.json.JSONObject;

import analytics.core.DeviceInfo;
import app.support.DebugLog;
import app.support.PrefsProvider;

public final class PreferenceStore {

    public final ProviderUris eventStore;
    public final DataOperateBase priorityStore;
    public final DataOperateBase logStore;
    /**
     * Set once by init2 and never cleared.
     */
    public static PreferenceStore instance;
    public Context appContext;

    public PreferenceStore(Context context) {
        // The application context is stored, so the static instance does not keep whatever context
        // was passed in.
        this.appContext = context.getApplicationContext();
        eventStore = ProviderUris.getInstance(
                appContext.getPackageName());
        priorityStore = new PriorityDataOperate(context.getApplicationContext());
        logStore = new EventOperate(context.getApplicationContext());
    }

    /**
     * Calls after the first are ignored, including calls with a different context.
     */
    public static void init2(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("The static method init(Context context) should be called before calling ins()");
        }
        return instance;
    }

    /**
     * A result of 0 is replaced by the current number of events; any other result from insert is
     * passed through unchanged. Logs below use the same rule.
     */
    public int insertEvents(JSONObject jsonObject) {
        int result = logStore.insert(eventStore.getEvents(), jsonObject);
        return result == 0 ? logStore.getCount(eventStore.getEvents()) : result;
    }

    public int insertLogs(JSONObject jsonObject) {
        int result = logStore.insert(eventStore.getLogs(), jsonObject);
        return result == 0 ? logStore.getCount(eventStore.getLogs()) : result;
    }

    /**
     * The id follows deleteOldest: "DELETE_CONSTANTS_ALL" clears all events, any other id removes
     * rows with _id at or below it. The return value is the count left afterwards.
     */
    public int deleteEvents(String idForDelete) {
        //Delete the oldest records through content provider.
        logStore.deleteOldest(eventStore.getEvents(), idForDelete);

        //query the number of events.
        return logStore.getCount(eventStore.getEvents());
    }


    public int deleteLogs(String idForDelete) {
        //Delete the oldest records through content provider.
        logStore.deleteOldest(eventStore.getLogs(), idForDelete);

        //query the number of logs
        return logStore.getCount(eventStore.getLogs());
    }

    /**
     * Returns null when queryOldest throws, as well as whenever it returns null itself.
     */
    public String[] queryEvents(int limit) {
        String[] evtArray = null;
        try {
            evtArray = logStore.queryOldest(eventStore.getEvents(), limit);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return evtArray;
    }

    public String[] queryLogs(int limit) {
        String[] logsArray = null;
        try {
            logsArray = logStore.queryOldest(eventStore.getLogs(), limit);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return logsArray;
    }

    /**
     * priority
     */

    public int getStoredInt() {
        // Returns 0 when nothing is stored; stored text that is not a number throws
        // NumberFormatException to the caller.
        int result = 0;
        String[] strings = priorityStore.queryOldest(eventStore.getActivityStartCount(), 1);
        if (strings != null && strings.length > 0) {
            result = Integer.parseInt(strings[0]);
        }
        return result;
    }

    /**
     * A missing or null entry gives ""; anything else is trimmed. The getStoredString variants
     * below do the same for their own URIs.
     */
    public String getStoredString() {
        String result = "";
        String[] strings = priorityStore.queryOldest(eventStore.getAppEndData(), 1);
        if (strings != null && strings.length > 0) {
            result = strings[0];
        }
        if (result == null) {
            return "";
        }
        return result.trim();
    }

    public String getStoredStringJ() {
        String result = "";
        String[] strings = priorityStore.queryOldest(eventStore.getUserId(), 1);
        if (strings != null && strings.length > 0) {
            result = strings[0];
        }
        if (result == null) {
            return "";
        }
        return result.trim();
    }

    public String getStoredStringK() {
        String result = "";
        String[] strings = priorityStore.queryOldest(eventStore.getTokenFcm(), 1);
        if (strings != null && strings.length > 0) {
            result = strings[0];
        }
        if (result == null) {
            return "";
        }
        return result.trim();
    }

    public String getStoredStringL() {
        String result = "";
        String[] strings = priorityStore.queryOldest(eventStore.getRemoteConfig(), 1);
        if (strings != null && strings.length > 0) {
            result = strings[0];
        }
        if (result == null) {
            return "";
        }
        return result.trim();
    }

    public String getStoredStringM() {
        String result = "";
        String[] strings = priorityStore.queryOldest(eventStore.getEnv(), 1);
        if (strings != null && strings.length > 0) {
            result = strings[0];
        }
        if (result == null) {
            return "";
        }
        return result.trim();
    }

    /**
     * Returns 0 when nothing is stored; text that is not a number throws NumberFormatException.
     */
    public long getStoredLong() {
        long result = 0;
        String[] strings = priorityStore.queryOldest(eventStore.getAppStartTime(), 1);
        if (strings != null && strings.length > 0) {
            result = Long.parseLong(strings[0]);
        }
        return result;
    }

    /**
     * Returns true when nothing is stored. Otherwise only a stored 1, as written by setFlag(true),
     * gives true.
     */
    public boolean isFlagEnabled() {
        boolean result = true;
        String[] strings = priorityStore.queryOldest(eventStore.getSubProcessFlushData(), 1);
        if (strings != null && strings.length > 0) {
            result = Integer.parseInt(strings[0]) == 1;
        }
        return result;
    }

    /**
     * The null check means a failed put skips the insert rather than storing an empty object.
     */
    public void setInt(int val) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", val);
        } catch (Exception ignore) {
        }
        if (jsonObject != null) {
            priorityStore.insert(eventStore.getActivityStartCount(), jsonObject);
        }
    }

    public void setStringR(String val) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", val == null ? "" : val.trim());
        } catch (Exception ignore) {
        }
        if (jsonObject != null) {
            priorityStore.insert(eventStore.getRemoteConfig(), jsonObject);
        }
    }

    /**
     * Stores the text "{}", so getStoredString then returns "{}" rather than "".
     */
    public void clearJson() {
        setJson(new JSONObject());
    }

    /**
     * The object is stored as its JSON text; a null argument writes nothing.
     */
    public void setJson(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", json.toString());
        } catch (Exception ignore) {
        }
        if (jsonObject != null) {
            priorityStore.insert(eventStore.getAppEndData(), jsonObject);
        }
    }

    public void setLong(long val) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", val);
        } catch (Exception ignore) {
        }
        if (jsonObject != null) {
            priorityStore.insert(eventStore.getAppStartTime(), jsonObject);
        }
    }

    public void setStringV(String val) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", val == null ? "" : val.trim());
        } catch (Exception ignore) {
        }
        if (jsonObject != null) {
            priorityStore.insert(eventStore.getUserId(), jsonObject);
        }
    }

    /**
     * Returns true only when the JSON was built and insert returned a non-negative result.
     */
    public boolean setStringAndCheck(String val) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", val == null ? "" : val.trim());
        } catch (Exception ignore) {
        }
        return jsonObject != null && priorityStore.insert(eventStore.getTokenFcm(), jsonObject) >= 0;
    }

    /**
     * Stored as 1 or 0, the only values isFlagEnabled compares against.
     */
    public void setFlag(boolean val) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", val ? 1 : 0);
        } catch (Exception ignore) {
        }
        if (jsonObject != null) {
            priorityStore.insert(eventStore.getSubProcessFlushData(), jsonObject);
        }
    }

    public void setStringY(String val) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject().put("value", val == null ? "" : val.trim());
        } catch (Exception ignore) {
        }
        if (jsonObject != null) {
            priorityStore.insert(eventStore.getEnv(), jsonObject);
        }
    }

    /**
     * The device id kept in the device-id store, or null while none is stored.
     */
    public String getDeviceId() {
        return PrefsProvider.createHelper(appContext).getDeviceId();
    }

    /**
     * Goes through the PrefsProvider helper rather than the content URIs used by the other
     * setters.
     */
    public void setDeviceId(String deviceId) {
        PrefsProvider.createHelper(appContext).setDeviceId(deviceId);
    }

    /**
     * The id this launch reports for a user who is not logged in: the device id read at start.
     */
    public String getAnonymousId() {
        return DeviceInfo.getDeviceId();
    }

}
