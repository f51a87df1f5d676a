/*
 * Wraps a target object and an integer selector into a Runnable, so one class can stand in for
 * many small deferred callbacks. When run, it casts the target to the type its selector expects
 * and makes one call, or a short sequence of calls, on it. The target and selector are fixed at
 * construction, and nothing else is shared between runs. Selector 5 does the most work: it sets up
 * a delegate worker and registers another DispatchTask with selector 6 as a listener, so those two
 * branches work together.
 */
package androidx.constraintlayout.helper.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.media3.common.ListenerEvent

/**
 * Runs one of several deferred actions on [target], chosen by [taskId].
 */
class DispatchTask(val target: Any?, val taskId: Int) : Runnable {

    /**
     * Every branch casts target without checking it first, so a target of the wrong type for its
     * selector throws a ClassCastException. A null target makes a non-null cast throw as well.
     */
    override fun run() {
        // Values 0 through 28 each have their own branch, and any other value, including a
        // negative one, falls to the else branch.
        when (taskId) {
            0 -> {
                val carousel = target as androidx.constraintlayout.helper.widget.Carousel
                val motionLayout = carousel.q
                val durationMs = carousel.D
                // The same duration is set on q first and then passed to J, so both calls use one
                // value.
                motionLayout.setTransitionDuration(durationMs)

                // When C is less than p, v is passed to J. Otherwise, including when they are
                // equal, w is passed.
                if (carousel.C < carousel.p) {
                    carousel.q.J(carousel.v, durationMs)
                } else {
                    carousel.q.J(carousel.w, durationMs)
                }
            }
            1 -> {
                val liveData = target as androidx.lifecycle.ComputableLiveData<Any>
                var sent: Boolean
                // The outer loop repeats only if this pass published a value and c was set true
                // again afterwards, so a request that arrives while d is held is not lost.
                do {
                    sent = false
                    // Claiming d by changing it from false to true lets only one runner compute at
                    // a time. A runner that loses the race does nothing and leaves the loop.
                    if (liveData.d.compareAndSet(false, true)) {
                        try {
                            var computed: Any? = null
                            // Each successful change of c from true to false triggers one call to
                            // a(), and only the last result is kept. For example, if c is set
                            // once, a() runs once, sent becomes true, and the loop stops because c
                            // is now false.
                            while (liveData.c.compareAndSet(true, false)) {
                                sent = true
                                computed = liveData.a()
                            }
                            // Nothing is published when c was already false, so a pass with no
                            // request leaves the existing value untouched.
                            if (sent) {
                                liveData.b.i(computed)
                            }
                        } finally {
                            // Releasing d in finally means an exception thrown by a() or b.i does
                            // not leave d stuck at true, which would block every later run.
                            liveData.d.set(false)
                        }
                    }
                } while (sent && liveData.c.get())
            }
            2 -> {
                val collector = target as androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
                val eventTime = collector.C()
                // The same eventTime is passed to L and is also used to build the ListenerEvent.
                collector.L(eventTime, 1028, ListenerEvent(eventTime, 21))
                collector.f.d()
            }
            3 -> {
                val e = androidx.media3.exoplayer.smoothstreaming.SsMediaSource.B
                (target as androidx.media3.exoplayer.smoothstreaming.SsMediaSource).n0()
            }
            4 -> {
                val worker = target as androidx.work.CoroutineWorker
                // Nothing happens unless f has been cancelled.
                if (worker.f.isCancelled) {
                    worker.e.e(null)
                }
            }
            5 -> {
                val worker = target as androidx.work.impl.workers.ConstraintTrackingWorker
                if (!worker.h.isCancelled) {
                    val delegateClassName = worker.getInputData()
                        .c("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
                    val logger = androidx.work.Logger.a()

                    // A missing or empty class name ends the work with Failure before any delegate
                    // is created.
                    if (delegateClassName.isNullOrEmpty()) {
                        androidx.work.impl.workers.ConstraintTrackingWorkerKt.a
                        logger.javaClass
                        worker.h.i(androidx.work.ListenableWorker.Result.Failure())
                    } else {
                        val delegate = worker.getWorkerFactory().b(
                            worker.getApplicationContext(), 
                            delegateClassName, 
                            worker.e
                        )
                        // The delegate is stored in i before the null check, so i holds null when
                        // creation fails.
                        worker.i = delegate
                        if (delegate == null) {
                            androidx.work.impl.workers.ConstraintTrackingWorkerKt.a
                            logger.javaClass
                            worker.h.i(androidx.work.ListenableWorker.Result.Failure())
                        } else {
                            val workManager = androidx.work.impl.WorkManagerImpl.f(worker.getApplicationContext())
                            val workSpec = workManager.c.h().j(worker.getId().toString())
                            
                            // Without a stored work spec for this worker's id, constraints cannot
                            // be checked, so the work fails.
                            if (workSpec == null) {
                                androidx.work.impl.workers.ConstraintTrackingWorkerKt.a
                                worker.h.i(androidx.work.ListenableWorker.Result.Failure())
                            } else {
                                val trackers = workManager.j
                                val constraintsTracker = androidx.work.impl.constraints.WorkConstraintsTracker(trackers)
                                val metJob = androidx.work.impl.constraints.WorkConstraintsTrackerKt.a(
                                    constraintsTracker, 
                                    workSpec, 
                                    workManager.d.b, 
                                    worker
                                )
                                
                                // When h completes, this listener runs selector 6 on the same
                                // thread, which calls e(null) on metJob.
                                worker.h.q(
                                    DispatchTask(metJob, 6), 
                                    androidx.work.impl.utils.SynchronousExecutor()
                                )

                                // The check runs once, against the work spec loaded above.
                                if (constraintsTracker.a(workSpec)) {
                                    androidx.work.impl.workers.ConstraintTrackingWorkerKt.a
                                    "Constraints met for delegate ".plus(delegateClassName)
                                    logger.javaClass
                                    
                                    try {
                                        // The !! cannot fail here, because i was set to the
                                        // non-null delegate on the branch above.
                                        val future = worker.i!!.startWork()
                                        val executor = worker.getBackgroundExecutor()
                                        val callback = androidx.constraintlayout.motion.widget.TaskRunnable(15, worker, future)
                                        // The TaskRunnable with selector 15 gets the worker and
                                        // the future and runs on the background executor once the
                                        // future finishes.
                                        future.q(callback, executor)
                                    } catch (t: Throwable) {
                                        androidx.work.impl.workers.ConstraintTrackingWorkerKt.a
                                        // Holding f's lock while reading g keeps that read
                                        // consistent with other code that locks f. If g is true, a
                                        // startWork failure gives Retry instead of Failure.
                                        synchronized(worker.f) {
                                            if (worker.g) {
                                                worker.h.i(androidx.work.ListenableWorker.Result.Retry())
                                            } else {
                                                worker.h.i(androidx.work.ListenableWorker.Result.Failure())
                                            }
                                        }
                                    }
                                } else {
                                    androidx.work.impl.workers.ConstraintTrackingWorkerKt.a
                                    logger.javaClass
                                    // Unmet constraints give Retry, not Failure.
                                    worker.h.i(androidx.work.ListenableWorker.Result.Retry())
                                }
                            }
                        }
                    }
                }
            }
            6 -> {
                (target as kotlinx.coroutines.JobImpl).e(null)
            }
            7 -> {
                val executor = com.amazon.android.amazonpay.api.AmazonPay.a
                val context = target as Context
                // A new BoundServiceManager is created on each run, and target is used as the
                // Context for the connection.
                com.amazon.android.apay.commonlibrary.commonlib.manager.BoundServiceManager().createBoundServiceConnection(context)
            }
            8 -> {
                val wallet = com.amazon.android.apay.commonlibrary.commonlib.service.PrefetchServiceConnection.c
                (target as com.amazon.android.apay.commonlibrary.commonlib.service.PrefetchServiceConnection).b.shutdown()
            }
            9 -> {
                val logger = target as com.amazon.android.apay.commonlibrary.instrumentationlib.logger.KuberMetricEventsLogger
                com.amazon.android.apay.commonlibrary.instrumentationlib.logger.KuberMetricEventsLogger.a(logger)
            }
            10 -> {
                com.appsflyer.internal.AFa1tSDK.g(target as com.appsflyer.internal.AFc1dSDK)
            }
            11 -> {
                (target as com.appsflyer.internal.AFd1mSDK).getMonetizationNetwork()
            }
            12 -> {
                (target as okhttp3.Call).cancel()
            }
            13 -> {
                com.facebook.react.bridge.queue.MessageQueueThreadImpl.a(target as com.facebook.react.bridge.queue.MessageQueueThreadImpl)
            }
            14 -> {
                com.facebook.react.modules.debug.DevMenuModule.d(target as com.facebook.react.modules.debug.DevMenuModule)
            }
            15 -> {
                com.facebook.react.modules.debug.DevSettingsModule.e(target as com.facebook.react.modules.debug.DevSettingsModule)
            }
            16 -> {
                com.facebook.react.modules.devloading.DevLoadingModule.e(target as com.facebook.react.modules.devloading.DevLoadingModule)
            }
            17 -> {
                // getView() may return null, for example when there is no view, and then the
                // branch does nothing.
                val root = (target as com.facebook.react.runtime.ReactSurfaceImpl).getView() as com.facebook.react.runtime.ReactSurfaceView?
                if (root != null) {
                    root.removeAllViews()
                    // -1 is View.NO_ID, so the view loses any id it was given.
                    root.setId(-1)
                }
            }
            18 -> {
                // Each view manager in the list is invalidated in order, and an empty list does
                // nothing.
                for (manager in target as ArrayList<com.facebook.react.uimanager.ViewManager<*, *>>) {
                    manager.invalidate()
                }
            }
            19 -> {
                val handler = com.facebook.react.uimanager.events.FabricEventDispatcher.h
                (target as com.facebook.react.uimanager.events.FabricEventDispatcher).k()
            }
            20 -> {
                (target as com.google.android.material.carousel.CarouselLayoutManager).c1()
            }
            21 -> {
                (target as com.google.android.material.motion.MaterialBackOrchestrator).a(true)
            }
            22 -> {
                val e = com.pelvenex.truesheet.TrueSheetView.i
                val dialog = target as com.pelvenex.truesheet.TrueSheetDialog
                dialog.x()
            }
            23 -> {
                val e = com.reactnativekeyboardcontroller.views.EdgeToEdgeReactViewGroup.l
                // This cast allows null, so a null target is skipped instead of throwing.
                val viewGroup = target as com.facebook.react.views.view.ReactViewGroup?
                if (viewGroup != null) {
                    val parent = viewGroup.getParent()
                    // The view is removed only when its parent is a ViewGroup. If there is no
                    // parent or it is another kind of ViewParent, the view stays where it is.
                    var parentViewGroup = if (parent is ViewGroup) parent else null
                    if (parentViewGroup != null) {
                        parentViewGroup.removeView(viewGroup)
                    }
                }
            }
            24 -> {
                val pager = target as androidx.viewpager2.widget.ViewPager2
                // EXACTLY specs at the current width and height measure the pager at the size it
                // already has, for example 1080 by 600 stays 1080 by 600.
                pager.measure(
                    View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY)
                )
                // The layout call reuses the pager's current bounds, so it lays out the children
                // again without moving the pager.
                pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom())
            }
            25 -> {
                (target as com.reactnativepagerview.NestedScrollableHost).setDidSetInitialIndex(true)
            }
            26 -> {
                val e = com.swmansion.gesturehandler.core.FlingGestureHandler.W
                (target as com.swmansion.gesturehandler.core.FlingGestureHandler).l()
            }
            27 -> {
                val e = com.swmansion.gesturehandler.core.HoverGestureHandler.P
                (target as com.swmansion.gesturehandler.core.HoverGestureHandler).I()
            }
            28 -> {
                (target as com.swmansion.gesturehandler.core.LongPressGestureHandler).a(false)
            }
            else -> {
                (target as com.swmansion.gesturehandler.core.TapGestureHandler).l()
            }
        }
    }
}
