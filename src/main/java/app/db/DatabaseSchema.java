/*
 * Builds CREATE TABLE SQL and table names for the app database and never touches a database
 * itself; every method returns plain strings. One part is a fixed list of shared tables, which
 * AppDatabaseHelper.createTables runs once. The other part is per-user or per-novel tables whose
 * names embed a user ID string, a novel ID, or both. buildBuyRecordTable, buildChapterInfoTable
 * and buildChapterReadRecordTable take their names from the matching name helper, while
 * buildNovelReadRecordTable writes the same prefix inline. As a result, a table created for one ID
 * is later found by calling the helper with that same ID.
 */
package app.db;

import java.util.ArrayList;

/**
 * 数据库建表语句管理类（抽象类，无法实例化）
 * 集中管理所有数据库表的创建SQL，提供静态方法获取各类表的创建语句
 */
public abstract class DatabaseSchema {
    /**
     * 构建购买记录表的建表SQL（动态表名，按userId+novelId区分）
     * @param userId 用户ID（字符串，用于拼接表名）
     * @param novelId 小说ID（int，用于拼接表名）
     * @return 购买记录表建表SQL
     */
    public static String buildBuyRecordTable(String userId, int novelId) {
        // 生成表名：ChapterBuyRecord_用户ID_小说ID
        return "CREATE TABLE '" + buyRecordTableName(userId, novelId) + "' (" +
                "'chapterId' INTEGER NOT NULL," +
                "'buyTime' INTEGER NOT NULL," +
                " PRIMARY KEY ('chapterId'));";
    }

    /**
     * 构建单章信息表的建表SQL（动态表名，按小说ID区分）
     * @param novelId 小说ID（int，用于拼接表名）
     * @return 单章信息表建表SQL
     */
    public static String buildChapterInfoTable(int novelId) {
        // 生成表名：ChapterInfo_小说ID
        return "CREATE TABLE '" + chapterInfoTableName(novelId) + "' (" +
                "'chapterId' INTEGER NOT NULL," +
                "'chapterName' TEXT," +
                "'amount' INTEGER," +
                "'audio' TEXT," +
                "'isPublished' INTEGER," +
                "'isAbnormal' INTEGER," +
                "'playTime' INTEGER," +
                "'lyric' TEXT," +
                "'nextChapterIdx' INTEGER," +
                "'previousChapterIdx' INTEGER," +
                "PRIMARY KEY ('chapterId'));";
    }

    /**
     * 构建单章阅读记录表的建表SQL（动态表名，按用户ID区分）
     * @param userId 用户ID（字符串，用于拼接表名）
     * @return 单章阅读记录表建表SQL
     */
    public static String buildChapterReadRecordTable(String userId) {
        // 生成表名：ChapterReadRecord_用户ID
        return "CREATE TABLE '" + chapterReadRecordTableName(userId) + "' (" +
                "'id' INTEGER NOT NULL," +
                "'novelId' INTEGER NOT NULL," +
                "'chapterId' INTEGER NOT NULL," +
                "'readTime' INTEGER," +
                "'isSync' INTEGER," +
                "PRIMARY KEY ('id'));";
    }

