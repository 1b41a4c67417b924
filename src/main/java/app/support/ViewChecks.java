package app.support;

import android.view.MenuItem;
import android.view.View;

/**
 * Tells the menu, navigation and toolbar views of the platform, AppCompat and Material apart by
 * their class names, so that no library has to be present for the check.
 */
public abstract class ViewChecks {

    /** Whether the object's class, or one of its superclasses, has one of the names. */
    public static boolean isInstance(Object object, String... classNames) {
        // Walks up from the object's own class, so a subclass of a named class matches too. A null
        // object matches nothing.
        for (Class<?> c = object == null ? null : object.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : classNames) {
                // Names are compared whole and exactly, with the package. A nested class has to be
                // named with '$'.
                if (c.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An item shown in an action bar or toolbar. */
    public static boolean isMenuItemView(View view) {
        // Both the AppCompat class and the platform's internal class are named, since either one
        // may back the bar.
        return isInstance(view, "androidx.appcompat.view.menu.ActionMenuItemView",
                "com.android.internal.view.menu.ActionMenuItemView");
    }

    /** An item of an overflow or popup menu list. */
    public static boolean isListItemView(View view) {
        return isInstance(view, "androidx.appcompat.view.menu.ListMenuItemView",
                "com.android.internal.view.menu.ListMenuItemView");
    }

    /** An item of a NavigationView drawer. */
    public static boolean isNavigationItemView(View view) {
        return isInstance(view, "com.google.android.material.internal.NavigationMenuItemView");
    }

    /** An item of a BottomNavigationView (or another navigation bar). */
    public static boolean isBottomNavigationItemView(View view) {
        return isInstance(view, "com.google.android.material.navigation.NavigationBarItemView",
                "com.google.android.material.bottomnavigation.BottomNavigationItemView");
    }

    /**
     * Takes any Object rather than a View, so a view's parent can be checked without a cast.
     */
    public static boolean isToolbar(Object view) {
        return isInstance(view, "androidx.appcompat.widget.Toolbar", "android.widget.Toolbar");
    }

    /** A menu item that a menu builder made, and so one that a view of the bar can show. */
    public static boolean isSupportedMenuItem(MenuItem item) {
        return isInstance(item, "androidx.appcompat.view.menu.MenuItemImpl",
                "com.android.internal.view.menu.MenuItemImpl");
    }

    /** The MenuItem that an item view shows, read through its getItemData(); null when it has none. */
    public static Object getItemData(View view) {
        // Called by reflection, so every item view class that has a getItemData() answers,
        // whatever library it comes from.
        return ReflectionUtils.invokeMethod(view, "getItemData");
    }
}
