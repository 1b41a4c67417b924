/*
 * Base page fragment. Subclasses supply the view through createContentView, and the base records
 * the inflater, the root view and a destroyed flag around it. The resume, pause, hidden,
 * user-visible-hint and view-created callbacks call their super method first and then report the
 * event to the analytics Helper.
 */
package app.banner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import party.analytics.android.sdk.autotrack.Helper;

public abstract class PageFragmentBase extends Fragment {
    public View rootView;
    public LayoutInflater layoutInflater;
    public boolean viewDestroyed = false;
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * This method is final, so subclasses build views only through createContentView. The flag is
     * reset because the same fragment can create a view again after onDestroyView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = createContentView(inflater, container, savedInstanceState);
        viewDestroyed = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        // The root view is detached from its parent, and the reference dropped, only when a parent
        // exists.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
                rootView = null;
            }
        }
        super.onDestroyView();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Helper.trackOnHiddenChanged(this, hidden);
    }


    @Override
    public void onPause() {
        super.onPause();
        Helper.trackFragmentPause(this);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Helper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }


    @Override
    public void onResume() {
        super.onResume();
        Helper.trackFragmentResume(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Helper.trackFragmentViewCreated(this, view, savedInstanceState);
    }
}
