package app.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import app.language.Language;

/**
 * Settings of the app on this device rather than of one account: the configuration fetched from
 * the server, the device and advertising ids, the language and the OpenCC data state. Values a web
 * page stores by key live here too, through getString and putString.
 */
public class AppSettingsEditor extends PrefsStore {

    /**
     * Apart from the user's file, so these values are kept through sign-out and
     * UserConfig.reset().
     */
    static final String PREFS_NAME = "app_settings";

    static final String KEY_SCHEMA = "schema";
    static final String KEY_AUDIT = "audit";
    static final String KEY_THIRD_AD_UNIT_ID = "third_ad_unit_id";
    static final String KEY_WELFARE_AD_UNIT_ID = "welfare_third_ad_unit_id";
    static final String KEY_UNITY_GAME_ID = "unity_game_id";
    static final String KEY_UNITY_UNIT_ID = "unity_unit_id";
    static final String KEY_FB_REPORT_GOOGLE_PAY = "fb_report_google_pay";
    static final String KEY_AUTO_BUY_ENABLED = "auto_buy_enabled";
    static final String KEY_PLAYABLE = "playable";
    static final String KEY_ENGLISH_DEFAULT = "english_default";

    static final String KEY_STORED_ID = "stored_id";
    static final String KEY_ADID = "adid";
    static final String KEY_LIMIT_AD_TRACKING = "limit_ad_tracking";
    /**
     * A prefix: the source name is appended, giving one key per source.
     */
    static final String KEY_REFERRER_HASH = "referrer_hash_";

    static final String KEY_LANGUAGE = "language";
    static final String KEY_NIGHT_MODE = "night_mode";
    static final String KEY_LOGIN_HISTORY = "login_history";

    static final String KEY_OPENCC_VERSION = "opencc_version";
    static final String KEY_OPENCC_PENDING_VERSION = "opencc_pending_version";
    static final String KEY_OPENCC_PENDING_HASH = "opencc_pending_hash";
    static final String KEY_OPENCC_DOWNLOADED_VERSION = "opencc_downloaded_version";
    static final String KEY_OPENCC_DOWNLOADED_HASH = "opencc_downloaded_hash";

    static final String KEY_REWARD_REMIND = "reward_remind";
    /**
     * Prefixes: a date or a user id is appended, giving one key per date or per account.
     */
    static final String KEY_DAILY_LIMIT = "daily_limit_";
    static final String KEY_TOTAL_LIMIT = "total_limit_";
    static final String KEY_REQUIRED_LEVEL = "required_level_";
    static final String KEY_REQUIRED_BOUGHT_LEVEL = "required_bought_level_";

    public AppSettingsEditor(Context context) {
        super(context, PREFS_NAME);
    }

