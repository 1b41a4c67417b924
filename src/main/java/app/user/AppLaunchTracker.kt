/*
 * Sends at most one "app:launch" event until the launch flag is cleared. triggerAppLaunch sets
 * launchSent under the object's lock, then builds and reports the payload on a DelayedTask.
 * resetLaunchFlag and refreshEnterPage clear the flag so the next trigger reports again.
 * refreshEnterPage also reloads homePage from user settings, and later launch events carry that
 * value.
 */
package app.user

import app.config.AppConfig
import app.db.BookShelfManager
import task.DelayedTask
import app.util.NotificationPermissionUtils
import com.pelnoren.audiobook.app.base.BaseApplication
import org.json.JSONObject

/**
 * Application launch event tracker.
 */
object AppLaunchTracker {
    private var homePage = ""
    private var launchSent = false

    @Synchronized
    fun triggerAppLaunch(type: PageSource, sourceId: String?) {
        if (!launchSent) {
            // The flag is set before the task starts, so every later call reports nothing until
            // one of the two reset methods runs.
            launchSent = true
            DelayedTask(0) { _, _, _ ->
                val data = JSONObject()
                try {
                    data.put("redirect", type.value)
                    data.put("homePage", homePage)
                    // The value is 1 when notifications are enabled and -1 otherwise, never 0.
                    data.put("notificationEnabled", if (NotificationPermissionUtils.areNotificationsEnabled(BaseApplication.getAppContext())) 1 else -1)
                    // For READING_PAGE the sourceId argument is ignored and the last novel on the
                    // bookshelf supplies sourceID; with no such novel the key is left out.
                    if (type === PageSource.READING_PAGE) {
                        val novel = BookShelfManager.getInstance().lastNovel
                        if (novel != null) {
                            data.put("sourceID", novel.novelId)
                        }
                    } else {
                        if (sourceId != null) {
                            data.put("sourceID", sourceId)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                EventReporter.getInstance().reportEvent("app:launch", data)
            }.start()
        }
    }

    fun resetLaunchFlag() {
        this.launchSent = false
    }

    fun refreshEnterPage() {
        this.launchSent = false
        homePage = AppConfig.user().settingEnterPage
    }
}
