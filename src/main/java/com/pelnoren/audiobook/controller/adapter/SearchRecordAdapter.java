/*
 * Turns search records into word chips for a SingleTypeFlowLayout. The constructor copies the
 * records into the inherited items list. getView builds a new styled TextView for a position each
 * time it is called and reuses none. onItemClick passes the record at a position to the listener.
 */
package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.data.entity.SearchRecordInfo;
import com.mayday.readit.R;

import java.util.List;

/**
 * The search history shown as word chips in a SingleTypeFlowLayout; a tap hands the record to
 * the item listener.
 */
public class SearchRecordAdapter extends SingleTypeFlowLayout.Adapter<SearchRecordInfo> {

    public interface OnItemClickListener {
        void onItemClick(SearchRecordInfo info);
    }

    private final Context context;
    private OnItemClickListener listener;

    /**
     * A null list leaves the adapter empty.
     */
    public SearchRecordAdapter(Context context, List<SearchRecordInfo> records) {
        this.context = context;
        if (records != null) {
            items.addAll(records);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(ViewGroup parent, int position) {
        SearchRecordInfo info = getItem(position);
        // All sizes below are in dp and scaled by density: at density 3.0 the margin is 12 px, the
        // padding is 36 by 18 px, and the maximum width is 480 px.
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (4 * density);
        lp.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(lp);
        int padH = (int) (12 * density);
        int padV = (int) (6 * density);
        view.setPadding(padH, padV, padH, padV);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        // A chip is at most 160 dp wide; a longer keyword stays on one line and ends in an
        // ellipsis.
        view.setMaxWidth((int) (160 * density));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(ContextCompat.getColor(context, R.color.color_black_to_white_70));
        view.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_solid_black_5_to_white_15_stroke_none_radius_15dp));
        // A null record shows an empty chip instead of throwing.
        view.setText(info == null ? "" : info.keyword);
        return view;
    }

    @Override
    public void onItemClick(int position) {
        // Positions past the end are dropped, such as one from a list that has since shrunk; a
        // null listener drops every tap.
        if (listener != null && position < getCount()) {
            listener.onItemClick(getItem(position));
        }
    }
}
