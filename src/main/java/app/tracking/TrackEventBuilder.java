/*
 * Fills the builder's inherited properties object with a track flag, the method "code", a login or
 * logout entry for a service id, network type, timezone offset and extra properties. It then
 * returns that object, or null if a step throws.
 */
package app.tracking;

import android.content.Context;

import org.json.JSONObject;

import app.support.DebugLog;

public final class TrackEventBuilder extends ContextEventBuilder {
    public TrackEventBuilder(Context context) {
        super(context);
    }

    /**
     * Returns the builder's own properties object, not a copy, or null if any step throws.
     */
    public JSONObject getCodeJson(final String serviceId) {
        JSONObject json;
        try {
            // Steps mutate properties in place, so calling again reapplies them to the same
            // object.
            this.putTrackFlag(properties);
            this.addMethod(properties, "code");
            this.putLoginEvent(properties, serviceId);
            this.addNetworkType(properties, context);
            this.addTimezoneOffset(properties);
            this.addProperties(properties);
            json = properties;
        } catch (Exception e) {
            DebugLog.logException(e);
            json = null;
        }
        return json;
    }
    /**
     * Same sequence as getCodeJson, except that it adds a logout entry instead of a login entry.
     */
    public JSONObject getCodeJsonAlt(final String serviceId) {
        JSONObject json;
        try {
            this.putTrackFlag(properties);
            this.addMethod(properties, "code");
            // This line is the only difference from getCodeJson.
            this.putLogoutEvent(properties, serviceId);
            this.addNetworkType(properties, context);
            this.addTimezoneOffset(properties);
            this.addProperties(properties);
            json = properties;
        } catch (Exception e) {
            DebugLog.logException(e);
            json = null;
        }
        return json;
    }


}
