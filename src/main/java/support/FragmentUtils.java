package support;

import android.content.Context;

/**
 * Fragment checks for auto-tracking, for AndroidX and platform fragments alike.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Whether the page is a fragment the user sees now: resumed, not hidden, visible by its hint,
     * and so is every parent fragment. Anything that is not a fragment gives false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isFragment(Object page) {
        if (page instanceof androidx.fragment.app.Fragment) {
            androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) page;
            // Walks up to the root fragment. A child counts as unseen when any parent is paused,
            // hidden or has its hint off.
            for (androidx.fragment.app.Fragment f = fragment; f != null; f = f.getParentFragment()) {
                if (!f.isResumed() || f.isHidden() || !f.getUserVisibleHint()) {
                    return false;
                }
            }
            return true;
        }
        if (page instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) page;
            // The same check for platform fragments, which have their own parent chain.
            for (android.app.Fragment f = fragment; f != null; f = f.getParentFragment()) {
                if (!f.isResumed() || f.isHidden() || !f.getUserVisibleHint()) {
                    return false;
                }
            }
            return true;
        }
        // Activities and other pages are not fragments, so they never pass here.
        return false;
    }

    /** The activity that hosts the fragment, or null when it is not attached or not a fragment. */
    @SuppressWarnings("deprecation")
    public static Context getHostContext(Object page) {
        if (page instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) page).getActivity();
        }
        if (page instanceof android.app.Fragment) {
            return ((android.app.Fragment) page).getActivity();
        }
        // A detached fragment returns null from getActivity(), so both null cases look the same to
        // callers.
        return null;
    }
}
