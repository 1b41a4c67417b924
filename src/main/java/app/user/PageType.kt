/*
 * Pairs each tracked page with an integer code and resolves a code back to its page.
 */
package app.user

/**
 *
 * 埋点：页面类型
 */
enum class PageType(val code: Int) {
    /**发现*/
    HOME_DISCOVER(1),
    /**播放页*/
    PLAYING(2),
    /**首页配置页*/
    HOME_LIB(3),
    /**首页剧场页*/
    HOME_THEATER(4),
    /**首页广场页*/
    HOME_REWARD(5),
    /**首页我的页*/
    HOME_ME(6),
    /**阅读页*/
    READING(7);

    companion object {
        fun fromCode(code: Int): PageType? {
            // Linear scan over all constants; a code that matches none of them, such as 8, returns
            // null.
            for (pageType in values()) {
                if (pageType.code == code) {
                    return pageType
                }
            }
            return null
        }
    }
}
