/*
 * Shows a drop-down grid of category items, four per row, and reports the picked item to the
 * caller. The constructor copies the given list into the adapter and routes taps through
 * onItemSelected, which dismisses before forwarding. It also posts a height measurement that
 * reaches the height listener after layout. The height listener must be set before that posted
 * call runs, or the value is lost.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mayday.readit.R;

import app.util.DensityUtils;
import app.util.AppLogger;

import java.util.ArrayList;

import app.user.ClassifyItem;

import app.home.ItemSelectListener;

import catalog.ui.CatalogSelectAdapter;
import app.decoration.GridSpacingDecoration;
import app.core.AppConfig;

public class ClassifyPopup extends PopupWindow {
    public final CatalogSelectAdapter classifyAdapter;
    public HeightListener heightListener;

    public ClassifyPopup(Context context, View view, ArrayList<ClassifyItem> items,
                         ItemSelectListener itemSelectListener) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(view);
        // Copies the list, so adding or removing items in the caller's list later does not change
        // the adapter's list.
        ArrayList<ClassifyItem> classifyItems = new ArrayList<>(items);
        RecyclerView classifyLayout = this.getContentView().findViewById(R.id.classify_layout);
        View viewMask = this.getContentView().findViewById(R.id.view_mask);
        // Only when AppConfig reports a known package does the grid get large side padding and
        // cell spacing of 16dp and 12dp.
        if (AppConfig.isKnownPackage()) {
            classifyLayout.setPadding((int) context.getResources().getDimension(R.dimen.padding_large), 0,
                    (int) (context.getResources().getDimension(R.dimen.padding_large)), 0);
            classifyLayout.addItemDecoration(new GridSpacingDecoration(DensityUtils.dpToPx(16f), DensityUtils.dpToPx(12f)));
        }
        classifyLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The mask appears on scroll events with vertical movement and hides on a zero-dy
                // event, such as the one RecyclerView sends after layout.
                viewMask.setVisibility(dy == 0 ? View.GONE : View.VISIBLE);
            }
        });
        classifyLayout.setLayoutManager(new GridLayoutManager(context, 4));
        classifyAdapter = new CatalogSelectAdapter(context);
        classifyAdapter.setListener((classifyItem, i) -> onItemSelected(itemSelectListener, (ClassifyItem) classifyItem, i));
        classifyAdapter.setItems(classifyItems);
        classifyLayout.setAdapter(classifyAdapter);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Posting delays the read until the RecyclerView has been laid out; read here directly,
        // the height would still be 0.
        classifyLayout.post(() -> notifyHeight(classifyLayout));

    }


    /**
     * Dismisses first, then forwards the item and position; with a null listener the tap only
     * closes the popup.
     */
    public final void onItemSelected(ItemSelectListener itemSelectListener, ClassifyItem classifyItem, int i) {
        dismiss();
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(classifyItem, i);
        }
    }

    public final void notifyHeight(RecyclerView view) {
        AppLogger.logDebug("log_pop", view.getHeight());
        if (this.heightListener != null) {
            this.heightListener.onHeightMeasured(view.getHeight());
        }
    }

    public void setHeightListener(HeightListener heightListener) {
        this.heightListener = heightListener;
    }

    /**
     * Passes the index to the adapter's selectByPage to set the highlighted item.
     */
    public void setSelectedIndex(int index) {
        classifyAdapter.selectByPage(index);
    }

    /**
     * Shows the popup directly below the anchor with zero x and y offsets.
     */
    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= 24) {
            showAsDropDown(anchor, 0, 0);
        } else {
            showAsDropDown(anchor, 0, 0);
        }
    }

    public interface HeightListener {
        void onHeightMeasured(int height);
    }

}
