package app.config;

/**
 * Hands out the device-wide settings store, the same one as AppConfig.getSettings().
 */
public final class AppSettings {

    private AppSettings() {
    }

    /**
     * The same instance that AppConfig.getSettings() creates on first use.
     */
    public static AppSettingsEditor get() {
        return AppConfig.getSettings();
    }
}
