/*
 * Creates and upgrades the SQLite database behind the analytics provider, which has an events
 * table and a logs table. Each table has an autoincrement _id, a text data column and an integer
 * time column, with an index on time. A fresh install builds both tables, and an upgrade from
 * version 1 only adds the logs table.
 */
package analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * To create the helper to manage database creation and version management.
 */
public class AnalyticsDbHelper extends SQLiteOpenHelper {
    /**
     * AnalyticsProvider and DataOperateBase look up this same file name directly, so a rename must
     * be made in all three places.
     */
    private static final String DATABASE_NAME = "pa2021data";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the old number on the next
     * open.
     */
    private static final int DATABASE_VERSION = 2;

    public AnalyticsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createEventsTable(db);
        createLogsTable(db);
    }

    /**
     * IF NOT EXISTS makes the create statements harmless to repeat, which lets onCreate and
     * onUpgrade share this code.
     */
    public final void createEventsTable(SQLiteDatabase db) {
        //create table: events
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " %s TEXT NOT NULL," +
                        " %s INTEGER NOT NULL" +
                        ");",
                "events",
                "data",
                "time"));

        //create index: time_idx
        db.execSQL(String.format("CREATE INDEX IF NOT EXISTS time_idx ON %s (%s);",
                "events",
                "time"));
    }

    public final void createLogsTable(SQLiteDatabase db) {
        //create table: logs
        db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " %s TEXT NOT NULL," +
                        " %s INTEGER NOT NULL" +
                        ");",
                "logs",
                "data",
                "time"));

        //create index: log_time_idx
        db.execSQL(String.format("CREATE INDEX IF NOT EXISTS log_time_idx ON %s (%s);",
                "logs",
                "time"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an old version of 1 triggers work; any other old version leaves the schema as it
        // is.
        switch (oldVersion) {
            case 1:
                createLogsTable(db);
                break;
        }
    }
}
