package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import analytics.core.ParamsProvider;
import app.tracking.element.ElementInfo;
import party.analytics.android.sdk.annotation.TrackTitle;
import tags.TagIds;

/**
 * Helpers for the app's views and the permissions they depend on, and for what auto-tracked
 * events say about pages and views.
 */
public abstract class ViewUtils {

    /** Whether the app holds the permission; false without a context. */
    public static boolean hasPermission(Context context, String permission) {
        // The grant is read at call time, so a permission revoked later gives false on the next
        // call.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** AppCompat's AlertDialog, whose buttons dialog clicks read by reflection; null without it. */
    public static Class getDialogClass() {
        return ReflectionUtils.findClass("androidx.appcompat.app.AlertDialog");
    }

    /** Material's TabLayout.Tab, whose fields tab clicks read; null without it. */
    public static Class getTabClass() {
        return ReflectionUtils.findClass("com.google.android.material.tabs.TabLayout$Tab");
    }

    /** The entry name of the view's id ("login_button"), or null for a view without an id. */
    public static String getViewId(View view) {
        // NO_ID has no resource entry. Ids made at runtime have none either, and the catch below
        // turns those into null.
        if (view == null || view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** The text a view shows: a text view's text, else its content description; null if none. */
    public static String getViewText(View view) {
        CharSequence text = null;
        if (view instanceof TextView) {
            text = ((TextView) view).getText();
        }
        // The content description stands in when a text view's text is empty and for any view that
        // is not a text view, such as an image button.
        if (TextUtils.isEmpty(text) && view != null) {
            text = view.getContentDescription();
        }
        // An empty text comes back as null, so callers need to test for null only.
        return TextUtils.isEmpty(text) ? null : text.toString();
    }

    /**
     * Appends the text of every visible descendant, each followed by "-", and returns all that
     * the builder holds.
     */
    public static String collectChildText(StringBuilder builder, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Invisible and gone children are skipped with their whole subtree, so hidden text
            // never enters the content.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof ViewGroup && !(child instanceof TextView)) {
                collectChildText(builder, (ViewGroup) child);
            } else {
                String text = getViewText(child);
                if (!TextUtils.isEmpty(text)) {
                    // Example: a row holding "Title" and "Subtitle" gives "Title-Subtitle-".
                    // getElementInfo cuts the last dash.
                    builder.append(text).append('-');
                }
            }
        }
        // Returns everything the builder holds, including text appended before this call. Nested
        // calls share the builder, and their return values are not used.
        return builder.toString();
    }

    /**
     * The full path, which starts at the window's root view.
     */
    public static ElementInfo getViewElementInfo(View view) {
        return getElementInfo(view, false);
    }

    /**
     * Type, text, path and selector of a view. The path names the class of each level from the
     * root down ("FrameLayout/LinearLayout/Button"); the selector adds each level's index among
     * its siblings ("FrameLayout[0]/LinearLayout[1]/Button[0]"). The full path starts at the
     * window's root view, the lite path at the page's content view.
     */
    public static ElementInfo getElementInfo(View view, boolean litePath) {
        if (view == null) {
            return new ElementInfo(null, null, null, null);
        }
        String content;
        if (view instanceof ViewGroup && !(view instanceof TextView)) {
            String text = collectChildText(new StringBuilder(), (ViewGroup) view);
            // Drops the trailing '-' that every appended text carries: "Title-Subtitle-" becomes
            // "Title-Subtitle".
            content = TextUtils.isEmpty(text) ? null : text.substring(0, text.length() - 1);
        } else {
            content = getViewText(view);
        }
        List<String> path = new ArrayList<>();
        List<String> selector = new ArrayList<>();
        View v = view;
        // Climbs from the view to the root, adding each level child first. The lists are reversed
        // afterwards.
        while (v != null) {
            String name = v.getClass().getSimpleName();
            path.add(name);
            selector.add(name + "[" + indexInParent(v) + "]");
            // The content view is added before the loop stops, so a lite path begins with it.
            if (litePath && v.getId() == android.R.id.content) {
                break;
            }
            ViewParent parent = v.getParent();
            // A parent that is not a View (the window's view root at the top) ends the climb.
            v = parent instanceof View ? (View) parent : null;
        }
        Collections.reverse(path);
        Collections.reverse(selector);
        return new ElementInfo(view.getClass().getSimpleName(), content, TextUtils.join("/", path), TextUtils.join("/", selector));
    }

    /** The index a list adapter gave the view (tagged), else its position among its siblings. */
    private static int indexInParent(View view) {
        // A numeric String tag from the adapter wins over the child slot, so an item keeps its
        // adapter index wherever it sits. Any other tag is ignored.
        Object tag = view.getTag(TagIds.childIndex);
        if (tag instanceof String) {
            try {
                return Integer.parseInt((String) tag);
            } catch (NumberFormatException ignored) {
            }
        }
        ViewParent parent = view.getParent();
        // indexOfChild gives -1 for a view its parent does not list. That result is clamped to 0,
        // as is the index of a view without a ViewGroup parent.
        return parent instanceof ViewGroup ? Math.max(0, ((ViewGroup) parent).indexOfChild(view)) : 0;
    }

    /** The activity a fragment (AndroidX or platform) is attached to, or null. */
    public static Activity getActivityOf(Object fragment) {
        // Reflection reaches both the AndroidX and the platform fragment without a compile-time
        // dependency. Any result that is not an Activity becomes null.
        Object activity = ReflectionUtils.invokeMethod(fragment, "getActivity");
        return activity instanceof Activity ? (Activity) activity : null;
    }

    /**
     * (title, screen name) of an activity: the title is its @TrackTitle, else the activity's own
     * title; the screen name is its class name.
     */
    public static Pair<String, String> getPageInfo(Activity activity) {
        TrackTitle trackTitle = activity.getClass().getAnnotation(TrackTitle.class);
        String title;
        if (trackTitle != null) {
            title = trackTitle.title();
        } else {
            CharSequence own = activity.getTitle();
            title = own == null ? null : own.toString();
        }
        return new Pair<>(title, activity.getClass().getName());
    }

    /**
     * (title, screen name) of a fragment page: the title is its @TrackTitle, else its host's
     * title; the screen name is "HostActivity|Fragment". Without an activity given, the
     * fragment's own host is used.
     */
    public static Pair<String, String> getPageInfo(Object page, Activity activity) {
        // A caller that knows the host passes it. Otherwise it is read from the fragment, and it
        // stays null for a fragment with no activity.
        if (activity == null) {
            activity = getActivityOf(page);
        }
        TrackTitle trackTitle = page.getClass().getAnnotation(TrackTitle.class);
        String title = trackTitle != null ? trackTitle.title() : null;
        String screen = page.getClass().getName();
        if (activity != null) {
            if (title == null) {
                // The host's own title rule applies here: its @TrackTitle, else its activity
                // title.
                title = getPageInfo(activity).first;
            }
            // Example: "com.example.MainActivity|com.example.HomeFragment".
            screen = activity.getClass().getName() + "|" + screen;
        }
        // Without a host, the screen is just the fragment's class name and the title may be null.
        return new Pair<>(title, screen);
    }

    /** The extra properties an activity supplies as a ParamsProvider; null otherwise. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getPageProperties(Activity activity) {
        return activity instanceof ParamsProvider ? ((ParamsProvider) activity).getPageParams() : null;
    }

    /**
     * The extra properties of a page: the page's own as a ParamsProvider, else its host
     * activity's (the context); null when neither supplies any.
     */
    @SuppressWarnings("unchecked")
    public static Map getProperties(Context context, Object page) {
        // The page's own provider wins even when it returns null. The host is then not asked.
        if (page instanceof ParamsProvider) {
            return ((ParamsProvider) page).getPageParams();
        }
        Context c = context;
        // Unwraps wrappers, such as a themed context, until an Activity or a plain Context is
        // reached. The Activity test is needed because an Activity is itself a ContextWrapper.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // An application context, or any other context not backed by an activity, gives null.
        return c instanceof Activity ? getPageProperties((Activity) c) : null;
    }
}
