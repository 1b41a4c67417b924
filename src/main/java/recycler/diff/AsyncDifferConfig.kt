/*
 * Holds the executors and item callback that an AsyncListDiffer uses. The builder fills in a
 * background executor when none has been set, while a null main-thread executor makes the differ
 * post results on the main thread itself.
 */
package recycler.diff

import androidx.recyclerview.widget.DiffUtil
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * 异步差异化配置信息
 */
class AsyncDifferConfig(
    val mainThreadExecutor: Executor?,
    val backgroundThreadExecutor: Executor, // 不能为空
    val diffCallback: DiffUtil.ItemCallback<Any>
) {

    /**
     * 构建者模式
     */
    class DifferConfigBuilder(private val diffCallback: DiffUtil.ItemCallback<Any>) {
        private var mainThreadExecutor: Executor? = null
        private var backgroundExecutor: Executor? = null

        fun build(): AsyncDifferConfig {
            // Each builder without its own background executor gets the same two-thread pool,
            // created once under executorLock on the first such build.
            if (backgroundExecutor == null) {
                synchronized(executorLock) {
                    if (defaultExecutor == null) {
                        defaultExecutor = Executors.newFixedThreadPool(2)
                    }
                }
                backgroundExecutor = defaultExecutor
            }

            return AsyncDifferConfig(
                mainThreadExecutor,
                backgroundExecutor!!,
                diffCallback
            )
        }

        companion object DifferConfigCompanion {
            private val executorLock = Any()
            /**
             * Shared by all builders in the process, and not shut down here.
             */
            private var defaultExecutor: Executor? = null
        }
    }
}
