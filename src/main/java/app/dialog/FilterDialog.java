/*
 * Builds, in code, a dialog anchored to the bottom of the screen where the user picks a channel
 * from the catalog's sections, one category of that channel and a finish state, then reports the
 * choice to a listener. The dialog is built on the first show and kept, so later shows reuse its
 * views and the mutable fields category, classifyId, selected and finishState. Click handlers
 * write those fields, and the apply button reads them. Picking a channel clears the category
 * choice and calls showClassifies, which fills the flow layout again and marks the category
 * matching classifyId.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.controller.adapter.SingleTypeFlowLayout;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.mayday.readit.R;

import java.util.ArrayList;
import java.util.List;

import app.meldelor.CallbackHost;
import app.user.CategoryItem;
import app.user.ClassifyCatalog;

/**
 * The book filter sheet of the category and search screens: a channel (the catalog's sections),
 * a category of that channel and the finish state (-1 all, 0 ongoing, 1 completed). Apply hands
 * the choice to the listener with the sort order it was opened with; it goes through
 * CallbackHost like the app's other dialogs.
 */
public class FilterDialog implements CallbackHost.DialogContract {

    public interface OnFilterListener {
        /**
         * From this dialog, confirmed is always true and wordNum is always 0; classify is null
         * when no category is chosen.
         */
        void onFilter(boolean confirmed, int category, ClassifyInfo classify, int finishState, int sort, int wordNum);
    }

    private final Activity activity;
    private final ClassifyCatalog catalog;
    private final OnFilterListener listener;
    private final int sort;
    /**
     * These fields change as the user clicks and are never reset on dismiss, so a dialog closed
     * without apply keeps its picks for the next show.
     */
    private int category;
    private int finishState;
    private int classifyId;
    /**
     * Holds the chosen category, or null until showClassifies finds one whose id equals classifyId
     * or the user taps one.
     */
    private ClassifyInfo selected;
    private Dialog dialog;
    private SingleTypeFlowLayout classifyLayout;

    public static FilterDialog newInstance(Activity activity, int category, int finishState, int classifyId,
                                           ClassifyCatalog catalog, int sort, OnFilterListener listener) {
        return new FilterDialog(activity, category, finishState, classifyId, catalog, sort, listener);
    }

    public FilterDialog(Activity activity, int category, int finishState, int classifyId,
                        ClassifyCatalog catalog, int sort, OnFilterListener listener) {
        this.activity = activity;
        this.category = category;
        this.finishState = finishState;
        this.classifyId = classifyId;
        this.catalog = catalog;
        this.sort = sort;
        this.listener = listener;
    }

    /**
     * Counts as ready only while the dialog is on screen.
     */
    @Override
    public boolean isReady() {
        return isShowing();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void show() {
        // With no activity, or one that is finishing, nothing is built and dialog stays null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = build();
        }
        dialog.show();
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Keeps only the CategoryItem elements of the catalog's sections. A null catalog gives an
     * empty list, and the dialog then shows no channel buttons.
     */
    private List<CategoryItem> sections() {
        List<CategoryItem> list = new ArrayList<>();
        if (catalog != null) {
            for (Object o : catalog.getSections()) {
                if (o instanceof CategoryItem) {
                    list.add((CategoryItem) o);
                }
            }
        }
        return list;
    }

    /**
     * Reads the sections again on each call. If several sections share the category, their
     * category lists are joined in order.
     */
    private List<ClassifyInfo> classifiesOf(int sectionCategory) {
        List<ClassifyInfo> list = new ArrayList<>();
        for (CategoryItem item : sections()) {
            if (item.getCategory() == sectionCategory && item.getClassifyList() != null) {
                for (Object o : item.getClassifyList()) {
                    if (o instanceof ClassifyInfo) {
                        list.add((ClassifyInfo) o);
                    }
                }
            }
        }
        return list;
    }

    private Dialog build() {
        Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16dp to pixels; for example, a density of 2.0 gives 32 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));

