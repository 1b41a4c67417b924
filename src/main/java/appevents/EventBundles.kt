package appevents

import android.os.Bundle
import app.webintent.JsonUtils
import common.RemoteConfigManager
import crashguard.CrashGuard
import app.eventfilter.DeprecatedEventFilter
import events.AnalyticsEvent
import org.json.JSONArray

internal object EventBundles {
    private val TAG: String = AppEvents::class.java.simpleName

    @JvmStatic
    fun createEventBundle(eventType: AppEvents.AppEventType, applicationId: String, appEvents: List<AnalyticsEvent>): Bundle? {
        // Returns null without building anything while CrashGuard reports this class as crashing,
        // so callers must treat null as "send nothing".
        if (CrashGuard.isCrashing(EventBundles::class.java)) {
            return null
        }
        return try {
            val eventBundle = Bundle()
            eventBundle.putString("event", eventType.toString())
            eventBundle.putString("app_id", applicationId)

            // 自定义事件需要验证校验值是否有效，校验值合法则保留，否则舍弃
            if (AppEvents.AppEventType.CUSTOM_APP_EVENTS == eventType) {
                val customEvents = buildCustomEventsArray(appEvents, applicationId)
                // A custom batch where every event was filtered out yields null rather than an
                // empty "custom_events" array. The !! throws if the builder returned null, and the
                // catch below turns that into null too.
                if (customEvents!!.length() == 0) {
                    return null
                }
                eventBundle.putString("custom_events", customEvents.toString())
            }
            eventBundle
        } catch (e: Throwable) {
            CrashGuard.handleError(e, EventBundles::class.java)
            null
        }
    }

    // 转换事件列表为JSON数组，同时移除无意义事件
    private fun buildCustomEventsArray(appEvents: List<AnalyticsEvent>, applicationId: String): JSONArray? {
        if (CrashGuard.isCrashing(this)) {
            return null
        }
        return try {
            val eventsArray = JSONArray()

            // Copied so the deprecated-event filter can remove items without touching the caller's
            // list.
            val events = appEvents.toMutableList()
            DeprecatedEventFilter.removeDeprecatedEvents(events)

            // 只需查询一次是否开启
            val eventEnabled: Boolean = isCustomEventsEnabled(applicationId)
            for (event in events) {
                // Events failing their checksum are logged and dropped before any other check.
                if (!event.isChecksumValid()) {
                    JsonUtils.logWarning(TAG, "Event with invalid checksum: $event")
                    continue
                }

                // 非自定义事件直接上传，自定义事件仅在开启了自定义事件上传时才上传
                if ((!event.isCustomEvent() || event.isCustomEvent() && eventEnabled)) {
                    eventsArray.put(event.toJson())
                }
            }

            eventsArray
        } catch (e: Throwable) {
            CrashGuard.handleError(e, this)
            null
        }
    }

    private fun isCustomEventsEnabled(applicationId: String?): Boolean {
        if (CrashGuard.isCrashing(this@EventBundles)) {
            return false
        }
        return try {
            // Passes false as the second argument to getConfig; a null result is treated as
            // disabled.
            val settings = RemoteConfigManager.getConfig(applicationId, false)
            settings?.isCustomEventsEnabled() ?: false
        } catch (e: Throwable) {
            CrashGuard.handleError(e, this@EventBundles)
            false
        }
    }
}
