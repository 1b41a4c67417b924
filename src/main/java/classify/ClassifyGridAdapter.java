/*
 * Shows ClassifyInfo entries as grid cells in a RecyclerView, each with a rounded cover image and
 * a name. The constructor builds one ImageOptions that every bind reuses. One ClickListener is
 * shared by all cells: bind stores the entry in the item view's tag, and the listener reads it
 * back to pass the tapped entry to the ItemActionCallback. The item list is kept by reference, so
 * a caller that changes it must notify the adapter.
 */
package classify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.model.ClassifyInfo;
import com.mayday.readit.R;

import app.util.DensityUtils;

import image.ImageOptions;
import image.ImageLoader;

import java.util.ArrayList;

import listener.ClickListener;

import app.home.ItemActionCallback;

import image.ImageRequestBuilder;

import app.image.display.RoundedCornersTransform;

import resource.ResourceUtils;

import app.core.AppConfig;

public class ClassifyGridAdapter extends RecyclerView.Adapter {
    /**
     * Holder for one grid cell; the click listener is attached once here and then serves whatever
     * entry is later bound.
     */
    public static class ClassifyGridViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView coverView;
        public final BaseTextView nameView;

        public ClassifyGridViewHolder(@NonNull View itemView, ClickListener listener) {
            super(itemView);
            itemView.setOnClickListener(listener);
            coverView = itemView.findViewById(R.id.cover_iv);
            nameView = itemView.findViewById(R.id.classify_name_tv);
            // Name text is 13 sp when AppConfig.isKnownPackage() is true, otherwise 15.
            nameView.setTextSize(AppConfig.isKnownPackage() ? 13 : 15);
        }

        public void bind(ClassifyInfo info, ImageOptions options) {
            // The tag is the only link from a clicked view back to its entry, so it must be set on
            // every bind, including for recycled holders.
            itemView.setTag(info);
            ImageLoader.getInstance().displayImage(info.getPicture(), coverView, options);
            nameView.setText(info.getName());
        }
    }

    public final Context context;
    /**
     * Raw list that is expected to hold only ClassifyInfo; bindItem casts each element.
     */
    public final ArrayList items;
    public final ItemActionCallback listener;
    public final ImageOptions imageOptions;

    public ClassifyGridAdapter(Context context, ArrayList items, ItemActionCallback listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // 5 dp converted to pixels for the screen density, e.g. 15 px at density 3.0, used as the
        // corner radius of every cover.
        final int coverRadius = DensityUtils.dpToPx(5);
        // The same cover_bg drawable serves as placeholder, fallback and error image, and caching
        // is enabled for all covers.
        imageOptions = ImageRequestBuilder.create().transform(new RoundedCornersTransform(coverRadius))
                .placeholder(ResourceUtils.getDrawable(context, R.drawable.cover_bg))
                .fallback(ResourceUtils.getDrawable(context, R.drawable.cover_bg))
                .error(ResourceUtils.getDrawable(context, R.drawable.cover_bg)).cacheEnabled(true).build();
    }

    public final ClickListener itemClickListener = new ClickListener() {
        @Override
        public void onViewClick(View view) {
            // Does nothing when no callback was supplied or the tag is not a ClassifyInfo, such as
            // a cell that has never been bound.
            if (listener != null) {
                Object tag = view.getTag();
                if (tag instanceof ClassifyInfo) {
                    listener.run((ClassifyInfo) tag);
                }
            }
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ClassifyGridViewHolder) holder, position);
    }

    public void bindItem(ClassifyGridViewHolder holder, int position) {
        // position indexes items directly, so the list must not change without notifying; a
        // non-ClassifyInfo element throws ClassCastException.
        holder.bind((ClassifyInfo) items.get(position), imageOptions);
    }

    @NonNull
    @Override
    public ClassifyGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        return new ClassifyGridViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_classify_grid, parent, false), itemClickListener);
    }
}
