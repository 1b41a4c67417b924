/*
 * Lists the pages a user can come from, each paired with a string value, and maps such a string
 * back to its entry.
 */
package app.user

/**
 * 类描述：页面来源
 */
enum class PageSource(val value: String) {
    /**
     * 首页
     */
    FIRST_PAGE("firstPage"),

    /**
     * 视频栏目
     */
    VIDEO_HOME("videoHome"),

    /***
     * 活动页
     */
    REWARD_PAGE("rewardPage"),

    /**
     * 我的页面
     */
    ME_PAGE("mePage"),

    /**
     * 追更页
     */
    FAVORITE_PAGE("favoritePage"),

    /**
     * 其他页面
     */
    OTHER_PAGE("otherPage"),

    /***
     * 听书页面
     */
    READING_PAGE("readingPage"),

    /**
     * 小说详情页面
     */
    NOVEL_DETAIL_PAGE("novelDetailPage"),

    /**
     * 短剧推荐页
     */
    VIDEO_RECOMMEND("videoRecommend"),

    ;

    companion object {
        /**
         * 根据字符串值获取页面来源
         * @param value 页面来源的字符串值
         * @return 对应的页面来源枚举，如果找不到则返回OTHER_PAGE
         */
        fun fromValue(value: String?): PageSource {
            // Matching is exact and case-sensitive: "videoHome" gives VIDEO_HOME, while
            // "VideoHome", null or an unknown value gives OTHER_PAGE.
            return values().find { it.value == value } ?: OTHER_PAGE
        }
    }
}
