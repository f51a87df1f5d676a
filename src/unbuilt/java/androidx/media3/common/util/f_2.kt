/*
 * Runs one of twenty-five jobs from a single `Runnable`, chosen by `type`: 0 to 23 are matched,
 * and any other value takes the screenshot branch. The three inputs are cast per branch. The jobs
 * include chaining a future into an async function, completing a future after a task, forwarding
 * media events to listeners, finishing a work item under its processor's lock, signalling a
 * condition once, and running Sentry tasks with logged failures. The only coordination between
 * threads is in branches 15 and the last, which use a lock with a condition and a count-down
 * latch, respectively.
 */
package androidx.media3.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.PixelCopy
import android.view.View
import android.view.Window

import androidx.activity.ComponentActivity
import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.session.SessionResult
import androidx.media3.session.k0
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Logger
import androidx.work.impl.ExecutionListener
import androidx.work.impl.Processor
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.model.WorkSpecKt

import com.amazon.android.apay.commonlibrary.commonlib.manager.AppConfigManager
import com.amazon.apay.instrumentation.logger.KuberMetricEventsLogger
import com.appsflyer.internal.AFa1tSDK
import com.appsflyer.internal.AFd1uSDK
import com.brentvatne.common.api.Source
import com.brentvatne.common.toolbox.DebugLog
import com.brentvatne.exoplayer.ReactExoplayerView
import com.facebook.react.uimanager.ThemedReactContext
import com.google.common.util.concurrent.AsyncFunction
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.reactnativepagerview.NestedScrollableHost
import com.reactnativepagerview.PagerViewViewManager

import `in`.dortarix.hyperapay.APayBridge
import `in`.dortarix.hypersdk.analytics.LogChannelExp
import `in`.dortarix.hypersdk.analytics.LogManager
import `in`.dortarix.hypersdk.analytics.LogPusherExp
import `in`.dortarix.hypersdk.analytics.LogSessioniser
import `in`.dortarix.hypersdk.services.SdkConfigService

import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.ActivityFramesTracker
import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.internal.util.AndroidMainThreadChecker
import io.sentry.android.core.internal.util.ScreenshotUtils
import io.sentry.android.replay.ScreenshotRecorder
import io.sentry.react.RNSentryModuleImpl

import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

import kotlin.jvm.internal.Ref

import org.json.JSONObject

