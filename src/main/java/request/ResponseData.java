package request;

import org.json.JSONObject;

/**
 * One parsed server response: its errno and message, the data object, the token and server times
 * it carried, and the outcome class chosen for it.
 */
public class ResponseData {
    /**
     * Stays UNKNOWN until an outcome is set, so a response nothing classified never looks like any
     * other outcome.
     */
    private ResponseCode responseCode = ResponseCode.HTTP_RESPONSE_UNKNOWN;
    private long errno;
    private String message;
    private JSONObject data;
    private String token;
    /**
     * serverTime is in seconds and serverTimeMs in milliseconds; each is set on its own and
     * neither is derived from the other.
     */
    private long serverTime;
    private long serverTimeMs;
    private boolean trace;

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(ResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public long getErrno() {
        return errno;
    }

    public void setErrno(long errno) {
        this.errno = errno;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public long getServerTimeMs() {
        return serverTimeMs;
    }

    public void setServerTimeMs(long serverTimeMs) {
        this.serverTimeMs = serverTimeMs;
    }

    /**
     * The value handed to data listeners with the data: the server time in seconds.
     */
    public long getExtra() {
        // Same value as getServerTime, never the milliseconds field.
        return serverTime;
    }

    public boolean isTrace() {
        return trace;
    }

    public void setTrace(boolean trace) {
        this.trace = trace;
    }
}
