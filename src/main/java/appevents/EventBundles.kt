/*
 * Builds the Bundle for one batch of app events and, when the batch type is CUSTOM_APP_EVENTS,
 * adds a JSON array of filtered custom events. createEventBundle calls buildCustomEventsArray,
 * which drops deprecated events and events whose checksum fails. It asks isCustomEventsEnabled
 * once for the app's implicit-logging setting. Each method is guarded by CrashShieldHandler: once
 * the object is flagged as crashing, or when a call throws, the method returns its fallback of
 * null or false instead.
 */
package appevents

import android.os.Bundle
import com.facebook.internal.Utility
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.appevents.ondeviceprocessing.RemoteServiceWrapper
import app.eventfilter.DeprecatedEventFilter
import com.facebook.appevents.AppEvent
import org.json.JSONArray

internal object EventBundles {
    private val TAG: String = RemoteServiceWrapper::class.java.simpleName

    @JvmStatic
    fun createEventBundle(eventType: RemoteServiceWrapper.EventType, applicationId: String, appEvents: List<AppEvent>): Bundle? {
        if (CrashShieldHandler.isObjectCrashing(EventBundles::class.java)) {
            return null
        }
        return try {
            val eventBundle = Bundle()
            eventBundle.putString("event", eventType.toString())
            eventBundle.putString("app_id", applicationId)

            // 自定义事件需要验证校验值是否有效，校验值合法则保留，否则舍弃
            if (RemoteServiceWrapper.EventType.CUSTOM_APP_EVENTS == eventType) {
                val customEvents = buildCustomEventsArray(appEvents, applicationId)
                // A null or empty array gives a null bundle, so a batch with no sendable events
                // produces nothing. A null array throws on the !! and ends in the catch, which
                // also returns null.
                if (customEvents!!.length() == 0) {
                    return null
                }
                eventBundle.putString("custom_events", customEvents.toString())
            }
            // Other event types carry only the event and app_id keys.
            eventBundle
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, EventBundles::class.java)
            null
        }
    }

    // 转换事件列表为JSON数组，同时移除无意义事件
    private fun buildCustomEventsArray(appEvents: List<AppEvent>, applicationId: String): JSONArray? {
        if (CrashShieldHandler.isObjectCrashing(this)) {
            return null
        }
        return try {
            val eventsArray = JSONArray()

            // Filtering runs on a copy, so the caller's list is left as it was passed.
            val events = appEvents.toMutableList()
            DeprecatedEventFilter.removeDeprecatedEvents(events)

            // 只需查询一次是否开启
            val eventEnabled: Boolean = isCustomEventsEnabled(applicationId)
            // Example: with the setting off, a batch of one explicit event, one implicit event and
            // one event with a bad checksum yields an array of one.
            for (event in events) {
                if (!event.isChecksumValid) {
                    Utility.logd(TAG, "Event with invalid checksum: $event")
                    continue
                }

                // 非自定义事件直接上传，自定义事件仅在开启了自定义事件上传时才上传
                if ((!event.isImplicit || event.isImplicit && eventEnabled)) {
                    eventsArray.put(event.jsonObject)
                }
            }

            eventsArray
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this)
            null
        }
    }

    private fun isCustomEventsEnabled(applicationId: String): Boolean {
        if (CrashShieldHandler.isObjectCrashing(this@EventBundles)) {
            return false
        }
        return try {
            val settings = FetchedAppSettingsManager.queryAppSettings(applicationId, false)
            // A null settings result counts as disabled.
            settings?.supportsImplicitLogging() ?: false
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, this@EventBundles)
            false
        }
    }
}
