/*
 * Wraps the Privacy Sandbox TopicsManager behind an abstract class whose single method returns a
 * Guava ListenableFuture instead of being a suspend call. Factory.from returns null when
 * TopicsManager.obtain gives null, and otherwise returns a private wrapper around the manager.
 */
package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import kotlinx.coroutines.guava.asListenableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

abstract class TopicsProvider {
    abstract fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<*>

    companion object Factory {
        @JvmStatic
        fun from(context: Context): TopicsProvider? {
            val topicsManager = TopicsManager.obtain(context)
            return topicsManager?.let { TopicsManagerWrapper(it) }
        }
    }

    private class TopicsManagerWrapper(private val mTopicsManager: TopicsManager) : TopicsProvider() {
        override fun getTopicsAsync(request: GetTopicsRequest): ListenableFuture<*> {
            // Runs the suspend getTopics in a new Main-dispatcher scope and exposes the Deferred
            // result as a future.
            return CoroutineScope(Dispatchers.Main).async {
                mTopicsManager.getTopics(request)
            }.asListenableFuture()
        }
    }
}
