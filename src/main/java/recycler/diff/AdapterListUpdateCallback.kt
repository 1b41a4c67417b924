/*
 * Forwards list-diff results to a BaseAdapter, shifting every position by the adapter's header
 * count so that data indices map to adapter rows.
 */
package recycler.diff

import adapters.BaseAdapter
import androidx.recyclerview.widget.ListUpdateCallback

/**
 * 通知适配器更新
 */
class AdapterListUpdateCallback(
    private val adapter: BaseAdapter<*, *>
) : ListUpdateCallback {
    override fun onChanged(position: Int, count: Int, payload: Any?) {
        // 范围内更新
        adapter.notifyItemRangeChanged(position + adapter.headerLayoutCount, count, payload)
    }

    override fun onInserted(position: Int, count: Int) {
        adapter.notifyItemRangeInserted(position + adapter.headerLayoutCount, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        adapter.notifyItemMoved(fromPosition + adapter.headerLayoutCount, toPosition + adapter.headerLayoutCount)
    }

    override fun onRemoved(position: Int, count: Int) {
        // beforeItemsRemoved is called on the adapter before the removal notice.
        adapter.beforeItemsRemoved()
        adapter.notifyItemRangeRemoved(position + adapter.headerLayoutCount, count)
    }
}
