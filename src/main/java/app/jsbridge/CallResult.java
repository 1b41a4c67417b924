/*
 * Fixed outcomes of a call, each pairing a numeric code (0, 1 or 2) with a message; Succeed
 * carries an empty message.
 */
package app.jsbridge;

public enum CallResult {
    Succeed(0, ""),
    Failed(1, "失败"),
    Canceled(2, "取消");

    public final String message;
    public final int code;

    CallResult(int code, String message) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return this.message;
    }

    public int getCode() {
        return this.code;
    }
}