        RadioGroup sectionGroup = new RadioGroup(activity);
        sectionGroup.setOrientation(RadioGroup.HORIZONTAL);
        for (CategoryItem item : sections()) {
            RadioButton button = new RadioButton(activity);
            // The RadioGroup needs a distinct id on each button to keep exactly one checked.
            button.setId(View.generateViewId());
            button.setText(item.getName());
            button.setChecked(item.getCategory() == category);
            final int itemCategory = item.getCategory();
            // Switching channel drops the old category, since its id belongs to another channel.
            // The flow layout then lists the new channel's categories.
            button.setOnClickListener(v -> {
                category = itemCategory;
                selected = null;
                classifyId = 0;
                showClassifies();
            });
            sectionGroup.addView(button);
        }
        content.addView(sectionGroup);

        classifyLayout = new SingleTypeFlowLayout(activity);
        content.addView(classifyLayout);
        showClassifies();

        RadioGroup stateGroup = new RadioGroup(activity);
        stateGroup.setOrientation(RadioGroup.HORIZONTAL);
        // states and labels are parallel arrays: index i pairs a finish state with its label.
        int[] states = {-1, 0, 1};
        int[] labels = {R.string.screens_filter_all, R.string.screens_filter_ongoing, R.string.screens_filter_completed};
        for (int i = 0; i < states.length; i++) {
            RadioButton button = new RadioButton(activity);
            button.setId(View.generateViewId());
            button.setText(labels[i]);
            button.setChecked(states[i] == finishState);
            final int state = states[i];
            // The state is stored as soon as it is tapped, not only on apply.
            button.setOnClickListener(v -> finishState = state);
            stateGroup.addView(button);
        }
        content.addView(stateGroup);

        TextView apply = new TextView(activity);
        apply.setText(R.string.screens_filter_confirm);
        apply.setGravity(Gravity.CENTER);
        apply.setPadding(pad, pad / 2, pad, pad / 2);
        apply.setTextColor(ContextCompat.getColor(activity, R.color.white));
        apply.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_solid_ff3c7e_stroke_none_radius_17_5dp));
        // Dismisses before notifying, so the listener runs with the dialog already closed.
        apply.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onFilter(true, category, selected, finishState, sort, 0);
            }
        });
        content.addView(apply, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        d.setContentView(scroll);
        // Docks the window at the bottom at full width; the window can be null, and the layout is
        // then left as it is.
        Window window = d.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return d;
    }

    /** The categories of the chosen channel, the current one marked. */
    private void showClassifies() {
        final List<ClassifyInfo> classifies = classifiesOf(category);
        for (ClassifyInfo info : classifies) {
            // A match here also sets selected. A channel click sets selected to null first, so a
            // miss leaves it null rather than stale.
            info.setSelected(info.getClassifyId() == classifyId);
            if (info.isSelected()) {
                selected = info;
            }
        }
        // Each call installs a fresh adapter over the new list, replacing the previous channel's
        // items.
        classifyLayout.setAdapter(new SingleTypeFlowLayout.Adapter<ClassifyInfo>() {
            {
                items.addAll(classifies);
            }

            @Override
            public View getView(ViewGroup parent, int position) {
                ClassifyInfo info = getItem(position);
                TextView view = new TextView(activity);
                // 8dp of horizontal padding and half that vertically.
                int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
                view.setPadding(pad, pad / 2, pad, pad / 2);
                view.setText(info.getName());
                view.setTextColor(ContextCompat.getColor(activity, info.isSelected() ? R.color.color_ff3c7e : R.color.color_black_to_white_70));
                return view;
            }

            @Override
            public void onItemClick(int position) {
                // Clears every flag before marking the tapped item, so only one category is
                // highlighted. notifyDataSetChanged then redraws the text colors.
                for (ClassifyInfo info : classifies) {
                    info.setSelected(false);
                }
                selected = getItem(position);
                selected.setSelected(true);
                classifyId = selected.getClassifyId();
                notifyDataSetChanged();
            }
        });
    }
}
