/*
 * Stand-in for Google Mobile Ads' QueryInfo: the signal ("query") a bidder sends for one ad format.
 * generate answers at once through the SDK's generation callback, which the app carries as
 * app.ads.AdQueryCallback; see com.google.android.gms.internal.ads.ib0 for when it fails.
 */
package com.google.android.gms.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.ib0;

import app.ads.AdQueryCallback;

public class QueryInfo {
    private final String query;

    public QueryInfo(String query) {
        this.query = query;
    }

    public static void generate(Context context, AdFormat format, AdRequest adRequest, AdQueryCallback callback) {
        new ib0(context, format, adRequest == null ? null : adRequest.a(), null).b(callback);
    }

    public String getQuery() {
        return query;
    }
}
