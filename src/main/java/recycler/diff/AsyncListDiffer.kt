package recycler.diff

import adapters.BaseAdapter
import android.os.Handler
import android.os.Looper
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
