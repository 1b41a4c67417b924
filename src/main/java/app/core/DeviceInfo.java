/*
 * Collects device facts into static fields when the app starts, and keeps the display sizes
 * current after that. initialize reads display metrics first and then the real display size. It
 * registers the configuration callback, resolves a persistent device ID and records build strings
 * and a market name found through ROM detection. Last, it reads carrier codes from telephony.
 * Other code reads the results through plain getters; the configuration callback rewrites both
 * sizes and notifies the single listener when the metric size changes. ROM detection runs getprop
 * shell queries and caches the detected ROM name and version in RomInfo's static fields.
 */
package app.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.app.base.BaseApplication;

import app.util.ApiErrorHandler;
import app.util.AppLogger;
import app.util.GmtOffsetFormatter;
import app.util.IoUtils;
import app.util.NetworkUtils;
import app.util.StoragePaths;
import app.config.AppConfig;
import app.config.AppSettingsEditor;
import app.permission.PermissionUtils;
import app.permission.Permissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public abstract class DeviceInfo {
    /**
     * Result of initialize, which sets it to Normal at the start; readDisplayMetrics can later
     * lower it to DeviceConfigError, and initialize returns whatever value it holds at the end.
     */
    public static ErrorCode status = ErrorCode.None;
    /**
     * Size taken from the resources' DisplayMetrics; zero until readDisplayMetrics runs, and reset
     * to zero when that read fails.
     */
    public static int screenWidth = 0, screenHeight = 0;
    /**
     * Size from readRealDisplaySize, which falls back to the width and height its caller passes;
     * readDisplayMetrics also copies the metric size in here.
     */
    public static int displayWidth = 0, displayHeight = 0;
    /**
     * Set only by initStorage.
     */
    public static int sdkVersion = 0;
    /**
     * These defaults stay in place until readDisplayMetrics overwrites them; a failure part way
     * through the metrics read keeps any value not yet assigned.
     */
    public static float density = 1.5F, scaledDensity = 1f;
    public static int densityDpi = 0;
    /**
     * Reset to None by initStorage; it is separate from status, which initialize and
     * readDisplayMetrics write.
     */
    public static ErrorCode state = ErrorCode.None;
    /**
     * Filled by initialize from readAndroidId under the class lock; getDeviceId returns "" while
     * this is null.
     */
    public static String deviceIdCache;
    /**
     * The country and network codes come from splitting an operator string after its third
     * character; both stay "" when no operator string longer than three characters is found.
     */
    public static String mobileCountryCode = "";
    public static String mobileNetworkCode = "";
    /**
     * Filled only below API 29, and only when READ_PHONE_STATE is granted.
     */
    public static String imei = "";
    public static String simCountry = "";

    /**
     * 初始化
     */
    @SuppressLint("HardwareIds")
    public static ErrorCode initialize(ConfigListener l) {
        // Set first so that a DeviceConfigError written by readDisplayMetrics during this call is
        // not overwritten before the return.
        status = ErrorCode.Normal;
        listener = l;
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            // Must come first: it sets screenWidth and screenHeight, which the next line passes as
            // the fallback when no real display size can be read.
            readDisplayMetrics(context);
            readRealDisplaySize(context, screenWidth, screenHeight);
            // Registered on the application context; the callback recomputes both sizes on each
            // configuration change.
            context.getApplicationContext().registerComponentCallbacks(configCallbacks);
            // Only the write is done under the class lock; getDeviceId reads the field without
            // locking.
            synchronized (DeviceInfo.class) {
                deviceIdCache = readAndroidId(context);
            }
            model = Build.MODEL;
            brand = Build.BRAND;
            manufacturer = Build.MANUFACTURER;
            // getMarketName starts ROM detection, which spawns getprop processes and caches
            // romName and romVersion for all later isRom calls.
            productName = RomInfo.getMarketName();
            osVersion = Build.VERSION.RELEASE;
            NetworkUtils.initNetwork(context);
            // The whole telephony read sits inside one catch-all, so an exception part way through
            // leaves the remaining carrier fields at their earlier values.
            Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    TelephonyManager iTelephonyManager = (TelephonyManager) telephonyManager;
                    simCountry = iTelephonyManager.getSimCountryIso();
                    final String operator = iTelephonyManager.getNetworkOperator();
                    // Example: the operator "310260" gives country code "310" and network code
                    // "260". An operator one to three characters long is not empty, so the SIM
                    // operator is never tried and both codes stay unchanged.
                    if (!TextUtils.isEmpty(operator)) {
                        if (operator.length() > 3) {
                            try {
                                mobileCountryCode = operator.substring(0, 3);
                            } catch (StringIndexOutOfBoundsException e) {
                                mobileCountryCode = "";
                            }
                            try {
                                mobileNetworkCode = operator.substring(3);
                            } catch (StringIndexOutOfBoundsException e) {
                                mobileNetworkCode = "";
                            }
                        }
                    } else {
                        // The SIM operator is tried only when the network operator is empty, and
                        // it is split the same way.
                        final String simOperator = iTelephonyManager.getSimOperator();
                        if (!TextUtils.isEmpty(simOperator) && simOperator.length() > 3) {
                            try {
                                mobileCountryCode = simOperator.substring(0, 3);
                            } catch (StringIndexOutOfBoundsException e) {
                                mobileCountryCode = "";
                            }
                            try {
                                mobileNetworkCode = simOperator.substring(3);
                            } catch (StringIndexOutOfBoundsException e) {
                                mobileNetworkCode = "";
                            }
                        }
                    }
                    // The hardware device ID is read only below API 29 and only with
                    // READ_PHONE_STATE granted; in every other case imei keeps its earlier value.
                    if (Build.VERSION.SDK_INT < 29) {
                        if(ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                            imei = iTelephonyManager.getDeviceId();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            // Without an application context nothing is read, and the call returns
            // DeviceConfigError.
            status = ErrorCode.DeviceConfigError;
        }
        return status;
    }

    /**
     * 读取屏幕配置信息，crash处理
     */
    public static void readDisplayMetrics(Context c) {
        // The diagonal in inches is the pixel diagonal divided by densityDpi; for example,
        // 1080x2340 at 440 dpi gives sqrt(1080²+2340²) ≈ 2577.2 px, and 2577.2 / 440 ≈ 5.86
        // inches.
        try {
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            density = dm.density;
            densityDpi = dm.densityDpi;
            scaledDensity = dm.scaledDensity;
            screenInches = (Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2)) / dm.densityDpi);
        } catch (Exception e) {
            // On failure both sizes become zero and status is marked as an error; the density
            // fields keep whatever values they held before.
            screenHeight = screenWidth = 0;
            status = ErrorCode.DeviceConfigError;
        } finally {
            // Runs whether or not the read succeeded, so the display size matches the metric size
            // until readRealDisplaySize replaces it.
            displayHeight = screenHeight;
            displayWidth = screenWidth;
        }
    }

    /**
     * 读取真实的屏幕尺寸，读取失败时使用传入的宽高
     */
    public static void readRealDisplaySize(Context c, int width, int height) {
        // A zero in w or h means no size has been found yet; each later source is tried only while
        // one of them is still zero.
        int h = 0;
        int w = 0;
        try {
            Object wService = c.getSystemService(Context.WINDOW_SERVICE);
            WindowManager wm = (WindowManager) wService;
            if (wm != null) {
                // On API 30 and above, the current window bounds are used, with their right and
                // bottom edges taken as width and height.
                if (Build.VERSION.SDK_INT >= 30) {
                    try {

                        WindowMetrics metrics = wm.getCurrentWindowMetrics();
                        Rect rect = metrics.getBounds();
                        w = rect.right;
                        h = rect.bottom;
                    } catch (Exception e) {
                        w = 0;
                        h = 0;
                    }
                }
                // Reached below API 30, or when the window bounds gave a zero or threw an
                // exception.
                if ((w == 0 || h == 0)) {
                    Display display = wm.getDefaultDisplay();
                    if (display != null) {
                        // API 29 uses Display.getSize. Every other level, including API 30 and
                        // above when the bounds failed, reads the logical width and height from
                        // the hidden mDisplayInfo field by reflection and parses their toString
                        // values.
                        if (Build.VERSION.SDK_INT == 29) {
                            Point point = new Point();
                            display.getSize(point);
                            w = point.x;
                            h = point.y;
                        } else {
                            Object o = ApiErrorHandler.ReflectUtils.getFieldValue(display, "mDisplayInfo");
                            if (o != null) {
                                Object displayHeight = ApiErrorHandler.ReflectUtils.getFieldValue(o, "logicalHeight");
                                Object displayWidth = ApiErrorHandler.ReflectUtils.getFieldValue(o, "logicalWidth");
                                if (displayHeight != null && displayWidth != null) {
                                    h = Integer.parseInt(displayHeight.toString());
                                    w = Integer.parseInt(displayWidth.toString());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a failed cast, a reflection error or a NumberFormatException,
            // discards the partial result so the fallback is used.
            h = 0;
            w = 0;
        }
        // Both values must be positive; otherwise the caller's width and height become the display
        // size, for example the metric size that initialize passes in.
        if (w > 0 && h > 0) {
            displayWidth = w;
            displayHeight = h;
        } else {
            displayWidth = width;
            displayHeight = height;
        }
    }

    /**
     * Alias used by the configuration callback; the values passed in serve only as the fallback
     * size.
     */
    public static void applyRealSize(Context context, int width, int height) {
        readRealDisplaySize(context, width, height);
    }

    /**
     * Alias used by the configuration callback to re-read metrics, which also resets the display
     * size to the metric size.
     */
    public static void refreshDisplayMetrics(Context context) {
        readDisplayMetrics(context);
    }

    /**
     * The ErrorCode returned by createSdCardDir is discarded here.
     */
    public static void initStorage(Context c) {
        state = ErrorCode.None;
        sdkVersion = Build.VERSION.SDK_INT;
        StorageDirCreator.createSdCardDir(c);
    }

    public static String getSimCountry() {
        return simCountry;
    }

    public static String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public static String getMobileNetworkCode() {
        return mobileNetworkCode;
    }

    /**
     * 返回屏幕宽度
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * 返回屏幕高度
     */
    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * 返回真实的屏幕宽度
     */
    public static int getDisplayWidth() {
        return displayWidth;
    }

    /**
     * 返回真实的屏幕高度
     */
    public static int getDisplayHeight() {
        return displayHeight;
    }

    /**
     * 返回设备ID
     */
    @SuppressLint("HardwareIds")
    public static String readAndroidId(Context context) {
        // Settings are read through the application context whatever context the caller passes.
        context = context.getApplicationContext();
        Object object;
        String tAndroidId;
        try {
            // The secure-settings ID is tried first; an exception counts as no value.
            tAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            tAndroidId = null;
        }
        // When the secure value is empty, the same key is read from the System settings table.
        if (TextUtils.isEmpty(tAndroidId)) {
            tAndroidId = null;
            try {
                tAndroidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }
        }
        // This one fixed value counts as no hardware ID, so the backups decide the result.
        if (TextUtils.equals(tAndroidId, "9774d56d682e549c")) {
            tAndroidId = null;
        }
        final AppSettingsEditor iPlatformStorage = AppConfig.getSettings();
        // The backup stored through app settings, which takes part in both the selection and the
        // write-back below.
        String storeDeviceId = iPlatformStorage.getStoredId();
        String diskId = null;
        File idFile = null;
        // The file backup is used only when the external storage root exists and the API level is
        // 29 or below; on higher levels idFile stays null.
        final File sdCardRoot = Environment.getExternalStorageDirectory();
        tag:
        if (sdCardRoot != null && sdCardRoot.exists()) {

            // 仅在API 29及以下读取公共存储根目录下的ID文件
            if (Build.VERSION.SDK_INT <= 29) {
                idFile = new File(sdCardRoot, ".mc_sysid");
                // Without read permission, or when the file is missing, the break leaves idFile
                // set but diskId null, so the branches below may still create the file.
                boolean has = PermissionUtils.checkPermission(context,Permissions.Type.READ_EXTERNAL_STORAGE);
                if (has && idFile.exists()){
                    diskId = IoUtils.readTextFile(idFile);
                }else{
                    break tag;
                }
            }

        }
        // A random ID is made only when all three sources are empty and idFile is set. On API 30
        // and above, idFile is null, so with no sources the final else returns "" and idGenerated
        // stays false.
        if (TextUtils.isEmpty(tAndroidId) && TextUtils.isEmpty(storeDeviceId) && idFile != null && TextUtils.isEmpty(diskId)) {
            idGenerated = true;
            // 无法获取到硬件ID，生成随机ID写入本地备份与文件备份
            object = java.util.UUID.randomUUID().toString();
            // The new UUID always goes to the stored backup; the file copy is written only if the
            // file does not exist yet and write permission is granted.
            iPlatformStorage.saveStoredId(String.valueOf(object));
            if (Build.VERSION.SDK_INT <= 29) {
                boolean has = PermissionUtils.checkPermission(context,Permissions.Type.WRITE_EXTERNAL_STORAGE);
                if (has && !idFile.exists()) {
                    IoUtils.writeStringToFile(idFile, String.valueOf(object));
                }
            }
        } else {
            // Precedence is hardware ID first, then the disk file, then the stored backup; the
            // first non-empty source is returned and the other backups are repaired from it.
            idGenerated = false;
            if (!TextUtils.isEmpty(tAndroidId)) {
                object = tAndroidId;
                // 硬件ID读取成功，比较本地备份与硬件ID是否一样，若不一样写入新的本地备份
                if (!TextUtils.equals(storeDeviceId, tAndroidId)) {
                    // The stored backup is rewritten only when it differs, so a matching value
                    // causes no write.
                    iPlatformStorage.saveStoredId(tAndroidId);
                }
                if (Build.VERSION.SDK_INT <= 29) {
                    // 开始比对文件备份
                    if (!TextUtils.equals(diskId, tAndroidId) && idFile != null) {
                        // 写入文件备份
                        boolean has = PermissionUtils.checkPermission(context,Permissions.Type.WRITE_EXTERNAL_STORAGE);
                        // The file is rewritten only when its content, or its missing content,
                        // differs from the hardware ID and write permission is granted.
                        if (has)
                            IoUtils.writeBytesToFile(idFile, tAndroidId.getBytes());
                    }

                }

            } else if (!TextUtils.isEmpty(diskId)) {
                // 无法获取到硬件ID，从文件读取回来的ID恢复本地备份
                object = diskId;
                // A readable disk ID replaces the stored backup, so it wins over any stored value
                // that differs.
                iPlatformStorage.saveStoredId(diskId);
            } else if (!TextUtils.isEmpty(storeDeviceId)) {
                // 无法获取到硬件ID，从本地备份取回ID，确保文件备份存在
                object = storeDeviceId;
                if (Build.VERSION.SDK_INT <= 29) {
                    // The file is restored only when it does not exist; an unreadable file that
                    // exists is left as it is.
                    if (idFile != null && !idFile.exists()) {
                        // 恢复文件备份
                        boolean has = PermissionUtils.checkPermission(context,Permissions.Type.WRITE_EXTERNAL_STORAGE);
                        if (has)
                        IoUtils.writeBytesToFile(idFile, storeDeviceId.getBytes());
                    }
                }

            } else {
                // No source gave an ID and none was generated.
                object = null;
            }
        }
        // A missing ID becomes "" so callers never receive null.
        return object == null ? "" : String.valueOf(object);
    }

    /**
     * 返回设备型号
     */
    public static String getModel() {
        return model == null ? "" : model;
    }

    /**
     * 返回操作系统版本号
     */
    public static String getOsVersion() {
        return osVersion == null ? "" : osVersion;
    }

    /**
     * 返回Android设备品牌
     */
    public static String getBrand() {
        return brand == null ? "" : brand;
    }

    /**
     * 返回Android设备制造厂商
     */
    public static String getManufacturer() {
        return manufacturer == null ? "" : manufacturer;
    }

    public static String getProductName() {
        return productName == null ? "" : productName;
    }

    /**
     * 返回设备ID
     */
    public static String getDeviceId() {
        return deviceIdCache == null ? "" : deviceIdCache;
    }

    /**
     * 返回屏幕分辨率
     */
    public static String getResolutionString() {
        return String.format(Locale.ENGLISH, "%d*%d", displayWidth, displayHeight);
    }

    public static String getTimeZoneId() {
        String id = null;
        // java.time is available only from API 26; below that level, or on any exception, the GMT
        // offset string from GmtOffsetFormatter is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                id = ZoneId.systemDefault().getId();
            } catch (Exception ignored) {
            }
        }
        return id == null ? GmtOffsetFormatter.getCurrentGmtOffset() : id;
    }

    public static boolean isMiui() {
        return RomInfo.isMiui();
    }

    public static boolean isFlyme() {
        return RomInfo.isFlyme();
    }

    public static boolean isOhos() {
        return RomInfo.isOhos();
    }

    public static String getOhosVersion() {
        // Returns the version only when OHOS is detected; getRomVersion on its own would return
        // the version of whichever ROM was matched.
        return RomInfo.isOhos() ? RomInfo.getRomVersion() : "";
    }

    public static String getCombinedId() {
        // The parts are sanitized before both the emptiness checks and the equality checks, so
        // these use the sanitized values.
        String manufacturer = ApiErrorHandler.sanitize(getManufacturer());
        String brand = ApiErrorHandler.sanitize(getBrand());
        String productName = ApiErrorHandler.sanitize(getProductName());
        final String combined;
        // Examples: manufacturer "Acme", brand "Acme", product "X1" gives "Acme;;X1"; with brand
        // "Zed" instead it gives "Acme;Zed;X1". With no product, the result is "Acme;Zed", or just
        // "Acme" when the brand matches or is empty. An empty manufacturer with no product gives
        // "".
        if (!TextUtils.isEmpty(productName)) {
            if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(brand) && TextUtils.equals(manufacturer, brand)) {
                combined = String.format(Locale.ENGLISH, "%1$s;;%2$s", manufacturer, productName);
            } else {
                combined = String.format(Locale.ENGLISH, "%1$s;%2$s;%3$s", manufacturer, brand, productName);
            }
        } else {
            if (!TextUtils.isEmpty(manufacturer) && !TextUtils.isEmpty(brand) && !TextUtils.equals(manufacturer, brand)) {
                combined = String.format(Locale.ENGLISH, "%1$s;%2$s", manufacturer, brand);
            } else if (!TextUtils.isEmpty(manufacturer)) {
                combined = manufacturer;
            } else {
                combined = "";
            }
        }
        return combined;
    }

    /**
     * Called from the configuration callback only when the metric width or height actually
     * changed.
     */
    public interface ConfigListener {
        void onConfigChanged();
    }

    public abstract static class StorageDirCreator {
        public static ErrorCode createSdCardDir(Context c) {
            // When storage is ready, the app directories are initialized and the file cache
            // directory is created if it is missing; the result of mkdirs and any runtime
            // exception are ignored.
            if (IoUtils.ensureExternalStorageReady()) {
                StoragePaths.initDirectories(c);
                final File dir = new File(StoragePaths.fileCacheDir);
                if (!dir.exists()) {
                    try {
                        dir.mkdirs();
                    } catch (RuntimeException ignored) {
                    }
                }
            } else {
                // The result of the permission check is not used.
                PermissionUtils.checkPermission(c, Permissions.Type.WRITE_EXTERNAL_STORAGE);
            }
            // 始终返回SdCardErrorOfPermission
            return ErrorCode.SdCardErrorOfPermission;
        }
    }

    /**
     * Returns the metric height, the same value as getScreenHeight, not the display height.
     */
    public static int getRawHeight() {
        return screenHeight;
    }

    public abstract static class RomInfo {

        /**
         * Both stay null until the first isRom call fills them, and after that they never change.
         */
        public static String romVersion;
        public static String romName;

        /**
         * 读取系统属性
         */
        public static String readProperty(String propName) {
            return getSystemProperty(propName);
        }

        /**
         * 判断是否flyme系统
         */
        public static boolean isFlyme() {
            return isRom("FLYME");
        }

        /**
         * 判断是否miui系统
         */
        public static boolean isMiui() {
            return isRom("MIUI");
        }

        /**
         * 判断是否emui系统
         */
        public static boolean isEmui() {
            return isRom("EMUI");
        }

        /**
         * 判断是否鸿蒙系统
         */
        public static boolean isOhos() {
            return isRom("OHOS");
        }

        /**
         * 判断是否oppo系统
         */
        public static boolean isOppo() {
            return isRom("OPPO");
        }

        public static String getRomVersion() {
            if (romVersion == null) {
                // Calls isRom with "" only for its side effect of running detection; the match
                // result is thrown away.
                isRom("");
            }
            return romVersion;
        }

        /**
         * 判断是否某个rom系统
         *
         * @param rom rom名称
         */
        public static boolean isRom(String rom) {
            // Once detected, the cached name is compared directly, so no further getprop processes
            // run.
            if (romName != null) {
                return romName.equals(rom);
            } else {
                // Order matters: the first probe that returns a non-empty value sets the name, and
                // romVersion keeps that value because each probe overwrites it.
                if (!(TextUtils.isEmpty(romVersion = getSystemProperty("ro.miui.ui.version.name")))) {
                    romName = "MIUI";
                } else if (!(TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.opporom")))) {
                    romName = "OPPO";
                } else if (!(TextUtils.isEmpty(romVersion = getSystemProperty("ro.vivo.os.version")))) {
                    romName = "VIVO";
                } else if (!(TextUtils.isEmpty(romVersion = getSystemProperty("ro.smartisan.version")))) {
                    romName = "SMARTISAN";
                } else if (isHarmonyOs() && !(TextUtils.isEmpty(romVersion = getSystemProperty("hw_sc.build.platform.version")))) {
                    romName = "OHOS";
                } else if (!(TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.emui")))) {
                    romName = "EMUI";
                } else if ((romVersion = Build.DISPLAY).toUpperCase(Locale.ENGLISH).contains("FLYME")) {
                    romName = "FLYME";
                } else {
                    // With no match, the version is "unknown" and the name is the manufacturer in
                    // upper case, for example "Acme" becomes "ACME", which isRom can then match.
                    romVersion = "unknown";
                    romName = Build.MANUFACTURER.toUpperCase(Locale.ENGLISH);
                }
                return romName.equals(rom);
            }
        }


        /**
         * 判断是否是鸿蒙系统
         */
        public static boolean isHarmonyOs() {
            try {
                // The static getOsBrand method is called by reflection; any failure is logged and
                // the method returns false.
                Class buildExClass = Class.forName("com.huawei.system.BuildEx");
                Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
                // Only the exact lowercase string matches; a null or non-String result gives
                // false.
                return "harmony".equals(osBrand);
            } catch (ClassNotFoundException e) {
                AppLogger.logError("occured ClassNotFoundException");
            } catch (NoSuchMethodException e) {
                AppLogger.logError("occured NoSuchMethodException");
            } catch (Exception e) {
                AppLogger.logError("occur other problem");
            }
            return false;
        }

        /**
         * 获取rom厂商产品名称
         *
         * @return 厂商产品名称
         */
        public static String getMarketName() {
            // The isMiui call runs ROM detection if needed; only the first matching branch is
            // used, and the result can be null.
            String marketName = null;
            if (isMiui()) {
                marketName = ProductMarketName.getProductMarketName();
            } else if (isEmui()) {
                marketName = HuaweiMarketName.getHuaweiMarketName();
            } else if (isOppo()) {
                marketName = OppoMarketName.getOppoMarketName();
            } else {
                marketName = getSystemProperty("ro.semc.product.name");
            }
            return marketName;
        }

        public static String getSystemProperty(String propName) {
            String line;
            BufferedReader input = null;
            try {
                // Runs a getprop command and reads only the first line of its output; it returns
                // null when there is no line or an IOException occurs, while other exceptions
                // reach the caller.
                java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
                input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                line = input.readLine();
                input.close();
            } catch (IOException ex) {

                return null;
            } finally {
                IoUtils.closeQuietly(input);
            }
            return line;
        }

        public static abstract class ProductMarketName {

            public static String getProductMarketName() {
                // Build.PRODUCT is looked up in the phone table and then the tablet table; the
                // result is null when the product is empty or in neither table.
                String productMarketName = null;
                String productCodeName = android.os.Build.PRODUCT;
                if (!TextUtils.isEmpty(productCodeName)) {
                    productMarketName = getPhoneMarketName(productCodeName);
                    if (TextUtils.isEmpty(productMarketName)) {
                        productMarketName = getTabletMarketName(productCodeName);
                    }
                }
                return productMarketName;
            }

            public static String getPhoneMarketName(String productCodeName) {
                // The table is rebuilt on each call, and lookup is an exact, case-sensitive match
                // on the product codename.
                Map<String, String> phoneMap = new HashMap<>(160);
                phoneMap.put("lisa", "小米11 Lite 5G NE");
                phoneMap.put("agate", "小米11T");
                phoneMap.put("vili", "小米11T Pro");
                phoneMap.put("selene", "红米10");
                phoneMap.put("odin", "小米MIX4");
                phoneMap.put("chopin", "红米Note 10 Pro (China)/POCO X3 GT");
                phoneMap.put("camellia", "红米Note 10 (China)/POCO M3 Pro");
                phoneMap.put("biloba", "红米Note 8 (21年款)");
                phoneMap.put("ares", "红米K40 游戏增强版/POCO F3 GT");
                phoneMap.put("cetus", "小米MIX Fold");
                phoneMap.put("renoir", "小米11 青春版");
                phoneMap.put("star", "小米11 Pro/Ultra");
                phoneMap.put("courbet", "小米11 Lite");
                phoneMap.put("vayu", "POCO X3 Pro");
                phoneMap.put("thyme", "小米10S");
                phoneMap.put("sweet", "红米Note 10 Pro");
                phoneMap.put("camellian", "红米Note 10 5G");
                phoneMap.put("rosemary", "红米Note 10S");
                phoneMap.put("mojito", "红米Note 10");
                phoneMap.put("haydn", "红米K40 Pro/Pro+/小米11i/小米11X Pro");
                phoneMap.put("alioth", "红米K40/POCO F3");
                phoneMap.put("venus", "小米11");
                phoneMap.put("cannong", "红米Note 9T 5G");
                phoneMap.put("gauguin", "红米Note 9 Pro 5G/小米10T Lite");
                phoneMap.put("cannon", "红米Note 9 5G");
                phoneMap.put("lime", "红米Note 9 4G/红米9T");
                phoneMap.put("citrus", "POCO M3");
                phoneMap.put("apollo", "红米K30S 至尊纪念版/小米10T/10T Pro");
                phoneMap.put("angelicain", "POCO C3");
                phoneMap.put("shiva", "POCO M2");
                phoneMap.put("surya", "POCO X3 NFC");
                phoneMap.put("angelican", "红米9C NFC");
                phoneMap.put("cattail", "红米9 (India)");
                phoneMap.put("cas", "小米10 至尊纪念版");
                phoneMap.put("cezanne", "红米K30 至尊纪念版");
                phoneMap.put("gram", "POCO M2 Pro");
                phoneMap.put("dandelion", "红米9A/9AT");
                phoneMap.put("angelica", "红米9C");
                phoneMap.put("lancelot", "红米9");
                phoneMap.put("toco", "小米Note10 Lite");
                phoneMap.put("bomb", "红米10X Pro");
                phoneMap.put("atom", "红米10X 5G");
                phoneMap.put("picasso_48m", "红米K30i 5G");
                phoneMap.put("merlin", "红米10X 4G/红米Note 9");
                phoneMap.put("vangogh", "小米10 青春版");
                phoneMap.put("monet", "小米10 Lite");
                phoneMap.put("lmi", "红米K30 Pro/变焦版/POCO F2 Pro");
                phoneMap.put("excalibur", "红米Note 9 Pro Max");
                phoneMap.put("curtana", "红米Note 9S/Pro (India)");
                phoneMap.put("joyeuse", "红米Note9 Pro");
                phoneMap.put("cmi", "小米10 Pro");
                phoneMap.put("umi", "小米10");
                phoneMap.put("olivewood", "红米8A Pro/红米8A Dual");
                phoneMap.put("phoenixin", "POCO X2 印度版");
                phoneMap.put("picasso", "红米K30 5G");
                phoneMap.put("phoenix", "红米K30 4G/POCO X2");
                phoneMap.put("willow", "红米Note 8T");
                phoneMap.put("tucana", "小米CC9 Pro/小米Note 10");
                phoneMap.put("begoniain", "红米Note 8 Pro 印度版");
                phoneMap.put("olive", "红米8");
                phoneMap.put("olivelite", "红米8A");
                phoneMap.put("crux", "小米9 Pro 5G");
                phoneMap.put("raphaels", "红米K20 Pro 尊享版");
                phoneMap.put("begonia", "红米Note 8 Pro");
                phoneMap.put("ginkgo", "红米Note 8");
                phoneMap.put("laurel", "小米A3");
                phoneMap.put("laurus", "小米CC9e");
                phoneMap.put("pyxis", "小米CC9/小米9 Lite");
                phoneMap.put("vela", "小米CC9 美图定制版");
                phoneMap.put("davinciin", "红米K20/小米9T 印度版");
                phoneMap.put("davinci", "红米K20/小米9T");
                phoneMap.put("raphael", "红米K20 Pro/小米9T Pro");
                phoneMap.put("raphaelin", "红米K20 Pro 印度版");
                phoneMap.put("pine", "红米7A");
                phoneMap.put("onc", "红米Y3");
                phoneMap.put("onclite", "红米7");
                phoneMap.put("andromeda", "小米MIX 3 5G");
                phoneMap.put("cepheus", "小米9");
                phoneMap.put("grus", "小米9 SE");
                phoneMap.put("tiare", "红米Go");
                phoneMap.put("lavender", "红米Note 7");
                phoneMap.put("violet", "红米Note 7 Pro");
                phoneMap.put("lotus", "小米Play");
                phoneMap.put("tulip", "红米Note 6 Pro");
                phoneMap.put("perseus", "小米MIX 3");
                phoneMap.put("platina", "小米8 Lite");
                phoneMap.put("sakura", "红米6 Pro");
                phoneMap.put("beryllium", "POCO F1");
                phoneMap.put("daisy", "小米A2 Lite");
                phoneMap.put("jasmine", "小米A2");
                phoneMap.put("nitrogen", "小米Max 3");
                phoneMap.put("cactus", "红米6A");
                phoneMap.put("cereus", "红米6");
                phoneMap.put("dipper", "小米8");
                phoneMap.put("equuleus", "小米8 Pro 屏幕指纹版");
                phoneMap.put("sirius", "小米8 SE");
                phoneMap.put("ursa", "小米8 透明探索版");
                phoneMap.put("ysl", "红米S2/红米Y2");
                phoneMap.put("wayne", "小米6X");
                phoneMap.put("polaris", "小米MIX 2S");
                phoneMap.put("whyred", "红米Note 5/Pro");
                phoneMap.put("rosy", "红米5");
                phoneMap.put("vince", "红米5 Plus");
                phoneMap.put("riva", "红米5A");
                phoneMap.put("chiron", "小米MIX 2");
                phoneMap.put("jason", "小米Note 3");
                phoneMap.put("tissot", "小米A1");
                phoneMap.put("ugg", "红米Note 5A 高配版");
                phoneMap.put("ugglite", "红米Note 5A 标准版");
                phoneMap.put("tiffany", "小米5X");
                phoneMap.put("oxygen", "小米Max 2");
                phoneMap.put("sagit", "小米6");
                phoneMap.put("meri", "小米5C");
                phoneMap.put("santoni", "红米4X");
                phoneMap.put("mido", "红米Note 4X 高通版");
                phoneMap.put("nikel", "红米Note 4 联发科版");
                phoneMap.put("markw", "红米4 高配版");
                phoneMap.put("prada", "红米4 标准版");
                phoneMap.put("rolex", "红米4A");
                phoneMap.put("lithium", "小米MIX");
                phoneMap.put("scorpio", "小米Note 2");
                phoneMap.put("capricorn", "小米5S");
                phoneMap.put("natrium", "小米5S Plus");
                phoneMap.put("omega", "红米Pro");
                phoneMap.put("land", "红米3S");
                phoneMap.put("helium", "小米Max 高配版");
                phoneMap.put("hydrogen", "小米Max 标准版");
                phoneMap.put("aqua", "小米4S");
                phoneMap.put("gemini", "小米5");
                phoneMap.put("ido", "红米3/Pro");
                phoneMap.put("kate", "红米Note 3 台湾特别版");
                phoneMap.put("kenzo", "红米Note 3 全网通版");
                phoneMap.put("hennessy", "红米Note 3 双网通版");
                phoneMap.put("libra", "小米4C");
                phoneMap.put("hermes", "红米Note 2");
                phoneMap.put("ferrari", "小米4i");
                phoneMap.put("lte26007", "红米2A 标准版");
                phoneMap.put("leo", "小米Note 顶配版");
                phoneMap.put("virgo", "小米Note 双网通/全网通");
                phoneMap.put("wt86047", "红米手机2 增强版");
                phoneMap.put("wt88047", "红米手机2");
                phoneMap.put("dior", "红米Note 4G单卡版");
                phoneMap.put("gucci", "红米Note 4G双卡版");
                phoneMap.put("cancro", "小米3/小米4");
                phoneMap.put("armani", "红米手机1S");
                phoneMap.put("HM2014011", "红米手机1S 移动3G版");
                phoneMap.put("HM2014501", "红米手机1S 移动4G版");
                phoneMap.put("lcsh92", "红米Note");
                phoneMap.put("taurus", "小米2A");
                phoneMap.put("pisces", "小米3 移动版");
                phoneMap.put("HM2013023", "红米手机");
                phoneMap.put("aries", "小米2S");
                phoneMap.put("mione", "小米1S");
                String phoneMarketName = phoneMap.get(productCodeName);
                return phoneMarketName;
            }

            public static String getTabletMarketName(String productCodeName) {
                // The same exact-match lookup for tablets; it returns null when the codename is
                // absent.
                Map<String, String> tabletMap = new HashMap<>(7);
                tabletMap.put("elish", "小米平板5 Pro (WiFi)");
                tabletMap.put("enuma", "小米平板5 Pro (5G)");
                tabletMap.put("nabu", "小米平板5");
                tabletMap.put("clover", "小米平板4/Plus");
                tabletMap.put("cappu", "小米平板3");
                tabletMap.put("latte", "小米平板2");
                tabletMap.put("mocha", "小米平板1");
                String tabletMarketName = tabletMap.get(productCodeName);
                return tabletMarketName;
            }
        }

        public static abstract class HuaweiMarketName {

            /**
             * 获取华为的产品名
             *
             */
            public static String getHuaweiMarketName() {
                // Only a null property triggers the hostname fallback; an empty property stays
                // empty after the replace and trim.
                String marketName = RomInfo.readProperty("ro.config.marketing_name");
                if (marketName == null) {
                    marketName = "";
                    String tmpMarketName = RomInfo.readProperty("net.hostname");
                    if (tmpMarketName != null) {
                        // Removes the literal prefix, trims, then cuts at the last hyphen unless
                        // that hyphen is at index 0; for example, "Foo-Bar-01" becomes "Foo-Bar".
                        marketName =
                                tmpMarketName.replace("HUAWEI_", "").trim();
                        int last = marketName.lastIndexOf('-');
                        if (last > 0) {
                            marketName = marketName.substring(0, last);
                        }
                    } else {
                        // Both sources missing gives null.
                        marketName = null;
                    }
                } else {
                    // Every occurrence of the literal word is removed, not only a leading one, and
                    // the result is trimmed.
                    marketName = marketName.replace("HUAWEI", "").trim();
                }
                return marketName;
            }
        }

        public static abstract class OppoMarketName {

            /**
             * 获取oppo产品名称
             *
             */
            public static String getOppoMarketName() {
                String marketName = RomInfo.readProperty("ro.oppo.market.name");
                if (marketName != null) {
                    // Only a leading occurrence is removed, and only once; otherwise the value is
                    // just trimmed.
                    if (marketName.startsWith("OPPO")) {
                        marketName = marketName.replaceFirst("OPPO", "").trim();
                    } else {
                        marketName = marketName.trim();
                    }

                } else {
                    // Hostname fallback: the literal prefix is removed, remaining hyphens become
                    // spaces and the result is trimmed, so "Abc-X-2" becomes "Abc X 2"; an empty
                    // result becomes null.
                    marketName = RomInfo.readProperty("net.hostname");
                    if (marketName != null) {
                        marketName = marketName.replace("OPPO-", "").replace("-", " ").trim();
                        if (marketName.length() <= 0) {
                            marketName = null;
                        }
                    }

                }
                return marketName;
            }
        }

    }

    static {
        // One shared callback instance is built once per class load; the memory callbacks do
        // nothing.
        configCallbacks = new ComponentCallbacks2() {


            @Override
            public void onTrimMemory(int level) {

            }

            @Override
            public void onLowMemory() {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // The old metric size must be captured before the refresh, because the refresh
                // overwrites it and the change check below compares against it.
                Context context = BaseApplication.getAppContext();
                if (context != null){
                    int width = getScreenWidth();
                    int height = getScreenHeight();
                    refreshDisplayMetrics(context);
                    // The real size is recomputed with the new metric size as its fallback.
                    applyRealSize(context,getScreenWidth(), getScreenHeight());
                    ConfigListener listener = getListener();
                    if(listener != null) {
                        // The listener fires only when the metric width or height changed; a
                        // change in the display size alone does not notify it.
                        if(height != getScreenHeight() || width != getScreenWidth())
                        listener.onConfigChanged();
                    }
                }
            }
        };
    }

    public static ConfigListener getListener() {
        // Returns the single listener, which each initialize call replaces and which may be null.
        return listener;
    }

    public static ConfigListener listener;

    /**
     * 屏幕对角线尺寸（英寸），在readDisplayMetrics中赋值
     */
    public static double screenInches = 0;

    /**
     * Assigned in the static block above and registered by initialize.
     */
    public static final ComponentCallbacks2 configCallbacks;

    public static String brand;
    public static String model;
    public static String manufacturer;
    public static String productName;
    public static String osVersion;
    public static String cachedSuffix = "";
    public static String cachedPrefix = "";
    /**
     * True only when the most recent readAndroidId call generated a random UUID; every other path
     * sets it to false.
     */
    public static volatile boolean idGenerated = false;
    public static final ReentrantLock lock = new ReentrantLock();
}
