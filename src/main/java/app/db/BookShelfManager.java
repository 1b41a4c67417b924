/*
 * Reads and writes the shelf data through one lazily opened SQLiteDatabase held by a single
 * instance. db() builds the helper on first use from BaseApplication.getAppContext(). recordDb()
 * also creates the current user's two record tables when they are absent, so every method touching
 * those tables goes through it; chapter tables are created per book in saveChapters. The current
 * user id, "0" when none is set, picks the per-user tables and the Collection and SearchRecord
 * rows. Most public methods are synchronized on the instance and the rest only call ones that are.
 * Cursors are closed in finally blocks, and saveNovel, saveChapters, importRecords and
 * saveRecommendList each run in one transaction.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.pelnoren.audiobook.app.base.BaseApplication;
import com.pelnoren.audiobook.data.entity.SearchRecordInfo;
import com.pelnoren.audiobook.data.entity.SimpleNovelRecordEntity;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.pelnoren.audiobook.model.NovelInfo;
import com.pelnoren.audiobook.model.TheaterRecommendEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;

import app.config.AppConfig;
import app.progress.TaskState;
import app.user.FontConfig;

/**
 * The local shelf, kept in the app database ({@link AppDatabaseHelper}, one file per language):
 * the books the user reads and collects with their chapter lists and reading progress, the
 * offline reading records and events waiting for upload, search keywords, reader fonts and the
 * short-video recommend list with its play progress. Per-user and per-book tables are created the
 * first time they are needed, with the statements of {@link DatabaseSchema}.
 */
public final class BookShelfManager {
    /**
     * Double-checked lazy singleton: volatile makes a fully constructed instance visible to
     * threads that skip the lock.
     */
    private static volatile BookShelfManager instance;

    /**
     * Built on the first db() call and set back to null by onLanguageChanged; both run under the
     * instance lock.
     */
    private AppDatabaseHelper helper;

    private BookShelfManager() {
    }

    public static BookShelfManager getInstance() {
        if (instance == null) {
            synchronized (BookShelfManager.class) {
                if (instance == null) {
                    instance = new BookShelfManager();
                }
            }
        }
        return instance;
    }

