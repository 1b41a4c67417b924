/*
 * Reports a "deeplink:click" event that carries the clicked link and one of the fixed action names
 * from DeepLinkAction.
 */
package app.user

import org.json.JSONException
import org.json.JSONObject

object DeepLinkTracker {
    @Synchronized
    fun reportDeepLinkClick(link: String, eventDeepAction: DeepLinkAction) {
        val params = JSONObject()
        try {
            params.put("link", link)
            params.put("action", eventDeepAction.action)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        EventReporter.getInstance().reportEvent2("deeplink:click", params)
    }

    /**
     * A closed set of actions, where each object's action string is the value sent in the event.
     */
    sealed class DeepLinkAction(val action: String) {
        //"readingPage"
        object ReadingPageAction : DeepLinkAction("readingPage")

        //"novelDetailPage"
        object NovelDetailPageAction : DeepLinkAction("novelDetailPage")

        //"onlyLaunchApp"
        object OnlyLaunchAppAction : DeepLinkAction("onlyLaunchApp")
    }
}
