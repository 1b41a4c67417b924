/*
 * Classifies the device's current connection as NONE, WIFI or a cellular generation from 2G to 5G,
 * and keeps that label in a static cache. getNetworkTypeName checks the permission and the active
 * network through ConnectivityManager. For an active network that is not Wi-Fi, it asks
 * getNetworkType for a telephony NETWORK_TYPE_* code and turns it into a label with
 * getNetworkGeneration. registerNetworkCallback installs one shared NetworkChangeCallback. Its
 * onAvailable, onLost, onCapabilitiesChanged and onUnavailable handlers each clear the cache, so
 * the next getNetworkTypeName call recomputes the label.
 */
package app.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public abstract class NetworkUtils {
    private static final String NET_NONE = "NONE";
    private static final String NET_WIFI = "WIFI";
    private static final String NET_2G = "2G";
    private static final String NET_3G = "3G";
    private static final String NET_4G = "4G";
    private static final String NET_5G = "5G";
    /**
     * Last label computed by getNetworkTypeName, and null after clearCache. A stored NONE is never
     * served from the cache, because getNetworkTypeName recomputes whenever this is empty or NONE.
     */
    public static String cachedNetworkType;
    /**
     * One callback object, created lazily by registerNetworkCallback and passed again on every
     * later registration.
     */
    public static NetworkChangeCallback networkCallback;

    /**
     * Each overridden event only drops the cached label and does not recompute it, so the lookup
     * work waits until the next getNetworkTypeName call.
     */
    public static class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);

            invalidateCache();
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);

            invalidateCache();
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);

            // Capability updates fire while the network itself stays the same, for example when it
            // becomes validated, and they still drop the label.
            invalidateCache();
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();

            invalidateCache();
        }
    }

    public static void clearCache() {
        cachedNetworkType = null;
    }

    /**
     * Delegates to clearCache and is the entry point the callback events use.
     */
    public static void invalidateCache() {
        clearCache();
    }

    /**
     * Returns a TelephonyManager NETWORK_TYPE_* code, or 0 (NETWORK_TYPE_UNKNOWN) when nothing
     * could be found. Either manager may be null: a null TelephonyManager skips straight to the
     * ConnectivityManager fallback, and a null ConnectivityManager skips the fallback.
     */
    public static int getNetworkType(final Context context, final TelephonyManager telephonyManager, final ConnectivityManager connectivityManager) {
        int netTypeInt = 0;

        if (telephonyManager != null) {
            // On Android 11 and later, getDataNetworkType is used only when the caller holds
            // READ_PHONE_STATE or has carrier privileges. Otherwise the older getNetworkType is
            // tried, and any exception it throws is logged and leaves the code at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && (ViewUtils.hasPermission(context, "android.permission.READ_PHONE_STATE") || telephonyManager.hasCarrierPrivileges())) {
                netTypeInt = telephonyManager.getDataNetworkType();
            } else {
                try {
                    netTypeInt = telephonyManager.getNetworkType();
                } catch (Exception ignored) {
                    DebugLog.logException(ignored);
                }
            }
        }

        try {
            // Up to Android 11, fall back to the active network's subtype when the type is still unknown
            if (netTypeInt == 0) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                    if (connectivityManager != null) {
                        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                        if (activeNetwork != null) {
                            // For mobile networks, getSubtype reports the same NETWORK_TYPE_*
                            // numbering that getNetworkGeneration maps.
                            netTypeInt = activeNetwork.getSubtype();
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        return netTypeInt;
    }

    /**
     * Maps a NETWORK_TYPE_* code to a generation label, and any code not listed, including 0,
     * yields NONE. For example, 13 (NETWORK_TYPE_LTE) gives 4G and 15 (NETWORK_TYPE_HSPAP) gives
     * 3G.
     */
    public static String getNetworkGeneration(final int netTypeInt) {
        switch (netTypeInt) {
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN, which is cellular service carried over Wi-Fi, is counted as 4G here.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case 19:                                  //TelephonyManager.NETWORK_TYPE_LTE_CA
                return NET_4G;
            case 20:                                  //TelephonyManager.NETWORK_TYPE_NR
                return NET_5G;
            default:
                return NET_NONE;
        }
    }

    /**
     * Serves the cache only when it holds a non-NONE label. Returns null only for a null context
     * with no usable cache. Without ACCESS_NETWORK_STATE it caches and returns NONE.
     */
    public static String getNetworkTypeName(Context context) {
        if (!TextUtils.isEmpty(cachedNetworkType) && !NET_NONE.equals(cachedNetworkType)) {
            return cachedNetworkType;
        }

        if (context == null) {
            return null;
        }

        Context appContext = context.getApplicationContext();
        if (!ViewUtils.hasPermission(appContext, "android.permission.ACCESS_NETWORK_STATE")) {
            return cachedNetworkType = NET_NONE;
        }

        String netType = null;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager != null) {
                // When there is no connected active network, NONE is stored, and when the active
                // network is Wi-Fi, WIFI is stored. Both leave netType non-empty, so the telephony
                // lookup below is skipped. Other active networks, such as Ethernet or VPN, leave
                // netType null and fall through to telephony.
                if (!isActiveNetworkConnected(connectivityManager)) {
                    cachedNetworkType = netType = NET_NONE;
                } else {
                    if (isWifiConnected(connectivityManager)) {
                        cachedNetworkType = netType = NET_WIFI;
                    }
                }
            }

            // Reached for an active network that is not Wi-Fi, or when ConnectivityManager was
            // null. The label then comes from the telephony code: for example, code 20 gives 5G
            // and code 0 gives NONE.
            if (TextUtils.isEmpty(netType)) {
                TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

                cachedNetworkType =
                        netType =
                                getNetworkGeneration(
                                        getNetworkType(appContext, telephonyManager, connectivityManager)
                                );
            }
        } catch (Exception ignored) {
            DebugLog.logException(ignored);

            // Any failure caches NONE, which the next call recomputes instead of serving it.
            cachedNetworkType = netType = NET_NONE;
        }

        return netType;
    }

    /**
     * Counts a network as usable if it runs over Wi-Fi, cellular, Ethernet, transport 7 or VPN.
     * From Android 6, the VALIDATED capability alone also qualifies, which admits validated
     * networks on transports not listed. Null capabilities give false.
     */
    public static boolean hasDataTransport(final NetworkCapabilities networkCapabilities) {
        // 7 is the transport used by test networks
        return networkCapabilities != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        networkCapabilities.hasTransport(7) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                        networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) :
                (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        networkCapabilities.hasTransport(7) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)));
    }

    /**
     * Returns false for a null context, without ACCESS_NETWORK_STATE, or when the service lookup
     * throws. Otherwise it defers to isActiveNetworkConnected, which also handles a null manager.
     * It uses the passed context directly and does not read or write the cache.
     */
    public static boolean isNetworkConnected(Context ctx) {
        if (ctx == null || !ViewUtils.hasPermission(ctx, "android.permission.ACCESS_NETWORK_STATE")) {
            return false;
        }

        try {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

            return isActiveNetworkConnected(manager);
        } catch (Exception ignored) {
            DebugLog.logException(ignored);
        }

        return false;
    }

    /**
     * From Android 6, judges only the active (default) network, by passing its capabilities to
     * hasDataTransport. Earlier versions rely on NetworkInfo.isConnected. A null manager, no
     * active network or missing capabilities all give false.
     */
    public static boolean isActiveNetworkConnected(final ConnectivityManager connectivityManager) {
        boolean connected = false;

        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network nw = connectivityManager.getActiveNetwork();

                if (nw != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(nw);
                    if (networkCapabilities != null) {
                        connected = hasDataTransport(networkCapabilities);
                    }
                }
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {
                    connected = true;
                }
            }
        }

        return connected;
    }

    /**
     * From Android 6, this is true only when the active network itself uses Wi-Fi, so a joined
     * Wi-Fi network that is not the default reports false. Earlier versions query the Wi-Fi
     * NetworkInfo directly and also count a connection that is still being set up.
     */
    public static boolean isWifiConnected(final ConnectivityManager connectivityManager) {
        boolean connected = false;

        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network nw = connectivityManager.getActiveNetwork();

                if (nw != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(nw);
                    if (networkCapabilities != null) {
                        connected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    }
                }
            } else {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                    connected = true;
                }
            }
        }

        return connected;
    }

    /**
     * Needs ACCESS_NETWORK_STATE; without it, or with a null context, nothing is registered. Every
     * exception, including one thrown by the permission check or the service lookup, is swallowed
     * without logging.
     */
    public static void registerNetworkCallback(Context context) {
        if (context == null) {
            return;
        }

        try {
            if (!ViewUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
                return;
            }

            if (networkCallback == null) {
                networkCallback = new NetworkChangeCallback();
            }

            // No transports or capabilities are added, so the request keeps only the builder's
            // defaults.
            NetworkRequest networkRequest = new NetworkRequest.Builder().build();
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (manager != null) {
                // Repeated calls pass the same callback object again. Any exception from
                // registration, such as one for a callback that is already registered, is absorbed
                // by the catch below.
                manager.registerNetworkCallback(
                        networkRequest,
                        networkCallback
                );
            }
        } catch (Exception ignored) {
        }
    }
}
