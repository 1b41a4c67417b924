package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.pelnoren.audiobook.app.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Context and a description of the installed app, taken once from the Application as
 * soon as it exists.
 */
public final class AppContext {
    /**
     * Both stay null until the Application exists and never change after that.
     */
    private static volatile Context context;
    private static volatile String info;

    /**
     * Does nothing once a Context has been taken. Before the Application is created there is none
     * to take, so a later call tries again.
     */
    public static synchronized void ensureInit() {
        if (context != null) {
            return;
        }
        Context appContext = BaseApplication.getAppContext();
        if (appContext != null) {
            // context doubles as the done flag checked above, so it is written last; once a call
            // sees it set, info is already set.
            info = describe(appContext);
            context = appContext;
        }
    }

    /**
     * True once the Application exists, i.e. the app's Context can be handed out.
     */
    public static boolean isReady() {
        ensureInit();
        return context != null;
    }

    public static Context getContext() {
        ensureInit();
        return context;
    }

    /**
     * The app's package name, version name and version code as a JSON object string, e.g.
     * {"packageName":"com.mayday.readit","versionName":"1.0","versionCode":1}; null before the
     * Application exists.
     */
    public static String getInfo() {
        ensureInit();
        return info;
    }

    /**
     * Runs once, under the lock of ensureInit.
     */
    private static String describe(Context appContext) {
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", appContext.getPackageName());
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            json.put("versionName", packageInfo.versionName);
            // The long version code carries versionCodeMajor in its high 32 bits, so it is put as
            // a long, not an int.
            json.put("versionCode", PackageInfoCompat.getLongVersionCode(packageInfo));
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            // The app always finds its own package; the fields put so far are kept.
        }
        return json.toString();
    }
}
