package adapters

import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's list adapters: holds the items; header rows, when a subclass has them, come
 * before the items.
 */
abstract class BaseAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    var data: MutableList<T> = ArrayList()

    /** Rows shown above the items. */
    open val headerLayoutCount: Int
        get() = 0

    /** Called before rows are removed from the list, so a subclass can drop state it keeps for them. */
    open fun beforeItemsRemoved() {}

    override fun getItemCount(): Int = headerLayoutCount + data.size
}
