/*
 * Stores a Context, an AdFormat, an optional AdRequest, a request string and an AdQueryCallback at
 * construction, so the query can start later on whichever thread calls run().
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.ib0;

import com.google.android.gms.ads.AdFormat;

public final class AdQueryTask implements Runnable {
    public final Context context;
    public final AdFormat adConfig;
    public final AdRequest adRequest;
    public final String requestString;
    public final AdQueryCallback callback;

    public AdQueryTask(Context context, AdFormat adConfig, AdRequest adRequest, String requestString, AdQueryCallback adQueryCallback) {
        this.context = context;
        this.adConfig = adConfig;
        this.adRequest = adRequest;
        this.requestString = requestString;
        this.callback = adQueryCallback;
    }

    @Override
    public final void run() {
        AdRequest adRequest = this.adRequest;
        // A null adRequest is passed on as null instead of calling a() on it, and a new ib0 is
        // built on every run.
        new ib0(this.context, this.adConfig, adRequest == null ? null : adRequest.a(), this.requestString).b(this.callback);
    }
}
