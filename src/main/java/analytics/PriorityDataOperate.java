package analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONObject;

import app.support.DebugLog;

/**
 * Reads and writes the provider's single-value URIs (start count, start time, app end data, flush
 * flag, ids, remote config, env). A value travels as {"value": ...}; the provider keys it by the
 * URI's last path segment.
 */
public final class PriorityDataOperate extends DataOperateBase {

    public PriorityDataOperate(Context context) {
        super(context);
    }

    /**
     * Returns 0 once the value was handed to the provider, -1 when the JSON has no value or the
     * insert threw.
     */
    @Override
    public int insert(Uri uri, JSONObject jsonObject) {
        try {
            // The provider keys the value by the URI's last path segment.
            String key = uri.getLastPathSegment();
            Object value = jsonObject.opt("value");
            ContentValues values = new ContentValues();
            // A missing value and JSON null are both written as a null column.
            if (value == null || value == JSONObject.NULL) {
                values.putNull(key);
            } else if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value);
            } else {
                // Anything but Integer, Long and Boolean is stored as text, including doubles and
                // nested JSON.
                values.put(key, value.toString());
            }
            contentResolver.insert(uri, values);
            // The Uri the provider returns is not checked.
            return 0;
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return -1;
    }

    /**
     * The provider answers a single-value URI with one row of one column; that value comes back
     * as the array's only element. Null when nothing could be read.
     */
    @Override
    public String[] queryOldest(Uri uri, int limit) {
        Cursor cursor = null;
        try {
            // The whole URI is queried; limit does not narrow it.
            cursor = contentResolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first column of the first row is read.
                return new String[]{cursor.getString(0)};
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            // The cursor is closed on every path, including the early return.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
