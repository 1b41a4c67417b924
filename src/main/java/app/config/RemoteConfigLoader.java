package app.config;

import android.text.TextUtils;
import android.webkit.URLUtil;

import org.json.JSONObject;

import analytics.PreferenceStore;
import analytics.core.BaseDataApi;
import analytics.core.DataApi;
import analytics.core.TaskQueue;
import app.http.BackendHosts;
import app.support.DebugLog;
import http.HttpRequest;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the SDK's remote config on the SDK's queue: first the copy kept in the provider's
 * remote_config store, then a fresh one from the collector's /api/app/config (the token goes in
 * the "token" header), which replaces the kept copy. Keys read: "disableSDK" (boolean),
 * "enabled" (boolean) and "autoTrackMask" (the AppEvent codes still tracked).
 */
public final class RemoteConfigLoader extends RemoteConfig {

    public interface TokenProvider {
        String getToken();
    }

    private final DataApi api;
    private final TokenProvider tokenProvider;
    private volatile Boolean enabled;
    private volatile Integer autoTrackMask;

    public RemoteConfigLoader(DataApi api, TokenProvider tokenProvider) {
        this.api = api;
        this.tokenProvider = tokenProvider;
    }

    @Override
    public void fetch() {
        TaskQueue.getInstance().enqueue(this::load);
    }

    @Override
    public Boolean isEventIgnored(int eventType) {
        Integer mask = autoTrackMask;
        // An event is kept only when all its bits are in the mask. With mask 5, code 4 gives 5,
        // kept (false); code 2 gives 7, dropped (true).
        return mask == null ? null : (eventType | mask) != mask;
    }

    @Override
    public Boolean isEnabled() {
        return enabled;
    }

    final void load() {
        // The kept copy goes first, so its answers hold before the server replies and when the
        // request fails.
        apply(PreferenceStore.getInstance().getStoredStringL());
        String server = api.getServerUrl();
        // Without an http or https server URL no request is made, and the kept copy's answers
        // stand.
        if (!URLUtil.isNetworkUrl(server)) {
            return;
        }
        Request.Builder request = new Request.Builder().url(BackendHosts.resolve(server + "/api/app/config"));
        String token = tokenProvider != null ? tokenProvider.getToken() : null;
        if (!TextUtils.isEmpty(token)) {
            request.header("token", token);
        }
        // try-with-resources closes the response on every path, including a throw while reading
        // the body.
        try (Response response = HttpRequest.client(BaseDataApi.sdkConfig).newCall(request.build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                String body = response.body().string();
                // Only a body that parses replaces the kept copy, so an error page or empty reply
                // leaves it in place.
                if (apply(body)) {
                    PreferenceStore.getInstance().setStringR(body);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /** False when the text is empty or not a JSON object; the answers then stay as they were. */
    final boolean apply(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            JSONObject config = new JSONObject(json);
            // A config without disableSDK sets it back to false; a missing enabled or
            // autoTrackMask becomes null, so the local setting applies again.
            disabled = config.optBoolean("disableSDK", false);
            enabled = config.has("enabled") ? config.getBoolean("enabled") : null;
            autoTrackMask = config.has("autoTrackMask") ? config.getInt("autoTrackMask") : null;
            return true;
        } catch (Exception e) {
            DebugLog.logException(e);
            return false;
        }
    }
}
