/*
 * Builds one event as JSON with the keys event, eventTime and details, taking the time from the
 * inherited timestamp; the setters return this so calls can be chained. fillEvent writes the
 * trimmed uid into the caller's details object itself, and drops the uid when details is null.
 * build returns null if anything throws.
 */
package analytics.core;

import org.json.JSONObject;

public class EventBuilder extends TimestampHolder {

    public String event = null;
    public JSONObject details = null;
    public String uid = null;

    public JSONObject build(){
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            fillEvent(obj, event, getTimestamp(), details);
        } catch (Exception ignored){
            obj = null;
        }
        return obj;
    }

    public final void fillEvent(JSONObject event, String eventType, long eventTime, JSONObject details){
        try {
            event.put("event", eventType != null ? eventType : "");
            event.put("eventTime", eventTime);
            if(details != null) {
                if (this.uid != null) {
                    details.put("uid", this.uid.trim());
                }
                event.put("details", details);
            }
        } catch (Exception ignored){}
    }

    public EventBuilder setDetails(JSONObject details) {
        this.details = details;
        return this;
    }

    public EventBuilder setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public EventBuilder setEvent(String event) {
        this.event = event;
        return this;
    }

    public EventBuilder setEventTime(long time){
        setTimestamp(time);
        return this;
    }
}
