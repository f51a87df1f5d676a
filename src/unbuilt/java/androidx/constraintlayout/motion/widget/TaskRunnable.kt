/*
 * Bundles many small, unrelated jobs behind one Runnable so that a single class can be posted
 * wherever a Runnable is accepted. The integer code given to the constructor selects the job in
 * run(), and target and arg carry the two objects that job works on. Each helper casts target and
 * arg to the types it expects, so a mismatched pair fails with ClassCastException when the job
 * runs, not when it is built. The jobs touch WorkManager, Room, Media3, React Native dev support,
 * remote configuration, Crashlytics, image picking, web view and keyboard callbacks. No state is
 * kept between runs beyond the three constructor values.
 */
package androidx.constraintlayout.motion.widget

import android.app.job.JobParameters
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.lifecycle.DispatchQueue
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.media3.ui.PlayerView
import androidx.room.MultiInstanceInvalidationClient
import androidx.room.TransactionExecutor
import androidx.work.ListenableWorker
import androidx.work.impl.ExecutionListener
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkerWrapper
import androidx.work.impl.background.greedy.TimeLimiter
import androidx.work.impl.constraints.ConstraintListener
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkGenerationalId
import androidx.work.impl.utils.WorkForegroundRunnable
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.amazonaws.mobileconnectors.remoteconfiguration.Attributes
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager
import com.amazonaws.mobileconnectors.remoteconfiguration.exceptions.ConfigurationNotFoundException
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.gear.LocalConfigInstanceIdGenerationHelper
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.model.RemoteConfiguration
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.model.RemoteConfigurationImpl
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.net.RequestThrottledException
import com.appsflyer.internal.AFj1sSDK
import com.facebook.common.logging.FLog
import com.facebook.react.R
import com.facebook.react.bridge.queue.MessageQueueThreadImpl
import com.facebook.react.common.DebugServerException
import com.facebook.react.common.futures.SimpleSettableFuture
import com.facebook.react.devsupport.DefaultDevLoadingViewImplementation
import com.facebook.react.devsupport.DevSupportManagerBase
import com.facebook.react.modules.devloading.DevLoadingModule
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore
import com.google.firebase.crashlytics.internal.settings.SettingsController
import com.google.firebase.events.Event
import com.google.firebase.events.EventHandler
import com.imagepicker.ImagePickerModuleImpl
import com.imagepicker.Utils
import com.reactnativecommunity.webview.RNCWebView
import com.reactnativekeyboardcontroller.events.KeyboardTransitionEvent
import com.reactnativekeyboardcontroller.extensions.ThemedReactContextKt
import com.reactnativekeyboardcontroller.listeners.KeyboardAnimationCallback
import com.swmansion.reanimated.layoutReanimation.SharedTransitionManager

import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONException
import org.json.JSONObject

/**
 * Immutable carrier: type is read only by run(), and target and arg are reinterpreted by whichever
 * helper type selects, so their meaning depends entirely on the code.
 */
class TaskRunnable(val type: Int, val target: Any?, val arg: Any?) : Runnable {
    override fun run() {
        // Codes 0 to 28 map to named helpers. Any other value, including a negative one, falls to
        // the shared-transition branch, so an unknown code is not rejected and casts its arguments
        // as that branch expects.
        when (type) {
            0 -> tagViews()
            1 -> deliverTypeface()
            2 -> enqueueRunnable()
            3 -> propagateCancellation()
            4 -> notifyAudioListener()
            5 -> notifyAudioSinkListener()
            6 -> swapSurfaceTexture()
            7 -> updatePlayerViewBitmap()
            8 -> notifyInvalidatedTables()
            9 -> runTransaction()
            10 -> notifyExecutionListeners()
            11 -> propagateWorkerCancellation()
            12 -> stopWorkForToken()
            13 -> notifyConstraintListeners()
            14 -> setForegroundInfo()
            15 -> completeTrackedWork()
            16 -> syncRemoteConfiguration()
            17 -> runAppsFlyerTask()
            18 -> runCallable()
            19 -> showDevLoadingView()
            20 -> reportDebugServerError()
            21 -> updateDevLoading()
            22 -> finishJob()
            23 -> dispatchEvent()
            24 -> applyCrashlyticsSettings()
            25 -> deliverImagePickerResult()
            26 -> passMessageToWebView()
            27 -> removeTextChangedListener()
            28 -> finishKeyboardAnimation()
            else -> SharedTransitionManager.a(target as SharedTransitionManager, arg as ViewParent)
        }
    }

