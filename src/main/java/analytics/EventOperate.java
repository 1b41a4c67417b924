/*
 * Writes JSON rows into a content provider table and reads the oldest rows back as one JSON upload
 * string. insert stamps each row with the current clock time, which queryOldest then sorts on.
 * queryOldest picks one of two payload builders by whether the URI path ends in "events" or
 * "logs". Both builders walk the cursor once, join each row's data text into a JSON array, record
 * the _id of the final row, and hand all of this back in a PullResult so the caller knows where
 * the batch ended.
 */
package analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import analytics.core.DataApi;
import analytics.core.DeviceInfo;

import app.support.DebugLog;

import org.json.JSONObject;

/**
 * Stores and reads event and log rows through the content provider.
 */
public final class EventOperate extends DataOperateBase {

    public EventOperate(Context context) {
        super(context);
        // TAG is set after the parent constructor so that log lines from this class carry its own
        // tag.
        TAG = "YPD.EventOperate";
    }

    @Override
    public int insert(Uri contentUri, JSONObject data) {

        try {
            // The row is refused with -2 whenever trimIfFull gives back anything other than zero;
            // only a zero result lets the write go ahead.
            final int count = trimIfFull(contentUri);
            if (count != 0) {
                return -2;
            }

            final ContentValues contentValues = new ContentValues();
            contentValues.put("data", data.toString());
            // The time column is what queryOldest orders by, so rows come back oldest first.
            contentValues.put("time", DeviceInfo.Clock.now());
            contentResolver.insert(contentUri, contentValues);

        } catch (Throwable e) {
            // Any failure here, including one thrown by trimIfFull, is only logged, so the method
            // still returns 0.
            DebugLog.logInfo(TAG, e.getMessage());
        }
        return 0;
    }

    /**
     * Reads the oldest rows, up to limit, and builds the upload payload.
     * @return {lastId, payload, count}, or null when nothing was read
     */
    @Override
    public String[] queryOldest(Uri contentUri, int limit) {

        Cursor cursor = null;
        String data = null;
        int count = 0;
        String lastId = null;

        try {

            // The LIMIT rides in the sort-order argument, so with limit 50 the provider receives
            // "time ASC LIMIT 50" and returns at most 50 rows, oldest first.
            cursor = contentResolver.query(contentUri, null, null, null, "time ASC LIMIT " + limit);

            if (null != cursor && cursor.getCount() > 0) {
                // Paths ending in "events" get the traces payload and paths ending in "logs" get
                // the events payload. Any other path leaves lastId null, so the method returns
                // null.
                if (contentUri.getPath().endsWith("events")) {
                    final PullResult result = buildTracesPayload(cursor);
                    data = result.payload;
                    count = result.count;
                    lastId = result.lastId;
                } else if (contentUri.getPath().endsWith("logs")) {
                    final PullResult result = buildEventsPayload(cursor);
                    data = result.payload;
                    count = result.count;
                    lastId = result.lastId;
                }
            }

        } catch (SQLiteException e) {
            // Clearing lastId makes a database error look to callers the same as an empty read.
            lastId = null;
            DebugLog.logDebugThrowable(TAG, "Could not pull records for SensorsData out of database events. Waiting to send.", e);
        } finally {
            // The cursor is closed on every path, including after a caught SQLiteException.
            if (cursor != null) {
                cursor.close();
            }
        }

        // For example, three rows whose last _id is "42" give {"42", payload, "3"}.
        return lastId != null ? new String[]{lastId, data, String.valueOf(count)} : null;
    }

