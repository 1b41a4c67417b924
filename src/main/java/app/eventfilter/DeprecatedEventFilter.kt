/*
 * Filters app events against a server-fetched settings string: loadConfig parses it into whole
 * event names to drop and per-event lists of parameter names to strip, and the two public filters
 * apply those rules in place to a caller's list or parameter map. initialize must run first, since
 * both filters return their input untouched while enabled is false. Every entry point first asks
 * CrashShieldHandler whether this object is marked as crashing and returns early if so, and routes
 * any Throwable to it instead of letting it escape.
 */
package app.eventfilter

import org.json.JSONObject
import com.facebook.internal.Utility
import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEvent

object DeprecatedEventFilter {
    /**
     * Rules for events that are kept but lose some parameters; rebuilt from scratch on each
     * successful parse.
     */
    private val eventFilters: MutableList<DeprecatedEvent> = ArrayList()
    private val deprecatedEventNames: MutableSet<String> = HashSet()
    private var enabled = false
    @JvmStatic
    fun initialize() {
        if (CrashShieldHandler.isObjectCrashing(DeprecatedEventFilter::class.java)) return
        try {
            // Set before loading, so filtering is switched on even when the settings are missing
            // or fail to parse.
            enabled = true
            loadConfig()
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, DeprecatedEventFilter::class.java)
        }
    }

    @JvmStatic
    fun stripDeprecatedParams(parameters: MutableMap<String, Any?>, eventName: String) {
        if (CrashShieldHandler.isObjectCrashing(DeprecatedEventFilter::class.java)) return
        try {
            if (!enabled) return
            // Keys and filters are copied first so entries can be removed from parameters while
            // looping without a ConcurrentModificationException; e.g. a rule for "purchase"
            // listing "a" turns {a, b} sent with "purchase" into {b}.
            val currentParams = ArrayList(parameters.keys)
            for (filter in ArrayList(eventFilters)) {
                if (filter.eventName != eventName) continue
                for (param in currentParams) {
                    if (filter.deprecateParams.contains(param)) {
                        parameters.remove(param)
                    }
                }
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, DeprecatedEventFilter::class.java)
        }
    }

    @JvmStatic
    fun removeDeprecatedEvents(events: MutableList<AppEvent>) {
        if (CrashShieldHandler.isObjectCrashing(DeprecatedEventFilter::class.java)) return
        try {
            if (!enabled) return
            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                // A null entry makes !! throw into the catch, which leaves the entries after it
                // unchecked.
                if (deprecatedEventNames.contains(event!!.name)) {
                    iterator.remove()
                }
            }
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, DeprecatedEventFilter::class.java)
        }
    }

    @Synchronized
    fun loadConfig() {
        if (CrashShieldHandler.isObjectCrashing(this)) return
        try {
            val config = FetchedAppSettingsManager.queryAppSettings(FacebookSdk.getApplicationId(), false)
            if (config == null) return
            val jsonString = config.restrictiveDataSetting
            if (jsonString == null || jsonString.isEmpty()) return
            val json = JSONObject(jsonString)
            // Cleared only after the JSON has parsed, so an unparseable string leaves the previous
            // rules in force.
            eventFilters.clear()
            val keys = json.keys()
            while (keys.hasNext()) {
                val eventName = keys.next()
                val eventConfig = json.getJSONObject(eventName) ?: continue
                // E.g. {"e1":{"is_deprecated_event":true},"e2":{"deprecated_param":["p"]}} adds e1
                // to the dropped names and a rule stripping p from e2; an entry without the array
                // gets a rule with an empty list.
                if (eventConfig.optBoolean("is_deprecated_event")) {
                    deprecatedEventNames.add(eventName)
                } else {
                    val paramsArray = eventConfig.optJSONArray("deprecated_param")
                    val deprecatedParams: MutableList<String> = ArrayList()
                    val rule = DeprecatedEvent(eventName, deprecatedParams)
                    if (paramsArray != null) {
                        rule.deprecateParams = Utility.convertJSONArrayToList(paramsArray)
                    }
                    eventFilters.add(rule)
                }
            }
        } catch (e: Exception) {
            // malformed settings are ignored
        } catch (t: Throwable) {
            CrashShieldHandler.handleThrowable(t, this)
        }
    }

    class DeprecatedEvent(val eventName: String, var deprecateParams: List<String>)
}