    /**
     * Stamps each view with the current System.nanoTime() under the transition's p tag id, then
     * clears the q tag id on the same views. Each step is skipped when its id is View.NO_ID, and
     * an empty array makes both loops no-ops.
     */
    private fun tagViews() {
        val transition = target as ViewTransition
        val set = transition.p
        val array = arg as Array<View>
        if (set != View.NO_ID) {
            for (v in array) {
                v.setTag(transition.p, System.nanoTime())
            }
        }

        // clear it
        if (transition.q != View.NO_ID) {
            for (v in array) {
                v.setTag(transition.q, null)
            }
        }
    }

    /**
     * arg must be a Typeface; the callback receives it through c.
     */
    private fun deliverTypeface() {
        (target as ResourcesCompat.FontCallback).c(arg as Typeface)
    }

    /**
     * The runnable goes into the queue only through offer, and a() is called only when the offer
     * is accepted. A refused offer throws IllegalStateException instead of dropping the task, so
     * the caller sees the refusal.
     */
    private fun enqueueRunnable() {
        val dispatchQueue = target as DispatchQueue
        val runnable = arg as Runnable
        val offered: Boolean = dispatchQueue.c.offer(runnable)
        if (offered) {
            dispatchQueue.a()
        } else {
            throw IllegalStateException("cannot enqueue any more runnables")
        }
    }

    /**
     * A future that completed normally or failed leaves the output future untouched; only
     * cancellation is forwarded, and it is forwarded without interrupting.
     */
    private fun propagateCancellation() {
        val settableFuture = target as SettableFuture<*>
        val future = arg as ListenableFuture<*>
        // Propagate the cancellation to the output ListenableFuture.
        if (settableFuture.isCancelled) {
            future.cancel(/* mayInterruptIfRunning= */false)
        }
    }

    private fun notifyAudioListener() {
        // The string argument is handed to the dispatcher's b listener through g.
        val eventDispatcher = target as AudioRendererEventListener.EventDispatcher
        val listener = eventDispatcher.b
        val name = arg as String
        listener.g(name)
    }

    /**
     * Forwards the track config unchanged to the listener's c.
     */
    private fun notifyAudioSinkListener() {
        val listener = target as AudioSink.Listener
        val config = arg as AudioSink.AudioTrackConfig
        listener.c(config)
    }

    /**
     * The new texture and its Surface are stored and announced to every listener before the
     * previous pair is released. Listeners therefore move to the new surface before the old one is
     * torn down. On the first call both previous values are null and nothing is released.
     */
    private fun swapSurfaceTexture() {
        val view = target as SphericalGLSurfaceView
        val previousSurfaceTexture = view.g
        val previousSurface = view.h
        val surfaceTexture = arg as SurfaceTexture
        val surface = Surface(surfaceTexture)
        view.g = surfaceTexture
        view.h = surface
        // Iterating a CopyOnWriteArrayList walks a snapshot, so listeners added or removed during
        // delivery do not disturb this loop.
        for (listener in view.a as CopyOnWriteArrayList<SphericalGLSurfaceView.VideoSurfaceListener>) {
            listener.y(surface)
        }
        previousSurfaceTexture?.release()
        previousSurface?.release()
    }

    /**
     * Delegates to the static PlayerView.a with the view and bitmap.
     */
    private fun updatePlayerViewBitmap() {
        val playerView = target as PlayerView
        val logo = arg as Bitmap
        PlayerView.a(playerView, logo)
    }

    private fun notifyInvalidatedTables() {
        target as MultiInstanceInvalidationClient
        val tables = arg as Array<String>
        tables.copyOf(tables.size)
        // the copied tables have no receiver here, so this always throws
        throw NullPointerException()
    }

    /**
     * The finally block makes transactionExecutor.a() run even when the task throws, so a failing
     * task cannot skip it. The exception still propagates after a() returns.
     */
    private fun runTransaction() {
        val runnable = target as Runnable
        val transactionExecutor = arg as TransactionExecutor
        try {
            runnable.run()
        } finally {
            transactionExecutor.a()
        }
    }

