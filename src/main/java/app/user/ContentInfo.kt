/*
 * Holds the progress details of a video or of a novel chapter and converts them to and from JSON,
 * using -1 for any id that is absent. A round trip through toJson and back keeps this rule,
 * because an id of 0 or below is left out on write and read back as -1.
 */
package app.user

import org.json.JSONObject

class ContentInfo {
    var name: String = ""
    var coverPath: String = ""

    var videoId: Int = -1
    var episodeId: Int = -1
    var episodeNum: Int = -1

    var novelId: Int = -1
    var chapterId: Int = -1
    var chapterName: String = ""
    var chapterPager: Int = -1

    constructor()
    /**
     * Missing keys become -1 or an empty string. Malformed JSON is caught and logged, which leaves
     * every field not yet read at its default.
     */
    constructor(jsonString: String) {
        try {
            val jsonObject = JSONObject(jsonString)
            name = jsonObject.optString("name")
            coverPath = jsonObject.optString("coverPath")
            videoId = jsonObject.optInt("videoId", -1)
            episodeId = jsonObject.optInt("episodeId", -1)
            episodeNum = jsonObject.optInt("episodeNum", -1)
            novelId = jsonObject.optInt("novelId", -1)
            chapterId = jsonObject.optInt("chapterId", -1)
            chapterPager = jsonObject.optInt("chapterPager", -1)
            chapterName = jsonObject.optString("chapterName")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun toJson(): String {
        val jsonObject = JSONObject().apply {
            put("name", name)
            put("coverPath", coverPath)
            if (videoId > 0)
                put("videoId", videoId)
            if (episodeId > 0)
                put("episodeId", episodeId)
            if (episodeNum > 0)
                put("episodeNum", episodeNum)
            if (novelId > 0)
                put("novelId", novelId)
            if (chapterId > 0)
                put("chapterId", chapterId)
            if (chapterPager > 0)
                put("chapterPager", chapterPager)
            // A blank chapterName is left out, just like ids that are not positive.
            if (!chapterName.isBlank())
                put("chapterName", chapterName)
        }
        return jsonObject.toString()
    }

    fun isPlayable() : Boolean{
        // True for a video, or for a novel together with a chapter. For example, novelId 5 with
        // chapterId -1 gives false.
        return videoId>0 || (novelId>0 && chapterId>0)
    }

    fun hasVideo() : Boolean{
        return videoId>0
    }



}
