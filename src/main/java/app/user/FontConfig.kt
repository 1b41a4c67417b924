/*
 * Describes a font that is filled from a JSON object. The enabled, installed, download progress
 * and size fields are never read from JSON and keep their defaults until set elsewhere.
 */
package app.user

import org.json.JSONObject

/**
 * 字体配置
 */
class FontConfig() {
    var fontId = 0
    var fontName = ""
    var weight = 0
    var height = 0
    var fontPath = ""
    var imgPathWhite = ""
    var imgPathBlack = ""
    var fontHash = ""
    var updateTime = 0

    var enabled = false //是否是选中字体
    var installed = false //是否已安装

    var downloadProgress = 0   //下载进度
    var fileSize = 0

    /**
     * A null object leaves every field at its default, and missing keys give 0 or "" through
     * optInt and optString; note the JSON keys "fontID" and "name" feed fontId and fontName.
     */
    constructor(jo: JSONObject?) : this() {
        if (jo != null) {
            fontId = jo.optInt("fontID")
            fontName = jo.optString("name")
            weight = jo.optInt("weight")
            height = jo.optInt("height")
            fontPath = jo.optString("fontPath")
            imgPathWhite = jo.optString("imgPathWhite")
            imgPathBlack = jo.optString("imgPathBlack")
            fontHash = jo.optString("fontHash")
            updateTime = jo.optInt("updateTime")
        }
    }
}
