package base;

import statusbar.StatusBarUtils;

/**
 * Base of the fragments of MVP screens; it adds the status bar height, which pages drawn under the
 * status bar pad their top with.
 */
public abstract class BaseMVPFragment extends BaseFragment {

    public int getStatusBarHeight() {
        // Throws when the fragment is not attached to a context.
        return StatusBarUtils.getStatusBarHeight(requireContext());
    }
}
