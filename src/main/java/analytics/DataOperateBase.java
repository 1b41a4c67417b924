/*
 * Subclasses supply insert and queryOldest. This base adds counting, deletion up to an id, and
 * size-based trimming, all through the ContentResolver against URIs the caller passes in. The
 * quota compares the on-disk size of the pa2021data file with the limit from DataStorageBase.
 * trimIfFull returns 0 when there is room to insert and -2 when it could not make room.
 */
package analytics;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

import org.json.JSONObject;

import app.support.DebugLog;

/**
 * Base class of data operate.
 * <p/>
 * Wraps insert/delete operations through the content resolver and manages the storage quota.
 */
public abstract class DataOperateBase {
    public static String TAG = "YPD.DataOperate";
    public final Context context;
    public ContentResolver contentResolver;
    public final File databaseFile;

    public DataOperateBase(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        // The quota is checked against the provider's pa2021data database file.
        databaseFile = context.getDatabasePath("pa2021data");
    }

    /**
     * A missing database file counts as not full; a file exactly at the limit counts as full.
     */
    public final boolean isStorageFull() {
        boolean isFull = false;
        if (databaseFile.exists()) {
            isFull = databaseFile.length() >= getMaxSize(context);
        }
        return isFull;
    }

    /**
     * The marker "DELETE_CONSTANTS_ALL" clears the whole URI. Any other id deletes every row whose
     * _id is at most that id, so the rows removed depend on the id chosen. Failures are logged and
     * not reported.
     */
    public void deleteOldest(Uri uri, String idForDelete) {
        try {
            if ("DELETE_CONSTANTS_ALL".equals(idForDelete)) {
                contentResolver.delete(uri, null, null);
            } else {
                String clause = "_id" + " <= ?";
                contentResolver.delete(uri, clause, new String[]{idForDelete});
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /*
     * check Storage Limit, if the database file has reached the maximum size,
     * will delete 100 oldest records.
     * @return 0 if there is enough space to insert, -2 otherwise
     */
    public int trimIfFull(Uri uri) {
        if (!isStorageFull()) {
            return 0;
        } else {
            DebugLog.logDebug(TAG, "There is not enough space on the device,so will delete 100 oldest");
            // How many rows the delete below removes depends on which id the subclass puts first
            // in this array.
            String[] values = queryOldest(uri, 100);
            if (values != null) {
                String idForDelete = values[0];
                deleteOldest(uri, idForDelete);
                // After the delete, 0 comes back only if rows remain; an empty table, or a null
                // result from queryOldest, gives -2.
                if (getCount(uri) > 0) {
                    return 0;
                }
            }
            return -2;
        }
    }

    public final long getMaxSize(Context context) {
        long result;
        try {
            result = DataStorageBase.getStorage(context).getMaxStorageBytes();
        } catch (Exception e) {
            // Falls back to 33554432 bytes (32 × 1024 × 1024) when the storage lookup throws.
            result = 33554432L;
        }

        return result;
    }

    public int getCount(Uri uri) {
        return queryCount(uri, null, null, null, null);
    }

    /**
     * Returns the cursor's row count, or 0 when the query gives null or throws an Exception. A
     * close failure during a failed getCount is attached to that error, and the error is rethrown
     * into the outer catch.
     */
    public int queryCount(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int count = 0;
        try {
            Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    count = cursor.getCount();
                } catch (Throwable error) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }

                    throw error;
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return count;
    }

    public abstract int insert(Uri uri, JSONObject jsonObject);

    public abstract String[] queryOldest(Uri uri, int limit);

}
