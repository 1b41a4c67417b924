/*
 * Static helpers for package metadata, process identity, files on disk and a private
 * shared-preferences file. Package metadata is read once and cached in a static field for later
 * calls. Process checks compare the process name declared in the application info with the name of
 * the running process. The running name comes from the platform API on newer releases and from
 * /proc or reflection on older ones. Most helpers accept a null Context or File and return false,
 * -1 or null instead of throwing.
 */
package app.support;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public abstract class PrefsProvider {
    public static Bundle metaData;
    /**
     * Returns true only when close finished without an exception; null gives false.
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return false;
        }
        try {
            closeable.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Creates the directory if needed and an empty .nomedia marker inside it; an IOException from
     * creating the file is ignored.
     */
    public static void ensureNoMediaDir(File cacheDir){
		if(cacheDir==null)
			return;
        try {
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File nomedia=new File(cacheDir,".nomedia");
            if(!nomedia.exists()){
                nomedia.createNewFile();
            }
        } catch (IOException ignored) {

        }
    }


    /**
     * Returns false for null, a missing file, a failed delete or a SecurityException.
     */
    public static boolean deleteFile(File file) {
        boolean result = false;
        try {
            if (file != null && file.exists()) {
                result = file.delete();
            }
        } catch (SecurityException ignored) {
        }
        return result;
    }

    public static Bundle getMetaData(Context mContext) {
        // Only a non-null result is cached, so a failed lookup or an app with no metadata is
        // retried on the next call. Callers get the cached Bundle itself, or a new empty one.
        if (metaData == null) {
            try {
                ApplicationInfo applicationInfo = mContext.getApplicationContext().getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                metaData = applicationInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.logException(e);
            }
        }

        return metaData == null ? new Bundle() : metaData;
    }


    public static DeviceIdStore createHelper(Context context) {
        return new DeviceIdStore(context);
    }

    public static String getProcessName() {
        String processName = null;
        try {
            // Application.getProcessName exists from API 28. Older releases try /proc first and
            // fall back to reflection only when that yields nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                processName = Application.getProcessName();
            } else {
                processName = getProcessNameFromProc();
                if (TextUtils.isEmpty(processName)) {
                    processName = getProcessNameReflective();
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            processName = null;
        }
        return processName;
    }

    public static String getProcessNameReflective() {
        String processName = null;
        try {
            // Asks the framework's ActivityThread for the current process name; any failure,
            // including a missing class or method, gives null.
            Class<?> forName = Class.forName("android.app.ActivityThread", false,
                    Application.class.getClassLoader());
            Method declaredMethod = forName.getDeclaredMethod("currentProcessName");
            declaredMethod.setAccessible(true);
            Object invoke = declaredMethod.invoke(null);
            if (invoke instanceof String) {
                processName = (String) invoke;
            }
        } catch (Throwable e) {
        }
        return processName;
    }

    public static String getProcessNameFromProc() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            // Reads one byte at a time. The end of the stream also stops the loop, and names
            // longer than 256 bytes are cut.
            byte[] buffer = new byte[0x100];
            int len = 0;
            int b;
            // the command line ends at the first zero byte
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            if (len > 0) {
                return new String(buffer, 0, len, "UTF-8");
            }
        } catch (Throwable ignored) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    DebugLog.logException(e);
                }
            }
        }

        return null;
    }

    /**
     * Returns -1 when the context is null or the package cannot be found.
     */
    public static int getAppUid(Context mContext) {
        if (mContext != null) {
            try {
                ApplicationInfo applicationInfo = mContext.getApplicationContext().getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                return applicationInfo.uid;
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.logException(e);
            }
        }
        return -1;
    }

    public static String getAppProcessName(Context mContext) {
        if (mContext != null) {
            try {
                ApplicationInfo applicationInfo = mContext.getApplicationContext().getApplicationInfo();
                return applicationInfo.processName;
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return null;
    }

    public static SharedPreferences getPrefs(Context mContext) {
        return mContext != null ? mContext.getSharedPreferences("analytics.ypd", Context.MODE_PRIVATE) : null;
    }

    /**
     * Unknown names count as the main process. The result is true when neither the declared name
     * nor clsName is available, and also true when the current name cannot be found. Example: a
     * declared "app" with a current "app:worker" gives false.
     */
    public static boolean isMainProcess(Context mContext, String clsName) {
        if (mContext == null) {
            return false;
        }
        String processName = getAppProcessName(mContext);
        if (TextUtils.isEmpty(processName) && clsName != null) {
            processName = clsName;
        }
        if (TextUtils.isEmpty(processName)) {
            return true;
        }
        String currentProcess = getProcessName();
        return TextUtils.isEmpty(currentProcess) || TextUtils.equals(processName, currentProcess);
    }

    public static boolean isSameFile(File fileOne, File fileTwo) {
        boolean result = false;
        if (fileOne == null || fileTwo == null) {
            return false;
        }
        String pathOne = fileOne.getAbsolutePath();
        String pathTwo = fileTwo.getAbsolutePath();
        // Compares absolute paths ignoring case, without resolving links or dot segments, so two
        // paths to the same file can still differ.
        if (!TextUtils.isEmpty(pathOne) && pathOne.equalsIgnoreCase(pathTwo)) {
            result = true;
        }
        return result;
    }

    public static boolean isExecuteThread() {
        Thread currentThread = Thread.currentThread();
        // True only on a thread whose name equals this exact string.
        return TextUtils.equals("YPD.TExecuteThread", currentThread.getName());
    }
}
