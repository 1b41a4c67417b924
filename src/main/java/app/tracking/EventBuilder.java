/*
 * Assembles analytics event payloads as JSON. The constructor fills one shared properties object
 * with device and library info, and setter methods record optional overrides such as activity,
 * custom time and extra context. Each build method then adds a trace id and type, the autoTrack
 * method tag, an event object under the key event, network type, timezone offset and a context
 * object to that same object, and returns it. The put methods fill only the event object and
 * swallow their own errors, while the build methods return null when a guard fails or an exception
 * escapes. Every build call writes into the one properties instance, so a second build call on the
 * same builder overwrites the keys of the first and returns the same object.
 */
package app.tracking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ListView;

import java.util.Locale;
import java.util.Map;

import analytics.core.DeviceInfo;

import app.support.DebugLog;
import app.support.ReflectionUtils;
import app.support.ViewUtils;

import app.tracking.element.ElementInfo;
import app.timing.TimingTracker;

import org.json.JSONObject;

abstract public class EventBuilder extends PropertyBuilder {
    /**
     * Created once per builder and returned by every build method, so callers receive this same
     * instance, not a new one per call.
     */
    public final JSONObject properties = new JSONObject();
    public Activity activity = null;
    public Object fragment = null;
    /**
     * When non-empty, this replaces the elementType that would otherwise come from the inspected
     * view, dialog or tab.
     */
    public String customElementType = null;
    /**
     * Read only by buildClickEvent, which passes it as the element content; when non-null it wins
     * over content taken from the view.
     */
    public String customElementContent = null;
    /**
     * Zero, the default, means no override; only positive values replace the clock reading in
     * getEventTime.
     */
    public long customTime = 0L;
    /**
     * Extra context set through setProperties or setPropertiesMap; mergeContext stores it under
     * the key context and may add keys to this same object.
     */
    public JSONObject appendProperties = null;

    /**
     * Device and library details are added here once, so they are present in every event this
     * builder produces, whichever build method runs.
     */
    public EventBuilder() {
        super();
        this.addDeviceInfo(properties);
        this.addLibInfo(properties);
    }

    public final int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    // 获取事件发生时
    public final long getEventTime() {
        // For example, after setCustomTime(1500) this returns 1500, while after setCustomTime(0),
        // or with a negative value, it falls back to DeviceInfo.Clock.now().
        long time = (customTime > 0) ? customTime : DeviceInfo.Clock.now();
        return time;
    }

    /**
     * A tracker reading of -1 means unavailable, so each value tries its fallback getter, and a
     * key is written only if the result is not negative. For example, trb -1 with a fallback of
     * 200 yields {trb: 200}, while -1 from both leaves trb out. An exception keeps whatever keys
     * were already written.
     */
    public final JSONObject buildTimingProperties() {
        TimingTracker tracker = TimingTracker.getInstance();
        JSONObject timingProps = new JSONObject();
        try {
            long trb = tracker.getTrb();
            if (trb == -1) trb = tracker.getTrbFallback();
            if (trb > -1) timingProps.put("trb", trb);

            long tsb = tracker.getTsb();
            if (tsb == -1) tsb = tracker.getTsbFallback();
            if (tsb > -1) timingProps.put("tsb", tsb);
        } catch (Exception ex) {
        }
        return timingProps;
    }

    /**
     * Stores appendProperties as the context object when it is non-empty; nothing is written when
     * it is null or empty.
     */
    public void addProperties(JSONObject eventProps) {
        mergeContext(eventProps, this.appendProperties, null);
    }

    /**
     * When both objects have entries, extraProps keys overwrite those in appendProperties; if
     * appendProperties is null or empty, extraProps alone becomes the context.
     */
    public void addExtraProperties(JSONObject eventProps, JSONObject extraProps) {
        mergeContext(eventProps, this.appendProperties, extraProps);
    }

