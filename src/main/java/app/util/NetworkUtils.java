/*
 * Reduces the active connection to one of the TYPE_ numbers and snapshots that type together with
 * a proxy check and a VPN check. getNetworkType reads the active NetworkInfo: no network or no
 * connection gives none, Wi-Fi and Ethernet give Wi-Fi, and mobile subtypes go through a
 * generation name. isProxySet reads JVM system properties, while isVpnActive asks for the active
 * network's capabilities. The type and VPN checks read the static context, so initNetwork must run
 * first; before it, the type is unknown and VPN is false. Any exception during the lookups gives
 * unknown or false instead of propagating.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * The connection the app's requests go out on, as one number: 0 none, 1 unknown, 2 2G, 3 3G,
 * 4 4G/5G, 5 Wi-Fi; and a snapshot that also tells whether a proxy or a VPN is in the way.
 * initNetwork keeps the application context every later call reads.
 */
public abstract class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_UNKNOWN = 1;
    public static final int TYPE_2G = 2;
    public static final int TYPE_3G = 3;
    public static final int TYPE_4G = 4;
    public static final int TYPE_WIFI = 5;

    private static Context appContext;

    public static void initNetwork(Context context) {
        if (context != null) {
            // A null context leaves any earlier value in place. Keeping the application context
            // stops this static field from holding on to a passed-in activity.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** The connection type; with no context yet the network is taken as unknown (not none). */
    @SuppressLint("MissingPermission")
    public static int getNetworkType() {
        if (appContext == null) {
            return TYPE_UNKNOWN;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                // A missing connectivity service says nothing about the link, so the result is
                // unknown rather than none.
                return TYPE_UNKNOWN;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return TYPE_NONE;
            }
            // Ethernet is reported as Wi-Fi (5), since both are unmetered-style fixed links in
            // this scale.
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return TYPE_WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype is mapped to a generation name by the class of the same name in
                // app.support, which needs the full name because this class shadows it. For
                // example, a "5G" result returns TYPE_4G, which is 4.
                String generation = app.support.NetworkUtils.getNetworkGeneration(info.getSubtype());
                if ("2G".equals(generation)) {
                    return TYPE_2G;
                } else if ("3G".equals(generation)) {
                    return TYPE_3G;
                } else if ("4G".equals(generation) || "5G".equals(generation)) {
                    return TYPE_4G;
                }
            }
            // This is reached by a mobile subtype with an unrecognised generation, and by any type
            // that is neither Wi-Fi, Ethernet nor mobile.
            return TYPE_UNKNOWN;
        } catch (Exception e) {
            // Any failure here, such as a missing network-state permission, reads as unknown.
            return TYPE_UNKNOWN;
        }
    }

    public static NetworkSnapshot getNetworkSnapshot() {
        // The three values come from separate reads, so they describe nearly, not exactly, the
        // same moment.
        return new NetworkSnapshot(getNetworkType(), isProxySet(), isVpnActive());
    }

    private static boolean isProxySet() {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        return !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port) && !"-1".equals(port);
    }

    @SuppressLint("MissingPermission")
    private static boolean isVpnActive() {
        if (appContext == null) {
            // Before initNetwork there is no context, so no VPN is reported.
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            Network network = manager.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : manager.getNetworkCapabilities(network);
            // With no active network, or no capabilities for it, the result is false.
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (Exception e) {
            return false;
        }
    }

    /** The network as it was when taken. */
    public static final class NetworkSnapshot {
        /**
         * One of the TYPE_ constants above, as getNetworkType returned it when the snapshot was
         * taken.
         */
        private final int networkType;
        private final boolean proxy;
        private final boolean vpn;

        public NetworkSnapshot(int networkType, boolean proxy, boolean vpn) {
            this.networkType = networkType;
            this.proxy = proxy;
            this.vpn = vpn;
        }

        public int getNetworkType() {
            return networkType;
        }

        public boolean isProxy() {
            return proxy;
        }

        public boolean isVpn() {
            return vpn;
        }
    }
}
