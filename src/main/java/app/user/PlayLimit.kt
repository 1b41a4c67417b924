/*
 * Holds play-count limits read from JSON and compares two instances by value.
 */
package app.user

import org.json.JSONObject

class PlayLimit {
    var maxPlayTimes:Int? = null
    var playTimes:Int? = null
    var display:Boolean? = null

    constructor(json: JSONObject?) {
        if (json != null) {
            // With a non-null object all three fields become non-null, defaulting to 0 or false
            // for missing keys; they stay null only when the object is null.
            maxPlayTimes = json.optInt("maxPlayTimes")
            playTimes = json.optInt("playTimes")
            display = json.optBoolean("isDisplay")
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other == null || other !is PlayLimit) {
            return false
        }

        return !(other.maxPlayTimes != maxPlayTimes ||
                other.playTimes != playTimes ||
                other.display != display)
    }
}
