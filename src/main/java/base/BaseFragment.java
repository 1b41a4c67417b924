package base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: the content view is inflated from getLayoutId once and kept in
 * rootView (a second onCreateView hands back the same view, taken off its old parent), and once it
 * exists initViews sets the page up, finding its views with findView.
 * <p>
 * The callers name the layout getLayoutId or getLayoutRes and the set-up initViews or initView:
 * getLayoutId and initViews default to the other name, so a subclass overrides whichever it uses.
 */
public abstract class BaseFragment extends Fragment {

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per fragment instance. Later calls reuse it, so its state
        // survives.
        if (rootView == null) {
            // Not attached here: the fragment manager adds the returned view to the container.
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else {
            ViewParent parent = rootView.getParent();
            // A view that still has a parent cannot be added to another, so it is detached first.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This also runs again when a kept rootView is returned, so initViews must cope with views
        // already set up.
        initViews();
    }

    public int getLayoutId() {
        return getLayoutRes();
    }

    public int getLayoutRes() {
        // Resource 0 cannot be inflated, so a subclass must override getLayoutId or getLayoutRes.
        return 0;
    }

    public void initViews() {
        initView();
    }

    public void initView() {
    }

    /**
     * A view of the content view, or null before it is created.
     */
    public <T extends View> T findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * Identifies the page among its siblings in a pager (used as the pager's item id); by default
     * its kind, as the reader's drawer pages tell theirs apart.
     */
    public int getPageId() {
        return getPageType();
    }

    /**
     * The kind of page, for hosts that hold pages of several kinds.
     */
    public int getPageType() {
        return 0;
    }

    /**
     * Resumed and not hidden.
     */
    public boolean isVisibleToUser() {
        return isResumed() && !isHidden();
    }

    /**
     * Visible to the user with its view on screen.
     */
    public boolean isShownNow() {
        return isVisibleToUser() && isVisible();
    }

    /**
     * Whether the activity behind a context is still usable: not finishing and not destroyed.
     * A null context, or one with no activity behind it, is not.
     */
    public static boolean isActivityAlive(Context context) {
        // Walks the chain of wrappers down to the Activity, if there is one.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityValid(Context context) {
        return isActivityAlive(context);
    }

    public static boolean checkActivityAvailable(Context context) {
        return isActivityAlive(context);
    }
}
