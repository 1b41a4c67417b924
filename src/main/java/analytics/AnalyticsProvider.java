/*
 * Serves analytics data addressed by content URIs. A few session values live in plain fields, the
 * rest come from stores fetched from StoreRegistry, and events and logs rows go to SQLite through
 * AnalyticsDbHelper. addUris maps paths under the authority from getAuthority to integer codes 1
 * to 11. queryValue and updateValue switch on those same codes, while events and logs rows go
 * through the query, insert and delete methods. A SQLite failure turns dbEnabled off, so later
 * reads and deletes return empty results without touching the database.
 */
package analytics;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import store.AppEndDataStore;
import store.EnvStore;
import store.FcmTokenStore;
import store.FlushStateStore;
import store.SdkConfigStore;
import store.StoreRegistry;
import store.UserIdStore;

import app.support.DebugLog;

public final class AnalyticsProvider {
    public final Context context;
    public final ContentResolver contentResolver;
    public final AnalyticsDbHelper dbHelper;
    public final AppEndDataStore appEndData;
    public final FlushStateStore subProcessFlushData;
    public final UserIdStore userId;
    public final SdkConfigStore remoteConfig;
    public final FcmTokenStore tokenFcm;
    public final EnvStore env;
    /**
     * Kept only in memory and reached through code 1, so each new instance starts again at 0.
     */
    public int activityStartCount = 0;
    public long appStartTime = 0L;
    /**
     * Default until updateValue code 4 replaces it; that update also notifies observers of the
     * URI.
     */
    public int sessionIntervalTime = 30000;
    /**
     * Set false by any SQLiteException here; openDatabase sets it true again once the database
     * file is missing. insertEvent and insertLog do not check it, so they can still reach
     * openDatabase.
     */
    public boolean dbEnabled = true;

    public AnalyticsProvider(Context context) {
        dbHelper = new AnalyticsDbHelper(context);
        this.context = context;
        contentResolver = context.getContentResolver();
        // init has to run before the get calls below read from the registry.
        StoreRegistry.init(context);
        appEndData = (AppEndDataStore) StoreRegistry.get("app_end_data");
        subProcessFlushData = (FlushStateStore) StoreRegistry.get("flush_data_state");
        userId = (UserIdStore) StoreRegistry.get("user_id");
        remoteConfig = (SdkConfigStore) StoreRegistry.get("sdk_config");
        tokenFcm = (FcmTokenStore) StoreRegistry.get("token_fcm");
        env = (EnvStore) StoreRegistry.get("env");
    }

    /**
     * For example, "pkg" gives "pkg.PA-Provider-Auth"; a null or empty name gives "", which
     * addUris treats as nothing to register.
     */
    public static String getAuthority(String providerName) {
        return !TextUtils.isEmpty(providerName) ? String.format("%s.PA-Provider-Auth", providerName) : "";
    }

