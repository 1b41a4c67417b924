package app.topics

import android.content.Context
import com.google.common.util.concurrent.ListenableFuture
import dk.g_2
import dk.j0_2
import dk.v0_2
import r3.b_2
import v3.TopicsManager
import v3.TopicsRequest

/**
 * Callers get a provider only through create, which yields null when no TopicsManager exists for
 * the context.
 */
abstract class TopicsProvider {
    abstract fun getTopics(request: TopicsRequest): ListenableFuture<*>

    class ManagerTopicsProvider(private val topicsManager: TopicsManager) : TopicsProvider() {
        override fun getTopics(request: TopicsRequest): ListenableFuture<*> {
            return b_2.c(g_2.b(j0_2.a(v0_2.c())) {
                topicsManager.getTopics(request = request)
            })

        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context): TopicsProvider? {
            val topicsManagerC: TopicsManager? = TopicsManager.create(context = context)
            // A null manager means no provider at all, so callers of create must handle a null
            // result.
            if (topicsManagerC != null) {
                return ManagerTopicsProvider(topicsManager = topicsManagerC)
            }
            return null
        }
    }
}
