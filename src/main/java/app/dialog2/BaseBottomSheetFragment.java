package app.dialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Base of the app's bottom sheets: the content comes from getLayoutId, the theme from getStyle,
 * and each start sizes the sheet from getHeight and getPeekHeight (MATCH_PARENT meaning the
 * screen's height) and dims the page behind by getDimAmount. onViewReady runs once the content
 * exists, onDismissed once the sheet is gone.
 */
public abstract class BaseBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Public and read in onStart, so a value set before the sheet exists is applied when it
     * starts; setDraggable also applies it at once.
     */
    public boolean draggable = true;

    /**
     * Layout inflated as the sheet's content; it must be a valid layout resource.
     */
    public abstract int getLayoutId();

    /**
     * The theme of the sheet; 0 keeps the default one.
     */
    public int getStyle() {
        return 0;
    }

    public float getDimAmount() {
        return 0.5f;
    }

    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * How much of the sheet shows when it opens; MATCH_PARENT (the default) is the screen's
     * height, so the whole sheet shows.
     */
    public int getPeekHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void onViewReady(View view) {
    }

    public void onDismissed() {
    }

    /**
     * Whether the sheet follows a drag; applied now if the sheet is up, else when it starts.
     */
    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
        BottomSheetBehavior<?> behavior = getBehavior();
        if (behavior != null) {
            behavior.setDraggable(draggable);
        }
    }

    /**
     * Shows the sheet unless the manager has already saved its state.
     */
    public void showDialog(FragmentManager fragmentManager) {
        // A commit after state is saved throws, so the call is dropped rather than deferred; a
        // null manager is ignored too.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return;
        }
        // The class name is the tag, so every instance of one subclass shares a tag.
        show(fragmentManager, getClass().getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a nonzero style replaces the theme, and it has to be set here, before the dialog is
        // built.
        if (getStyle() != 0) {
            setStyle(STYLE_NORMAL, getStyle());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing waits for onStart, when the dialog and its sheet view exist; with no dialog there
        // is nothing to size.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setDimAmount(getDimAmount());
        }
        View sheet = getDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            ViewGroup.LayoutParams params = sheet.getLayoutParams();
            params.height = getHeight();
            sheet.setLayoutParams(params);
        }
        BottomSheetBehavior<?> behavior = getBehavior();
        if (behavior != null) {
            int peek = getPeekHeight();
            // MATCH_PARENT is -1, not a pixel height, so it becomes the screen height: on a 2340
            // px tall display the peek is 2340, and the sheet opens fully.
            behavior.setPeekHeight(peek == ViewGroup.LayoutParams.MATCH_PARENT
                    ? getResources().getDisplayMetrics().heightPixels : peek);
            // Applied on every start so the field's value wins over the behavior's default.
            behavior.setDraggable(draggable);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        onDismissed();
    }

    private BottomSheetBehavior<?> getBehavior() {
        // Null when there is no dialog or it is not a BottomSheetDialog.
        return getDialog() instanceof BottomSheetDialog ? ((BottomSheetDialog) getDialog()).getBehavior() : null;
    }
}
