package playservices;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * Reads the state of Google Play services on this device.
 */
public final class PlayServicesUtils {

    /**
     * Only static helpers, so there are no instances.
     */
    private PlayServicesUtils() {
    }

    /**
     * ConnectionResult.SUCCESS (0) when Google Play services can be used, otherwise the
     * ConnectionResult code telling why not.
     */
    public static int getAvailability(Context context) {
        // Nothing is cached, so Play services installed or updated after start are seen on the
        // next call.
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * Version code of the installed Google Play services app; 0 when it is not installed.
     */
    public static int getVersion(Context context) {
        // Also read fresh each time from the installed app.
        return GoogleApiAvailabilityLight.getInstance().getApkVersion(context);
    }
}