    /**
     * Resolves the clicked element of a dialog. For an AlertDialog or an instance of the reflected
     * dialog class, which is first tried as a button identifier; if no button comes back, the
     * dialog's list is read at position which. Other dialog types give an event with only name,
     * time and any custom element type.
     */
    public final void putDialogClick(JSONObject properties, Activity activity, Dialog dialog, int which) {
        Class dialogClass = ViewUtils.getDialogClass();

        // This check is outside the try, so the IllegalArgumentException reaches the caller;
        // buildDialogClickEvent catches it and returns null.
        if(dialogClass == null){
            throw new IllegalArgumentException("dialog class can't find");
        }
        try {
            JSONObject event = new JSONObject();
            event.put("name", "click");
            event.put("time", this.getEventTime());
            CharSequence content = null;
            ElementInfo dialogInfo = null;
            if (dialog instanceof AlertDialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                Button button = alertDialog.getButton(which);
                if (button != null) {
                    String viewId = ViewUtils.getViewId(button);
                    if (!TextUtils.isEmpty(viewId)) {
                        event.put("elementId", viewId);
                    }
                    if(!TextUtils.isEmpty(button.getText())) {
                        content = button.getText();
                    }
                    // The element info's content, when non-empty, replaces the button text taken
                    // just above.
                    dialogInfo = ViewUtils.getViewElementInfo((View) button);
                    if(!TextUtils.isEmpty(dialogInfo.getContent())){
                        content = dialogInfo.getContent();
                    }
                } else {
                    // A null button sends the lookup to the list. The adapter item supplies text
                    // only when it is a CharSequence. The child view at index which supplies the
                    // id, the element info and, if non-empty, content that overrides the item
                    // text.
                    ListView listView = alertDialog.getListView();
                    if (listView != null) {
                        Object itemValue = listView.getAdapter().getItem(which);
                        if (itemValue instanceof CharSequence) {
                            content = (CharSequence) itemValue;
                        }
                        View childAt = listView.getChildAt(which);
                        if (childAt != null) {
                            String viewId = ViewUtils.getViewId(childAt);
                            if (!TextUtils.isEmpty(viewId)) {
                                event.put("elementId", viewId);
                            }
                            dialogInfo = ViewUtils.getViewElementInfo(childAt);
                            if(!TextUtils.isEmpty(dialogInfo.getContent())){
                                content = dialogInfo.getContent();
                            }
                        }
                    }
                }
            } else  if(dialogClass.isInstance(dialog)) {
                Button button = null;
                try {
                    // A missing method or a failed invocation leaves button null, which sends the
                    // lookup to the list branch.
                    button = (Button) dialog.getClass().getMethod("getButton", int.class).invoke(dialog, which);
                } catch (Exception e) {
                }
                if (button != null) {
                    String viewId = ViewUtils.getViewId(button);
                    if (!TextUtils.isEmpty(viewId)) {
                        event.put("elementId", viewId);
                    }
                    if(!TextUtils.isEmpty(button.getText())) {
                        content = button.getText();
                    }

                    // Here content comes only from the button text; the element info is used for
                    // type, path and selector.
                    dialogInfo = ViewUtils.getViewElementInfo((View) button);
                } else {
                    ListView listView = null;
                    try {
                        // Any reflection or adapter failure is swallowed here, leaving content and
                        // dialogInfo as they were already set.
                        listView = (ListView) dialog.getClass().getMethod("getListView").invoke(dialog);
                        if (listView != null) {
                            Object itemValue = listView.getAdapter().getItem(which);
                            if (itemValue != null && itemValue instanceof CharSequence) {
                                content = (CharSequence) itemValue;
                            }
                            View childAt = listView.getChildAt(which);
                            if (childAt != null) {
                                String viewId = ViewUtils.getViewId(childAt);
                                if (!TextUtils.isEmpty(viewId)) {
                                    event.put("elementId", viewId);
                                }
                                dialogInfo = ViewUtils.getViewElementInfo(childAt);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (content != null){
                event.put("elementContent", content);
            }
            // A custom element type wins; otherwise the type comes from the element info, and with
            // neither the key is left out.
            if (!TextUtils.isEmpty(customElementType)) {
                event.put("elementType", customElementType);
            } else if(dialogInfo != null) {
                event.put("elementType", dialogInfo.getType());
            }

            if(dialogInfo != null) {
                event.put("elementPath", dialogInfo.getPath());
                event.put("elementSelector", dialogInfo.getSelector());
            }

            // Written under the key event, replacing any event object put earlier on the same
            // properties.
            properties.put("event", event);
        } catch (Exception e){}
    }

    /**
     * Fills a click event for a view. An explicit id wins over the view's own id, and an explicit
     * content wins over the element info's content, so callers can label elements without changing
     * the view.
     */
    public final void putViewClick(JSONObject properties, View v, String id, String content, boolean litePath) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "click");
            event.put("time", getEventTime());
            if(TextUtils.isEmpty(id)){
                String viewId = ViewUtils.getViewId(v);
                if (!TextUtils.isEmpty(viewId)) {
                    id= viewId;
                }
            }
            if (!TextUtils.isEmpty(id)){
                event.put("elementId", id);
            }
            ElementInfo info = ViewUtils.getElementInfo(v, litePath);

            if (TextUtils.isEmpty(customElementType)) {
                event.put("elementType", info.getType());
            } else {
                event.put("elementType", customElementType);
            }

            // Only null triggers the fallback, so an empty string passed in is kept and written as
            // empty content.
            if(content == null){
                content = info.getContent();
            }
            if (content != null) {
                event.put("elementContent", content);
            }
            event.put("elementPath", info.getPath());
            event.put("elementSelector", info.getSelector());

            properties.put("event", event);
        } catch (Exception e) {}
    }

    public final void putViewClickWithContent(JSONObject properties, View v, String content, boolean litePath) {
        putViewClick(properties, v, null, content, litePath);
    }


    public final void putCalendarClick(JSONObject properties, CalendarView v, int year, int month, int day) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "click");
            event.put("time", getEventTime());
            String viewId = ViewUtils.getViewId(v);
            if (!TextUtils.isEmpty(viewId)) {
                event.put("elementId", viewId);
            }
            // The litePath flag passed to getElementInfo is true only when the view exists and is
            // currently pressed.
            ElementInfo info = ViewUtils.getElementInfo(v, v!=null && v.isPressed());
            if (TextUtils.isEmpty(customElementType)) {
                event.put("elementType", info.getType());
            } else {
                event.put("elementType", customElementType);
            }
            String content = info.getContent();
            // With no element content, the date becomes the digits of year followed by month and
            // day, each padded with zeros to two places, with no separators: year 7, month 4, day
            // 2 gives 70402. The month is written as received, with no offset.
            if(TextUtils.isEmpty(content)){
                content = String.format(Locale.ENGLISH, "%1$d%2$02d%3$02d", year, month, day);
            }

            event.put("elementContent", content);
            event.put("elementPath", info.getPath());
            event.put("elementSelector", info.getSelector());
            properties.put("event", event);
        } catch (Exception e){}
    }

    /**
     * Builds a click event for an object of the reflected tab class. The tab's getText result is
     * the starting content. When activity is set, fields read by reflection add text from a custom
     * view, element info from the tab's view, and an id from the custom or parent view.
     */
    public final void putClickEvent(JSONObject properties, Object tab) {
        Class tabClass = ViewUtils.getTabClass();
        // Thrown before the try, so it reaches buildTabClickEvent, which then returns null.
        if (tabClass == null) {
            throw new IllegalArgumentException("tab class can't find");
        }

        try {
            JSONObject event = new JSONObject();
            event.put("name", "click");
            event.put("time", getEventTime());
            // Without an activity, this getText result is the only element data written besides
            // name, time and any custom type.
            String content = (String)ReflectionUtils.invokeMethod(tab, "getText");
            View customView = null;
            ElementInfo info = null;
            if (activity != null) {
                // Each field is looked up under two names, one after the other, so either naming
                // on the tab class is read.
                customView = (View) ReflectionUtils.getFieldValue(tabClass, tab, "mCustomView");
                if (customView == null){
                    customView = (View)ReflectionUtils.getFieldValue(tabClass, tab, "customView");
                }

                if(customView != null) {
                    try {
                        StringBuilder textContent = new StringBuilder();
                        String text = null;
                        if (customView instanceof ViewGroup) {
                            text = ViewUtils.collectChildText(textContent, (ViewGroup)customView);
                            if(!TextUtils.isEmpty(text)){
                                // Removes the last character of the joined child text before it is
                                // used.
                                text = text.substring(0, text.length() - 1);
                            }
                        } else {
                            text = ViewUtils.getViewText((View) customView);
                        }
                        // Text from the custom view replaces the getText content only when it is
                        // non-empty.
                        if(!TextUtils.isEmpty(text)){
                            content = text;
                        }
                    } catch (Exception ex){
                        DebugLog.logException(ex);
                    }
                }

                // Element type, path and selector come only from this view; if neither field holds
                // one, those keys are left out unless a custom type is set.
                View tabView = (View) ReflectionUtils.getFieldValue(tabClass, tab, "view");
                if (tabView == null){
                    tabView = (View)ReflectionUtils.getFieldValue(tabClass, tab, "mView");
                }
                if (tabView != null) {
                    info = ViewUtils.getViewElementInfo(tabView);
                }

                // Without a custom view, the tab's parent view is used in its place, only as the
                // source of elementId.
                if(customView == null){
                    customView = (View) ReflectionUtils.getFieldValue(tabClass, tab, "mParent");
                    if(customView == null){
                        customView = (View)ReflectionUtils.getFieldValue(tabClass, tab, "parent");
                    }
                }
            }

            if (customView != null) {
                String viewId = ViewUtils.getViewId(customView);
                if (!TextUtils.isEmpty(viewId)) {
                    event.put("elementId", viewId);
                }
            }

            if (content != null){
                event.put("elementContent", content);
            }

            if (!TextUtils.isEmpty(customElementType)) {
                event.put("elementType", customElementType);
            } else if (info != null) {
                event.put("elementType", info.getType());
            }
            if (info != null) {
                event.put("elementPath", info.getPath());
                event.put("elementSelector", info.getSelector());
            }

            properties.put("event", event);
        } catch (Exception e) {}
    }

    /**
     * Takes screen before title, while buildLeaveEvent takes title before screen and swaps them in
     * its call.
     */
    public final void putLeaveEvent(JSONObject properties, String screen, String title, String referrerTitle, String referrerScreen, long duration) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "leave");
            event.put("time", this.getEventTime());
            // Each null text becomes an empty string, so the leave event always carries all four
            // text keys along with duration.
            if (title == null){
                title = "";
            }
            event.put("title", title);
            if (screen == null){
                screen = "";
            }
            event.put("screen", screen);
            if (referrerTitle == null){
                referrerTitle = "";
            }
            event.put("referrerTitle", referrerTitle);
            if (referrerScreen == null){
                referrerScreen = "";
            }
            event.put("referrerScreen", referrerScreen);
            event.put("duration", duration);
            properties.put("event", event);
        } catch (Exception e){}
    }

    /**
     * Writes the same view event shape as putPageViewEvent, with a null title or screen written as
     * an empty string.
     */
    public final void putFragmentViewEvent(JSONObject properties, Object fragment, String title, String screen) {
        try {
            JSONObject event = new JSONObject();

            if (title == null){
                title = "";
            }

            if (screen == null){
                screen = "";
            }

            event.put("name", "view");
            event.put("time", this.getEventTime());
            event.put("title", title);
            event.put("screen", screen);
            properties.put("event", event);
        } catch (Exception e) {}
    }

    public final void putPageViewEvent(JSONObject properties, String title, String screen) {
        try {
            JSONObject event = new JSONObject();

            if (title == null){
                title = "";
            }

            if (screen == null){
                screen = "";
            }

            event.put("name", "view");
            event.put("time", this.getEventTime());
            event.put("title", title);
            event.put("screen", screen);
            properties.put("event", event);
        } catch (Exception e) {}
    }

    public final void putAppEndEvent(JSONObject properties, long startTime, Long duration) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "appEnd");

            event.put("time", this.getEventTime());
            event.put("appStartTime", startTime);

            // A null duration leaves the key out rather than writing zero.
            if (duration != null) {
                event.put("duration", duration.longValue());
            }
            properties.put("event", event);
        } catch (Exception e){}
    }

    /**
     * Any event name is accepted; title, screen and the two flags are added only for appStart with
     * a non-null stateJson.
     */
    public final void putLifecycleEvent(JSONObject properties, String eventName, JSONObject stateJson) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", eventName);
            event.put("time", this.getEventTime());
            if (stateJson != null && "appStart".equals(eventName)) {
                // optString gives an empty string for a missing key, so title and screen are
                // always present in this case.
                event.put("title", stateJson.optString("title"));
                event.put("screen", stateJson.optString("screen"));

                if (stateJson.has("firstStart")) {
                    // Flags are written as 1 or 0, and only when present. A non-boolean value
                    // makes getBoolean throw, and the catch then leaves properties with no event
                    // object.
                    event.put("firstStart", booleanToInt(stateJson.getBoolean("firstStart")));
                }
                if (stateJson.has("resumeFromBackground")) {
                    event.put("resumeFromBackground",  booleanToInt(stateJson.getBoolean("resumeFromBackground")));
                }
            }
            properties.put("event", event);
        } catch (Exception e){}
    }

    /**
     * Sets method to autoTrack; every build method calls this right after putTrackFlag.
     */
    public final void putAutoTrackFlag(JSONObject properties) {
        addMethod(properties, "autoTrack");
    }

    /**
     * Sets type to track and a new random traceId on each call.
     */
    public final void putTrackFlag(JSONObject properties) {
        addTraceIdAndType(properties, "track");
    }

    // region Obtain used data
    public EventBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * A null or empty map, or one JSONObject cannot convert, sets appendProperties to null and
     * drops any context set earlier.
     */
    public EventBuilder setPropertiesMap(Map map) {
        JSONObject jsonObject = null;
        try {
            if (map != null && map.size() > 0) {
                jsonObject = new JSONObject(map);
            }
        } catch (Exception e){
            jsonObject = null;
        }
        this.appendProperties = jsonObject;
        return this;
    }

    /**
     * Replaces any earlier extra context; the object given is changed in place if extra properties
     * are later merged into it.
     */
    public EventBuilder setProperties(JSONObject properties) {
        this.appendProperties = properties;
        return this;
    }

    public EventBuilder setElementContent(String elementContent) {
        this.customElementContent = elementContent;
        return this;
    }

    public EventBuilder setElementType(String elementType) {
        this.customElementType = elementType;
        return this;
    }

    public EventBuilder setFragment(Object fragment) {
        this.fragment = fragment;
        return this;
    }

    public EventBuilder setCustomTime(long customTime) {
        this.customTime = customTime;
        return this;
    }
    // endregion

    public void putLoginEvent(JSONObject properties, String accountId) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "login");
            event.put("time", this.getEventTime());
            // The lastUserId key is added only for a non-empty account id; putLogoutEvent follows
            // the same rule.
            if (!TextUtils.isEmpty(accountId)) {
                event.put("lastUserId", accountId);
            }
            properties.put("event", event);
        } catch (Exception e) {}
    }

    public void putLogoutEvent(JSONObject properties, String accountId) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", "logout");
            event.put("time", this.getEventTime());
            if (!TextUtils.isEmpty(accountId)) {
                event.put("lastUserId", accountId);
            }
            properties.put("event", event);
        } catch (Exception e) {}
    }

    // region Building
    public JSONObject buildPageViewEvent(String title, String screen) {
        // Requires setActivity to have been called; without it nothing is written and null is
        // returned.
        if (activity == null) return null;
        try {
            // Each step adds its own top-level keys: traceId and type, method, event, networkType,
            // timezoneOffset and context. The other build methods follow this same sequence.
            this.putTrackFlag(properties);
            this.putAutoTrackFlag(properties);

            this.putPageViewEvent(properties, title, screen);
            this.addNetworkType(properties, activity);

            this.addTimezoneOffset(properties);
            this.addProperties(this.properties);
            return this.properties;
        } catch (Exception e) {
        }
        return null;
    }

    public JSONObject buildFragmentViewEvent(Context context, String title, String screen) {
        // The null check here is on the given context, not on activity or fragment.
        if (context == null) return null;
        try {
            this.putTrackFlag(properties);
            this.putAutoTrackFlag(properties);
            this.putFragmentViewEvent(properties, fragment, title, screen);
            this.addNetworkType(properties, context);
            this.addTimezoneOffset(properties);
            this.addProperties(this.properties);
            return this.properties;
        } catch (Exception e) {
        }

        return null;
    }

    public JSONObject buildLeaveEvent(Context context, String title, String screen, String referrerTitle, String referrerScreen, long duration) {
        if (context == null) return null;
        try {
            this.putTrackFlag(properties);
            this.putAutoTrackFlag(properties);
            this.putLeaveEvent(properties, screen, title, referrerTitle, referrerScreen, duration);
            this.addNetworkType(properties, context);
            this.addTimezoneOffset(properties);
            this.addProperties(this.properties);
            return this.properties;
        } catch (Exception e) {
        }
        return null;
    }

    public JSONObject buildAppEndEvent(long appStartTime, Long duration) {
        try {
            this.putTrackFlag(properties);
            this.putAutoTrackFlag(properties);
            this.putAppEndEvent(properties, appStartTime, duration);
            this.addNetworkType(properties, activity);
            this.addTimezoneOffset(properties);
            // The context also carries the trb and tsb timing values, which overwrite keys of the
            // same name in appendProperties.
            this.addExtraProperties(this.properties, this.buildTimingProperties());
            return this.properties;
        } catch (Exception e) {
        }
        return null;
    }

    public JSONObject buildLifecycleEvent( String eventName, JSONObject stateJson) {
        try {
            this.putTrackFlag(properties);
            this.putAutoTrackFlag(properties);
            this.putLifecycleEvent(properties, eventName, stateJson);
            this.addNetworkType(properties, activity);
            this.addTimezoneOffset(properties);
            this.addProperties(this.properties);
            return this.properties;
        } catch (Exception e) {
        }

        return null;
    }

    public JSONObject buildClickEvent(View v, boolean litePath) {
        try {
            this.putTrackFlag(properties);
            this.putAutoTrackFlag(properties);

            // customElementContent is the only content override here; when it is null, the view's
            // element info supplies the text.
            this.putViewClickWithContent(properties, v, this.customElementContent, litePath);
            // A null view throws here, after the event was already filled, and the method then
            // returns null.
            this.addNetworkType(properties, v.getContext());

            this.addTimezoneOffset(properties);
            this.addProperties(this.properties);
            return this.properties;
        } catch (Exception e) {
        }
        return null;
    }

    public JSONObject buildTabClickEvent(Object tab) {
        try {
            this.putTrackFlag(properties);
            this.putAutoTrackFlag(properties);
            this.putClickEvent(properties, tab);
            // The network context is chosen in this order: activity, then the activity of
            // fragment, then the tab itself when it is a View; otherwise null is passed on.
            Context context = activity;
            if (context == null) {
                if (fragment != null) {
                    Activity activity = ViewUtils.getActivityOf(fragment);
                    if (activity != null) {
                        context = activity;
                    } else {
                        context = null;
                    }
                } else if (tab instanceof View) {
                    context = ((View) tab).getContext();
                } else {
                    context = null;
                }
            }
            this.addNetworkType(properties, context);
            this.addTimezoneOffset(properties);
            this.addProperties(this.properties);
            return this.properties;
        } catch (Exception e) {
        }
        return null;
    }

    public JSONObject buildCalendarClickEvent(CalendarView v, int year, int month, int day) {
        try {
            this.putTrackFlag(properties);
            this.putAutoTrackFlag(properties);

            this.putCalendarClick(properties, v, year, month, day);
            this.addNetworkType(properties, v.getContext());

            this.addTimezoneOffset(properties);
            this.addProperties(this.properties);
            return this.properties;
        } catch (Exception e) {
        }
        return null;
    }

    public JSONObject buildMenuClickEvent(Context context, String id, MenuItem item, View v) {
        try {
            // A non-empty menu title becomes the click content; otherwise content falls back to
            // the view's element info. A null item throws, and the method returns null.
            String caption = !TextUtils.isEmpty(item.getTitle()) ? item.getTitle().toString() : null;
            this.putTrackFlag(properties);
            this.putAutoTrackFlag(properties);

            // litePath is always true for menu clicks.
            this.putViewClick(properties, v, id, caption, true);
            this.addNetworkType(properties, context);

            this.addTimezoneOffset(properties);
            this.addProperties(this.properties);
            return this.properties;
        } catch (Exception e) {
        }

        return null;
    }

    public JSONObject buildDialogClickEvent(Dialog dialog, int which) {
        // Both a dialog and an activity set earlier are required; otherwise null is returned
        // before anything is written.
        if (dialog == null || activity == null) return null;
        try {
            this.putTrackFlag(properties);
            this.putAutoTrackFlag(properties);

            this.putDialogClick(properties, activity, dialog, which);
            this.addNetworkType(properties, activity);

            this.addTimezoneOffset(properties);
            this.addProperties(this.properties);
            return this.properties;
        } catch (Exception e) {
        }
        return null;
    }
}