    /**
     * 获取所有需要创建的表SQL列表
     * @return 建表SQL集合（ArrayList<String>）
     */
    public static ArrayList getCreateStatements() {
        // Each call builds a new list of seven statements in a fixed order, and createTables
        // follows that order. Because it stops at the first failing statement, a table's position
        // decides whether it is created when an earlier one fails. NovelInfo already has
        // maxCreateTime and Collection already has actionTime, the columns onUpgrade adds with
        // ALTER TABLE. ReadFont, readNovelEvent and TheaterRecommendInfo carry the same column
        // definitions as onUpgrade's CREATE statements, so both routes give those tables matching
        // columns.
        ArrayList<String> sqlList = new ArrayList<>();
        // GoodsInfo表（商品/交易信息表）
        sqlList.add("CREATE TABLE `GoodsInfo` (" +
                "'id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "'_TRANSACTION` TEXT," +
                "'user` TEXT," + // 用户ID
                "'create_time` INTEGER NOT NULL," + // 创建时间（时间戳）
                "'payload ` TEXT," +
                "'product_id ` TEXT," + // 商品ID
                "'type ` INTEGER NOT NULL DEFAULT 0," + // 类型（默认0）
                "'purchase_time ` INTEGER NOT NULL DEFAULT 0," + // 购买时间（时间戳）
                "'purchase_id ` TEXT," + // 购买ID
                "'purchase ` TEXT," + // 购买详情
                "'purchase_sing ` TEXT," + // 购买签名
                "'consume_time ` INTEGER NOT NULL DEFAULT 0," + // 消耗时间（时间戳）
                "'report_time ` INTEGER NOT NULL DEFAULT 0," + // 上报时间（时间戳）
                "'remark ` TEXT," + // 备注
                "'filter ` INTEGER NOT NULL DEFAULT 0" + // 是否过滤（默认0）
                ");");
        // NovelInfo表（小说信息表）
        sqlList.add("CREATE TABLE 'NovelInfo' (" +
                "'novelId' INTEGER NOT NULL," + // 小说ID
                "'name' TEXT," + // 小说名
                "'cover' TEXT," + // 封面
                "'explain' TEXT," + // 简述
                "'type' INTEGER NOT NULL," + // 类型
                "'playCount' TEXT," + // 播放次数
                "'picture' TEXT," + // 图片
                "'introduce' TEXT," + // 简介
                "'isPublished' INTEGER NOT NULL," + // 是否发布
                "'isFinish' INTEGER NOT NULL," + // 是否完结
                "'chapterUpTime' INTEGER NOT NULL," + // 最新章节更新时间（时间戳）
                "'chapterCount' TEXT," + // 章节数量
                "'tag' TEXT," + // 标签
                "'lastUpChapterName' TEXT," + // 最后更新章节名
                "'lastUpChapterIdx' INTEGER NOT NULL," + // 最后更新章节索引
                "'maxCreateTime' INTEGER NOT NULL," + // 最大创建时间（时间戳）
                "PRIMARY KEY ('novelId')" +
                ");");
        // SearchRecord表（搜索记录表）
        sqlList.add("CREATE TABLE 'SearchRecord' (" +
                "'id'  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0," + // 记录ID（自增）
                "'key'  TEXT," + // 搜索关键词
                "'userId'  TEXT," + // 用户ID
                "'operateTime'  INTEGER NOT NULL DEFAULT 0" + // 操作时间（时间戳，默认0）
                ");");
        // Collection表（收藏表）
        sqlList.add("CREATE TABLE 'Collection' (" +
                "'id'  INTEGER NOT NULL," + // 收藏记录ID
                "'userId'  INTEGER NOT NULL," + // 用户ID
                "'novelId'  INTEGER NOT NULL," + // 小说ID
                "'actionTime'  INTEGER NOT NULL," + // 操作时间（时间戳）
                "PRIMARY KEY ('id')" +
                ")");
        // ReadFont表（阅读字体表）
        sqlList.add("CREATE TABLE 'ReadFont' (" +
                "'fontID'  INTEGER NOT NULL," + // 字体ID
                "'name'  TEXT," + // 字体名
                "'weight'  INTEGER NOT NULL," + // 字体粗细（整数）
                "'height'  INTEGER NOT NULL," + // 字体高度
                "'fontPath'  TEXT," + // 字体文件路径
                "'imgPathWhite'  TEXT," + // 白色背景图片路径
                "'imgPathBlack'  TEXT," + // 黑色背景图片路径
                "'fontHash'  TEXT," + // 字体哈希值
                "'updateTime'  INTEGER NOT NULL," + // 更新时间（时间戳）
                "'orderNum'  INTEGER NOT NULL," + // 排序序号
                "PRIMARY KEY ('fontID')" +
                ")");
        // ReadNovelEvent表（阅读小说事件表）
        sqlList.add("CREATE TABLE 'readNovelEvent' (" +
                "'eventID'  TEXT," + // 事件ID
                "'eventContent'  TEXT," + // 事件内容
                "PRIMARY KEY ('eventID')" +
                ")");
        // TheaterRecommendInfo表（剧院推荐信息表）
        sqlList.add("CREATE TABLE 'TheaterRecommendInfo' (" +
                "'videoId'  INTEGER NOT NULL," + // 视频ID（剧院视频ID）
                "'name'  TEXT," + // 视频名
                "'isFinished'  INTEGER NOT NULL," + // 是否完结
                "'isFavorite'  INTEGER NOT NULL," + // 是否收藏
                "'cover'  TEXT," + // 封面
                "'episodes'  INTEGER NOT NULL," + // 总集数
                "'updateTime'  INTEGER NOT NULL," + // 更新时间（时间戳）
                "'favoriteCount'  INTEGER NOT NULL," + // 收藏数
                "'lastPlayEpisodeIdx'  INTEGER NOT NULL," + // 上次播放集数索引
                "'lastPlayEpisodeNum'  INTEGER NOT NULL," + // 上次播放集数编号
                "'lastPlayTime'  INTEGER NOT NULL," + // 上次播放时间（时间戳）
                "'lastPlayDuration'  INTEGER NOT NULL," + // 上次播放时长
                "'firstEpisodeIdx'  INTEGER NOT NULL," + // 第一集索引
                "'nextPlayEpisodeIdx'  INTEGER NOT NULL," + // 下一集索引
                "'finalEpisodeIdx'  INTEGER NOT NULL," + // 最后一集索引
                "'source'  TEXT," + // 来源
                "'firstEpisode_episodesIdx'  INTEGER NOT NULL," + // 第一集的集索引
                "'firstEpisode_duration'  INTEGER NOT NULL," + // 第一集时长
                "'firstEpisode_isUnlock'  INTEGER NOT NULL," + // 第一集是否解锁
                "'firstEpisode_unlockAmount'  INTEGER NOT NULL," + // 第一集解锁金额
                "'firstEpisode_episodesPath'  TEXT," + // 第一集文件路径
                "'firstEpisode_currIndex'  INTEGER NOT NULL," + // 第一集当前索引
                "PRIMARY KEY ('videoId')" +
                ")");
        // The list is raw-typed but holds only String entries, which createTables casts to
        // ArrayList<String>. The per-user and per-novel tables from the build methods are not part
        // of it. Since every call returns a fresh list, a caller that adds or removes entries does
        // not affect later calls.
        return sqlList;
    }

