package app.tracking;

import android.content.Context;

import org.json.JSONObject;

import app.support.DebugLog;

public final class TrackEventBuilder extends ContextEventBuilder {
    public TrackEventBuilder(Context context) {
        super(context);
    }

    /**
     * Returns the builder's own payload object, not a copy, or null if any step throws.
     */
    public JSONObject getCodeJson(final String serviceId) {
        JSONObject json;
        try {
            this.putTrackFlag(payload);
            this.putCode(payload, "code");
            this.putLoginEvent(payload, serviceId);
            this.putContext(payload, context);
            this.putCommonFields(payload);
            this.addProperties(payload);
            json = payload;
        } catch (Exception e) {
            DebugLog.logException(e);
            json = null;
        }
        return json;
    }
    /**
     * Same steps as getCodeJson, except it adds a logout event where that method adds a login
     * event.
     */
    public JSONObject getCodeJsonAlt(final String serviceId) {
        JSONObject json;
        try {
            this.putTrackFlag(payload);
            this.putCode(payload, "code");
            this.putLogoutEvent(payload, serviceId);
            this.putContext(payload, context);
            this.putCommonFields(payload);
            this.addProperties(payload);
            json = payload;
        } catch (Exception e) {
            DebugLog.logException(e);
            json = null;
        }
        return json;
    }


}
