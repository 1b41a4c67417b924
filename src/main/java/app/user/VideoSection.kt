/*
 * Models a named section of videos parsed from JSON, with each VideoItem describing a series and
 * its first episode as an EpisodeInfo. Section and item names go through LanguageHelper's text
 * conversion. A second constructor builds a section from a title alone.
 */
package app.user

import app.language.LanguageHelper
import org.json.JSONObject

class VideoSection {

    var videos: MutableList<VideoItem>? = null
    var source: SourceType = SourceType.NoneType//区域标识
    var name = ""
    /**
     * Neither constructor sets visible or selectedIndex, so they keep false and -1 until changed
     * from outside.
     */
    var visible = false
    var recommendId = 0
    var selectedIndex = -1 //选中下标

    class VideoItem {
        var videoId = 0
        var name = ""
        var isFinished = 0//是否完结
        var isFavorite = 0 //是否收藏
        var cover = ""
        var episodes = 0//总集数
        var updateTime = 0
        var firstEpisodeIdx = 0
        var lastPlayEpisodeIdx = 0
        var lastPlayDuration = 0
        var firstEpisode: EpisodeInfo? = null

        class EpisodeInfo {
            var duration = 0//时长
            var episodesIdx = 0//集数
            var episodesPath = ""
            var isUnlock = 0
            var unlockAmount = 0

            constructor(json: JSONObject?) {
                if (json != null) {
                    episodesIdx = json.optInt("episodesIdx")
                    duration = json.optInt("duration")
                    isUnlock = json.optInt("isUnlock")
                    unlockAmount = json.optInt("unlockAmount")
                    episodesPath = json.optString("episodesPath")
                }
            }
        }

        constructor(json: JSONObject?) {
            if (json != null) {
                videoId = json.optInt("videoId")
                name = LanguageHelper.getInstance().convertText(json.optString("name"))
                isFinished = json.optInt("isFinished")
                isFavorite = json.optInt("isFavorite")
                cover = json.optString("cover")
                episodes = json.optInt("episodes")
                updateTime = json.optInt("updateTime")
                lastPlayEpisodeIdx = json.optInt("lastPlayEpisodeIdx")
                firstEpisodeIdx = json.optInt("firstEpisodeIdx")
                lastPlayDuration = json.optInt("lastPlayDuration")
                // firstEpisode is never null after parsing: a missing "firstEpisode" key gives
                // EpisodeInfo(null), whose fields all stay 0 or empty.
                firstEpisode = EpisodeInfo(json.optJSONObject("firstEpisode"))
            }
        }
    }

    constructor(json: JSONObject?) {
        if (json != null) {
            // The area code comes from the "from" key; a missing key gives 0, which maps to
            // NoneType.
            source = SourceType.fromType(json.optInt("from"))
            val array = json.optJSONArray("list")
            if (array != null) {
                // An absent or empty "list" leaves videos null; otherwise each entry becomes one
                // VideoItem, in order.
                if (array.length() > 0) {
                    videos = ArrayList()
                    for (i in 0 until array.length()) {
                        videos!!.add(VideoItem(array.optJSONObject(i)))
                    }
                }
            }
            name = LanguageHelper.getInstance().convertText(json.optString("name"))
            recommendId = json.optInt("recommendId")
        }
    }

    /**
     * Builds a section from a title only: source is NoneType, videos stay null and recommendId
     * stays 0.
     */
    constructor(title: String) {
        source = SourceType.NoneType
        name = LanguageHelper.getInstance().convertText(title)
    }

}
