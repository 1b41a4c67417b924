/*
 * Stand-in for Google Mobile Ads' AdRequest (the ads SDK is not rebuilt here): it only carries what
 * the app's code puts in it. Nothing is sent anywhere.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.query.AdInfo;

public class AdRequest {
    /** Ad request error code: the request was invalid, e.g. its ad unit id is not known. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final AdInfo adInfo;
    private final String adString;

    AdRequest(Builder builder) {
        this.adInfo = builder.adInfo;
        this.adString = builder.adString;
    }

    /** The request in the form the SDK's internal classes take (in this stand-in, the request itself). */
    public AdRequest a() {
        return this;
    }

    public static class Builder {
        private AdInfo adInfo;
        private String adString;
        private int httpTimeoutMillis;

        public Builder setAdInfo(AdInfo adInfo) {
            this.adInfo = adInfo;
            return this;
        }

        public Builder setAdString(String adString) {
            this.adString = adString;
            return this;
        }

        /** The SDK's load timeout; the stand-in answers at once, so it is only kept. */
        public Builder setHttpTimeoutMillis(int httpTimeoutMillis) {
            this.httpTimeoutMillis = httpTimeoutMillis;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
