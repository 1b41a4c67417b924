/*
 * Opens the record.db SQLite database at version 1. When the file is first created, it builds a
 * records table with an autoincrementing integer primary key id and a varchar(200) name column.
 */
package record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDatabaseHelper extends SQLiteOpenHelper {

    public static String databaseName = "record.db";
    public static Integer databaseVersion = 1;

    public RecordDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table records(" +
                "id integer primary key autoincrement," +
                "name varchar(200)" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
