package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.audiobook.data.entity.SearchRecordInfo;
import com.mayday.readit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history shown as word chips in a SingleTypeFlowLayout; a tap hands the record to
 * the item listener.
 */
public class SearchRecordAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(SearchRecordInfo info);
    }

    private final Context context;
    private final List<SearchRecordInfo> items = new ArrayList<>();
    private OnItemClickListener listener;

    public SearchRecordAdapter(Context context, List<SearchRecordInfo> records) {
        this.context = context;
        if (records != null) {
            items.addAll(records);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<SearchRecordInfo> records) {
        items.clear();
        if (records != null) {
            items.addAll(records);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SearchRecordInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchRecordInfo info = getItem(position);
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
        view.setMaxWidth((int) (160 * density));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(ContextCompat.getColor(context, R.color.color_black_to_white_70));
        view.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_solid_black_5_to_white_15_stroke_none_radius_15dp));
        view.setText(info == null ? "" : info.keyword);
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(info);
            }
        });
        return view;
    }
}
