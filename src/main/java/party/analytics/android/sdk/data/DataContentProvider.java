/*
 * ContentProvider in front of the analytics storage held by AnalyticsProvider. onCreate builds the
 * helper and lets it register its URIs in the shared matcher. Code 6 routes to the events table
 * and code 10 to the logs table; any other match result, including -1 for an unmatched URI, goes
 * to the helper's single-value read and write methods. Every operation logs exceptions and returns
 * a default instead of throwing.
 */
package party.analytics.android.sdk.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import analytics.AnalyticsProvider;

import app.support.DebugLog;

public final class DataContentProvider extends ContentProvider {
    /**
     * Match codes that select the events and logs tables.
     */
    private static final int DATA_PATH_CODE = 6;
    private static final int LOG_PATH_CODE = 10;

    public static final UriMatcher uriMatcher = new UriMatcher(-1);
    public AnalyticsProvider dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            int ret = uriMatcher.match(uri);
            // Other codes, and any failure, fall through to return 0 rows deleted.
            if(ret == DATA_PATH_CODE) return dbHelper.deleteEvents(selection, selectionArgs);
            if(ret == LOG_PATH_CODE) return dbHelper.deleteLogs(selection, selectionArgs);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Null or empty values return the URI unchanged without touching storage.
        if(values == null || values.size() == 0) return uri;
        try {
            int ret = uriMatcher.match(uri);
            if (ret == DATA_PATH_CODE) return dbHelper.insertEvent(uri, values);
            if(ret == LOG_PATH_CODE) return dbHelper.insertLog(uri, values);
            // The result of updateValue is not used; the original URI is returned.
            dbHelper.updateValue(ret, uri, values);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        try {
            Context context = getContext();
            // Without a context dbHelper stays null, so later calls throw and are caught and
            // logged. onCreate still reports success.
            if (context != null) {
                this.dbHelper = new AnalyticsProvider(context);
                dbHelper.addUris(uriMatcher, context.getPackageName());
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        try {
            int ret = uriMatcher.match(uri);
            if (ret == DATA_PATH_CODE) {
                cursor = dbHelper.queryEvents("events", projection, selection, selectionArgs,
                        sortOrder);
            } else if (ret == LOG_PATH_CODE) {
                cursor = dbHelper.queryEvents("logs", projection, selection, selectionArgs,
                        sortOrder);
            } else {
                // Non-table codes read a single stored value. On any exception the method returns
                // null instead of a cursor.
                cursor = dbHelper.queryValue(ret);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are not supported and always report 0 rows.
        return 0;
    }
}
