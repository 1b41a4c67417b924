/*
 * Collects the Google Play install referrer and advertising ID, and reports each to analytics only
 * when it differs from what was last stored. check builds a private instance whose listener
 * receives the results. asyncReferrerData goes through asyncAndroid, which adapts that listener
 * and creates ReferrerAndroidCore by reflection to start both lookups. Results arrive later on
 * threads the core starts, so check returns before anything is logged. Change detection relies on
 * AppSettings, which holds the last advertising ID and tracking flag plus one integer hash per
 * referrer source name.
 */
package com.pelnoren.audiobook.app.tools.referrer;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.util.ByteHasher;
import app.util.AppLogger;

import app.config.AppSettings;
import app.config.AppSettingsEditor;

import app.core.AppConfig;

import java.util.HashMap;

import analytics.core.DataApi;

import org.json.JSONObject;

import app.webintent.JsonUtils;

public final class AppInstallReferrer {
    private final Context context;

    /**
     * Both methods are called from worker threads that ReferrerAndroidCore starts, not from the
     * thread that called check.
     */
    public interface IAndroidListener {
        void onADIDResult(String adid, boolean isLimitAdTrackingEnabled);
        void onReferrerResult(HashMap<String, Object> data);
    }

    public interface IHMSListener {
        void onOAIDResult(String oaid, boolean isLimitAdTrackingEnabled);
        void onReferrerResult(HashMap<String, Object> data);
        void onNotSupported();
    }

    /**
     * Implementations are created by reflection through a public no-argument constructor, and both
     * methods return before their results are delivered.
     */
    public interface IReferrer {
        void asyncData(final Context ctx, final IAndroidListener listener);
        void asyncADID(final Context ctx, final IAndroidListener listener);
    }

    public interface IReferrerHMS {
        void asyncData(final Context ctx, final IHMSListener listener);
        void asyncOAID(final Context ctx, final IHMSListener listener);
    }

    /**
     * The source name given with a referrer result is also the key under which its hash is stored
     * in AppSettings.
     */
    public interface IAsyncReferrerDataListener {
        void onADIDResult(String adid, boolean isLimitAdTrackingEnabled);
        void onOAIDResult(String oaid, boolean isLimitAdTrackingEnabled);
        void onReferrerResult(@NonNull final String sourceName, final HashMap<String, Object> data);
    }

    private AppInstallReferrer(final Context context) {
        this.context = context;
    }

    public static void check(@NonNull final Context context) {
        new AppInstallReferrer(context).asyncReferrerData(new IAsyncReferrerDataListener() {
            @Override
            public void onADIDResult(String adid, boolean isLimitAdTrackingEnabled) {
                final AppSettingsEditor settingsEditor = AppSettings.get();
                // The old ID and flag are read before saveAdid overwrites them; if they were read
                // afterwards they would always match and no event would be logged.
                final String oldADID = settingsEditor.getAdid();
                final boolean oldState = settingsEditor.isLimitAdTrackingEnabled();
                settingsEditor.saveAdid(adid, isLimitAdTrackingEnabled);
                AppLogger.info("AppID", "adid:" + adid + ",isADIDTrackingEnabled:" + isLimitAdTrackingEnabled);
                // An event is logged only on a change. For example, the same ID arriving with the
                // flag turned from false to true logs once, and a repeat of that pair logs
                // nothing. TextUtils.equals counts two nulls as equal.
                if (!TextUtils.equals(oldADID, adid) || isLimitAdTrackingEnabled != oldState) {
                    final HashMap<String, Object> map = new HashMap<>();
                    // A null ID is sent as an empty string, and the flag is sent as 1 or 0.
                    map.put("adid", adid == null ? "" :adid);
                    map.put("isLimitAdTrackingEnabled", isLimitAdTrackingEnabled ? 1 : 0);
                    map.put("appChannel", AppConfig.getChannel());
                    DataApi.getDefaultInstance().logMessage("ADID", map);
                }
            }

            @Override
            public void onOAIDResult(String oaid, boolean isLimitAdTrackingEnabled) {

            }

            @Override
            public void onReferrerResult(@NonNull String sourceName, HashMap<String, Object> data) {
                // Null or empty data is ignored and the stored hash is left as it was, so an empty
                // map from the core never logs.
                if (data != null && data.size() != 0 && sourceName != null) {
                    final JSONObject jsonObject = JsonUtils.toJsonObject(data);
                    if (jsonObject != null) {
                        // The referrer map is reduced to an int: its JSON text is MD5-hashed, and
                        // the hash string's hashCode is compared with the value last stored for
                        // this source.
                        final String token = new ByteHasher().md5(jsonObject.toString());
                        if (token != null) {
                            final int newValue = token.hashCode();
                            final AppSettingsEditor settingsEditor = AppSettings.get();
                            final int oldValue = settingsEditor.getReferrerHash(sourceName);
                            if (oldValue != newValue) {
                                // The map is copied so the source and channel fields can be added
                                // without altering the map the core passed in.
                                final HashMap<String, Object> map = new HashMap<>(data);
                                map.put("referrerSource", sourceName);
                                map.put("appChannel", AppConfig.getChannel());
                                DataApi.getDefaultInstance().logMessage("REF", map);
                                // The new hash is stored only after logMessage returns, so an
                                // exception thrown while logging keeps the old value and the next
                                // check reports again.
                                settingsEditor.setReferrerHash(sourceName, newValue);
                            }
                        }
                    }
                }
            }
        });
    }

