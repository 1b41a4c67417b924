/*
 * Gathers device, app and screen facts into static fields when init() is called, and serves them
 * through getters that turn a null string into an empty one. init loads the stored or newly made
 * device ID, the sysfs MAC addresses, the package name and version, and the screen sizes. It then
 * reads the Build model, brand, manufacturer, fingerprint and ABIs, and hands the listener to
 * Clock. The getters only read the fields, so before init they return empty strings, zero or null.
 * The time-zone offset is cached separately and refreshed on demand.
 */
package analytics.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import app.support.DeviceIdStore;
import app.support.PrefsProvider;
import app.support.ReflectionUtils;
import app.support.TimeUtils;

public abstract class DeviceInfo {

    /**
     * Time source for the package: init ignores its listener, and now() is the wall-clock time in
     * milliseconds.
     */
    public static abstract class Clock {

        public static void init(InitListener listener){}

        public static long now(){
            return System.currentTimeMillis();
        }
    }

    public static String extraId = null;
    public static String model = null;
    public static String brand = null;
    public static String manufacturer = null;
    public static String packageName = null;
    public static String versionName = "None";
    public static int versionCode = 0;
    //device id
    public static String deviceId = null;
    //mac address
    public static HashMap macAddresses = null;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Logical display size. It starts equal to the screen size and is replaced by the hidden
     * DisplayInfo values when reflection succeeds below API level Q.
     */
    public static int physicalWidth = 0;
    public static int physicalHeight = 0;
    public static String fingerprint = null;
    public static String abis = null;
    public static String userId = null;

    /**
     * Both start null, and after the first getCachedValue call cacheTime holds the elapsedRealtime
     * of the last refresh.
     */
    public static Integer cachedValue = null;
    public static Long cacheTime = null;

    // Refreshes the cached value at most once per minute.
    public static int getCachedValue(){
        // Elapsed realtime is used, so wall-clock changes do not move the window. Example: cached
        // at 10,000 ms, a call at 70,000 keeps the value and a call at 70,001 refreshes it,
        // because the difference must exceed 60000.
        if(cachedValue == null && cacheTime == null){
            cachedValue = TimeUtils.getTimeZoneOffsetMinutes();
            cacheTime = SystemClock.elapsedRealtime();
        } else if(cacheTime != null){
            long now = SystemClock.elapsedRealtime();
            if(now - cacheTime > 60000){
                cachedValue = TimeUtils.getTimeZoneOffsetMinutes();
                cacheTime = now;
            }
        }
        return cachedValue != null ? cachedValue : 0;
    }



    public static String getExtraId() {
        return extraId != null ? extraId : "";
    }

    public static String getBrand() {
        return brand != null ? brand : "";
    }

