package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The tags of a book as small labels in a {@link SingleTypeFlowLayout}, one label per tag (shown
 * in its string form).
 */
public class TagAdapter extends SingleTypeFlowLayout.Adapter<Object> {

    private final Context context;

    public TagAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(ViewGroup parent, int position) {
        TextView view = new TextView(context);
        // Sizes are in dp and truncated to px: at density 2.75, 10 dp gives 27 px and 4 dp gives
        // 11 px.
        float density = context.getResources().getDisplayMetrics().density;
        int horizontal = (int) (10 * density);
        int vertical = (int) (4 * density);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setSingleLine(true);
        // Any item type works, because String.valueOf turns it into a label.
        view.setText(String.valueOf(getItem(position)));
        return view;
    }
}
