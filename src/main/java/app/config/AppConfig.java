package app.config;

import android.app.Activity;
import android.content.Context;

import app.user.PageType;

import com.pelnoren.audiobook.app.base.BaseApplication;

/**
 * The app's one settings store. The user's values are kept by UserConfig in the file named
 * PREFS_NAME; this instance adds what lasts only while the process runs: the page on screen and
 * the flags of the screen that is playing or reading. The device-wide settings are a separate
 * store, handed out by getSettings().
 */
public final class AppConfig extends UserConfig {

    /**
     * The file UserConfig keeps the user's values in; AppPreferences and AppSettingsEditor use
     * files of their own.
     */
    static final String PREFS_NAME = "app_config";

    private static AppConfig instance;
    private static AppSettingsEditor settings;

    /**
     * Held in memory only; of these, only the page reaches the file, through savePageType on
     * pause.
     */
    private PageType currentPage;
    private boolean keepScreenOn;
    private boolean autoReading;

    AppConfig(Context context) {
        super(context, PREFS_NAME);
    }

    /**
     * Created once, under the class lock, from the application context, so no activity is held.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig(BaseApplication.getAppContext());
        }
        return instance;
    }

    /**
     * These accessors all return the same instance as getInstance.
     */
    public static AppConfig get() {
        return getInstance();
    }

    public static AppConfig user() {
        return getInstance();
    }

    public static AppConfig getUserConfig() {
        return getInstance();
    }

    public static AppConfig userConfig() {
        return getInstance();
    }

    public static AppConfig getUserSettings() {
        return getInstance();
    }

    public static AppConfig getPrefs() {
        return getInstance();
    }

    public static AppConfig getPayConfig() {
        return getInstance();
    }

    public static AppConfig current() {
        return getInstance();
    }

    public static AppConfig getCurrent() {
        return getInstance();
    }

    public static AppConfig getReadSettings() {
        return getInstance();
    }

    public static AppConfig getReaderConfig() {
        return getInstance();
    }

    /**
     * Created once, under the class lock, from the application context.
     */
    public static synchronized AppSettingsEditor getSettings() {
        if (settings == null) {
            settings = new AppSettingsEditor(BaseApplication.getAppContext());
        }
        return settings;
    }

    /**
     * These accessors all return the same store as getSettings.
     */
    public static AppSettingsEditor settings() {
        return getSettings();
    }

    public static AppSettingsEditor storage() {
        return getSettings();
    }

    public static AppSettingsEditor getFetchedSettings() {
        return getSettings();
    }

    public static AppSettingsEditor appConfig() {
        return getSettings();
    }

    public static AppSettingsEditor config() {
        return getSettings();
    }

    public static AppSettingsEditor getConfig() {
        return getSettings();
    }

    public static AppSettingsEditor getOptions() {
        return getSettings();
    }

    public static AppSettingsEditor getAppSettings() {
        return getSettings();
    }

    public static AppSettingsEditor getGlobalConfig() {
        return getSettings();
    }

    /**
     * Every screen has been closed: nothing is on screen, playing or reading any more, and the
     * stored values are written out before the process may end.
     */
    public static void onActivitiesFinished() {
        AppConfig config = getInstance();
        // The in-memory flags are cleared first; commit then writes out the stored values.
        config.currentPage = null;
        config.keepScreenOn = false;
        config.autoReading = false;
        config.commit();
    }

    /**
     * Leaving a screen saves the page on screen, so the next cold start can return to it.
     */
    public void onActivityPaused(Activity activity) {
        // Nothing is saved while no page is set, so the page saved last stays.
        if (currentPage != null) {
            savePageType(currentPage);
        }
    }

    /**
     * A screen coming up reads the file again if another process changed it.
     */
    public void onActivityStarted(Activity activity) {
        refresh();
    }

    /**
     * Reloads the file from disk when it was changed outside this process; SharedPreferences
     * otherwise keeps serving the copy it loaded first.
     */
    @SuppressWarnings("deprecation")
    public void refresh() {
        // MODE_MULTI_PROCESS makes getSharedPreferences reload a file changed by another process;
        // the returned instance is not needed.
        context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
    }

    // ---- the page on screen ----

    public PageType getCurrentPage() {
        return currentPage;
    }

    /** Keeps the reader's line spacing multiplier in the read page config. */
    public void saveLineSpacing(float spacing) {
        // Goes to the shared ReadPageConfig object, not to a key of this file.
        getReadPageConfig().setLineSpacing(spacing);
    }

    public void setCurrentPage(PageType pageType) {
        currentPage = pageType;
    }

    public PageType getCurrentPageType() {
        return currentPage;
    }

    public void setCurrentPageType(PageType pageType) {
        currentPage = pageType;
    }

    public void setPageType(PageType pageType) {
        currentPage = pageType;
    }

    public PageType getPlayState() {
        return currentPage;
    }

    public void setPlayState(PageType pageType) {
        currentPage = pageType;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public void setAutoReading(boolean autoReading) {
        this.autoReading = autoReading;
    }
}
