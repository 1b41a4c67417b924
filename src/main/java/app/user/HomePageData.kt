/*
 * Holds the homePage name read from the "homePage" key, which stays "" when the JSON is null or
 * the key is missing.
 */
package app.user

import org.json.JSONObject

class HomePageData {

    var homePage: String = ""

    constructor()

    constructor(json: JSONObject?) : this() {
        if (json != null) {
            homePage = json.optString("homePage")
        }
    }
}
