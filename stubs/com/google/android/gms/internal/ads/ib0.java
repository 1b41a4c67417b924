/*
 * Stand-in for the ads SDK's internal query-info generator (obfuscated name ib0), which
 * app.ads.AdQueryTask calls. b answers at once: a QueryInfo whose query names the format and a
 * running number, or an error when there is no Context to generate it for.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import app.ads.AdQueryCallback;

public final class ib0 {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final Context context;
    private final AdFormat format;

    public ib0(Context context, AdFormat format, AdRequest adRequest, String adUnitId) {
        this.context = context;
        this.format = format;
    }

    public void b(AdQueryCallback callback) {
        if (context == null) {
            callback.onQueryError("Context is null");
            return;
        }
        callback.onQuerySuccess(new QueryInfo(
                "query-" + format.name().toLowerCase(Locale.ROOT) + "-" + SEQUENCE.incrementAndGet()));
    }
}
