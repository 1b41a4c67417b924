package app.config;

import android.content.Context;

import com.pelnoren.audiobook.app.base.BaseApplication;

/**
 * The account bound to push on this device, kept so a later launch knows which one is bound.
 */
public class AppPreferences extends PrefsStore {

    /**
     * A file of its own, so removing UserConfig's account values leaves the binding.
     */
    static final String PREFS_NAME = "app_preferences";
    static final String KEY_ACCOUNT_ID = "account_id";

    private static AppPreferences instance;

    AppPreferences(Context context) {
        super(context, PREFS_NAME);
    }

    /**
     * Created once, under the class lock, from the application context.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(BaseApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Null while no account is bound.
     */
    public String getAccountId() {
        return getString(KEY_ACCOUNT_ID, null);
    }

    /**
     * A null id removes the binding.
     */
    public void setAccountId(String accountId) {
        putString(KEY_ACCOUNT_ID, accountId);
    }
}
