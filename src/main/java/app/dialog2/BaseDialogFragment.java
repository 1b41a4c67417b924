/*
 * Base for dialog fragments that show themselves on an activity held by a weak reference.
 * setActivity must be called before show; show does nothing when that activity is gone or
 * finishing. The content view is created once by createContentView and reused on later view
 * creation. Subclasses supply the tag, style and theme, and get hooks after onStart and after the
 * dialog is created. Lifecycle and visibility callbacks are forwarded to the analytics Helper.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.dialog.DialogManager;

import java.lang.ref.WeakReference;

import party.analytics.android.sdk.autotrack.Helper;

public abstract class BaseDialogFragment extends DialogFragment implements DialogManager.DialogContract {

    /**
     * Weak so that a pending dialog does not keep its activity alive; null until setActivity is
     * called.
     */
    public WeakReference activityRef;

    /**
     * Set to true by show before the fragment transaction and to false by dismiss; these are its
     * only writers in this class.
     */
    public boolean showing;

    public View rootView;

    public BaseDialogFragment(){
        // This runs in the constructor, so getStyleResId and getThemeResId must not rely on
        // subclass fields, which are not yet initialised.
        setStyle(getStyleResId(), getThemeResId());
        setCancelable(true);
    }

    public final void setActivity(FragmentActivity activity){
        activityRef = new WeakReference(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first view is kept across view recreation. A reused view still attached to an old
        // parent is detached first, because adding a view that already has a parent throws.
        if(rootView == null){
            rootView = createContentView(inflater, container);
        } else {
            ViewParent viewParent = rootView.getParent();
            if(viewParent instanceof ViewGroup){
                ((ViewGroup) viewParent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        onAfterStart();
    }

    public void onAfterStart() { }

    @Override
    public final boolean isShowing(){
        return showing;
    }

    @Override
    public final void show() {
        try{
            FragmentActivity activity = activityRef == null ? null : (FragmentActivity) activityRef.get();
            // A finishing activity is skipped. An IllegalStateException from show, such as one
            // raised after state is saved, is swallowed, and showing stays true.
            if(activity != null && !activity.isFinishing()){
                showing = true;
                show(activity.getSupportFragmentManager(), getFragmentTag());
            }
        } catch (IllegalStateException e){
        }
    }

    @Override
    public final void dismiss() {
        try{
            // If super.dismiss throws, showing stays true, because the exception skips the
            // assignment.
            super.dismiss();
            showing = false;
        } catch (Exception e){
        }
    }

    public final View getRootView(){
        return rootView;
    }

    @Override
    public final Activity getHostActivity() {
        return activityRef == null ? null : (Activity) activityRef.get();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        onDialogCreated(dialog);
        return dialog;
    }

    public void onDialogCreated(Dialog dialog) { }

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
    public void onResume() {
        super.onResume();
        Helper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Helper.trackFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Helper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    public abstract String getFragmentTag();

    public abstract int getStyleResId();

    public abstract int getThemeResId();

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container);


}
