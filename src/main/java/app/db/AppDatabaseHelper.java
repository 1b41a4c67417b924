/*
 * Opens the app's SQLite database at schema version 5, under a name that LanguageHelper supplies.
 * On first open it creates the fixed tables; on later opens it migrates older databases in place.
 * On creation, createTables runs each statement from DatabaseSchema.getCreateStatements in list
 * order. On upgrade, onUpgrade runs every migration step from the stored version onward, so a
 * database at versions 1 to 4 reaches version 5 through consecutive steps.
 */
package app.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.language.LanguageHelper;

import app.util.AppLogger;

import java.util.ArrayList;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    // 静态字段：数据库版本（常量）
    public static final int DB_VERSION = 5;

    /**
     * 构造方法：传入 Context，调用 super 初始化数据库名和版本
     * @param context 上下文
     */
    public AppDatabaseHelper(Context context) {
        // 使用静态单例获取数据库名
        super(context, LanguageHelper.getInstance().getDatabaseName(), null, DB_VERSION);
    }

    /**
     * 创建数据库中的所有表（执行 DatabaseSchema 提供的 SQL 语句）
     * @param sqLiteDatabase 数据库实例
     */
    public final void createTables(SQLiteDatabase sqLiteDatabase) {
        // The try wraps the whole loop, so the first SQLException skips every remaining statement,
        // whether execSQL throws it or the empty-statement check does. The catch keeps onCreate
        // from throwing, and tables created before the failure stay in place.
        try {
            // 获取所有建表语句并循环执行
            for (String str : (ArrayList<String>) DatabaseSchema.getCreateStatements()) {
                if (!TextUtils.isEmpty(str)) {
                    sqLiteDatabase.execSQL(str);
                    AppLogger.logDebug("AppDBCipherHelper", "onCreate Tab-->:" + str);
                    continue;
                }
                // Null and empty strings both land here through TextUtils.isEmpty, so one blank
                // entry stops creation of every table after it.
                throw new SQLException("sql is empty or null");
            }
        } catch (SQLException e) {
            // 静默捕获 SQL 异常
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // 初始化数据库表
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // 逐级升级：从旧版本开始依次执行后续各版本的变更
        switch (oldVersion) {
            // The cases have no break, so execution falls through to the end. A database at
            // version 2 runs the case 2, 3 and 4 steps in that order, while one at version 4 only
            // gets the TheaterRecommendInfo table. Any other oldVersion matches no case and
            // nothing runs.
            case 1:
                sqLiteDatabase.execSQL("ALTER TABLE Collection ADD COLUMN actionTime INTEGER DEFAULT 0");
            case 2:
                sqLiteDatabase.execSQL("CREATE TABLE 'ReadFont' ('fontID'  INTEGER NOT NULL,'name'  TEXT,'weight'  INTEGER NOT NULL,'height'  INTEGER NOT NULL,'fontPath'  TEXT,'imgPathWhite'  TEXT,'imgPathBlack'  TEXT,'fontHash'  TEXT,'updateTime'  INTEGER NOT NULL,'orderNum'  INTEGER NOT NULL,PRIMARY KEY ('fontID'))");
                sqLiteDatabase.execSQL("ALTER TABLE NovelInfo ADD COLUMN maxCreateTime INTEGER DEFAULT 0");
            case 3:
                sqLiteDatabase.execSQL("CREATE TABLE 'readNovelEvent' ('eventID'  TEXT,'eventContent'  TEXT,PRIMARY KEY ('eventID'))");
            case 4:
                sqLiteDatabase.execSQL("CREATE TABLE 'TheaterRecommendInfo' ('videoId'  INTEGER NOT NULL,'name'  TEXT,'isFinished'  INTEGER NOT NULL,'isFavorite'  INTEGER NOT NULL,'cover'  TEXT,'episodes'  INTEGER NOT NULL,'updateTime'  INTEGER NOT NULL,'favoriteCount'  INTEGER NOT NULL,'lastPlayEpisodeIdx'  INTEGER NOT NULL,'lastPlayEpisodeNum'  INTEGER NOT NULL,'lastPlayTime'  INTEGER NOT NULL,'lastPlayDuration'  INTEGER NOT NULL,'firstEpisodeIdx'  INTEGER NOT NULL,'nextPlayEpisodeIdx'  INTEGER NOT NULL,'finalEpisodeIdx'  INTEGER NOT NULL,'source'  TEXT,'firstEpisode_episodesIdx'  INTEGER NOT NULL,'firstEpisode_duration'  INTEGER NOT NULL,'firstEpisode_isUnlock'  INTEGER NOT NULL,'firstEpisode_unlockAmount'  INTEGER NOT NULL,'firstEpisode_episodesPath'  TEXT,'firstEpisode_currIndex'  INTEGER NOT NULL,PRIMARY KEY ('videoId'))");
                break;
        }
    }
}
