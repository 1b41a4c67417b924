/*
 * Supplies the Google Play install referrer and the advertising ID to an
 * AppInstallReferrer.IAndroidListener. asyncData opens an InstallReferrerClient connection. When
 * setup finishes, a new thread reads the referrer details into a map, hands it to the listener and
 * closes the connection with stop. asyncADID runs ADID.tryFind on its own thread; it fetches the
 * advertising ID through a context wrapper that records bindings to the ID service so they can be
 * unbound afterwards. The client sits in a volatile field shared by the caller thread, the
 * connection callbacks and the worker thread.
 */
package com.pelnoren.audiobook.app.tools.referrer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import app.util.AppLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class ReferrerAndroidCore implements AppInstallReferrer.IReferrer {
    /**
     * Null before asyncData and after stop; while it is null, getInstallReferrer hits a
     * NullPointerException, which it catches and turns into a null result.
     */
    private volatile InstallReferrerClient mReferrerClient;
    final String TAG = "ReferrerAndroidCore";

    /**
     * Returns null if any referrer call throws, and an empty map if the client returns no details.
     * Timestamps are stored as longs in seconds, and the instant flag as 1 or 0.
     */
    private  HashMap<String, Object> getInstallReferrer() {
        HashMap<String, Object> map = new HashMap<>(10);
        try {
            final ReferrerDetails referrerDetails = mReferrerClient.getInstallReferrer();
            if (referrerDetails != null) {
                final String referrer = referrerDetails.getInstallReferrer();
                final String versionName = referrerDetails.getInstallVersion();
                final long referrerClickTime = referrerDetails.getReferrerClickTimestampSeconds();
                final long referrerClickTimeServer = referrerDetails.getReferrerClickTimestampServerSeconds();
                final long installTime = referrerDetails.getInstallBeginTimestampSeconds();
                final long installTimeServer = referrerDetails.getInstallBeginTimestampServerSeconds();
                final int googlePlayInstant = referrerDetails.getGooglePlayInstantParam() ? 1 : 0;

                // Referrer and install version are added only when present; once details exist,
                // the other keys are always set.
                if (referrer != null) {
                    map.put("referrer", referrer);
                }
                map.put("referrerClickTime", referrerClickTime);
                map.put("referrerClickTimeServerSeconds", referrerClickTimeServer);
                map.put("installTime", installTime);
                map.put("installBeginTimeServerSeconds", installTimeServer);
                if (versionName != null) {
                    map.put("installVersion", versionName);
                }
                map.put("googlePlayInstantParam", googlePlayInstant);
                map.put("type", "gms");
            }
        } catch (Exception ignore) {
            map = null;
        }
        return map;
    }

    /**
     * Can run twice, from the disconnect callback and after a fetch. The finally clears the field
     * even when endConnection throws, so a second call finds null and returns.
     */
    private void stop() {
        if (mReferrerClient != null) {
            try {
                mReferrerClient.endConnection();
            } catch (Exception ignore) {
            } finally {
                mReferrerClient = null;
            }
        }
    }

    @Override
    public void asyncADID(final Context ctx, final AppInstallReferrer.IAndroidListener listener) {
        // A separate thread is needed because getAdvertisingIdInfo blocks and refuses to run on
        // the main thread.
        new Thread(() -> new ADID().tryFind(ctx, listener)).start();
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public void asyncData(final Context ctx, final AppInstallReferrer.IAndroidListener callback) {
        if (ctx == null || callback == null) {
            return;
        }
        // Below API 23 no lookup is made and the listener is never called.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        // Assigned before startConnection so that the callbacks, which call stop and
        // getInstallReferrer, find this client.
        mReferrerClient = InstallReferrerClient.newBuilder(ctx).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerServiceDisconnected() {
                AppLogger.info(TAG, "onInstallReferrerServiceDisconnected");
                stop();
            }

            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {
                // The details are read on a new thread, and stop runs whatever the response code,
                // so the connection closes after success and failure alike. A null map from a
                // failed read skips the callback.
                new Thread(() -> {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        final HashMap<String, Object> referrer = getInstallReferrer();
                        if (referrer != null) {
                            callback.onReferrerResult(referrer);
                        }
                    }
                    stop();
                }).start();
            }
        });
    }

    public static class ADID {
        public void tryFind(Context context, AppInstallReferrer.IAndroidListener listener) {
            if (context == null) {
                return;
            }
            // Holds the connections recorded by the wrapper below; only the wrapper's bindService
            // adds to it.
            final ArrayList<ServiceConnection> leakableServiceList = new ArrayList<>(1);
            try {
                // Records connections to the advertising ID service so they can be unbound afterwards.
                final Context newContext = new ContextWrapper(context) {
                    @Override
                    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                        // Only bindings to the advertising ID service action in the Play services
                        // package are recorded; all other bindings pass through unchanged.
                        if ("com.google.android.gms.ads.identifier.service.START".equals(service.getAction())
                                && "com.google.android.gms".equals(service.getPackage())
                                ) {
                            leakableServiceList.add(conn);
                        }
                        return super.bindService(service, conn, flags);
                    }
                };
                AdvertisingIdClient.setShouldSkipGmsCoreVersionCheck(true);
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(newContext);
                // The listener is called on this worker thread; a null result produces no
                // callback.
                if (adInfo != null && listener != null) {
                    listener.onADIDResult(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                }
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException | IllegalStateException e) {
                AppLogger.error("ADID", "fetch Google Ads is failed. exception message=" + e.getMessage());
            } finally {
                // Each recorded connection is unbound through the original context even when the
                // lookup failed, and an error on one unbind does not stop the rest.
                for (ServiceConnection connection : leakableServiceList) {
                    try {
                        context.unbindService(connection);
                    }catch (Throwable ignore) {
                        /*ignore*/
                    }
                }
            }
        }
    }
}
