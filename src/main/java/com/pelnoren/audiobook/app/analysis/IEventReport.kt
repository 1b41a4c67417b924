/*
 * Lists the user actions the app reports for analytics. EventManager implements it and forwards
 * each call to Branch, Firebase and Facebook under per-platform event names.
 */
package com.pelnoren.audiobook.app.analysis

interface IEventReport {
    /**
     * 登陆
     */
    fun userLogin(userId: String)

    /**
     * 注册
     */
    fun newUserRegister(userId: String)

    /**
     * Takes no parameters; EventManager adds the current user id itself.
     */
    fun clickAdPlay()

    fun adPlayDone()

    /**
     * 购买章节
     */
    fun buyChapter(novelId: Int, coinCounts: Int, chapterCounts: Int, type: String)

    /**
     * 新用户订阅章节
     */
    fun newUserSubscribedChapter(novelId: Int, coinCounts: Int, chapterCounts: Int)

    /**
     * 购买
     */
    fun newUserBuyChapter(novelId: Int, coinCounts: Int, chapterCounts: Int)

    /**
     * 跳转 Deep Link
     */
    fun deepLinkJump(novelId: String?)

    /**
     * 搜索
     */
    fun novelSearch(key: String)

    /**
     * 详情
     */
    fun novelDetail(novelId: Int)

    /**
     * 详情 阅读
     */
    fun novelDetailRead(novelId: Int)
}
