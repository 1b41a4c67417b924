/*
 * Stand-in for Google Mobile Ads' AdError: a code and a message.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The SDK's error domain; every stand-in error comes from the ads SDK itself.
     */
    public String getDomain() {
        return "com.google.android.gms.ads";
    }

    /**
     * The underlying error, if any; the stand-in's errors have none.
     */
    public AdError getCause() {
        return null;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", message=" + message + "}";
    }
}
