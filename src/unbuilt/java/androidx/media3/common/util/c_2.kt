/*
 * Runs one of sixteen small jobs from a single `Runnable`, so a caller can post any of them to an
 * executor, handler or thread. `type` picks the branch in `run()`: 0 to 14 are matched one by one,
 * and every other value, negatives included, falls to the last branch. Each branch casts `target`
 * and `argument` to the types it needs. No state is kept between runs; all effects land on the
 * objects that were passed in.
 */
package androidx.media3.common.util

import android.app.Activity
import android.os.Process
import android.view.Choreographer
import android.view.View

import androidx.core.view.WindowInsetsControllerCompat

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.fabric.FabricUIManager
import com.facebook.react.fabric.mounting.SurfaceMountingManager
import com.facebook.react.internal.ChoreographerProvider
import com.facebook.react.modules.core.ReactChoreographer
import com.facebook.react.modules.statusbar.StatusBarModule
import com.reactnativekeyboardcontroller.modules.statusbar.StatusBarManagerCompatModuleImpl
import com.swmansion.reanimated.ReanimatedModule

import io.invertase.firebase.common.ReactNativeFirebaseEventEmitter
import io.sentry.Breadcrumb
import io.sentry.SentryLevel
import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.internal.util.SentryFrameMetricsCollector
import io.sentry.cache.PersistingScopeObserver
import io.sentry.cache.tape.ObjectQueue
import io.sentry.protocol.Contexts

import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

// Runs one of several small tasks; type selects the task, target and argument are its inputs.
class c_2(
    @JvmField val type: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // All casts happen inside the matched branch. A `type` paired with the wrong inputs
        // therefore fails only when `run()` executes, with a `ClassCastException`, not when the
        // object is built.
        when (type) {
            0 -> {
                // The value returned by the observer's `c()` is passed straight to the `b_2`
                // argument's `a()`; nothing else is read or stored.
                val networkType = (target as NetworkTypeObserver).c()
                (argument as androidx.media3.exoplayer.upstream.b_2).a(networkType)
            }
            1 -> {
                val runnable = argument as Runnable
                try {
                    // A positive priority value means lower scheduling priority for the calling
                    // thread before the wrapped task runs. Any failure to set it is swallowed so
                    // the task still runs.
                    Process.setThreadPriority(10)
                } catch (e: Throwable) {
                    // Ignored.
                }
                runnable.run()
            }
            2 -> SurfaceMountingManager.b(target as SurfaceMountingManager, argument as View)
            3 -> {
                // The choreographer comes from the provider at run time and replaces whatever the
                // `ReactChoreographer` held in `a`.
                val choreographer = (argument as ChoreographerProvider).a()
                (target as ReactChoreographer).a = choreographer
            }
            4 -> StatusBarModule.e(target as Activity, argument as String)
            5 -> {
                val controller: WindowInsetsControllerCompat? = (target as StatusBarManagerCompatModuleImpl).a()
                // The flag is true only for the exact string "dark-content"; null or any other
                // value gives false. A null controller skips the call entirely.
                controller?.f((argument as String?) == "dark-content")
            }
            6 -> ReanimatedModule.e(target as ReanimatedModule, argument as FabricUIManager)
            7 -> ReanimatedModule.f(target as ReanimatedModule, argument as ReactApplicationContext)
            8 -> {
                val reactNativeFirebaseEventEmitter = target as ReactNativeFirebaseEventEmitter
                // The field is set before `c()` runs so that `c()` sees the new value; branches 8
                // and 9 differ only in which field they set.
                reactNativeFirebaseEventEmitter.e = argument as Boolean?
                reactNativeFirebaseEventEmitter.c()
            }
            9 -> {
                val reactNativeFirebaseEventEmitter2 = target as ReactNativeFirebaseEventEmitter
                reactNativeFirebaseEventEmitter2.d = argument as ReactContext?
                reactNativeFirebaseEventEmitter2.c()
            }
            10 -> {
                val sentryFrameMetricsCollector = target as SentryFrameMetricsCollector
                try {
                    // `Choreographer.getInstance()` throws on a thread without a `Looper`. That
                    // error is logged at ERROR and `j` keeps its previous value.
                    sentryFrameMetricsCollector.j = Choreographer.getInstance()
                } catch (th: Throwable) {
                    (argument as AndroidLogger).b(SentryLevel.ERROR, "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.", th)
                }
            }
            11 -> {
                val breadcrumb = argument as Breadcrumb
                val persistingScopeObserver = target as PersistingScopeObserver
                try {
                    (persistingScopeObserver.b.a() as ObjectQueue<Breadcrumb>).b(breadcrumb)
                } catch (e: IOException) {
                    persistingScopeObserver.a.getLogger().b(SentryLevel.ERROR, "Failed to add breadcrumb to file queue", e)
                }
            }
            12 -> {
                val persistingScopeObserver2 = target as PersistingScopeObserver
                val str = argument as String?
                if (str == null) {
                    persistingScopeObserver2.j("transaction.json")
                } else {
                    persistingScopeObserver2.n(str, "transaction.json")
                }
            }
            13 -> {
                val runnable2 = argument as Runnable
                val persistingScopeObserver3 = target as PersistingScopeObserver
                try {
                    // Any `Throwable` from the task is logged rather than rethrown, so the thread
                    // running this job does not end because of it.
                    runnable2.run()
                } catch (th2: Throwable) {
                    persistingScopeObserver3.a.getLogger().b(SentryLevel.ERROR, "Serialization task failed", th2)
                }
            }
            // Type 14 writes tags to "tags.json"; any type not listed above writes the argument as
            // `Contexts` to "contexts.json".
            14 -> (target as PersistingScopeObserver).n(argument as ConcurrentHashMap<*, *>, "tags.json")
            else -> (target as PersistingScopeObserver).n(argument as Contexts, "contexts.json")
        }
    }
}
