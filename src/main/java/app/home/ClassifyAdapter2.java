/*
 * Lists classify entries as centered, wrapping text rows and reports each tap to an
 * ItemSelectListener. Every bind stores the entry and its position in view tags and attaches the
 * shared click listener. The click handler reads those tags back. The adapter keeps no selection
 * state.
 */
package app.home;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.mayday.readit.R;

import app.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

import listener.ClickListener;

public class ClassifyAdapter2 extends RecyclerView.Adapter {


    public final ArrayList<ClassifyInfo> items = new ArrayList<>();

    public ItemSelectListener listener;

    public final ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            // Taps do nothing until a listener is set.
            if(listener!=null){
                Object tag = v.getTag(R.id.tag_0);
                int position = 0;
                // If the position tag is missing or not an Integer, the exception is swallowed and
                // position stays 0.
                try {
                    position = (Integer) v.getTag(R.id.tag_1);
                }catch (Exception e){

                }
                // A tap on a view whose tag is not a ClassifyInfo is ignored.
                if(tag instanceof ClassifyInfo){
                    listener.onItemSelected((ClassifyInfo) tag,position);
                }
            }
        }
    };

    @Override
    public ClassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassifyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_page_foot_rv,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((ClassifyViewHolder) holder,position);
    }

    public void onBindItem(ClassifyViewHolder holder, int position) {
        holder.bind(items.get(position),position,clickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ClassifyInfo> data){
        items.clear();
        if(!ListUtils.isEmpty(data)){
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setListener(ItemSelectListener l){
        this.listener = l;
    }

    public static class ClassifyViewHolder extends RecyclerView.ViewHolder{
        public final View rootView;
        public final BaseTextView nameTv;

        public ClassifyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameTv = itemView.findViewById(R.id.home_page_foot_name);
            // Runs once per holder and overrides the inflated layout: the name may wrap over
            // several lines, its width follows its content and its text is centered.
            nameTv.setSingleLine(false);
            nameTv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            nameTv.setGravity(Gravity.CENTER);
        }

        public void bind(ClassifyInfo classifyInfo,int position, ClickListener listener) {
            nameTv.setText(classifyInfo.getName());
            rootView.setTag(R.id.tag_0, classifyInfo);
            rootView.setTag(R.id.tag_1, position);
            // The listener is set again on every bind instead of once in the constructor.
            rootView.setOnClickListener(listener);
        }
    }
}