// Runs one of several small tasks; type selects the task, first, second and third are its inputs.
class f_2(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val type: Int
) : Runnable {

    /**
     * Takes the future first but stores the `k0` in `first` and the future in `second`, with type
     * 1, matching the casts in branch 1.
     */
    constructor(settableFuture: SettableFuture<*>?, k0Var: k0?, sessionResult: SessionResult?) :
        this(k0Var, settableFuture, sessionResult, 1)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // A mismatch between `type` and the inputs shows up only here, as a `ClassCastException`
        // from the branch's casts.
        when (type) {
            0 -> {
                val source = first as ListenableFuture<*>
                val output = second as SettableFuture<Any?>
                val function = third as AsyncFunction<Any?, Any?>
                val input: Any?
                try {
                    // Each outcome of the source is mapped onto `output` and ends the branch.
                    // Cancellation cancels `output` without interrupting it. An
                    // `ExecutionException` hands its cause to `o`, or the exception itself when
                    // the cause is null. A `RuntimeException` or `Error` is handed to `o` as-is.
                    input = Futures.b(source)
                } catch (e: CancellationException) {
                    output.cancel(false)
                    return
                } catch (e: ExecutionException) {
                    val cause = e.cause
                    output.o(cause ?: e)
                    return
                } catch (e: RuntimeException) {
                    output.o(e)
                    return
                } catch (e: Error) {
                    output.o(e)
                    return
                }
                try {
                    // The function runs only after an input was obtained. Anything thrown by
                    // `apply` or by `p` is routed to `o` instead of escaping `run()`.
                    output.p(function.apply(input))
                } catch (e: Throwable) {
                    output.o(e)
                }
            }
            1 -> {
                val future = second as SettableFuture<Any?>
                val task = first as k0
                val result = third as SessionResult?
                try {
                    // The task runs, and the result goes to `n`, only if the future was not
                    // already cancelled. A throw from either call goes to `o`.
                    if (!future.isCancelled) {
                        task.run()
                        future.n(result)
                    }
                } catch (e: Throwable) {
                    future.o(e)
                }
            }
            2 -> {
                val dispatcher = first as AudioRendererEventListener.EventDispatcher
                // The format and a possibly null reuse evaluation are passed to the dispatcher's
                // `b` field; branch 5 does the same for video.
                dispatcher.b.m(second as Format, third as DecoderReuseEvaluation?)
            }
            3 -> {
                val dispatcher = first as DrmSessionEventListener.EventDispatcher
                (second as DrmSessionEventListener).K(dispatcher.a, dispatcher.b, third as Exception)
            }
            4 -> {
                val dispatcher = first as MediaSourceEventListener.EventDispatcher
                (second as MediaSourceEventListener).R(dispatcher.a, dispatcher.b, third as MediaLoadData)
            }
            5 -> {
                val dispatcher = first as VideoRendererEventListener.EventDispatcher
                dispatcher.b.u(second as Format, third as DecoderReuseEvaluation?)
            }
            6 -> {
                val processor = first as Processor
                val future = second as androidx.work.impl.utils.futures.SettableFuture<*>
                val wrapper = third as WorkerWrapper
                // Starts as true, so an interrupted or failed `get()` leaves the listeners told
                // true.
                var needsReschedule = true
                try {
                    needsReschedule = future.get() as Boolean
                } catch (e: InterruptedException) {
                } catch (e: ExecutionException) {
                }
                // The identity check, the call to `b` and the listener notifications all happen
                // under `processor.k`, so no other holder of that lock sees them half done.
                synchronized(processor.k) {
                    val id: WorkGenerationalId = WorkSpecKt.a(wrapper.d)
                    val workSpecId = id.a
                    // An identity comparison: `b` is skipped when `c` returns null or a different
                    // wrapper for the same id.
                    if (processor.c(workSpecId) === wrapper) {
                        processor.b(workSpecId)
                    }
                    Logger.a()
                    // Each listener registered in `j` gets the generational id and the flag
                    // computed above.
                    for (listener in processor.j as ArrayList<ExecutionListener>) {
                        listener.c(id, needsReschedule)
                    }
                }
            }
            7 -> AppConfigManager.a(first as AppConfigManager, second as Context, third as String)
            8 -> KuberMetricEventsLogger.a(first as String, second as String, third as KuberMetricEventsLogger)
            9 -> AFa1tSDK.b(first as AFa1tSDK, second as Context, third as Intent)
            10 -> AFd1uSDK.a(first as AFd1uSDK, second as Throwable, third as String)
            11 -> {
                val activity = first as ComponentActivity
                activity.removeOnPictureInPictureModeChangedListener(second as com.brentvatne.exoplayer.c_2)
                activity.removeOnUserLeaveHintListener(third as com.brentvatne.exoplayer.d_2)
            }
            12 -> {
                val view = first as ReactExoplayerView
                val source = second as Source?
                if (!view.c1 || source !== view.C0) {
                    try {
                        view.U(source)
                    } catch (e: Exception) {
                        (third as ReactExoplayerView).m = true
                        DebugLog.b("ReactExoplayerView", "Failed to initialize Player! 1")
                        DebugLog.b("ReactExoplayerView", e.toString())
                        e.printStackTrace()
                        view.a.c.invoke(e.toString(), e, "1001")
                    }
                }
            }
            13 -> {
                // This task always fails with a NullPointerException.
                throw NullPointerException()
            }
            14 -> PagerViewViewManager.d(first as ViewPager2, second as ThemedReactContext, third as NestedScrollableHost)
            15 -> {
                val signalled = second as Ref.BooleanRef
                val condition = third as Condition
                val lock = first as ReentrantLock
                lock.lock()
                try {
                    // Any number of runs sharing the same ref signal at most once. The check and
                    // the set happen under the lock, which `Condition.signal()` also requires to
                    // be held.
                    if (!signalled.element) {
                        signalled.element = true
                        condition.signal()
                    }
                } finally {
                    lock.unlock()
                }
            }
            16 -> APayBridge.a(first as String, second as APayBridge, third as String)
            17 -> LogManager.Companion.b(first as Context, second as SdkConfigService, third as JSONObject)
            18 -> LogPusherExp.c(first as LogPusherExp, second as String, third as LogChannelExp)
            19 -> LogPusherExp.b(first as LogPusherExp, second as String, third as String)
            20 -> LogSessioniser.d(first as LogSessioniser, second as JSONObject, third as String)
            21 -> {
                val task = second as Runnable
                val tracker = first as ActivityFramesTracker
                try {
                    task.run()
                } catch (e: Throwable) {
                    val taskName = third as String?
                    if (taskName != null) {
                        // With a null name the failure is dropped silently; otherwise a WARNING is
                        // logged without the throwable.
                        tracker.b.getLogger().c(SentryLevel.WARNING, "Failed to execute " + taskName)
                    }
                }
            }
            22 -> {
                val window = second as Window
                val view = third as View
                val recorder = first as ScreenshotRecorder
                try {
                    // `l` is cleared before the copy is requested. If the request throws, `n` is
                    // set to false and the failure is logged.
                    recorder.l.set(false)
                    // Following the `PixelCopy` API, the window is copied into bitmap `i`, and the
                    // `d_2` listener gets the result on the handler held in `c.a`.
                    PixelCopy.request(window, recorder.i, io.sentry.android.replay.d_2(recorder, view), recorder.c.a)
                } catch (e: Throwable) {
                    recorder.b.getLogger().b(SentryLevel.WARNING, "Failed to capture replay recording", e)
                    recorder.n.set(false)
                }
            }
            23 -> {
                val task = first as Runnable
                val options = second as SentryOptions
                val taskName = third as String
                try {
                    task.run()
                } catch (e: Throwable) {
                    // The failure is logged at ERROR with the task name and the throwable, and not
                    // rethrown.
                    options.getLogger().b(SentryLevel.ERROR, "Failed to execute task " + taskName, e)
                }
            }
            else -> {
                // The capture result is written to slot 0 of the shared array before the latch is
                // counted down. A thread returning from `await` on that latch then sees the
                // written value.
                val buildInfoProvider: BuildInfoProvider = RNSentryModuleImpl.m
                val activity = second as Activity
                val logger: AndroidLogger = RNSentryModuleImpl.l
                val screenshot = ScreenshotUtils.a(activity, AndroidMainThreadChecker.a, logger, buildInfoProvider)
                (first as Array<ByteArray?>)[0] = screenshot
                (third as CountDownLatch).countDown()
            }
        }
    }
}
