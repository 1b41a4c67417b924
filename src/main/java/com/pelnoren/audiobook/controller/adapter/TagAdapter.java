package com.pelnoren.audiobook.controller.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags of a book as small labels, one view per tag, for a flow layout of tags.
 */
public class TagAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> tags = new ArrayList<>();

    public TagAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the tags; entries are shown in their string form, nulls are left out.
     */
    public void setData(List<?> data) {
        tags.clear();
        if (data != null) {
            for (Object tag : data) {
                if (tag != null) {
                    tags.add(String.valueOf(tag));
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public String getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTagView();
        view.setText(getItem(position));
        return view;
    }

    private TextView createTagView() {
        TextView view = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        int horizontal = (int) (10 * density);
        int vertical = (int) (4 * density);
        view.setPadding(horizontal, vertical, horizontal, vertical);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setSingleLine(true);
        return view;
    }
}
