/*
 * Builds event JSON objects and passes them to a single NovelApi client for reporting. A lazily
 * created singleton holds the application context and the client. buildEvent stamps each event
 * with a random ID, server time in seconds, the type, a numeric user ID and the extra payload.
 * sendEvent wraps one event in a JSON array and hands its string form to reportEvents, together
 * with the optional callback.
 */
package app.user;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.audiobook.app.base.BaseApplication;

import java.util.UUID;

import app.config.AppConfig;
import app.util.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    public final Context context;
    public NovelApi client;
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    public static volatile EventReporter instance;

    public EventReporter(Context context){
        this.context = context;
        if(client == null){
            client = new NovelApi();
        }
    }

    public static EventReporter getInstance(){
        if(instance==null){
            synchronized (EventReporter.class){
                if(instance==null){
                    instance=new EventReporter(BaseApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    /**
     * Sends exactly one event by wrapping it as a one-element array, so the payload looks like
     * [{...}]. A null event sends nothing.
     */
    public void sendEvent(JSONObject event, NovelApi.EventCallback callback) {
        if(event!=null){
            JSONArray array = new JSONArray().put(event);
            if(array!=null){
                String eventString=array.toString();
                if(!TextUtils.isEmpty(eventString)){
                    client.reportEvents(context, eventString,callback);
                }
            }
        }
    }

    public void sendEvent(JSONObject event) {
        sendEvent(event, null);
    }

    /**
     * Passes the string through unchanged, without the array wrapping that the JSONObject overload
     * adds. Null or empty strings are dropped.
     */
    public void sendEvent(String string, NovelApi.EventCallback callback) {
        if(!TextUtils.isEmpty(string)){
            client.reportEvents(context, string,callback);
        }
    }

    public JSONObject buildEvent(String eventType, JSONObject extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("eventID", UUID.randomUUID().toString());
            event.put("eventTime", TimeUtils.getServerTimeSeconds());
            event.put("eventType", eventType);
        } catch (JSONException e) {
            e.printStackTrace();
            return event;
        }

        // A user ID of "123" becomes 123. A null or non-numeric ID, or a null user config, throws
        // inside this try, and the event gets userID 0 instead.
        try {
            event.put("userID", Integer.parseInt(AppConfig.getUserConfig().getUserId()));
        } catch (Exception e) {
            try {
                event.put("userID", 0);
            } catch (JSONException e1) {
                e1.printStackTrace();
                return event;
            }
        }
        try {
            // With org.json, putting a null extra removes the key, so the event then has no extra
            // field at all.
            event.put("extra", extra);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return event;
    }

    public void reportEvent(String eventType, JSONObject extra) {
        sendEvent(buildEvent(eventType, extra));
    }

    /**
     * Same as the three-argument overload with no callback. Both lock this reporter, so their
     * calls run one at a time, unlike the unsynchronized two-argument reportEvent.
     */
    public synchronized void reportEvent2(String eventType, JSONObject extra) {
        reportEvent(eventType,extra,null);
    }

    public synchronized void reportEvent(String eventType, JSONObject extra, NovelApi.EventCallback callback){
        sendEvent(buildEvent(eventType, extra), callback);
    }
}