    public static String getDeviceId() {
        return deviceId != null ? deviceId : "";
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Unlike the other getters this one can return null, since userId has no default and setUserId
     * accepts null.
     */
    public static String getUserId() {
        return userId;
    }

    public static String getFingerprint() {
        return fingerprint != null ? fingerprint : "";
    }

    public static String getManufacturer() {
        return manufacturer != null ? manufacturer : "";
    }

    public static String getModel() {
        return model != null ? model : "";
    }

    /**
     * A non-empty stored ID is returned as is. Otherwise the secure ANDROID_ID setting is tried,
     * then the system settings table under the same key, and a random UUID is used when nothing
     * usable remains. A newly chosen ID is written back to the store, so later calls and later
     * runs return the same value.
     */
    public static String loadDeviceId(final Context context){
        Context appContext = context.getApplicationContext();
        DeviceIdStore deviceIdStore = PrefsProvider.createHelper(appContext);
        String did = deviceIdStore.getDeviceId();
        if(TextUtils.isEmpty(did)){
            String androidId = null;
            try{
                androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ignored){
            }
            if(TextUtils.isEmpty(androidId)){
                try{
                    androidId = Settings.System.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ignored){}
            }
            // A match with this one constant leaves did at the empty stored value, which sends the
            // flow to the UUID branch.
            if(!TextUtils.equals(androidId, "9774d56d682e549c")){
                did = androidId;
            }
            if(TextUtils.isEmpty(did)){
                did = UUID.randomUUID().toString();
            }
            if(!TextUtils.isEmpty(did)){
                deviceIdStore.setDeviceId(did);
            }
        }

        return did != null ? did : "";
    }

    /**
     * Reads the first line of the interface's sysfs address file and strips colons and surrounding
     * whitespace. Returns null for an empty name, a missing file or any read error, and the reader
     * is closed after every attempt.
     */
    public static String readMacAddress(String networkInterface){
        String address = null;
        if(!TextUtils.isEmpty(networkInterface)) {
            RandomAccessFile reader = null;
            try {
                String path = String.format(Locale.ENGLISH, "/sys/class/net/%1$s/address", networkInterface);
                reader = new RandomAccessFile(path, "r");
                address = reader.readLine();
                if (address != null) {
                    address = address.replace(":", "").trim();
                }
            } catch (Throwable ignored) {
            }
            PrefsProvider.closeQuietly(reader);
        }
        return address;
    }

    /**
     * Tries wlan0, wifi_eth and eth1 in that order, keeping only non-empty results keyed by
     * interface name. Returns null rather than an empty map when none is found.
     */
    public static HashMap loadMacAddresses(){
        HashMap macs = new HashMap();

        String wlan0 = readMacAddress("wlan0");
        if(!TextUtils.isEmpty(wlan0))
            macs.put("wlan0", wlan0);
        String wlan = readMacAddress("wifi_eth");
        if(!TextUtils.isEmpty(wlan))
            macs.put("wifi_eth", wlan);
        String eth1 = readMacAddress("eth1");
        if(!TextUtils.isEmpty(eth1))
            macs.put("eth1", eth1);

        return macs.size() != 0 ? macs : null;
    }

    /**
     * Builds from the field that init filled, not from sysfs. It returns null before init, when no
     * address was found, or when the conversion throws.
     */
    public static JSONObject getMacAddressJson(){
        JSONObject macAddrJson = null;
        final HashMap macAddrMap = getMacAddresses();
        if(macAddrMap != null && macAddrMap.size() > 0){
            try{
                macAddrJson = new JSONObject(macAddrMap);
            } catch (Exception ignored){}
        }
        return macAddrJson;
    }

    public static HashMap getMacAddresses() { return macAddresses; }

    public static String getOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        return !TextUtils.isEmpty(osVersion) ? osVersion : "";
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName() {
        return packageName != null ? packageName : "";
    }

    public static String getVersionName() {
        return versionName != null ? versionName : "";
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getAbis() { return abis != null ? abis : ""; }

    /**
     * Asks the PackageManager first, and if that throws or gives no version name, reads
     * VERSION_NAME and VERSION_CODE by reflection from the package's BuildConfig class. The code
     * from BuildConfig is used only when a name was found there. The Pair holds the name, possibly
     * null, and the boxed code, 0 when neither source supplied one.
     */
    public static Pair readPackageVersion(Context context, String pkg){
        String version = null;
        int versionCode = 0;
        if(context != null) {
            PackageManager pm;
            try{
                pm = context.getPackageManager();
                PackageInfo info = pm != null ? pm.getPackageInfo(pkg, 128) : null;
                if (info != null) {
                    version = info.versionName;
                    versionCode = info.versionCode;
                }
            } catch (Exception ignored){}
        }
        if(TextUtils.isEmpty(version)) {
            if (!TextUtils.isEmpty(pkg)) {
                String className = pkg + ".BuildConfig";
                String buildVersion = (String) ReflectionUtils.getStaticFieldValue(className, "VERSION_NAME");
                if (!TextUtils.isEmpty(buildVersion)) {
                    Integer versionCodeInt = (Integer) ReflectionUtils.getStaticFieldValue(className, "VERSION_CODE");
                    if(versionCodeInt != null){
                        versionCode = versionCodeInt.intValue();
                    }
                    version = buildVersion;
                }
            }
        }
        return new Pair(version, versionCode);
    }

    // Reads the logical display size from the hidden DisplayInfo through reflection.
    public static void readLogicalScreenSize(Context context, int sWidth, int sHeight){
        // The physical size is overwritten only when both logical fields are read; if a lookup
        // returns null, the values set by readScreenMetrics stay. Any exception, such as a missing
        // hidden field, sets the physical size to the sWidth and sHeight passed in.
        try{
            Object obj = context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager wm = obj != null
                    ? (WindowManager)obj
                    : null;
            Display d = wm != null
                    ? wm.getDefaultDisplay()
                    : null;
            obj = d != null
                    ? d.getClass().getDeclaredField("mDisplayInfo")
                    : null;
            Field mDisplayInfo = obj != null ? (Field)obj : null;
            if(mDisplayInfo != null){
                mDisplayInfo.setAccessible(true);

                obj = mDisplayInfo.get(d);
                Object displayInfo = obj != null ? obj : null;
                if(displayInfo != null){
                    Field logicalHeight = displayInfo.getClass().getDeclaredField("logicalHeight");
                    Field logicalWidth = displayInfo.getClass().getDeclaredField("logicalWidth");

                    logicalHeight.setAccessible(true);
                    logicalWidth.setAccessible(true);
                    obj = logicalHeight.get(displayInfo);
                    Object dh = obj != null ? obj : null;
                    obj = logicalWidth.get(displayInfo);
                    Object dw = obj != null ? obj : null;

                    if(dh != null && dw != null){
                        physicalHeight = Integer.parseInt(dh.toString());
                        physicalWidth = Integer.parseInt(dw.toString());
                    }
                }
            }
        } catch (Exception e){
            physicalWidth = sWidth;
            physicalHeight = sHeight;
        }
    }

    /**
     * The screen size comes from the resource DisplayMetrics, or 0 by 0 on failure. The physical
     * size is set to the same values first, so it has a value even when the reflective read is
     * skipped at API level Q and above or finds nothing.
     */
    public static void readScreenMetrics(Context context){
        int sWidth = 0, sHeight = 0;
        try{
            final DisplayMetrics dm = context.getResources().getDisplayMetrics();
            sWidth = dm.widthPixels;
            sHeight = dm.heightPixels;
            screenWidth = sWidth;
            screenHeight = sHeight;
        } catch (Exception e) {
            screenWidth = 0;
            screenHeight = 0;
        }
        physicalWidth = screenWidth;
        physicalHeight = screenHeight;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            readLogicalScreenSize(context, sWidth, sHeight);
        }
    }

    /**
     * Steps run in this order, and the version lookup depends on packageName from the step before.
     * When packageName is null, the BuildConfig fallback is skipped.
     */
    public static void init(Context context, InitListener listener){
        deviceId = loadDeviceId(context);
        macAddresses = loadMacAddresses();

        try{
            packageName = context.getPackageName();
        } catch (Exception e){
            packageName = null;
        }
        {
            Pair pair = readPackageVersion(context, packageName);
            // versionName keeps its default of None when no name was found. pair.second is an
            // autoboxed int, so versionCode is always written, as 0 when unknown.
            if (pair.first != null) {
                versionName = (String)pair.first;
            }
            if(pair.second != null){
                versionCode = (Integer)pair.second;
            }
        }

        readScreenMetrics(context);

        model = Build.MODEL;
        brand = Build.BRAND;
        manufacturer = Build.MANUFACTURER;
        fingerprint = Build.FINGERPRINT;
        String[] abilist = Build.SUPPORTED_ABIS;
        // ABIs are joined with semicolons, so arm64-v8a and armeabi-v7a give
        // arm64-v8a;armeabi-v7a. abis stays null, read back as empty, when the list is empty.
        if(abilist != null && abilist.length > 0){
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < abilist.length; ++i){
                if(i > 0){
                    sb.append(";");
                }
                sb.append(abilist[i]);
            }
            abis = sb.toString();
        }

        Clock.init(listener);
    }
    public static void setUserId(String userId) {
        DeviceInfo.userId = userId;
    }
}
