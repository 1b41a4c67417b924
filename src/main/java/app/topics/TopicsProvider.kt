/*
 * Wraps the ad-services TopicsManager behind an abstract provider whose getTopics returns a
 * ListenableFuture, so callers do not need coroutines. create returns null when
 * TopicsManager.obtain yields no manager for the context.
 */
package app.topics

import android.content.Context
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.guava.asListenableFuture
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest as TopicsRequest
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class TopicsProvider {
    abstract fun getTopics(request: TopicsRequest): ListenableFuture<*>

    class ManagerTopicsProvider(private val topicsManager: TopicsManager) : TopicsProvider() {
        override fun getTopics(request: TopicsRequest): ListenableFuture<*> {
            // Each call makes a new scope on the Default dispatcher, and nothing cancels it except
            // cancelling the returned future.
            return CoroutineScope(Dispatchers.Default).async {
                topicsManager.getTopics(request = request)
            }.asListenableFuture()

        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context): TopicsProvider? {
            val topicsManagerC: TopicsManager? = TopicsManager.obtain(context = context)
            if (topicsManagerC != null) {
                return ManagerTopicsProvider(topicsManager = topicsManagerC)
            }
            return null
        }
    }
}