    /**
     * The listeners in j are iterated while holding processor.k's monitor, so code that changes j
     * under the same lock cannot interleave. Each listener gets the id together with false.
     */
    private fun notifyExecutionListeners() {
        val processor = target as Processor
        val workGenerationalId = arg as WorkGenerationalId
        synchronized(processor.k) {
            val iterator = (processor.j as ArrayList<ExecutionListener>).iterator()
            while (iterator.hasNext()) {
                iterator.next().c(workGenerationalId, false)
            }
        }
    }

    /**
     * Only the cancelled state of wrapper.q is checked. If it is cancelled, the given future is
     * cancelled with interruption allowed, unlike the non-interrupting cancel in
     * propagateCancellation.
     */
    private fun propagateWorkerCancellation() {
        val wrapper = target as WorkerWrapper
        val settableFuture = arg as androidx.work.impl.utils.futures.SettableFuture<*>
        if (wrapper.q.isCancelled) {
            settableFuture.cancel( /* mayInterruptIfRunning= */true)
        }
    }

    private fun stopWorkForToken() {
        val limiter = target as TimeLimiter
        val token = arg as StartStopToken
        limiter.b.c(token, 3)
    }

    /**
     * The tracker's e is read once, before the loop, so every listener receives the same value
     * even if e changes during delivery. An empty list delivers nothing.
     */
    private fun notifyConstraintListeners() {
        val listeners = target as List<ConstraintListener<Any?>>
        val value = (arg as ConstraintTracker<Any?>).e
        for (listener in listeners) {
            listener.a(value)
        }
    }

    /**
     * If runnable.a is not cancelled, the future passed in arg is handed
     * runnable.d.getForegroundInfoAsync() through k. Otherwise it is cancelled with interruption.
     * A null arg throws NullPointerException in either branch.
     */
    private fun setForegroundInfo() {
        val runnable = target as WorkForegroundRunnable
        if (!runnable.a.isCancelled) {
            val settableFuture = arg as androidx.work.impl.utils.futures.SettableFuture<Any?>?
            settableFuture!!.k(runnable.d.getForegroundInfoAsync())
        } else {
            val settableFuture = arg as androidx.work.impl.utils.futures.SettableFuture<*>?
            settableFuture!!.cancel(true)
        }
    }

    /**
     * Under the lock on worker.f, a true g makes h receive Retry and ignores future. Otherwise
     * future is passed to h.k, and a null future throws NullPointerException at the !! operator.
     */
    private fun completeTrackedWork() {
        val worker = target as ConstraintTrackingWorker
        val future = arg as ListenableFuture<ListenableWorker.Result>?
        synchronized(worker.f) {
            if (worker.g) {
                worker.h.i(ListenableWorker.Result.Retry())
            } else {
                worker.h.k(future!!)
            }
        }
    }

