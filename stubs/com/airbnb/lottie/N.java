package com.airbnb.lottie;

import android.content.Context;

import java.util.Map;

import okhttp3.internal.tls.MP4Parser;

/**
 * Stands for the second request signer bundled with the app's security SDK (served by no
 * registry), used when the server asks for signing mode 100015. It signs the same request
 * description as {@link MP4Parser}, with the version and time moved to the front.
 */
public final class N {
    public String w(Context context, Map params, long timestamp, String method, String url, String version) {
        return new MP4Parser().v(context, params, timestamp, method, version + "|" + timestamp + "|" + url, version);
    }
}
