/*
 * Gives subclasses typed reads and writes on one named SharedPreferences file, opened in private
 * mode. Each method looks the file up again by prefsName instead of caching it. Reads fall back to
 * the given default when the lookup returns null. Writes open an editor for one key and apply it
 * asynchronously.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 基于 SharedPreferences 的存储基类
 */
public abstract class PrefsStore {

    public final String prefsName;
    public final Context context;

    /**
     * The context and file name are fixed for the life of the store, and every call uses both.
     */
    public PrefsStore(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    /**
     * The default is returned both when the key is absent and when no preferences object is
     * returned.
     */
    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getBoolean(key, defValue);
        }
        return defValue;
    }

    public int getInt(String key, int defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt(key, defValue);
        }
        return defValue;
    }

    public long getLong(String key, long defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getLong(key, defValue);
        }
        return defValue;
    }

    public String getString(String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(key, defValue);
        }
        return defValue;
    }

    /**
     * An absent key is skipped, so no editor is opened or applied for it.
     */
    public void remove(String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * apply queues the write to disk and returns at once, without reporting whether it succeeded.
     */
    public void putFloat(String key, float val){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putFloat(key, val);
            editor.apply();
        }
    }

    public void putInt(String key, int val) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, val);
            editor.apply();
        }
    }

    public void putLong(String key, long val) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, val);
            editor.apply();
        }
    }

    public void putString(String key, String val) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, val);
            editor.apply();
        }
    }

    public void putBoolean(String key, boolean val) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, val);
            editor.apply();
        }
    }

    /**
     * Commits a fresh editor that holds no changes, blocking until done and returning its result,
     * or false when no preferences object is available; writes from the put methods do not pass
     * through it.
     */
    public boolean commit(){
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            return editor.commit();
        }
        return false;
    }
}