    /**
     * Opens the file now, so that it is read from disk before the first value is asked for.
     */
    public void initConfig() {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    // ---- server configuration ----

    public void setSchema(String schema) {
        putString(KEY_SCHEMA, schema);
    }

    public void setAudit(boolean audit) {
        putBoolean(KEY_AUDIT, audit);
    }

    public void setThirdAdUnitId(String adUnitId) {
        putString(KEY_THIRD_AD_UNIT_ID, adUnitId);
    }

    /** The general rewarded ad unit (the reader's), as the server's settings set it. */
    public String getThirdAdUnitId() {
        return getString(KEY_THIRD_AD_UNIT_ID, "");
    }

    public void setWelfareThirdAdUnitId(String adUnitId) {
        putString(KEY_WELFARE_AD_UNIT_ID, adUnitId);
    }

    /**
     * The welfare page's own ad unit, or the general one while the server sets none for it.
     */
    public String getAdUnitId() {
        String adUnitId = getString(KEY_WELFARE_AD_UNIT_ID, "");
        // An empty welfare unit counts as unset, so the general unit is used.
        return TextUtils.isEmpty(adUnitId) ? getString(KEY_THIRD_AD_UNIT_ID, "") : adUnitId;
    }

    public void setUnityGameId(String gameId) {
        putString(KEY_UNITY_GAME_ID, gameId);
    }

    public String getUnityGameId() {
        return getString(KEY_UNITY_GAME_ID, "");
    }

    public void setUnityUnitId(String unitId) {
        putString(KEY_UNITY_UNIT_ID, unitId);
    }

    public String getUnityPlacementId() {
        return getString(KEY_UNITY_UNIT_ID, "");
    }

    /**
     * 1 lets purchases be reported to Facebook by the app; the server sends 1 unless it says
     * otherwise.
     */
    public void setFbReportGooglePay(int report) {
        putInt(KEY_FB_REPORT_GOOGLE_PAY, report);
    }

    public boolean isFbLogEnabled() {
        // Only 1 turns reporting on; with nothing stored the default of 1 applies, and any other
        // stored value turns it off.
        return getInt(KEY_FB_REPORT_GOOGLE_PAY, 1) == 1;
    }

    public boolean isAutoBuyEnabled() {
        return getBoolean(KEY_AUTO_BUY_ENABLED, false);
    }

    public boolean isPlayable() {
        return getBoolean(KEY_PLAYABLE, false);
    }

    public boolean isEnglishDefault() {
        return getBoolean(KEY_ENGLISH_DEFAULT, false);
    }

    // ---- device ----

    public String getStoredId() {
        return getString(KEY_STORED_ID, "");
    }

    public void saveStoredId(String id) {
        putString(KEY_STORED_ID, id);
    }

    public String getAdid() {
        return getString(KEY_ADID, "");
    }

    public boolean isLimitAdTrackingEnabled() {
        return getBoolean(KEY_LIMIT_AD_TRACKING, false);
    }

    /**
     * The id and its limit-tracking flag are saved in the same call, so they come from the same
     * reading.
     */
    public void saveAdid(String adid, boolean limitAdTracking) {
        putString(KEY_ADID, adid);
        putBoolean(KEY_LIMIT_AD_TRACKING, limitAdTracking);
    }

    /**
     * The hash of the referrer last logged for the source; 0 when none was.
     */
    public int getReferrerHash(String sourceName) {
        // For a source named "play" the key is "referrer_hash_play".
        return getInt(KEY_REFERRER_HASH + sourceName, 0);
    }

    public void setReferrerHash(String sourceName, int hash) {
        putInt(KEY_REFERRER_HASH + sourceName, hash);
    }

    // ---- language and display ----

    public void saveLanguage(Language language) {
        // The language's code is stored, so a saved choice follows the code, not the enum
        // constant's name.
        putInt(KEY_LANGUAGE, language.getCode());
    }

    /**
     * The saved language code, or DEFAULT's code while no language was chosen.
     */
    public int getLanguageId() {
        return getInt(KEY_LANGUAGE, Language.DEFAULT.getCode());
    }

    /**
     * An AppCompatDelegate night mode; the system's choice until another is saved.
     */
    public int getNightMode() {
        return getInt(KEY_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public void setNightMode(int mode) {
        putInt(KEY_NIGHT_MODE, mode);
    }

    /**
     * The last login-history response, as JSON text.
     */
    public String getLoginHistory() {
        return getString(KEY_LOGIN_HISTORY, "");
    }

    public void setLoginHistory(String history) {
        putString(KEY_LOGIN_HISTORY, history);
    }

    // ---- OpenCC data ----

    /**
     * The version of the deployed data.
     */
    public String getOpenCcVersion() {
        return getString(KEY_OPENCC_VERSION, "");
    }

    public String getOpenccVersion() {
        return getOpenCcVersion();
    }

    public void setOpenCcVersion(String version) {
        putString(KEY_OPENCC_VERSION, version);
    }

    /**
     * The version and hash of a download that has started and not been deployed.
     */
    public void setPendingOpenCc(String version, String hash) {
        // Version and hash are written in one call, as a pair.
        putString(KEY_OPENCC_PENDING_VERSION, version);
        putString(KEY_OPENCC_PENDING_HASH, hash);
    }

    public String getPendingOpenCcVersion() {
        return getString(KEY_OPENCC_PENDING_VERSION, "");
    }

    public String getPendingOpenCcHash() {
        return getString(KEY_OPENCC_PENDING_HASH, "");
    }

    /**
     * A download whose file matched its hash, waiting to be deployed.
     */
    public String getDownloadedOpenCcVersion() {
        return getString(KEY_OPENCC_DOWNLOADED_VERSION, "");
    }

    public void setDownloadedOpenCcVersion(String version) {
        putString(KEY_OPENCC_DOWNLOADED_VERSION, version);
    }

    public String getDownloadedOpenCcHash() {
        return getString(KEY_OPENCC_DOWNLOADED_HASH, "");
    }

    public void setDownloadedOpenCcHash(String hash) {
        putString(KEY_OPENCC_DOWNLOADED_HASH, hash);
    }

    // ---- reminders ----

    /**
     * Whether the reward reminder is pending; opening the reward page resets it.
     */
    public boolean isRewardRemindShown() {
        return getBoolean(KEY_REWARD_REMIND, false);
    }

    public void setRewardRemindShown(boolean shown) {
        putBoolean(KEY_REWARD_REMIND, shown);
    }

    public boolean isRewardEnabled() {
        return isRewardRemindShown();
    }

    public void resetRewardStatus() {
        setRewardRemindShown(false);
    }

    /**
     * The notice count already accounted for on the date; a higher count shows the remind dot.
     */
    public int getDailyLimit(String date) {
        // One key per date string; a date never written reads 0.
        return getInt(KEY_DAILY_LIMIT + date, 0);
    }

    public int getTotalLimit(String date) {
        return getInt(KEY_TOTAL_LIMIT + date, 0);
    }

    /**
     * The level already accounted for the user id; kept per id, as accounts share the device.
     */
    public int requiredLevel(String userId) {
        return getInt(KEY_REQUIRED_LEVEL + userId, 0);
    }

    public int requiredBoughtLevel(String userId) {
        return getInt(KEY_REQUIRED_BOUGHT_LEVEL + userId, 0);
    }
}