    /**
     * Loads the cached configuration, decides whether a fetch may run, fetches with a snapshot of
     * the current attributes, and reports the outcome through one of onThrottle, onFailure,
     * onConfigurationModified or onConfigurationUnmodified.
     */
    private fun syncRemoteConfiguration() {
        val manager = target as RemoteConfigurationManager
        val callback = arg as ConfigurationSyncCallback
        val db = manager.b
        var config: RemoteConfiguration? = null
        // With no store in b, config stays null and the fetch is sent without an entity tag.
        if (db != null) {
            try {
                config = db.readRemoteConfiguration(manager.a)
                if (config != null) {
                    // Make sure the stored configuration is valid JSON
                    JSONObject(config.getConfiguration().getAsJsonString())
                }
            } catch (ex: ConfigurationNotFoundException) {
                // Just treat as not being found
                config = null
            } catch (ex: JSONException) {
                // Drop the unreadable stored configuration
                manager.b.deleteConfiguration()
                // A stored value that fails JSON parsing is deleted so it is not read again, and
                // the sync continues as if nothing were cached.
                config = null
            }
        }

        // Locking on manager serialises whole passes of this job, so two runs cannot interleave
        // their fetch and save steps.
        synchronized(manager) {
            // Make sure the attributes don't change
            val localAttributes: Attributes = manager.d.clone() as Attributes

            // A throttled state is bypassed only when g's cause is 10 and the attribute hash
            // differs from f. For example, cause 10 with changed attributes proceeds to fetch,
            // while cause 10 with an equal hash, or any other cause, reports onThrottle and stops.
            if (!manager.g.isSyncAllowedRightNow()) {
                if (manager.g.getCause() != 10
                    || manager.f == localAttributes.hashCode()
                ) {
                    callback.onThrottle(manager.g.getTimeToNextSyncInMS())
                    return@synchronized
                }
            }

            // Go ahead and perform the sync
            var entityTag: String? = if (config == null) null else config.getEntityTag()
            // Get or create monotonic setting guid
            var localInstanceId: String? =
                manager.e.getString("localConfigurationInstanceId", null)
            // A missing or empty id is generated once from a random UUID and persisted with
            // apply(), so later syncs reuse the same value.
            if (TextUtils.isEmpty(localInstanceId)) {
                localInstanceId = LocalConfigInstanceIdGenerationHelper.generateLocalConfigInstanceId(
                    UUID.randomUUID().toString()
                )
                val editor = manager.e.edit()
                editor.putString("localConfigurationInstanceId", localInstanceId)
                editor.apply()
            }
            val serviceResponse: RemoteConfiguration
            try {
                serviceResponse = manager.c.fetch(
                    manager.a,
                    localAttributes,
                    entityTag,
                    localInstanceId
                )
            } catch (ex: RequestThrottledException) {
                // A throttled response records a throttle with 0L and reports the next allowed
                // time. Any other exception records a failure and goes to onFailure. In both cases
                // f and the cache are left unchanged.
                manager.g.updateSyncTimeAfterThrottle(0L)
                callback.onThrottle(manager.g.getTimeToNextSyncInMS())
                return@synchronized
            } catch (ex: Exception) {
                manager.g.updateSyncTimeAfterFailure()
                callback.onFailure(ex)
                return@synchronized
            }
            // f is updated only after a successful fetch, and it is the value the throttle check
            // above compares against.
            manager.f = localAttributes.hashCode()
            manager.g.updateSyncTimeAfterSuccess()
            if (serviceResponse.isUpdate()) {
                // Configuration changed
                manager.b.saveConfiguration(serviceResponse)
                callback.onConfigurationModified(serviceResponse.getConfiguration())
            } else {
                // Configuration same - create new object with a new timestamp
                val json: String = config!!.getConfiguration().getAsJsonString()
                // An unchanged response reuses the cached JSON, id, origin and entity tag but
                // stamps a new Date, so the saved copy records the time of this sync.
                val timestamp = Date()
                val clonedConfig = ConfigurationImpl(json, timestamp)
                val configId: String = config.getAppConfigurationId()
                val origin: Int = config.getOrigin()
                entityTag = config.getEntityTag()
                val newConfig = RemoteConfigurationImpl(
                    clonedConfig, configId, origin, entityTag,  /*wasClientCacheUpdated*/false
                )
                manager.b.saveConfiguration(newConfig)
                callback.onConfigurationUnmodified(newConfig.getConfiguration())
            }
        }
    }

    private fun runAppsFlyerTask() {
        val sdk = target as AFj1sSDK
        AFj1sSDK.e(sdk, arg as Runnable)
    }

    private fun runCallable() {
        val settableFuture = target as SimpleSettableFuture<Any?>
        val callable = arg as Callable<Any?>
        MessageQueueThreadImpl.c(settableFuture, callable)
    }

    private fun showDevLoadingView() {
        val implementation = target as DefaultDevLoadingViewImplementation
        val message = arg as String

        // Returns early when a popup is already showing or no activity is available, so repeated
        // calls do not stack popups.
        if (implementation.c != null && implementation.c!!.isShowing()) {
            return // Dev loading already showing.
        }
        val reactContext = implementation.a.a()
        if (reactContext == null) {
            FLog.g(
                "ReactNative",
                "Unable to display loading message because react activity isn't available"
            )
            return
        }
        try {
            // Get the window's root view.
            val rootView = reactContext.window.decorView

            // Get the rect for the window (i.e. everything but title bar)
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            // yOffset is the top of the visible frame; a frame whose top is 63 px places the popup
            // at y = 63.
            val yOffset = rect.top

            // Get a layout inflater that will allow the generation of a new layout
            val inflater = reactContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            // Inflated without a parent because the PopupWindow hosts it, at full width and
            // content height.
            val devLoadingView = inflater.inflate(R.layout.dev_loading_view, null) as TextView
            devLoadingView.text = message
            val popupWindow = PopupWindow(
                devLoadingView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // A non-touchable popup does not take touch events, so input reaches the window
            // beneath it.
            popupWindow.setTouchable(false)
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, yOffset)
            // The view and popup are stored only after showAtLocation succeeds. A
            // BadTokenException therefore leaves c as it was, and the next call tries again.
            implementation.b = devLoadingView
            implementation.c = popupWindow
        } catch (ignored: WindowManager.BadTokenException) {
            FLog.g(
                "ReactNative",
                "Unable to display loading message because react" + " activity" +
                        " isn't active, message: " + message
            )
        }
    }

