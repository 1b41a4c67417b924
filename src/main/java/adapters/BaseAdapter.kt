package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import recycler.diff.AsyncDifferConfig
import recycler.diff.AsyncListDiffer

/**
 * Base of the app's list adapters: one row layout (getLayoutId, or the layoutResId given), the
 * items in data (the Java subclasses read the field items), header rows (when a subclass has them) before the items and an optional footer
 * after them.
 *
 * Rows are bound through one of two hooks, whichever a subclass overrides (a subclass that makes
 * its own view holders overrides onCreateViewHolder and onBindViewHolder instead):
 * - convert(holder, item), with the row's item;
 * - convert(holder as ItemHolder, position), with the item's index (reached through onBindItem and
 *   bindViewHolder, the names some subclasses override it under).
 *
 * A tap on a row goes to the listener given to setOnItemClickListener(adapter, view, position); a
 * tap on a view registered with addChildClickViewIds goes to the child-click listener instead.
 * Subclasses that handle their own row taps call [listener] with the position.
 */
abstract class BaseAdapter<T, VH : RecyclerView.ViewHolder> @JvmOverloads constructor(
    @JvmField var layoutResId: Int = 0,
    data: MutableList<T>? = null
) : RecyclerView.Adapter<VH>() {

    /** The items, read as a field by the Java subclasses. */
    @JvmField
    var items: MutableList<T> = data ?: ArrayList()

    /** The items; assigning replaces the list without redrawing (a differ dispatches the changes). */
    var data: MutableList<T>
        /**
         * data and items are the same list; assigning either sends no notification.
         */
        @JvmName("getDataList") get() = items
        @JvmName("setDataList") set(value) {
            items = value
        }

    /**
     * Set by subclasses that have one when they are built, otherwise taken from the RecyclerView.
     */
    @JvmField
    var context: Context? = null

    /**
     * For subclasses that report row taps by position themselves.
     */
    @JvmField
    var listener: OnItemClickListener? = null

    private var onItemViewClickListener: OnItemViewClickListener? = null
    private var onItemChildClickListener: OnItemViewClickListener? = null
    private var onItemLongClickListener: OnItemLongClickListener? = null
    private val childClickViewIds = LinkedHashSet<Int>()
    private var footerLayout: LinearLayout? = null

    /** Rows shown above the items. */
    open val headerLayoutCount: Int
        get() = 0

    /** Called before rows are removed from the list, so a subclass can drop state it keeps for them. */
    open fun beforeItemsRemoved() {}

    fun interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun interface OnItemViewClickListener {
        fun onItemClick(adapter: BaseAdapter<*, *>, view: View, position: Int)
    }

    /** Told of a long press on a row; answers whether it used the press. */
    fun interface OnItemLongClickListener {
        fun onItemLongClick(adapter: BaseAdapter<*, *>, view: View, position: Int): Boolean
    }

    /** The holder every row gets. */
    open class ItemHolder(view: View) : BaseViewHolder(view)

    open fun getLayoutId(): Int = layoutResId

    /** The layout of the rows of a view type; one layout for all by default. */
    open fun getLayoutIdForType(viewType: Int): Int = getLayoutId()

    fun getContext(): Context? = context

    fun getData(): MutableList<T> = data

    open fun convert(holder: VH, item: T) {}

    open fun convert(holder: VH, item: T, payloads: List<Any>) {}

    open fun convert(holder: ItemHolder, position: Int) {}

    open fun onBindItem(holder: ItemHolder, position: Int) {
        bindViewHolder(holder, position)
    }

    open fun bindViewHolder(holder: ItemHolder, position: Int) {
        convert(holder, position)
    }

    /**
     * Header rows, then items, then the footer row when it has views.
     */
    override fun getItemCount(): Int = headerLayoutCount + data.size + if (hasFooter()) 1 else 0

    /** A row's id is its position (for the adapters that ask for stable ids). */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getItemViewType(position: Int): Int {
        // The footer is the row right after the last item, and exists only while it has children.
        if (hasFooter() && position == headerLayoutCount + data.size) {
            return FOOTER_VIEW
        }
        // Subclasses get the item index, not the adapter position.
        return getDefItemViewType(position - headerLayoutCount)
    }

    /** The view type of the item at this index. */
    open fun getDefItemViewType(position: Int): Int = 0

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        if (context == null) {
            context = parent.context
        }
        if (viewType == FOOTER_VIEW) {
            // The footer LinearLayout is one view reused by every footer holder, and a View can
            // have only one parent. It is detached from the previous one first.
            footerLayout?.let { footer -> (footer.parent as? ViewGroup)?.removeView(footer) }
            // FOOTER_VIEW is returned only when hasFooter is true, which needs footerLayout to be
            // set.
            return ItemHolder(footerLayout!!) as VH
        }
        val view = LayoutInflater.from(parent.context).inflate(getLayoutIdForType(viewType), parent, false)
        // VH must be a type ItemHolder satisfies; subclasses with other holders override
        // onCreateViewHolder.
        val holder = ItemHolder(view) as VH
        // Listeners are attached once per holder. They read the position at tap time, so recycled
        // holders stay correct. Child ids and the child listener must be set before holders are
        // created.
        bindViewClickListener(holder)
        return holder
    }

    private fun bindViewClickListener(holder: VH) {
        holder.itemView.setOnClickListener { v ->
            val position = holder.bindingAdapterPosition - headerLayoutCount
            if (position >= 0) {
                onItemViewClickListener?.onItemClick(this, v, position)
            }
        }
        holder.itemView.setOnLongClickListener { v ->
            val position = holder.bindingAdapterPosition - headerLayoutCount
            // Without a long-click listener the press is reported as unused.
            position >= 0 && onItemLongClickListener?.onItemLongClick(this, v, position) == true
        }
        // child views take their own clicks only for a child-click listener; otherwise a child
        // that is the row itself keeps the row's click
        for (id in if (onItemChildClickListener == null) emptySet() else childClickViewIds) {
            holder.itemView.findViewById<View>(id)?.setOnClickListener { v ->
                val position = holder.bindingAdapterPosition - headerLayoutCount
                if (position >= 0) {
                    onItemChildClickListener?.onItemClick(this, v, position)
                }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        if (context == null) {
            context = recyclerView.context
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        if (holder.itemViewType == FOOTER_VIEW) {
            return
        }
        val index = position - headerLayoutCount
        // Both hooks run for ItemHolder rows: the index hook first, then convert with the item.
        if (holder is ItemHolder) {
            onBindItem(holder, index)
        }
        convert(holder, data[index])
    }

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        // No payloads means a full bind; the footer is never partially bound.
        if (payloads.isEmpty() || holder.itemViewType == FOOTER_VIEW) {
            onBindViewHolder(holder, position)
            return
        }
        convert(holder, data[position - headerLayoutCount], payloads)
    }

    fun addChildClickViewIds(vararg viewIds: Int) {
        viewIds.forEach { childClickViewIds.add(it) }
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun setOnNovelClickListener(listener: OnItemClickListener?) {
        setOnItemClickListener(listener)
    }

    fun setOnItemClickListener(listener: OnItemViewClickListener?) {
        onItemViewClickListener = listener
    }

    fun setOnItemChildClickListener(listener: OnItemViewClickListener?) {
        onItemChildClickListener = listener
    }

    fun setOnItemLongClickListener(listener: OnItemLongClickListener?) {
        onItemLongClickListener = listener
    }

    fun getItem(position: Int): T = data[position]

    fun getItemOrNull(position: Int): T? = data.getOrNull(position)

    /** Replaces the items (null empties the list) and redraws every row. */
    fun setData(list: List<T>?) {
        // A copy is kept, so later changes to the caller's list do not reach the adapter.
        data = if (list == null) ArrayList() else ArrayList(list)
        notifyDataSetChanged()
    }

    fun setNewData(list: List<T>?) = setData(list)

    fun setNewItems(list: List<T>?) = setData(list)

    fun setItems(list: List<T>?) = setData(list)

    fun setItemList(list: List<T>?) = setData(list)

    /** With a diff callback set, only the rows that differ from the shown ones are redrawn. */
    fun submitItems(list: List<T>?) = differ?.submitList(ArrayList<Any?>(list ?: emptyList())) ?: setData(list)

    private var differ: AsyncListDiffer? = null

    /** Lists given to submitItems from now on are compared with the shown one by this callback. */
    @Suppress("UNCHECKED_CAST")
    fun setDiffCallback(diffCallback: DiffUtil.ItemCallback<*>) {
        differ = AsyncListDiffer(this, AsyncDifferConfig.DifferConfigBuilder(diffCallback as DiffUtil.ItemCallback<Any>).build())
    }

    fun addData(list: Collection<T>) {
        val start = data.size
        data.addAll(list)
        // Positions are offset by the header rows. With 2 headers and 5 items, adding 3 notifies
        // positions 7..9.
        notifyItemRangeInserted(headerLayoutCount + start, list.size)
    }

    fun addData(position: Int, list: Collection<T>) {
        data.addAll(position, list)
        notifyItemRangeInserted(headerLayoutCount + position, list.size)
    }

    fun removeAt(position: Int) {
        // Out-of-range indexes are ignored. This includes -1 from remove of an item not in the
        // list.
        if (position !in data.indices) {
            return
        }
        // Runs before the row leaves data, so the subclass still sees it.
        beforeItemsRemoved()
        data.removeAt(position)
        notifyItemRemoved(headerLayoutCount + position)
    }

    fun remove(item: T) {
        removeAt(data.indexOf(item))
    }

    fun clear() {
        beforeItemsRemoved()
        data.clear()
        notifyDataSetChanged()
    }

    fun hasFooter(): Boolean = (footerLayout?.childCount ?: 0) > 0

    /** Adds a view to the footer row after the items; returns its index in the footer. */
    fun addFooterView(view: View): Int {
        val footer = footerLayout ?: LinearLayout(view.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }.also { footerLayout = it }
        footer.addView(view)
        // Only the first child adds the footer row; later children grow the existing row.
        if (footer.childCount == 1) {
            notifyItemInserted(headerLayoutCount + data.size)
        }
        return footer.childCount - 1
    }

    companion object {
        /**
         * getDefItemViewType must never return this value, or an item row would be taken for the
         * footer.
         */
        const val FOOTER_VIEW = 0x10000333
    }
}
