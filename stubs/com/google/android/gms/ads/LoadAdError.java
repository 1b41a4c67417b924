/*
 * Stand-in for Google Mobile Ads' LoadAdError: the error a failed load reports.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /**
     * The real constructor also takes a domain, a cause and response info.
     */
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