    /**
     * The codes registered here are the ones queryValue and updateValue switch on. 6 and 10 mark
     * the events and logs tables, which neither switch handles. A failure in addURI is logged, and
     * any paths added before it stay registered.
     */
    public void addUris(UriMatcher matcher, String providerName) {
        if (!TextUtils.isEmpty(providerName)) {
            String authority = getAuthority(providerName);
            try {
                matcher.addURI(authority, "activity_start_count", 1);
                matcher.addURI(authority, "app_start_time", 2);
                matcher.addURI(authority, "app_end_data", 3);
                matcher.addURI(authority, "session_interval_time", 4);
                matcher.addURI(authority, "sub_process_flush_data", 5);
                matcher.addURI(authority, "events", 6);
                matcher.addURI(authority, "user_id", 7);
                matcher.addURI(authority, "remote_config", 8);
                matcher.addURI(authority, "token_fcm", 9);
                matcher.addURI(authority, "logs", 10);
                matcher.addURI(authority, "env", 11);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    public final boolean databaseExists() {
        File dbFile = context.getDatabasePath("pa2021data");
        return dbFile.exists();
    }

    /**
     * Returns null when the open fails; every caller checks for null before using the result.
     */
    public final SQLiteDatabase openDatabase() {
        SQLiteDatabase database = null;
        try {
            if (!this.databaseExists()) {
                // SQLiteOpenHelper keeps its open database; closing it when the file is gone makes
                // getWritableDatabase create the file again through onCreate.
                dbHelper.close();
                dbEnabled = true;
            }
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            DebugLog.logException(e);
            dbEnabled = false;
        }
        return database;
    }

    /**
     * tableName goes straight to SQLite. The result is null when dbEnabled is off, the open failed
     * or the query threw. A cursor that is returned must be closed by the caller.
     */
    public Cursor queryEvents(String tableName, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!dbEnabled) {
            return null;
        }

        Cursor cursor = null;
        try {
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                cursor = database.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            }
        } catch (SQLiteException e) {
            dbEnabled = false;
            DebugLog.logException(e);
        }

        return cursor;
    }

    /**
     * Builds a one-row, one-column cursor holding the current value for a URI code. If a code has
     * no case, or its store is null, the key or the value stays null. Any exception is logged and
     * gives null.
     */
    public Cursor queryValue(int method) {
        try {
            String key = null;
            Object value = null;
            
            switch (method) {
                case 1:
                    key = "activity_start_count";
                    value = activityStartCount;
                    break;
                case 2:
                    key = "app_start_time";
                    value = appStartTime;
                    break;
                case 3:
                    key = "app_start_time";
                    if (appEndData != null) {
                        value = appEndData.getValue();
                    }
                    break;
                case 4:
                    key = "session_interval_time";
                    value = sessionIntervalTime;
                    break;
                case 5:
                    key = "sub_process_flush_data";
                    if (subProcessFlushData != null) {
                        value = subProcessFlushData.getValue();
                    }
                    break;
                case 7:
                    key = "user_id";
                    if (userId != null) {
                        value = userId.getValue();
                    }
                    break;
                case 8:
                    key = "remote_config";
                    if (remoteConfig != null) {
                        value = remoteConfig.getValue();
                    }
                    break;
                case 9:
                    key = "token_fcm";
                    if (tokenFcm != null) {
                        value = tokenFcm.getValue();
                    }
                    break;
                case 11:
                    key = "env";
                    if (env != null) {
                        value = env.getValue();
                    }
                    break;
            }

            MatrixCursor cursor = new MatrixCursor(new String[]{key});
            cursor.addRow(new Object[]{value});
            return cursor;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * Writes only when values holds both data and time; otherwise the given uri comes back
     * unchanged. SQLiteDatabase.insert returns -1 when the row cannot be written, and that -1 is
     * still appended as the id.
     */
    public Uri insertEvent(Uri uri, ContentValues values) {
        try {
            SQLiteDatabase database = openDatabase();
            if (database != null && values.containsKey("data") && values.containsKey("time")) {
                long id = database.insert("events", "_id", values);
                uri = ContentUris.withAppendedId(uri, id);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return uri;
    }

    /**
     * Same rules as insertEvent, but for the logs table.
     */
    public Uri insertLog(Uri uri, ContentValues values) {
        try {
            SQLiteDatabase database = openDatabase();
            if (database != null && values.containsKey("data") && values.containsKey("time")) {
                long id = database.insert("logs", "_id", values);
                uri = ContentUris.withAppendedId(uri, id);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return uri;
    }

    /**
     * A null selection deletes every row, as SQLiteDatabase.delete does. The result is 0 when
     * dbEnabled is off, the open failed or the delete threw.
     */
    public int deleteEvents(String selection, String[] selectionArgs) {
        if (!dbEnabled) {
            return 0;
        }

        int rowsDeleted = 0;
        try {
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                rowsDeleted = database.delete("events", selection, selectionArgs);
            }
        } catch (SQLiteException e) {
            dbEnabled = false;
            DebugLog.logException(e);
        }
        return rowsDeleted;
    }

    /**
     * Mirrors deleteEvents for the logs table, with the same 0 results.
     */
    public int deleteLogs(String selection, String[] selectionArgs) {
        if (!dbEnabled) {
            return 0;
        }

        int rowsDeleted = 0;
        try {
            SQLiteDatabase database = openDatabase();
            if (database != null) {
                rowsDeleted = database.delete("logs", selection, selectionArgs);
            }
        } catch (SQLiteException e) {
            dbEnabled = false;
            DebugLog.logException(e);
        }
        return rowsDeleted;
    }

    /**
     * The value is read from the ContentValues key named like the URI path. If an integer or long
     * key is missing, unboxing the null throws; the catch logs it and the field keeps its old
     * value.
     */
    public void updateValue(int method, Uri uri, ContentValues values) {
        try {
            switch (method) {
                case 1:
                    activityStartCount = values.getAsInteger("activity_start_count");
                    break;
                case 2:
                    appStartTime = values.getAsLong("app_start_time");
                    break;
                case 3:
                    if (appEndData != null) {
                        appEndData.setValue(values.getAsString("app_end_data"));
                    }
                    break;
                case 4:
                    sessionIntervalTime = values.getAsInteger("session_interval_time");
                    // Only codes 4 and 7 notify observers, and 7 does so only when its store
                    // exists.
                    contentResolver.notifyChange(uri, null);
                    break;
                case 5:
                    if (subProcessFlushData != null) {
                        subProcessFlushData.setValue(values.getAsBoolean("sub_process_flush_data"));
                    }
                    break;
                case 7:
                    if (userId != null) {
                        userId.setValue(values.getAsString("user_id"));
                        contentResolver.notifyChange(uri, null);
                    }
                    break;
                case 8:
                    if (remoteConfig != null) {
                        remoteConfig.setValue(values.getAsString("remote_config"));
                    }
                    break;
                case 9:
                    if (tokenFcm != null) {
                        tokenFcm.setValue(values.getAsString("token_fcm"));
                    }
                    break;
                case 11:
                    if (env != null) {
                        env.setValue(values.getAsString("env"));
                    }
                    break;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
