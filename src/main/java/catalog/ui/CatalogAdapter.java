/*
 * Shows a book's chapter list in a RecyclerView. Each row marks the playing chapter, whether the
 * chapter is priced or bought, and an optional animated play flag. Chapters sit in one list that
 * setChapters and clearChapters replace. These methods and setPlayingChapter redraw all rows,
 * while the public animated, playing and selectedChapterId fields take effect on the next bind.
 * Rows keep their chapter and position as view tags, and the shared click listener reads these
 * back to tell the ItemSelectListener what was picked.
 */
package catalog.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.audiobook.app.base.BaseTextView;
import com.pelnoren.audiobook.model.ChapterInfo;
import com.mayday.readit.R;

import app.config.AppConfig;
import app.home.ItemSelectListener;
import app.util.ListUtils;
import app.util.TimeUtils;
import resource.ResourceUtils;
import listener.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    /**
     * Fixed at construction; each holder shows or hides its duration text from this value once,
     * when the holder is created.
     */
    public final boolean showDuration;
    public final boolean canPlay;
    public final ArrayList<ChapterInfo> chapters = new ArrayList<>();
    public final boolean freeOnly;
    /**
     * The play flag animates only on the row whose chapter index equals selectedChapterId, and
     * only while both animated and freeOnly are true. playing then decides whether the animation
     * runs or stops.
     */
    public boolean animated = false;
    public boolean playing = false;
    public int selectedChapterId = 0;
    public ItemSelectListener listener;
    /**
     * Chapter index of the playing row. The default of -1 highlights no row unless some chapter
     * has that index.
     */
    public int playingChapterId = -1;
    /**
     * One listener shared by every row. It does nothing without a listener or when the row's first
     * tag is not a ChapterInfo; otherwise it reports the position stored in the second tag.
     */
    public final ClickListener onItemClickListener = new ClickListener() {
        @Override
        public void onItemViewClick(View view) {
            if (listener != null) {
                Object tag = view.getTag(R.id.tag_0);
                if (tag instanceof ChapterInfo) {
                    listener.onItemSelected((ChapterInfo) tag, (Integer) view.getTag(R.id.tag_1));
                }
            }
        }
    };

    public CatalogAdapter(Context context, boolean showDuration, boolean freeOnly) {
        this.inflater = LayoutInflater.from(context);
        this.showDuration = showDuration;
        this.canPlay = AppConfig.getConfig().isPlayable();
        this.freeOnly = freeOnly;
    }

    public void clearChapters() {
        this.chapters.clear();
        notifyDataSetChanged();
    }

    public List<ChapterInfo> getChapters() {
        return this.chapters;
    }

    /**
     * Matches on chapter index, not list position, and returns the first match. When nothing
     * matches, including on an empty list, it returns 0, the same as a match in the first row. For
     * example, indexes [5, 6, 7] with chapterId 6 give 1.
     */
    public int findChapterPosition(int chapterId) {
        int position = 0;
        for (int i = 0; i < this.chapters.size(); i++) {
            if (this.chapters.get(i).getChapterIndex() == chapterId) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void bindViewHolder(ChapterViewHolder holder, int position) {
        holder.bind(this.chapters.get(position), position, this.playingChapterId, this.selectedChapterId, this.animated, this.freeOnly, this.selectedChapterId, this.playing);
    }

    @Override
    public int getItemCount() {
        return this.chapters.size();
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Picks one of two row layouts; both must contain every view id the holder looks up.
        if (app.core.AppConfig.isKnownPackage()) {
            itemView = this.inflater.inflate(R.layout.book_detail_catalog_list_en_item, parent, false);
        } else {
            itemView = this.inflater.inflate(R.layout.book_detail_catalog_list_item, parent, false);
        }
        return new ChapterViewHolder(itemView, this.showDuration, this.onItemClickListener);
    }

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list do not
     * show. Input that ListUtils counts as empty leaves the adapter empty.
     */
    public void setChapters(List<ChapterInfo> items) {
        this.chapters.clear();
        if (!ListUtils.isCollectionEmpty(items)) {
            this.chapters.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setPlayingChapter(int chapterId) {
        this.playingChapterId = chapterId;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ChapterViewHolder) holder, position);
    }


    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final BaseTextView nameView;
        public final ImageView lockIcon;
        public final BaseTextView durationView;
        public final ImageView playFlag;
        public final View endLayout;

        public ChapterViewHolder(View itemView, boolean showDuration, ClickListener clickListener) {
            super(itemView);
            this.itemView = itemView;
            this.nameView = ((BaseTextView) itemView.findViewById(R.id.catalog_name_tv));
            this.lockIcon = ((ImageView) itemView.findViewById(R.id.lock_icon));
            this.durationView = (BaseTextView) itemView.findViewById(R.id.duration_time_tv);
            this.durationView.setVisibility(showDuration ? View.VISIBLE : View.GONE);
            this.playFlag = itemView.findViewById(R.id.play_flag);
            this.endLayout = itemView.findViewById(R.id.end_layout);
            itemView.setOnClickListener(clickListener);
        }

        public void bind(ChapterInfo chapterInfo, int index, int playingChapterId, int selectedChapterId, boolean animated, boolean freeOnly, int selectedId, boolean playing) {
            // The playing chapter gets a tinted background and its own name color. Other rows get
            // a brighter name color when the chapter is free (amount 0 or less) or bought, and a
            // dimmer one otherwise.
            this.itemView.setBackgroundColor(ResourceUtils.getColor(this.itemView.getContext(), chapterInfo.getChapterIndex() == playingChapterId ? R.color.color_ff3c7e_5 : R.color.transparent));
            if (chapterInfo.getChapterIndex() == playingChapterId) {
                this.nameView.setTextColor(ResourceUtils.getColor(this.nameView.getContext(), R.color.color_ff3c7e));
            } else if (chapterInfo.getAmount() <= 0 || chapterInfo.isBought()) {
                this.nameView.setTextColor(ResourceUtils.getColor(this.nameView.getContext(), R.color.color_black_to_white_90));
            } else {
                this.nameView.setTextColor(ResourceUtils.getColor(this.nameView.getContext(), R.color.color_black_to_white_30));
            }
            this.nameView.setText(chapterInfo.getName());
            this.durationView.setText(TimeUtils.formatMinutesSeconds(chapterInfo.getDuration()));
            // Tags are rewritten on every bind so that a recycled row reports its current chapter
            // and position when clicked.
            this.itemView.setTag(R.id.tag_0, chapterInfo);
            this.itemView.setTag(R.id.tag_1, index);
            // The lock is hidden only when amount is exactly 0. The icon shows open for bought
            // chapters and locked otherwise.
            this.lockIcon.setVisibility(chapterInfo.getAmount() == 0 ? View.GONE : View.VISIBLE);
            this.lockIcon.setImageResource(chapterInfo.isBought() ? R.drawable.icon_unlocked_36 : R.drawable.icon_chapter_lock_36);
            if (selectedChapterId == chapterInfo.getChapterIndex() && animated && freeOnly) {
                endLayout.setVisibility(View.GONE);
                this.playFlag.setVisibility(View.VISIBLE);
                // The play flag's drawable must be an AnimationDrawable, or this cast fails.
                AnimationDrawable animationDrawable = (AnimationDrawable) this.playFlag.getDrawable();
                if (playing) {
                    animationDrawable.start();
                } else {
                    animationDrawable.stop();
                }
            } else {
                this.playFlag.setVisibility(View.GONE);
                endLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
