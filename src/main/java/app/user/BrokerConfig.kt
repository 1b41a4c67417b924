/*
 * Reads broker connection settings (host, port, protocol, username and a list of topic names) from
 * JSON, keeping the defaults when the object is null.
 */
package app.user

import org.json.JSONObject

class BrokerConfig() {
    var host = ""
    /**
     * -1 survives only a null object; a present object without "port" yields 0 from optInt.
     */
    var port = -1
    var protocol = ""
    val topics: MutableList<String> = ArrayList()
    var username = ""
    constructor(json: JSONObject?) : this() {
        if (null != json) {
            host = json.optString("host")
            port = json.optInt("port")
            protocol = json.optString("protocol")
            topics.clear()
            val topicJson = json.optJSONArray("topics")
            if (null != topicJson) {
                if (topicJson.length() > 0) {
                    for (i in 0 until topicJson.length()) {
                        val topic = topicJson.optString(i)
                        topics.add(topic)
                    }
                }
            }
            username = json.optString("username")
        }
    }
}