    public void asyncReferrerData(@NonNull final IAsyncReferrerDataListener listener) {
        asyncAndroid(listener);
    }

    /**
     * Wraps the caller's listener so Play referrer results are tagged with the source name google;
     * with a null callback all results are dropped.
     */
    private void asyncAndroid(final IAsyncReferrerDataListener callback) {
        asyncAndroid(new IAndroidListener() {
            @Override
            public void onADIDResult(String adid, boolean isADIDTrackingEnabled) {
                if (callback != null) {
                    callback.onADIDResult(adid, isADIDTrackingEnabled);
                }
            }

            @Override
            public void onReferrerResult(HashMap<String, Object> data) {
                if (callback != null) {
                    callback.onReferrerResult("google", data);
                }
            }
        });
    }

    /**
     * Does nothing without a listener or context, or if the core cannot be constructed. asyncData
     * starts before asyncADID, but both return at once and run independently, so either result may
     * arrive first or not at all.
     */
    private void asyncAndroid(final IAndroidListener listener) {
        if (listener != null && context != null) {
            final Object obj;
            try {
                obj = ReferrerAndroidCore.class.getConstructor().newInstance();
            } catch (Exception ignore) {
                return;
            }
            if (obj instanceof IReferrer) {
                final IReferrer referrer = (IReferrer)obj;
                referrer.asyncData(context, listener);
                referrer.asyncADID(context, listener);
            }
        }
    }

    private void asyncHMS(final IAsyncReferrerDataListener callback) {
        asyncHMS(new IHMSListener() {
            @Override
            public void onOAIDResult(String adid, boolean isOADIDTrackingEnabled) {
                if (callback != null) {
                    callback.onOAIDResult(adid, isOADIDTrackingEnabled);
                }
            }

            @Override
            public void onNotSupported() {
            }

            @Override
            public void onReferrerResult(HashMap<String, Object> data) {
                if (callback != null) {
                    callback.onReferrerResult("hms", data);
                }
            }
        });
    }

    private void asyncHMS(final IHMSListener listener) {
        final Object obj;
        try {
            final Class<?> cls = Class.forName("com.pelnoren.audiobook.app.tools.referrer.ReferrerHMSCore");
            obj = cls.getConstructor().newInstance();
        } catch (Exception ignore) {
            return;
        }
        if (obj instanceof IReferrerHMS) {
            final IReferrerHMS referrer = (IReferrerHMS)obj;
            referrer.asyncData(context, listener);
            referrer.asyncOAID(context, listener);
        }
    }

}
