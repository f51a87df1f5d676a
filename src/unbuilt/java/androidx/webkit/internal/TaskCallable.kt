/*
 * Runs one of several small tasks on demand: call() casts target to the type that kind requires,
 * runs that task and returns its result or null. A target of the wrong type makes call() throw
 * ClassCastException.
 */
package androidx.webkit.internal

import com.facebook.imagepipeline.cache.BufferedDiskCache
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import io.invertase.firebase.analytics.UniversalFirebaseAnalyticsModule
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingModule
import androidx.work.impl.model.Preference
import androidx.work.impl.utils.IdGenerator
import java.util.concurrent.Callable
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface
import org.chromium.support_lib_boundary.WebViewRendererBoundaryInterface

// Shared callable that picks its task by kind; any kind above 6 falls through to the last task
class TaskCallable(val target: Any, val kind: Int) : Callable<Any?> {
    /**
     * Negative kinds also reach the else branch, so target must then be a ReadableMap.
     */
    override fun call(): Any? = when (kind) {
        0 -> JavaScriptReplyProxyImpl((target as JsReplyProxyBoundaryInterface))
        1 -> WebViewRenderProcessImpl().apply {
            a = target as WebViewRendererBoundaryInterface
        }
        2 -> (target as IdGenerator).run {
            val database = a
            val storedId = database.d().b("next_alarm_manager_id")
            // Returns the stored id and saves the next one. It starts from 0 when nothing is
            // stored and wraps to 0 after Int.MAX_VALUE: a stored 5 returns 5 and saves 6, and a
            // stored 2147483647 returns that value and saves 0.
            var nextId = storedId?.toInt() ?: 0
            val new = if (nextId == Int.MAX_VALUE) 0 else nextId + 1
            database.d().a(Preference("next_alarm_manager_id", new.toLong()))
            nextId
        }
        // Kinds 3 and 4 return null after their calls, and the remaining kinds return whatever
        // their static call gives back.
        3 -> (target as BufferedDiskCache).run {
            g.a()
            a.a()
            null
        }
        4 -> {
            FirebaseAnalytics.getInstance((target as UniversalFirebaseAnalyticsModule).a).a.x()
            null
        }
        5 -> ReactNativeFirebaseMessagingModule.j(target as FirebaseMessaging)
        6 -> ReactNativeFirebaseMessagingModule.h(target as ReactNativeFirebaseMessagingModule)
        else -> ReactNativeFirebaseMessagingModule.p(target as ReadableMap)
    }
}
