/*
 * Fixed set of source labels. Each constant holds the string value that getCoinItems sends as its
 * source request parameter.
 */
package app.user;

public enum PaySource {

    ME("mePage"),
    READ("readChapter"),
    VIDEO("videoPlay"),
    SYS_NOTICE("sysNotice"),
    NOVEL_DETAIL("detailsPage"),
    USER_NOTICE("userNotice"),
    PUSH("push"),
    BANNER("bannner"),
    FLOATING("floating"),
    RECHARGE("rechargePage"),
    REWARD("rewardPage"),
    SUGGESTED_CONTENT("suggestedContent"),
    READ_RECOMMEND("endOfBookRecommendation"),
    DETAIL_RECOMMEND("bookDetailsRecommendation"),
    DAILY_RECOMMEND("dailyRecommendation"),
    FAVORITE("favoritePage"),
    HISTORY("history"),
    HOME_RECOMMEND("homeRecommend"),
    CATEGORY("category"),
    SEARCH("search"),
    AFTER_BUY("afterBuy"),
    APP_LAUNCH("appLaunch"),
    RANK("rank"),
    DEEP_LINK("deepLink"),
    PAID_CHAPTER("paidChapter"),
    AUTO_POPUP("autoPopup"),
    VIDEO_HOME("videoHome"), VIDEO_RECOMMEND("videoRecommend"), // video related
    FIRST_PAGE("firstPage"),
    PAID_EPISODE("paidEpisode"),
    /**
     * Last constant, with the value unknow.
     */
    UNKNOW("unknow");

    /**
     * Returns a new array of all 31 constants in declaration order, the same contents values()
     * gives. Because a fresh array is built on each call, callers may change it without affecting
     * others.
     */
    public static final PaySource[] getAll()
    {
        return new PaySource[]{ME, READ, VIDEO, SYS_NOTICE, NOVEL_DETAIL, USER_NOTICE,
                PUSH, BANNER, FLOATING, RECHARGE, REWARD, SUGGESTED_CONTENT,
                READ_RECOMMEND, DETAIL_RECOMMEND, DAILY_RECOMMEND, FAVORITE,
                HISTORY, HOME_RECOMMEND, CATEGORY, SEARCH, AFTER_BUY, APP_LAUNCH,
                RANK, DEEP_LINK, PAID_CHAPTER, AUTO_POPUP, VIDEO_HOME, VIDEO_RECOMMEND,
                FIRST_PAGE, PAID_EPISODE, UNKNOW};
    }

    /**
     * The string sent on requests, which need not match the constant name: NOVEL_DETAIL, for
     * example, sends detailsPage.
     */
    public final String value;

    PaySource(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }

}
