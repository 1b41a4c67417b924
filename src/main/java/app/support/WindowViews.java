package app.support;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tags.TagIds;
import analytics.core.ActivityTracker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Tools that use the "WindowManager" to reflectively access the list of open application windows,
 * including the "DecorView" which every {@link Activity} has at the root of its view hierarchy.
 * These tools help find {@link View} instances that correspond to UI elements of interest such
 * as the open {@link Menu} item views in the Action Bar.
 *
 */
@SuppressWarnings("JavadocReference")
public abstract class WindowViews
{
	public static boolean initialized;
	public static Object windowManager;
	public static Class decorViewClass;
	public static Class popupDecorClass;
	public static Class listMenuItemViewClass;
	public static Method getItemDataMethod;
	public static Field viewsField;
	public static boolean viewsIsList;
	public static boolean viewsIsArray;

	/**
	 * Returns true if the given class is the window decor class or the popup decor class.
	 * @param viewClass The view class to check.
	 * @return true when the class is one of the decor classes.
	 */
	public static boolean isDecorOrPopupClass(@NonNull Class viewClass)
	{
		if (!initialized)
			init();
		return (viewClass == decorViewClass || viewClass == popupDecorClass);
	}

	/**
	 * Searches the open windows for the {@link View} that corresponds to the given
	 * {@link MenuItem}. Popup windows are searched first.
	 *
	 * @param item The {@link MenuItem} to look for.
	 * @return The matching View, or null.
	 */
	@Nullable
	public static View findMenuItemView(MenuItem item)
	{
		if (item == null)
			return null;
		init();
		View view = null;
		View[] views = getRootViews();

		try
		{
			//noinspection ForLoopReplaceableByForEach
			for (int index = 0, count = views.length; index < count; ++index)
			{
				View rootView = views[index];
				// Popup windows are searched first, so a menu item shown in an overflow popup wins
				// over any match in the Activity's own window.
				if (rootView.getClass() == popupDecorClass)
				{
					// May throw IllegalAccessException or InvocationTargetException from the
					// reflective calls; the outer catch then returns whatever view was set so far,
					// usually null.
					view = findViewForMenuItem(rootView, item);
					if (view != null)
						break;
				}
			}

			if (view == null)
			{
				//noinspection ForLoopReplaceableByForEach
				for (int index = 0, count = views.length; index < count; ++index)
				{
					View rootView = views[index];
					if (rootView.getClass() != popupDecorClass)
					{
						view = findViewForMenuItem(rootView, item);
						if (view != null)
							break;
					}
				}
			}

			// Fallback when no direct walk matched: only the subtrees of views that ViewChecks
			// marks as menu item views are searched.
			if (view == null)
				view = findInViews(views, item);
		}
		catch (Exception ignored)
		{
		}
		return view;
	}

	@Nullable
	public static View findInViews(View[] rootViews, MenuItem item)
	{
		View view = null;

		if (item == null || rootViews == null)
			return null;

		try
		{
			View found = null;
			//noinspection ForLoopReplaceableByForEach
			for (int index = 0, viewCount = rootViews.length; index < viewCount; ++index)
			{
				View rootView = rootViews[index];
				ArrayList<View> menuItemFinds = collectMenuItemViews(rootView);
				for (int j = 0; j < menuItemFinds.size(); ++j)
				{
					found = findViewForMenuItem(menuItemFinds.get(j), item);
					if (found != null)
						break;
				}
				if (found != null)
					break;
			}
			view = found;
		}
		catch (Exception ignored)
		{
		}
		return view;
	}

	/**
	 * Returns every descendant that ViewChecks treats as a menu item view, in depth-first order
	 * with a parent before its children; returns an empty list, never null, for a non-ViewGroup.
	 */
	public static ArrayList<View> collectMenuItemViews(View rootView)
	{
		ArrayList<View> list = new ArrayList<>();
		if (!(rootView instanceof ViewGroup))
			return list;
		ViewGroup group = (ViewGroup) rootView;

		//noinspection ForLoopReplaceableByForEach
		for (int index = 0, count = group.getChildCount(); index < count; ++index)
		{
			View childView = group.getChildAt(index);
			if (ViewChecks.isMenuItemView(childView))
				list.add(childView);
			ArrayList<View> sub = collectMenuItemViews(childView);
			if (!sub.isEmpty())
				list.addAll(sub);
		}

		return list;
	}