    /**
     * 构建小说阅读记录表的建表SQL（动态表名，按用户ID区分）
     * @param userId 用户ID（字符串，用于拼接表名）
     * @return 小说阅读记录表建表SQL
     */
    public static String buildNovelReadRecordTable(String userId) {
        // 生成表名：NovelReadRecord_用户ID
        return "CREATE TABLE 'NovelReadRecord_" + userId + "' (" +
                "'novelId' INTEGER NOT NULL," + // 小说ID
                "'lastReadTime' INTEGER," + // 最后阅读时间（时间戳）
                "'lastReadChapterId' INTEGER," + // 最后阅读章节ID
                "'lastReadChapterName' TEXT," + // 最后阅读章节名
                "'lastReadChapterProgress' INTEGER," + // 最后阅读章节进度
                "'lastReadChapterMaxProgress' INTEGER," + // 最后阅读章节最大进度
                "'lastReadNewestChapterId' INTEGER," + // 最新阅读章节ID
                "'nextChapterIdx' INTEGER," + // 下一章索引
                "'previousChapterIdx' INTEGER," + // 上一章索引
                "PRIMARY KEY ('novelId' ASC));";
    }

    /**
     * 生成购买记录表名（辅助方法）
     * @param userId 用户ID（字符串）
     * @param novelId 小说ID（int）
     * @return 购买记录表名：ChapterBuyRecord_用户ID_小说ID
     */
    public static String buyRecordTableName(String userId, int novelId) {
        // Joins the prefix, userId and novelId with underscores, so there is one such table per
        // user and novel pair. For example, userId "u42" and novelId 7 give
        // ChapterBuyRecord_u42_7. A null userId becomes the text null through string
        // concatenation, and buildBuyRecordTable puts this name inside single quotes in its CREATE
        // statement.
        return "ChapterBuyRecord_" + userId + "_" + novelId;
    }

    /**
     * 生成单章信息表名（辅助方法）
     * @param novelId 小说ID（int）
     * @return 单章信息表名：ChapterInfo_小说ID
     */
    public static String chapterInfoTableName(int novelId) {
        // Depends only on novelId, so one chapter table per novel is shared by all users. For
        // example, 1203 gives ChapterInfo_1203, and a negative ID keeps its minus sign, as in
        // ChapterInfo_-5.
        return "ChapterInfo_" + novelId;
    }

    /**
     * 生成单章阅读记录表名（辅助方法）
     * @param userId 用户ID（字符串）
     * @return 单章阅读记录表名：ChapterReadRecord_用户ID
     */
    public static String chapterReadRecordTableName(String userId) {
        // Makes one table per user: userId "u42" gives ChapterReadRecord_u42. Rows for every novel
        // share it and are told apart by their novelId column.
        return "ChapterReadRecord_" + userId;
    }

    /**
     * 生成小说阅读记录表名（辅助方法，与buildNovelReadRecordTable对应）
     * @param userId 用户ID（字符串）
     * @return 小说阅读记录表名：NovelReadRecord_用户ID
     */
    public static String novelReadRecordTableName(String userId) {
        // Produces the same name that buildNovelReadRecordTable writes inline, so the prefix must
        // match in both places if either changes; "u42" gives NovelReadRecord_u42.
        return "NovelReadRecord_" + userId;
    }
}