    private fun reportDebugServerError() {
        val manager = target as DevSupportManagerBase
        val cause = (arg as DebugServerException).message
        manager.N(cause, arg)
    }

    private fun updateDevLoading() {
        DevLoadingModule.d(target as DevLoadingModule, arg as String)
    }

    private fun finishJob() {
        val service = target as JobInfoSchedulerService
        val params = arg as JobParameters
        // Finish without asking for a reschedule.
        service.jobFinished(params, false)
    }

    /**
     * The handler is the map entry's key; the entry's value is not used.
     */
    private fun dispatchEvent() {
        @Suppress("UNCHECKED_CAST")
        val eventHandler = (target as Map.Entry<*, *>).key as EventHandler<Any?>
        eventHandler.a(arg as Event<Any?>)
    }

    private fun applyCrashlyticsSettings() {
        val core = target as CrashlyticsCore
        val settings = arg as SettingsController
        core.c(settings)
    }

    /**
     * c is invoked with the converted files, or with an error built from "others" and the
     * exception message when a RuntimeException occurs. The finally block clears c even if the
     * catch branch throws, so one callback serves at most one result.
     */
    private fun deliverImagePickerResult() {
        val impl = target as ImagePickerModuleImpl
        val files = arg as List<File>
        try {
            impl.c!!.invoke(Utils.k(files, impl.d, impl.b))
        } catch (e: RuntimeException) {
            (impl.c!!.invoke(Utils.d("others", e.message)))
        } finally {
            impl.c = null
        }
    }

    /**
     * The web view's current url is read here and passed together with the message to e.
     */
    private fun passMessageToWebView() {
        val bridge = target as RNCWebView.RNCWebViewBridge
        val webView = bridge.a
        val originalUrl = webView.url
        webView.e(arg as String, originalUrl)
    }

    /**
     * Removing a watcher that was never added leaves the EditText unchanged.
     */
    private fun removeTextChangedListener() {
        val editText = target as EditText
        val listener = arg as TextWatcher
        editText.removeTextChangedListener(listener)
    }

    private fun finishKeyboardAnimation() {
        val callback = target as KeyboardAnimationCallback
        // The final frame from a() and the flag from e() are captured into g and h before
        // branching, so both paths leave the callback in the same state.
        val keyboardFrame = callback.a()
        callback.h = callback.e()
        callback.g = keyboardFrame

        // animations in this set get no events
        if (callback.l.contains(arg as WindowInsetsAnimationCompat)) {
            // the animation was skipped: reset and forget it
            callback.j = 0
            callback.l.remove(arg)
        } else {
            // h selects the event name, keyboardDidShow when true and keyboardDidHide when false.
            // The transition event carries 1.0 or 0.0 to match.
            val eventName: String = if (callback.h) "keyboardDidShow" else "keyboardDidHide"
            ThemedReactContextKt.b(callback.c, "KeyboardController::$eventName", callback.c(keyboardFrame))
            ThemedReactContextKt.a(
                callback.c,
                callback.a.id,
                KeyboardTransitionEvent(
                    callback.e,
                    callback.a.id,
                    KeyboardTransitionEvent.h,
                    keyboardFrame,
                    if (callback.h) 1.0 else 0.0,
                    callback.j,
                    callback.k
                )
            )
            // j is reset only after it has been sent in the event, so the next animation starts
            // counting from 0.
            callback.j = 0
            ThemedReactContextKt.c(callback.c, callback.a.id)
        }
    }
}
