/*
 * Switches the AppCompat night mode and saves the chosen mode in app settings, so
 * getNightModeSetting and isSystemNightMode see it afterwards. applyThemeMode brings the reader
 * theme and isSystemNightMode into line. isSystemNightMode reads the saved setting first and
 * checks the system configuration only when that setting says to follow the system.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import app.config.AppConfig;
import app.theme.ReadTheme;

/**
 * 设备工具类
 */
public abstract class DeviceUtil {


    /**
     * 应用手机系统使用亮色模式UI
     */
    public static void applyLightMode() {
        // The mode is set first and then saved. Because isSystemNightMode reads the saved value,
        // it returns false after this call.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        saveNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * 应用手机系统使用暗黑模式UI
     */
    public static void applyDarkMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        saveNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    /**
     * 获取对应设备界面模式的设置
     *
     * @return 模式类型
     */
    public static int getNightModeSetting() {
        return AppConfig.getAppSettings().getNightMode();
    }

    /**
     * 应用 Application 使用系统定义模式
     */
    public static void applyThemeMode(final Application application) {
        final ReadTheme readTheme = AppConfig.getUserSettings().getReaderSettings().getTheme();
        // A dark reader theme forces dark mode when the effective mode is light. A non-dark theme
        // forces light mode when the effective mode is dark. Otherwise the saved mode is applied
        // again unchanged.
        if ((readTheme == ReadTheme.DARK_THEME)
                && !isSystemNightMode(application)) {
            /* 内置主题正在使用暗黑模式，但系统还未进入暗黑模式 */
            applyDarkMode();
        } else if ((AppConfig.getUserSettings().getReaderSettings().getTheme() != ReadTheme.DARK_THEME)
                && isSystemNightMode(application)) {
            /* 内置主题并未使用暗黑模式，但系统已经进入暗黑模式 */
            applyLightMode();
        } else {
            /* 内置主题使用和系统一样的模式 */
            AppCompatDelegate.setDefaultNightMode(getNightModeSetting());
        }
    }

    /**
     * 检查系统主题/暗黑模式是否开启
     *
     * @param context 上下文环境
     * @return true 开启 false 未开启
     */
    public static boolean isSystemNightMode(final Context context) {
        final int nightMode = getNightModeSetting();
        // Only the follow-system setting looks at the configuration's night bits. MODE_NIGHT_YES
        // gives true, and every other saved value gives false.
        if (nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            /* 跟随系统模式检查 */
            return ((context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES);
        } else if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            /* 暗黑模式检查 */
            return true;
        } else {
            /* 亮色模式下获取均为 false */
            return false;
        }
    }

    /**
     * Whether the device is a tablet: its smallest screen width is at least 600 dp.
     */
    public static boolean isPad(final Context context) {
        // Uses the 600 dp smallest-width threshold, and a null context gives false.
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void saveNightMode(final int mode) {
        AppConfig.getAppSettings().setNightMode(mode);
    }
}