    public final PullResult buildTracesPayload(Cursor cursor) {

        String data = null;
        int count = 0;
        String lastId = null;

        // An empty cursor skips building and yields a PullResult with a null payload, a zero count
        // and a null lastId.
        if (cursor.moveToFirst()) {

            final StringBuilder builder = new StringBuilder();
            // Every row is followed by a comma except the last, which gets the closing bracket
            // instead, so rows A and B yield {"sendTime":T,"traces":[A,B]}.
            String separator = ",";

            // {"sendTime":1573801806080,"traces":[
            builder.append("{");
            builder.append("\"sendTime\":");
            builder.append(DeviceInfo.Clock.now());
            builder.append(",");
            builder.append("\"traces\":[");

            int idIndex = cursor.getColumnIndex("_id");
            int dtIndex = cursor.getColumnIndex("data");

            do {
                // count includes every row visited, even rows whose data is empty and is therefore
                // not appended.
                count++;

                if (cursor.isLast()) {
                    separator = "]";
                    // Only the last row's _id is kept, marking where this batch ends.
                    lastId = cursor.getString(idIndex);
                }

                try {
                    // Row data goes in as raw JSON text, not quoted, because insert stored it as
                    // JSONObject.toString().
                    final String item = cursor.getString(dtIndex);
                    if (!TextUtils.isEmpty(item)) {
                        builder.append(item);
                        builder.append(separator);
                    }
                } catch (Exception ex) {
                    // A row that fails to read is logged and skipped without stopping the loop.
                    DebugLog.logException(ex);
                }

            } while (cursor.moveToNext());

            // }
            builder.append("}");
            data = builder.toString();
        }

        return new PullResult(data, count, lastId);
    }

    public final PullResult buildEventsPayload(Cursor cursor) {

        String data = null;
        int count = 0;
        String lastId = null;

        if (cursor.moveToFirst()) {

            final StringBuilder builder = new StringBuilder();
            Character separator = ',';

            // {"events":[
            builder.append("{");
            // Each header value is placed between quotes exactly as returned by DeviceInfo or
            // DataApi and followed by a comma, so the events array is always the last member of
            // the object.
            builder.append("\"clientOs\":\"");
            builder.append("android");
            builder.append("\",");

            builder.append("\"clientOsVersion\":\"");
            builder.append(DeviceInfo.getOsVersion());
            builder.append("\",");

            builder.append("\"clientModel\":\"");
            builder.append(DeviceInfo.getModel());
            builder.append("\",");

            // The default DataApi instance supplies the service token and the environment fields.
            final DataApi dataApi = DataApi.getDefaultInstance();

            builder.append("\"service\":\"");
            builder.append(dataApi.getConfigToken());
            builder.append("\",");

            builder.append("\"appName\":\"");
            builder.append(DeviceInfo.getPackageName());
            builder.append("\",");

            builder.append("\"appVersion\":\"");
            builder.append(DeviceInfo.getVersionName());
            builder.append("\",");

            builder.append("\"deviceId\":\"");
            builder.append(DeviceInfo.getDeviceId());
            builder.append("\",");

            builder.append("\"environment\":\"");
            builder.append(dataApi.getEnvironment());
            builder.append("\",");

            builder.append("\"events\":[");

            int idIndex = cursor.getColumnIndex("_id");
            int dtIndex = cursor.getColumnIndex("data");

            do {
                count++;

                if (cursor.isLast()) {
                    // Same separator rule as the traces builder: commas between rows, and the
                    // closing bracket after the last row.
                    separator = ']';
                    lastId = cursor.getString(idIndex);
                }

                try {
                    final String item = cursor.getString(dtIndex);
                    if (!TextUtils.isEmpty(item)) {
                        builder.append(item);
                        builder.append(separator);
                    }
                } catch (Throwable ex) {
                    DebugLog.logException(ex);
                }

            } while (cursor.moveToNext());

            // }
            builder.append("}");
            data = builder.toString();
        }

        return new PullResult(data, count, lastId);
    }

    /**
     * Carries a builder's output back to queryOldest, which repacks it as a String array.
     */
    public static class PullResult {

        public final String payload;
        public final int count;
        public final String lastId;

        public PullResult(String payload, int count, String lastId) {
            this.payload = payload;
            this.count = count;
            this.lastId = lastId;
        }
    }
}
