package legacy;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.progress.TaskState;

/**
 * The reading-record database of earlier app versions ("record.db"), read once so its records can
 * move to the current store: every table with the novelId, chapterId and readTime columns gives
 * one TaskState per row (book id in downloadedCount, chapter in totalCount, reading time in
 * startTime, as the current store keeps them).
 */
public class RecordDbHelper extends SQLiteOpenHelper {

    public RecordDbHelper(Context context) {
        // Version 1 with empty onCreate and onUpgrade: nothing is created or migrated. When
        // record.db is absent, opening it makes an empty database and the query returns an empty
        // list.
        super(context, "record.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The records of every record table; a non-empty selection (an SQL condition without
     * "WHERE") keeps only the matching rows.
     */
    public List<TaskState> queryRecords(String selection) {
        List<TaskState> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        List<String> tables = new ArrayList<>();
        // This lists every table, system ones included; the column check below skips those that
        // are not record tables.
        Cursor t = db.rawQuery("SELECT name FROM sqlite_master WHERE type=?", new String[]{"table"});
        try {
            while (t.moveToNext()) {
                tables.add(t.getString(0));
            }
        } finally {
            t.close();
        }
        for (String table : tables) {
            // Doubling single quotes keeps a name with quotes or spaces one identifier.
            String name = "'" + table.replace("'", "''") + "'";
            // Limit "0" reads only the column names, never a row.
            Cursor p = db.query(name, null, null, null, null, null, null, "0");
            boolean record;
            try {
                record = p.getColumnIndex("novelId") >= 0 && p.getColumnIndex("chapterId") >= 0
                        && p.getColumnIndex("readTime") >= 0;
            } finally {
                p.close();
            }
            if (!record) {
                continue;
            }
            Cursor c = db.query(name, null,
                    selection == null || selection.isEmpty() ? null : selection, null, null, null, null);
            try {
                int novelId = c.getColumnIndex("novelId");
                int chapterId = c.getColumnIndex("chapterId");
                int readTime = c.getColumnIndex("readTime");
                if (novelId < 0 || chapterId < 0 || readTime < 0) {
                    continue;
                }
                while (c.moveToNext()) {
                    TaskState state = new TaskState();
                    state.setDownloadedCount(c.getInt(novelId));
                    state.setTotalCount(c.getInt(chapterId));
                    state.setStartTime(c.getLong(readTime));
                    list.add(state);
                }
            } finally {
                c.close();
            }
        }
        // The database is closed after each read, so every call reopens it.
        db.close();
        return list;
    }
}
