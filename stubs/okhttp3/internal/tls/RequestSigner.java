package okhttp3.internal.tls;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared part of the OkHttp fork's request signers: an HMAC over the request's method, path,
 * key-sorted parameters, time and SDK version, keyed by the app's package name.
 */
final class RequestSigner {
    private RequestSigner() {
    }

    static String canonical(Map params, long timestamp, String method, String url, String version) {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append('\n').append(url).append('\n');
        if (params != null) {
            ArrayList<String> keys = new ArrayList<>();
            for (Object key : params.keySet()) {
                if (key != null) {
                    keys.add(String.valueOf(key));
                }
            }
            Collections.sort(keys);
            for (int i = 0; i < keys.size(); i++) {
                Object value = params.get(keys.get(i));
                if (i > 0) {
                    sb.append('&');
                }
                sb.append(keys.get(i)).append('=').append(value == null ? "" : value);
            }
        }
        sb.append('\n').append(timestamp).append('\n').append(version);
        return sb.toString();
    }

    static String hmac(String algorithm, Context context, String data) {
        try {
            String key = context != null ? context.getPackageName() : "";
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(("sign:" + key).getBytes(StandardCharsets.UTF_8), algorithm));
            byte[] out = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(out.length * 2);
            for (byte b : out) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
