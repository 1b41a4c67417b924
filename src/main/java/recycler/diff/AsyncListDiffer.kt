package recycler.diff

import adapters.BaseAdapter
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor

/**
 * 异步执行（数据差异化）
 */
class AsyncListDiffer(
    private val adapter: BaseAdapter<*, *>,
    private val config: AsyncDifferConfig
) {
    // 数据更新
    private val listUpdateCallback: ListUpdateCallback = AdapterListUpdateCallback(adapter)

    // 主线程 UI 执行
    private val mainThreadExecutor: Executor = MainThreadExecutor()

    // 结果回调执行，未配置时使用主线程执行器
    private var callbackExecutor: Executor =
        config.mainThreadExecutor ?: mainThreadExecutor

    // 数据监听
    private val listeners: MutableList<Any> = CopyOnWriteArrayList()

    // 最近一次提交的编号，过期的比较结果不再应用
    private var maxScheduledGeneration = 0

    /**
     * Compares the adapter's items with newList on the background executor, then on the callback
     * executor puts newList into the adapter and tells it the changed rows. A list submitted
     * again before an earlier result arrives makes that result stale, and it is dropped.
     */
    @Suppress("UNCHECKED_CAST")
    fun submitList(newList: MutableList<Any?>) {
        val target = adapter as BaseAdapter<Any?, *>
        val oldList = target.data
        if (newList === oldList) {
            return
        }
        val runGeneration = ++maxScheduledGeneration
        config.backgroundThreadExecutor.execute {
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize() = oldList.size

                override fun getNewListSize() = newList.size

                // Two nulls are the same item with the same contents; a null and an item are not.
                fun compare(oldItemPosition: Int, newItemPosition: Int, same: (Any, Any) -> Boolean): Boolean {
                    val oldItem = oldList[oldItemPosition]
                    val newItem = newList[newItemPosition]
                    return if (oldItem != null && newItem != null) same(oldItem, newItem) else oldItem == newItem
                }

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    compare(oldItemPosition, newItemPosition, config.diffCallback::areItemsTheSame)

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                    compare(oldItemPosition, newItemPosition, config.diffCallback::areContentsTheSame)

                override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
                    val oldItem = oldList[oldItemPosition] ?: return null
                    val newItem = newList[newItemPosition] ?: return null
                    return config.diffCallback.getChangePayload(oldItem, newItem)
                }
            })
            callbackExecutor.execute {
                if (maxScheduledGeneration == runGeneration) {
                    target.data = newList
                    result.dispatchUpdatesTo(listUpdateCallback)
                }
            }
        }
    }

    /**
     * 主线程 UI 执行器
     */
    private class MainThreadExecutor : Executor {
        // The handler is bound to the main looper, so a posted command runs on the UI thread
        // whichever thread calls execute.
        private val handler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // This posts rather than running inline, so the command always runs later, even when
            // called from the main thread.
            handler.post(command)
        }

    }
}