    /**
     * getWritableDatabase opens or creates the helper's database file and returns the same open
     * database on later calls while the helper stays open.
     */
    private synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new AppDatabaseHelper(BaseApplication.getAppContext());
        }
        return helper.getWritableDatabase();
    }

    /**
     * The database file follows the language, so the next access opens the new language's file.
     */
    public synchronized void onLanguageChanged() {
        // Closing the helper closes its database and the next db() call builds a new helper, so
        // callers must not keep a SQLiteDatabase obtained before this call.
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    private static String userId() {
        String id = AppConfig.getUserConfig().getUserId();
        // A null or empty id falls back to "0", so with no user id set, all per-user tables and
        // rows use "0".
        return TextUtils.isEmpty(id) ? "0" : id;
    }

    private boolean tableExists(SQLiteDatabase db, String table) {
        // sqlite_master lists each table by name; any matching row means the table exists.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Returns the same database as db(), after making sure the current user's book and chapter
     * read record tables exist. For example, user id "0" gets the tables DatabaseSchema names for
     * "0" on first use.
     */
    private SQLiteDatabase recordDb() {
        SQLiteDatabase db = db();
        String uid = userId();
        if (!tableExists(db, DatabaseSchema.novelReadRecordTableName(uid))) {
            db.execSQL(DatabaseSchema.buildNovelReadRecordTable(uid));
        }
        if (!tableExists(db, DatabaseSchema.chapterReadRecordTableName(uid))) {
            db.execSQL(DatabaseSchema.buildChapterReadRecordTable(uid));
        }
        return db;
    }

    // ---- books ----

    private static ContentValues novelValues(NovelInfo novel) {
        // Only the book's details go here; its reading progress is written to the per-user record
        // table by saveNovel. playCount and chapterCount are stored as text and read back through
        // parseInt.
        ContentValues v = new ContentValues();
        v.put("novelId", novel.novelId);
        v.put("name", novel.name);
        v.put("cover", novel.cover);
        v.put("explain", novel.explain);
        v.put("type", novel.type);
        v.put("playCount", String.valueOf(novel.playCount));
        v.put("picture", novel.picture);
        v.put("introduce", novel.introduce);
        v.put("isPublished", novel.published);
        v.put("isFinish", novel.finish);
        v.put("chapterUpTime", novel.chapterUpTime);
        v.put("chapterCount", String.valueOf(novel.chapterCount));
        v.put("tag", novel.tagJson);
        v.put("lastUpChapterName", novel.lastUpChapterName);
        v.put("lastUpChapterIdx", novel.lastUpChapterIdx);
        v.put("maxCreateTime", novel.maxCreateTime);
        return v;
    }

    /**
     * Turns stored text back into an int: null, empty or non-numeric text gives 0, e.g. "12" gives
     * 12 and "abc" gives 0.
     */
    private static int parseInt(String s) {
        try {
            return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static NovelInfo readNovel(Cursor c) {
        NovelInfo n = new NovelInfo();
        n.novelId = c.getInt(c.getColumnIndexOrThrow("novelId"));
        n.name = c.getString(c.getColumnIndexOrThrow("name"));
        n.cover = c.getString(c.getColumnIndexOrThrow("cover"));
        n.explain = c.getString(c.getColumnIndexOrThrow("explain"));
        n.type = c.getInt(c.getColumnIndexOrThrow("type"));
        n.playCount = parseInt(c.getString(c.getColumnIndexOrThrow("playCount")));
        n.picture = c.getString(c.getColumnIndexOrThrow("picture"));
        n.introduce = c.getString(c.getColumnIndexOrThrow("introduce"));
        n.published = c.getInt(c.getColumnIndexOrThrow("isPublished"));
        n.finish = c.getInt(c.getColumnIndexOrThrow("isFinish"));
        n.chapterUpTime = c.getLong(c.getColumnIndexOrThrow("chapterUpTime"));
        n.chapterCount = parseInt(c.getString(c.getColumnIndexOrThrow("chapterCount")));
        n.tagJson = c.getString(c.getColumnIndexOrThrow("tag"));
        n.lastUpChapterName = c.getString(c.getColumnIndexOrThrow("lastUpChapterName"));
        n.lastUpChapterIdx = c.getInt(c.getColumnIndexOrThrow("lastUpChapterIdx"));
        n.maxCreateTime = c.getLong(c.getColumnIndexOrThrow("maxCreateTime"));
        // getColumnIndex gives -1 when the cursor has no such column. The LEFT JOINs give null
        // when the book has no record row or no Collection row. In both cases the object keeps its
        // default progress and favorite fields.
        int idx = c.getColumnIndex("lastReadTime");
        if (idx >= 0 && !c.isNull(idx)) {
            n.lastReadTime = c.getLong(idx);
            n.lastChapterIdx = c.getInt(c.getColumnIndexOrThrow("lastReadChapterId"));
            n.lastChapterName = c.getString(c.getColumnIndexOrThrow("lastReadChapterName"));
        }
        // A non-null actionTime means a Collection row for this user matched, so the book counts
        // as collected and actionTime is its collect time.
        idx = c.getColumnIndex("actionTime");
        if (idx >= 0 && !c.isNull(idx)) {
            n.favorite = 1;
            n.favoriteCreateTime = c.getLong(idx);
        }
        return n;
    }

    /**
     * Stores the book's details and its reading progress (last chapter, name and read time).
     */
    public void saveNovel(NovelInfo novel) {
        saveNovel(novel, false);
    }

    /**
     * As saveNovel(novel); with touch the book's read time becomes now, so it leads the history.
     */
    public synchronized void saveNovel(NovelInfo novel, boolean touch) {
        // Null books and books with no positive id are ignored.
        if (novel == null || novel.novelId <= 0) {
            return;
        }
        if (touch) {
            // Seconds since the epoch, the unit actionTime and operateTime are written in here.
            novel.lastReadTime = System.currentTimeMillis() / 1000;
        }
        SQLiteDatabase db = recordDb();
        // All writes commit together; an exception before setTransactionSuccessful rolls back
        // every one, leaving the old details and progress.
        db.beginTransaction();
        try {
            // On a conflict, CONFLICT_REPLACE removes the old row before inserting, so columns not
            // put take their defaults rather than keeping old values.
            db.insertWithOnConflict("NovelInfo", null, novelValues(novel), SQLiteDatabase.CONFLICT_REPLACE);
            ContentValues r = new ContentValues();
            r.put("novelId", novel.novelId);
            r.put("lastReadTime", novel.lastReadTime);
            r.put("lastReadChapterId", novel.lastChapterIdx);
            r.put("lastReadChapterName", novel.lastChapterName);
            r.put("lastReadNewestChapterId", novel.lastUpChapterIdx);
            db.insertWithOnConflict(DatabaseSchema.novelReadRecordTableName(userId()), null, r, SQLiteDatabase.CONFLICT_REPLACE);
            // Only adds a collection row. A book that is not a favorite keeps any row it already
            // has, since rows are only deleted in removeBook.
            if (novel.isFavorite()) {
                putCollection(db, novel.novelId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores each book as saveNovel does (for example the server's shelf).
     */
    public void saveBooks(List<? extends NovelInfo> novels) {
        if (novels == null) {
            return;
        }
        // Each book is saved in its own transaction, so a failure partway keeps the books saved
        // before it.
        for (NovelInfo novel : novels) {
            saveNovel(novel, false);
        }
    }

    private void putCollection(SQLiteDatabase db, int novelId) {
        String uid = userId();
        // An existing row for this user and book is left as it is, so its actionTime, the collect
        // time, does not change.
        Cursor c = db.rawQuery("SELECT id FROM Collection WHERE userId=? AND novelId=?", new String[]{uid, String.valueOf(novelId)});
        try {
            if (c.moveToFirst()) {
                return;
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        // The userId column is written as a number; parseInt makes a non-numeric id 0.
        v.put("userId", parseInt(uid));
        v.put("novelId", novelId);
        v.put("actionTime", System.currentTimeMillis() / 1000);
        db.insert("Collection", null, v);
    }

    /**
     * Puts the book on the shelf (and stores its details).
     */
    public synchronized void addBook(NovelInfo novel) {
        if (novel == null || novel.novelId <= 0) {
            return;
        }
        // Sets the flag on the caller's object as well.
        novel.setFavorite(true);
        SQLiteDatabase db = recordDb();
        // Two separate writes with no transaction; the reading progress is not touched.
        db.insertWithOnConflict("NovelInfo", null, novelValues(novel), SQLiteDatabase.CONFLICT_REPLACE);
        putCollection(db, novel.novelId);
    }

    /**
     * Takes the book off the shelf; its details and progress stay for the history.
     */
    public synchronized void removeBook(int novelId) {
        // A book not on the shelf deletes nothing and raises no error.
        db().delete("Collection", "userId=? AND novelId=?", new String[]{userId(), String.valueOf(novelId)});
    }

    /**
     * The books on the shelf, most recently added first.
     */
    public synchronized ArrayList<NovelInfo> queryAllBooks() {
        String uid = userId();
        SQLiteDatabase db = recordDb();
        // The inner JOIN leaves out shelf rows whose book has no NovelInfo row. The LEFT JOIN
        // keeps books never read, whose progress columns come back null.
        Cursor c = db.rawQuery("SELECT n.*, r.lastReadTime, r.lastReadChapterId, r.lastReadChapterName, s.actionTime"
                + " FROM Collection s JOIN NovelInfo n ON n.novelId = s.novelId"
                + " LEFT JOIN '" + DatabaseSchema.novelReadRecordTableName(uid) + "' r ON r.novelId = s.novelId"
                + " WHERE s.userId=? ORDER BY s.actionTime DESC", new String[]{uid});
        return readNovels(c);
    }

    /**
     * The books read so far (the reading history), the most recently read first.
     */
    public synchronized ArrayList<NovelInfo> getAllNovels() {
        String uid = userId();
        SQLiteDatabase db = recordDb();
        // Starts from the user's record table, so only books with a read time above 0 show. The
        // LEFT JOIN on Collection fills actionTime only for books this user also collected.
        Cursor c = db.rawQuery("SELECT n.*, r.lastReadTime, r.lastReadChapterId, r.lastReadChapterName, s.actionTime"
                + " FROM '" + DatabaseSchema.novelReadRecordTableName(uid) + "' r JOIN NovelInfo n ON n.novelId = r.novelId"
                + " LEFT JOIN Collection s ON s.novelId = r.novelId AND s.userId=?"
                + " WHERE r.lastReadTime > 0 ORDER BY r.lastReadTime DESC", new String[]{uid});
        return readNovels(c);
    }

    /**
     * The book read last, or null when none was read.
     */
    public NovelInfo getLastNovel() {
        // Reads the whole history list only to take its first row.
        ArrayList<NovelInfo> all = getAllNovels();
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * A stored book by its id (with its reading progress), or null when it is not stored.
     */
    public synchronized NovelInfo findNovel(int novelId) {
        String uid = userId();
        SQLiteDatabase db = recordDb();
        // Both joins are LEFT, so a stored book is found even with no progress and no collection.
        // A book with no NovelInfo row gives null.
        Cursor c = db.rawQuery("SELECT n.*, r.lastReadTime, r.lastReadChapterId, r.lastReadChapterName, s.actionTime"
                + " FROM NovelInfo n"
                + " LEFT JOIN '" + DatabaseSchema.novelReadRecordTableName(uid) + "' r ON r.novelId = n.novelId"
                + " LEFT JOIN Collection s ON s.novelId = n.novelId AND s.userId=?"
                + " WHERE n.novelId=?", new String[]{uid, String.valueOf(novelId)});
        ArrayList<NovelInfo> list = readNovels(c);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Keeps the chapter being read, and when, as the book's reading progress.
     */
    public synchronized void recordProgress(int novelId, app.progress.ProgressRecord record) {
        if (novelId <= 0 || record == null) {
            return;
        }
        ContentValues r = new ContentValues();
        r.put("lastReadChapterId", record.getChapterIndex());
        r.put("lastReadTime", record.getTimestamp());
        String table = DatabaseSchema.novelReadRecordTableName(userId());
        // update returns the number of rows changed. 0 means the book has no record yet, so a row
        // is inserted with only the id, chapter and time.
        if (recordDb().update(table, r, "novelId=?", new String[]{String.valueOf(novelId)}) == 0) {
            r.put("novelId", novelId);
            recordDb().insertWithOnConflict(table, null, r, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Keeps a reading event (its id and JSON text) until it is uploaded; the same id replaces it.
     */
    public synchronized void trackEvent(String eventId, String eventContent) {
        if (TextUtils.isEmpty(eventId)) {
            return;
        }
        // The event table has no user column; its rows are read back by getPendingUpload.
        ContentValues v = new ContentValues();
        v.put("eventID", eventId);
        v.put("eventContent", eventContent);
        db().insertWithOnConflict("readNovelEvent", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private ArrayList<NovelInfo> readNovels(Cursor c) {
        return readRows(c, BookShelfManager::readNovel);
    }

    /**
     * Every row of the cursor, read by row; the cursor is closed.
     */
    private static <T> ArrayList<T> readRows(Cursor c, Function<Cursor, T> row) {
        // The finally closes the cursor even when row throws, e.g. from getColumnIndexOrThrow on a
        // missing column.
        ArrayList<T> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                list.add(row.apply(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The reading progress kept for a book, or null.
     */
    public synchronized SimpleNovelRecordEntity getRecord(int novelId) {
        // A book with a record row is returned even when its read time is 0, unlike in
        // getAllNovels.
        Cursor c = recordDb().rawQuery("SELECT * FROM '" + DatabaseSchema.novelReadRecordTableName(userId()) + "' WHERE novelId=?",
                new String[]{String.valueOf(novelId)});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            SimpleNovelRecordEntity e = new SimpleNovelRecordEntity();
            e.setNovelId(novelId);
            e.setLastReadTime(c.getLong(c.getColumnIndexOrThrow("lastReadTime")));
            e.setChapterIndex(c.getInt(c.getColumnIndexOrThrow("lastReadChapterId")));
            e.setChapterTitle(c.getString(c.getColumnIndexOrThrow("lastReadChapterName")));
            // progress comes from lastReadChapterProgress and pageIndex from
            // lastReadChapterMaxProgress.
            e.setProgress(c.getInt(c.getColumnIndexOrThrow("lastReadChapterProgress")));
            e.setPageIndex(c.getInt(c.getColumnIndexOrThrow("lastReadChapterMaxProgress")));
            return e;
        } finally {
            c.close();
        }
    }

    // ---- chapters ----

    /**
     * Replaces the stored chapter list of a book.
     */
    public synchronized void saveChapters(int novelId, List<ChapterInfo> chapters) {
        // A null list keeps what is stored, while an empty list clears it.
        if (chapters == null) {
            return;
        }
        SQLiteDatabase db = db();
        String table = DatabaseSchema.chapterInfoTableName(novelId);
        // The chapter table is per book and is created on the book's first save, outside the
        // transaction.
        if (!tableExists(db, table)) {
            db.execSQL(DatabaseSchema.buildChapterInfoTable(novelId));
        }
        db.beginTransaction();
        try {
            // Deleting every row first makes the new list replace the old one, e.g. saving 3
            // chapters over 5 stored leaves 3. If anything in the loop throws, the transaction
            // restores the old rows. The table name is wrapped in single quotes, which SQLite
            // accepts as an identifier here.
            db.delete("'" + table + "'", null, null);
            for (ChapterInfo chapter : chapters) {
                if (chapter == null) {
                    continue;
                }
                ContentValues v = new ContentValues();
                v.put("chapterId", chapter.chapterIndex);
                v.put("chapterName", chapter.name);
                v.put("amount", chapter.amount);
                v.put("audio", chapter.audioUrl);
                v.put("isPublished", chapter.published);
                v.put("isAbnormal", chapter.abnormal);
                v.put("playTime", chapter.playTime);
                v.put("lyric", chapter.lyric);
                v.put("nextChapterIdx", chapter.nextChapterIdx);
                v.put("previousChapterIdx", chapter.previousChapterIdx);
                db.insertWithOnConflict("'" + table + "'", null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored chapter list of a book in chapter order; empty when none is stored.
     */
    public synchronized ArrayList<ChapterInfo> getChapters(int novelId) {
        ArrayList<ChapterInfo> list = new ArrayList<>();
        SQLiteDatabase db = db();
        String table = DatabaseSchema.chapterInfoTableName(novelId);
        // No table means no chapters were ever saved; the table is not created here.
        if (!tableExists(db, table)) {
            return list;
        }
        Cursor c = db.rawQuery("SELECT * FROM '" + table + "' ORDER BY chapterId", null);
        try {
            while (c.moveToNext()) {
                ChapterInfo chapter = new ChapterInfo();
                chapter.chapterIndex = c.getInt(c.getColumnIndexOrThrow("chapterId"));
                chapter.name = c.getString(c.getColumnIndexOrThrow("chapterName"));
                chapter.amount = c.getInt(c.getColumnIndexOrThrow("amount"));
                chapter.audioUrl = c.getString(c.getColumnIndexOrThrow("audio"));
                chapter.published = c.getInt(c.getColumnIndexOrThrow("isPublished"));
                chapter.abnormal = c.getInt(c.getColumnIndexOrThrow("isAbnormal"));
                chapter.playTime = c.getInt(c.getColumnIndexOrThrow("playTime"));
                chapter.lyric = c.getString(c.getColumnIndexOrThrow("lyric"));
                chapter.nextChapterIdx = c.getInt(c.getColumnIndexOrThrow("nextChapterIdx"));
                chapter.previousChapterIdx = c.getInt(c.getColumnIndexOrThrow("previousChapterIdx"));
                list.add(chapter);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---- offline reading records (uploaded later) ----

    /**
     * Stores reading records made offline (book id, chapter, time of reading) for upload.
     */
    public synchronized void importRecords(List<TaskState> records) {
        if (records == null) {
            return;
        }
        SQLiteDatabase db = recordDb();
        String table = DatabaseSchema.chapterReadRecordTableName(userId());
        db.beginTransaction();
        try {
            // Each record is appended, so the same record imported twice is stored twice; isSync 0
            // marks it as not uploaded.
            for (TaskState state : records) {
                if (state == null) {
                    continue;
                }
                ContentValues v = new ContentValues();
                // The TaskState counters carry the book id and the chapter, and getPlayRecords
                // reads them back into the same fields.
                v.put("novelId", state.getDownloadedCount());
                v.put("chapterId", state.getTotalCount());
                v.put("readTime", state.getStartTime());
                v.put("isSync", 0);
                db.insert("'" + table + "'", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The reading records not uploaded yet, sorted by book: the book id in downloadedCount, the
     * chapter in totalCount and the reading time in startTime.
     */
    public synchronized ArrayList<TaskState> getPlayRecords() {
        ArrayList<TaskState> list = new ArrayList<>();
        Cursor c = recordDb().rawQuery("SELECT * FROM '" + DatabaseSchema.chapterReadRecordTableName(userId())
                + "' WHERE isSync=0 ORDER BY novelId, readTime", null);
        try {
            while (c.moveToNext()) {
                TaskState state = new TaskState();
                state.downloadedCount = c.getInt(c.getColumnIndexOrThrow("novelId"));
                state.setTotalCount(c.getInt(c.getColumnIndexOrThrow("chapterId")));
                state.startTime = c.getLong(c.getColumnIndexOrThrow("readTime"));
                list.add(state);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Drops the reading records once they are uploaded.
     */
    public synchronized void clearOfflineRecords() {
        // Deletes every row of the current user's record table, whatever its isSync value; other
        // users' tables keep theirs.
        recordDb().delete("'" + DatabaseSchema.chapterReadRecordTableName(userId()) + "'", null, null);
    }

    /**
     * The reading events waiting for upload: their ids and their JSON texts, or null when none
     * wait.
     */
    public synchronized Pair<List<String>, List<String>> getPendingUpload() {
        Cursor c = db().rawQuery("SELECT eventID, eventContent FROM readNovelEvent", null);
        try {
            // An empty table gives null rather than two empty lists, so callers must check for
            // null.
            if (c.getCount() == 0) {
                return null;
            }
            List<String> ids = new ArrayList<>();
            List<String> events = new ArrayList<>();
            while (c.moveToNext()) {
                // Columns 0 and 1 follow the SELECT order, eventID then eventContent, so the two
                // lists stay index-aligned.
                ids.add(c.getString(0));
                events.add(c.getString(1));
            }
            return new Pair<>(ids, events);
        } finally {
            c.close();
        }
    }

    // ---- search keywords ----

    /**
     * The user's search keywords, the most recent first (type is the record's id).
     */
    public synchronized ArrayList<SearchRecordInfo> getSearchRecords() {
        Cursor c = db().rawQuery("SELECT * FROM SearchRecord WHERE userId=? ORDER BY operateTime DESC", new String[]{userId()});
        return readRows(c, BookShelfManager::readSearch);
    }

    /**
     * The record's id goes into type and its userId into description; addSearchRecord and
     * updateSearchRecord use those same fields.
     */
    private static SearchRecordInfo readSearch(Cursor c) {
        SearchRecordInfo info = new SearchRecordInfo();
        info.setType(c.getInt(c.getColumnIndexOrThrow("id")));
        info.setKeyword(c.getString(c.getColumnIndexOrThrow("key")));
        info.setDescription(c.getString(c.getColumnIndexOrThrow("userId")));
        info.setTimestamp(c.getLong(c.getColumnIndexOrThrow("operateTime")));
        return info;
    }

    public synchronized SearchRecordInfo findSearchRecord(String keyword) {
        // Only the current user's record with exactly this keyword is matched; if several match,
        // the first row is returned.
        Cursor c = db().rawQuery("SELECT * FROM SearchRecord WHERE userId=? AND key=?", new String[]{userId(), keyword});
        try {
            return c.moveToFirst() ? readSearch(c) : null;
        } finally {
            c.close();
        }
    }

    public synchronized void addSearchRecord(SearchRecordInfo info) {
        if (info == null || TextUtils.isEmpty(info.getKeyword())) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("key", info.getKeyword());
        // An empty description means the current user; any other description is stored as the user
        // id.
        v.put("userId", TextUtils.isEmpty(info.getDescription()) ? userId() : info.getDescription());
        v.put("operateTime", info.getTimestamp());
        // insert returns the new row id, or -1 on failure. The id is narrowed to int and kept in
        // type for later updateSearchRecord calls.
        long id = db().insert("SearchRecord", null, v);
        info.setType((int) id);
    }

    /**
     * Marks the keyword with this id as just searched again.
     */
    public synchronized void updateSearchRecord(int type) {
        ContentValues v = new ContentValues();
        v.put("operateTime", System.currentTimeMillis() / 1000);
        // Matches by id alone, not by user.
        db().update("SearchRecord", v, "id=?", new String[]{String.valueOf(type)});
    }

    public synchronized void clearSearchRecords() {
        db().delete("SearchRecord", "userId=?", new String[]{userId()});
    }

    // ---- reader fonts ----

    /**
     * The reader fonts installed, in their display order.
     */
    public synchronized ArrayList<FontConfig> getFontPath() {
        ArrayList<FontConfig> list = new ArrayList<>();
        // Every font read from the table is marked installed.
        Cursor c = db().rawQuery("SELECT * FROM ReadFont ORDER BY orderNum", null);
        try {
            while (c.moveToNext()) {
                FontConfig font = new FontConfig();
                font.setFontId(c.getInt(c.getColumnIndexOrThrow("fontID")));
                font.setFontName(c.getString(c.getColumnIndexOrThrow("name")));
                font.setWeight(c.getInt(c.getColumnIndexOrThrow("weight")));
                font.setHeight(c.getInt(c.getColumnIndexOrThrow("height")));
                font.setFontPath(c.getString(c.getColumnIndexOrThrow("fontPath")));
                font.setImgPathWhite(c.getString(c.getColumnIndexOrThrow("imgPathWhite")));
                font.setImgPathBlack(c.getString(c.getColumnIndexOrThrow("imgPathBlack")));
                font.setFontHash(c.getString(c.getColumnIndexOrThrow("fontHash")));
                font.setUpdateTime(c.getInt(c.getColumnIndexOrThrow("updateTime")));
                font.setInstalled(true);
                list.add(font);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---- short-video recommend list ----

    private static ContentValues recommendMeta(TheaterRecommendEntity e) {
        // Holds the video's details only, with no play progress, so saveRecommendList can update a
        // known video without touching its progress. A missing first episode is stored as 0
        // values, an empty path and index -1.
        ContentValues v = new ContentValues();
        v.put("videoId", e.getVideoId());
        v.put("name", e.getName());
        v.put("isFinished", e.getFinished());
        v.put("isFavorite", e.getFavorite());
        v.put("cover", e.getCover());
        v.put("episodes", e.getEpisodeCount());
        v.put("updateTime", e.getUpdateTime());
        v.put("favoriteCount", e.getFavoriteCount());
        v.put("source", e.getSource());
        TheaterRecommendEntity.RecommendFirstEpisodeEntity first = e.getFirstEpisode();
        v.put("firstEpisode_episodesIdx", first != null ? first.getCurrIndex() : 0);
        v.put("firstEpisode_duration", first != null ? first.getDuration() : 0);
        v.put("firstEpisode_isUnlock", first != null ? first.getUnlock() : 0);
        v.put("firstEpisode_unlockAmount", first != null ? first.getUnlockAmount() : 0);
        v.put("firstEpisode_episodesPath", first != null ? first.getEpisodesPath() : "");
        v.put("firstEpisode_currIndex", first != null ? first.getCurrIndex2() : -1);
        return v;
    }

    private static ContentValues recommendValues(TheaterRecommendEntity e) {
        // Adds the play progress, for rows written whole by insert or REPLACE.
        ContentValues v = recommendMeta(e);
        v.put("lastPlayEpisodeIdx", e.getLastPlayEpisodeIdx());
        v.put("lastPlayEpisodeNum", e.getLastPlayEpisodeNum());
        v.put("lastPlayTime", e.getLastPlayTime());
        v.put("lastPlayDuration", e.getLastPlayDuration());
        v.put("firstEpisodeIdx", e.getFirstEpisodeIdx());
        v.put("nextPlayEpisodeIdx", e.getNextPlayEpisodeIdx());
        v.put("finalEpisodeIdx", e.getFinalEpisodeIdx());
        return v;
    }

    private static TheaterRecommendEntity readRecommend(Cursor c) {
        TheaterRecommendEntity e = new TheaterRecommendEntity();
        e.setVideoId(c.getInt(c.getColumnIndexOrThrow("videoId")));
        e.setName(c.getString(c.getColumnIndexOrThrow("name")));
        e.setFinished(c.getInt(c.getColumnIndexOrThrow("isFinished")));
        e.setFavorite(c.getInt(c.getColumnIndexOrThrow("isFavorite")));
        e.setCover(c.getString(c.getColumnIndexOrThrow("cover")));
        e.setEpisodeCount(c.getInt(c.getColumnIndexOrThrow("episodes")));
        e.setUpdateTime(c.getLong(c.getColumnIndexOrThrow("updateTime")));
        e.setFavoriteCount(c.getInt(c.getColumnIndexOrThrow("favoriteCount")));
        e.setLastPlayEpisodeIdx(c.getInt(c.getColumnIndexOrThrow("lastPlayEpisodeIdx")));
        e.setLastPlayEpisodeNum(c.getInt(c.getColumnIndexOrThrow("lastPlayEpisodeNum")));
        e.setLastPlayTime(c.getInt(c.getColumnIndexOrThrow("lastPlayTime")));
        e.setLastPlayDuration(c.getInt(c.getColumnIndexOrThrow("lastPlayDuration")));
        e.setFirstEpisodeIdx(c.getInt(c.getColumnIndexOrThrow("firstEpisodeIdx")));
        e.setNextPlayEpisodeIdx(c.getInt(c.getColumnIndexOrThrow("nextPlayEpisodeIdx")));
        e.setFinalEpisodeIdx(c.getInt(c.getColumnIndexOrThrow("finalEpisodeIdx")));
        // Null source and null path text are both read back as empty strings.
        String source = c.getString(c.getColumnIndexOrThrow("source"));
        e.setSource(source == null ? "" : source);
        // A first-episode object is set on every row read. A video stored without one reads back
        // with 0 values, an empty path and index -1.
        TheaterRecommendEntity.RecommendFirstEpisodeEntity first = new TheaterRecommendEntity.RecommendFirstEpisodeEntity();
        first.setCurrIndex(c.getInt(c.getColumnIndexOrThrow("firstEpisode_episodesIdx")));
        first.setDuration(c.getInt(c.getColumnIndexOrThrow("firstEpisode_duration")));
        first.setUnlock(c.getInt(c.getColumnIndexOrThrow("firstEpisode_isUnlock")));
        first.setUnlockAmount(c.getInt(c.getColumnIndexOrThrow("firstEpisode_unlockAmount")));
        String path = c.getString(c.getColumnIndexOrThrow("firstEpisode_episodesPath"));
        first.setEpisodesPath(path == null ? "" : path);
        first.setCurrIndex2(c.getInt(c.getColumnIndexOrThrow("firstEpisode_currIndex")));
        e.setFirstEpisode(first);
        return e;
    }

    /**
     * Makes the stored recommend list the given one: new videos are added, known ones get the
     * server's details and keep their play progress, videos no longer listed are dropped. Null
     * clears the list.
     */
    public synchronized void saveRecommendList(List<TheaterRecommendEntity> list) {
        // The whole sync is one transaction, so a failure leaves the previous list as it was.
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            if (list == null) {
                db.delete("TheaterRecommendInfo", null, null);
            } else {
                ArrayList<String> keep = new ArrayList<>();
                for (TheaterRecommendEntity e : list) {
                    if (e == null) {
                        continue;
                    }
                    keep.add(String.valueOf(e.getVideoId()));
                    // Known videos get only the details from recommendMeta, so their play progress
                    // stays. update returns 0 for a new video, which is then inserted with its
                    // full values.
                    int updated = db.update("TheaterRecommendInfo", recommendMeta(e), "videoId=?",
                            new String[]{String.valueOf(e.getVideoId())});
                    if (updated == 0) {
                        db.insert("TheaterRecommendInfo", null, recommendValues(e));
                    }
                }
                // Second pass: every stored video whose id is not in keep is deleted, e.g. stored
                // 1, 2, 3 with a new list of 2, 4 leaves 2 and 4.
                Cursor c = db.rawQuery("SELECT videoId FROM TheaterRecommendInfo", null);
                ArrayList<String> drop = new ArrayList<>();
                try {
                    while (c.moveToNext()) {
                        // Ids are compared as strings, the form used to build keep.
                        String id = String.valueOf(c.getInt(0));
                        if (!keep.contains(id)) {
                            drop.add(id);
                        }
                    }
                } finally {
                    c.close();
                }
                for (String id : drop) {
                    db.delete("TheaterRecommendInfo", "videoId=?", new String[]{id});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized ArrayList<TheaterRecommendEntity> getRecommendList() {
        // The query has no ORDER BY, so the row order is not set by this code.
        Cursor c = db().rawQuery("SELECT * FROM TheaterRecommendInfo", null);
        return readRows(c, BookShelfManager::readRecommend);
    }

    /**
     * The stored recommend list keyed by video id.
     */
    public HashMap<Integer, TheaterRecommendEntity> getTheaterRecommendMap() {
        HashMap<Integer, TheaterRecommendEntity> map = new HashMap<>();
        // A later entry with the same video id replaces the earlier one in the map.
        for (TheaterRecommendEntity e : getRecommendList()) {
            map.put(e.getVideoId(), e);
        }
        return map;
    }

    public synchronized TheaterRecommendEntity getRecommend(int videoId) {
        Cursor c = db().rawQuery("SELECT * FROM TheaterRecommendInfo WHERE videoId=?", new String[]{String.valueOf(videoId)});
        try {
            return c.moveToFirst() ? readRecommend(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Stores a video's details and play progress.
     */
    public synchronized void updateRecommend(TheaterRecommendEntity entity) {
        if (entity == null) {
            return;
        }
        // REPLACE writes the whole row from the entity, play progress included; a new video gets a
        // new row.
        db().insertWithOnConflict("TheaterRecommendInfo", null, recommendValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sets whether the user collected a video, with its new collect count.
     */
    public synchronized void setFavorite(int videoId, boolean favorite, int favoriteCount) {
        ContentValues v = new ContentValues();
        v.put("isFavorite", favorite ? 1 : 0);
        v.put("favoriteCount", favoriteCount);
        // Only updates an existing row; for a video that is not stored, nothing is written.
        db().update("TheaterRecommendInfo", v, "videoId=?", new String[]{String.valueOf(videoId)});
    }

    /**
     * Forgets a video (for example one the server no longer has).
     */
    public synchronized void removeVideo(int videoId) {
        db().delete("TheaterRecommendInfo", "videoId=?", new String[]{String.valueOf(videoId)});
    }
}
