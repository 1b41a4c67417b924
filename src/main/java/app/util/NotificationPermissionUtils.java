/*
 * Reports whether the app may draw overlays and post notifications, reads an installed package's
 * version name, checks whether the app's package belongs to a foreground process, and opens the
 * system notification settings screen. Overlay and notification checks branch on the SDK level.
 * Older releases fall back to reflective `AppOpsManager` calls, and any reflective failure yields
 * false. `areNotificationsEnabled` is the null-guarded entry that picks between the two
 * notification checks. `isAppInForeground` is read by `ToastUtils` to decide whether a toast is
 * shown.
 */
package app.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 *  权限相关
 */
public abstract class NotificationPermissionUtils {

    /**
     * 是否已获得悬浮窗权限
     * true：表示悬浮窗权限已经授予
     */
    public static boolean isOverlayPermissionGranted(Context context) {
        // Below API 23, the app-ops service name and the `MODE_ALLOWED` constant are read
        // reflectively, and the result of `checkOp` is compared against that constant. From API
        // 23, the platform call answers directly.
        if (Build.VERSION.SDK_INT < 23) {
            // for android < 23
            try {
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                // Static field, so the argument passed to `get` is ignored; a non-String value
                // means the lookup cannot proceed and the answer is false.
                Object obj = field.get(clazz);
                if (!(obj instanceof String)) {
                    return false;
                }
                String str = (String) obj;

                // getSystemService
                obj = clazz.getMethod("getSystemService", String.class).invoke(context, str);

                clazz = Class.forName("android.app.AppOpsManager");
                field = clazz.getDeclaredField("MODE_ALLOWED");
                field.setAccessible(true);
                int val = field.getInt(clazz);


                // checkOp
                // public int checkOp (int op, int uid, String packageName)
                // 24: OP_SYSTEM_ALERT_WINDOW
                obj = clazz.getMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class).invoke(obj,
                        24, Binder.getCallingUid(), context.getPackageName());
                int mode = (Integer) obj;
                return (mode == val);

            } catch (Exception e) {
                // Any missing class, field or method, or a `SecurityException` from `checkOp`,
                // ends up here and is reported as not granted.
                return false;
            }
        } else {
            // for android >= 23.
            return Settings.canDrawOverlays(context);
        }
    }

    /**
     * 获取当前app版本名
     */
    public static String getAppVersionName(Context context, String pkName) {
        // Returns null when the context is null, the name is null or empty, or the package is not
        // installed.
        String appVersionName = null;
        if (context != null && !TextUtils.isEmpty(pkName)) {
            PackageManager pckMan = context.getPackageManager();
            try {
                PackageInfo packageInfo = pckMan.getPackageInfo(pkName, 0);
                appVersionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return appVersionName;
    }

    /**
     * 应用是否处于后台
     *
     * @param context context
     * @return boolean
     */
    public static boolean isAppInForeground(Context context) {
        if (context == null) {
            return false;
        }
        // Returns false only when the context is null, when no activity service exists, or when a
        // process at `IMPORTANCE_FOREGROUND` lists this app's package. An empty or null process
        // list leaves the result true.
        boolean isActivityFound = false;
        Object activityService = context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityService != null) {
            ActivityManager am = (ActivityManager) activityService;
            List<ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
            isActivityFound = true;
            if (!ListUtils.isCollectionEmpty(pids)) {
                String packageName = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo pid : pids) {
                    if (pid != null && pid.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        String[] pkgList = pid.pkgList;
                        if (pkgList != null) {
                            for (String pkg : pkgList) {
                                if (TextUtils.equals(packageName, pkg)) {
                                    // A match flips the result to false; the outer check below
                                    // then stops scanning the remaining processes.
                                    isActivityFound = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (!isActivityFound) {
                        break;
                    }
                }
            }
        }
        return isActivityFound;
    }

    public static boolean areNotificationsEnabledModern(Context context) {
        try {
            // Any exception from the compat manager is printed and treated as notifications
            // disabled.
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean isNotificationOpAllowed(Context context) {
        // The uid comes from the application info and the package from the application context.
        // Both must match for the app-ops check to refer to this app.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class<?> appOpsManagerClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsManagerClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);
            // `OP_POST_NOTIFICATION` is a static int read reflectively. `checkOpNoThrow` returns a
            // mode rather than throwing on a uid/package mismatch, so only reflection problems
            // reach the catch.
            Field operationValue = appOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (int) operationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * app的通知权限是否已开启
     * true：表示已获得通知权限
     */
    public static boolean areNotificationsEnabled(Context context) {
        if (null == context) {
            return false;
        }
        // From Android O, notification state is read through `NotificationManagerCompat`; below O,
        // the app-ops check is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return areNotificationsEnabledModern(context);
        } else {
            return isNotificationOpAllowed(context);
        }
    }

    public static void openNotificationSettings(Context context) {
        if (null != context) {
            Intent intent = new Intent();

            // From O onwards, the documented package extra is used and a new task is requested.
            // Below O, the same action is sent with the plain "app_package" and "app_uid" extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }

            // Does nothing when the context is null.
            context.startActivity(intent);
        }
    }
}