	/**
	 * Finds the current tab view of a {@link TabHost} whose current tab tag equals the given tag.
	 * @param tag The tab tag to look for.
	 * @return The current tab view, or null.
	 */
	@Nullable
	public static View findViewByTag(String tag)
	{
		if (TextUtils.isEmpty(tag))
			return null;
		init();
		View[] views = getRootViews();

		try
		{
			//noinspection ForLoopReplaceableByForEach
			for (int index = 0; index < views.length; index++)
			{
				View rootView = views[index];
				if (rootView.getClass() != popupDecorClass)
				{
					View view = findTabView(rootView, tag);
					if (view != null)
						return view;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return null;
	}

	@Nullable
	public static View findViewForMenuItem(final View parentView,
											final MenuItem item)
			throws IllegalAccessException, InvocationTargetException
	{
		if (ViewChecks.isSupportedMenuItem(item)
				&& item.getItemId() == android.R.id.home
				&& ViewChecks.isToolbar(parentView.getParent())
				&& parentView instanceof ImageButton)
		{
			// Possibly the navigation (up) button of a Toolbar
			View nav = (View) ReflectionUtils.getFieldValueByClassNames(
					new String[]{
							"androidx.appcompat.widget.Toolbar",
							"android.support.v7.widget.Toolbar",
							"android.widget.Toolbar"
					},
					parentView.getParent(),
					"mNavButtonView"
			);

			// The Toolbar's navigation button is matched by identity with its mNavButtonView
			// field; any other ImageButton falls through to the item data check below.
			if (nav != null && nav == parentView)
				return parentView;
		}

		if (getMenuItemData(parentView) == item)
			return parentView;
		if (parentView instanceof ViewGroup)
		{
			for (int index = 0; index < ((ViewGroup) parentView).getChildCount(); ++index)
			{
				View view = findViewForMenuItem(((ViewGroup) parentView).getChildAt(index), item);
				if (view != null)
				{
					// Records the child's position within its direct parent the first time it is
					// found; an existing tag is kept so later searches do not overwrite it.
					if (view.getTag(TagIds.childIndex) == null)
						view.setTag(TagIds.childIndex, String.valueOf(index));
					return view;
				}
			}
		}
		return null;
	}

	@Nullable
	public static View findTabView(View view, String tag)
	{
		// A TabHost whose current tag does not match is still searched through its children, so a
		// nested TabHost can match.
		if (TextUtils.equals(tag, getTabTag(view)))
			return (View) ReflectionUtils.invokeMethod(view, "getCurrentTabView");
		else if (view instanceof ViewGroup)
		{
			for (int index = 0; index < ((ViewGroup) view).getChildCount(); ++index)
			{
				View result = findTabView(((ViewGroup) view).getChildAt(index), tag);
				if (result != null)
					return result;
			}
		}
		return null;
	}

	public static Object getMenuItemData(final View view)
			throws IllegalAccessException, InvocationTargetException
	{
		// The ListMenuItemView check requires both lookups from init() to have worked; if the
		// method lookup failed while the class was found, invoke throws NullPointerException,
		// which findMenuItemView's catch absorbs.
		if (view.getClass() == listMenuItemViewClass)
			return getItemDataMethod.invoke(view);
		else if (ViewChecks.isListItemView(view) ||
				ViewChecks.isNavigationItemView(view) ||
				ViewChecks.isMenuItemView(view) ||
				ViewChecks.isBottomNavigationItemView(view)
			)
			return ViewChecks.getItemData(view);
		else
			return null;
	}

	@Nullable
	public static String getTabTag(View view)
	{
		if (view instanceof TabHost)
			return (String) ReflectionUtils.invokeMethod(view, "getCurrentTabTag");
		else
			return null;
	}

	/**
	 * This gets all root views being displayed as part of the UI rendering system.
	 * These windows are retrieved either from the current activity's window, or from
	 * the static WindowManager reference that requires reflection to retrieve but
	 * provides all windows on the screen.
	 *
	 * @return Array of root View windows.
	 */
	@NonNull
	public static View[] getRootViews()
	{
		View[] views = new View[0];
		// Without the WindowManagerGlobal instance only the current Activity's decor view is
		// available, and that view is null when the window is not active.
		if (windowManager == null)
		{
			View view = null;
			Activity activity = ActivityTracker.getCurrentActivity();
			if (activity != null)
			{
				Window window = activity.getWindow();
				if (window.isActive())
					view = window.getDecorView();
			}
			// Can return a one-element array holding null, unlike the reflective branch, which
			// always filters nulls.
			return activity == null ? views : new View[]{view};
		}

		try
		{
			View[] viewArray = null;
			if (viewsIsList)
			{
				// On API levels where mViews is an ArrayList it is copied into an array so callers
				// can iterate without touching the live list.
				ArrayList<View> list = (ArrayList<View>) viewsField.get(windowManager);
				if (list != null)
					viewArray = list.toArray(views);
			}
			else if (viewsIsArray)
				viewArray = (View[]) viewsField.get(windowManager);

			if (viewArray != null)
				views = viewArray;
		}
		catch (Exception ignored)
		{
		}
		// The reflective array can contain null slots, so they are removed before callers
		// dereference each root view.
		return nonNull(views);
	}

	@NonNull
	public static View[] nonNull(@NonNull View[] views)
	{
		List<View> nonNull = new ArrayList<>(views.length);
		for (View view : views)
		{
			if (view != null)
				nonNull.add(view);
		}
		View[] nonNullViews = new View[nonNull.size()];
		nonNull.toArray(nonNullViews);
		return nonNullViews;
	}

	/**
	 * Initializes the reflective lookups once. Any part that fails is skipped.
	 */
	public static void init()
	{
		// Each lookup below has its own try, so one missing internal class leaves only its own
		// field null; initialized is set even if all lookups fail, and nothing is retried.
		if (initialized)
			return;

		try
		{
			Class managerClass = Class.forName("android.view.WindowManagerGlobal");
			viewsField = managerClass.getDeclaredField("mViews");
			Field wmField = managerClass.getDeclaredField("sDefaultWindowManager");

			viewsField.setAccessible(true);
			if (viewsField.getType() == ArrayList.class)
				viewsIsList = true;
			else if (viewsField.getType() == View[].class)
				viewsIsArray = true;

			wmField.setAccessible(true);
			windowManager = wmField.get(null);
		}
		catch (NoSuchFieldException | IllegalAccessException | ClassNotFoundException ignored)
		{
		}

		try
		{
			listMenuItemViewClass = Class.forName("com.android.internal.view.menu.ListMenuItemView");
			Class<?> itemDataInterface =
					Class.forName("com.android.internal.view.menu.MenuView$ItemView");
			getItemDataMethod = itemDataInterface.getDeclaredMethod("getItemData");
		}
		catch (ClassNotFoundException | NoSuchMethodException ignored)
		{
		}

		try
		{
			// From API 23 (M) the decor view class name differs; the nested PhoneWindow name is
			// tried before the top-level DecorView name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				try
				{
					decorViewClass = Class.forName("com.android.internal.policy.PhoneWindow$DecorView");
				}
				catch (ClassNotFoundException e)
				{
					decorViewClass = Class.forName("com.android.internal.policy.DecorView");
				}
			}
			else
				decorViewClass = Class.forName("com.android.internal.policy.impl.PhoneWindow$DecorView");
		}
		catch (ClassNotFoundException ignored)
		{
		}

		try
		{
			// The popup root class was renamed at API 23 (M); only one name is tried per API
			// level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				popupDecorClass = Class.forName("android.widget.PopupWindow$PopupDecorView");
			else
				popupDecorClass = Class.forName("android.widget.PopupWindow$PopupViewContainer");
		}
		catch (ClassNotFoundException ignored)
		{
		}

		initialized = true;
	}
}
