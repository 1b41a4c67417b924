package app.shelf

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mayday.readit.R
import com.pelnoren.audiobook.model.NovelInfo
import image.ImageLoader

/**
 * The reading-history list: one row per book with its cover, name and reading progress, a button
 * that adds it to the library (hidden once it is there) and a delete button. Taps on the row and
 * on the two buttons go to the listeners with the book and its position.
 */
class ShelfAdapter(private val context: Context) : RecyclerView.Adapter<ShelfAdapter.Holder>() {

    /**
     * itemClick takes a nullable book while the button listeners do not; every bind passes a
     * non-null one.
     */
    private var itemClick: ((NovelInfo?, Int) -> Unit)? = null
    private var addClick: ((NovelInfo, Int) -> Unit)? = null
    private var deleteClick: ((NovelInfo, Int) -> Unit)? = null

    /**
     * Assigning data, even the same list, redraws every row; edits made to the list in place need
     * their own notify.
     */
    var data: ArrayList<NovelInfo>? = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * JvmName keeps this method from clashing on the JVM with the data property's own generated
     * setter.
     */
    @JvmName("replaceData")
    fun setData(list: ArrayList<NovelInfo>?) {
        data = list
    }

    fun setOnItemClickListener(listener: (NovelInfo?, Int) -> Unit) {
        itemClick = listener
    }

    fun setOnClassifyClickListener(listener: (NovelInfo, Int) -> Unit) {
        addClick = listener
    }

    fun setOnDeleteClickListener(listener: (NovelInfo, Int) -> Unit) {
        deleteClick = listener
    }

    /** Removes the rows of the book with this novel id. */
    fun removeAt(novelId: Int) {
        val list = data ?: return
        // The search repeats after each removal because indexes shift; every row with that id
        // goes, each announced separately.
        var index = list.indexOfFirst { it.novelId == novelId }
        while (index > -1) {
            list.removeAt(index)
            notifyItemRemoved(index)
            index = list.indexOfFirst { it.novelId == novelId }
        }
    }

    /** Records that the book at position was read now, up to chapterNum, and redraws its row. */
    fun updateProgress(position: Int, novelId: Int, readTime: Long, chapterNum: Int) {
        val item = data?.getOrNull(position) ?: return
        // The update is dropped when that position now holds another book, e.g. after a removal
        // shifted the rows.
        if (item.novelId != novelId) {
            return
        }
        item.lastReadTime = readTime
        item.lastChapterIdx = chapterNum
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_history_book, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = data?.getOrNull(position) ?: return
        holder.name.text = item.name
        // Shows lastChapterIdx as stored, e.g. 12 after updateProgress with chapterNum 12.
        holder.progress.text = context.getString(R.string.history_read_progress, item.lastChapterIdx)
        ImageLoader.getInstance().displayImage(item.cover, holder.cover, null)
        holder.add.visibility = if (item.isFavorite) View.GONE else View.VISIBLE
        // bindingAdapterPosition is read at tap time, so it is current after rows above were
        // removed, and -1 if the row is gone.
        holder.itemView.setOnClickListener { itemClick?.invoke(item, holder.bindingAdapterPosition) }
        holder.add.setOnClickListener { addClick?.invoke(item, holder.bindingAdapterPosition) }
        holder.delete.setOnClickListener { deleteClick?.invoke(item, holder.bindingAdapterPosition) }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * A layout lacking any of these ids fails here, as soon as the holder is made.
         */
        val cover: ImageView = itemView.findViewById<ImageView>(R.id.iv_cover)!!
        val name: TextView = itemView.findViewById<TextView>(R.id.tv_name)!!
        val progress: TextView = itemView.findViewById<TextView>(R.id.tv_progress)!!
        val add: TextView = itemView.findViewById<TextView>(R.id.tv_add_shelf)!!
        val delete: TextView = itemView.findViewById<TextView>(R.id.tv_delete)!!
    }
}
