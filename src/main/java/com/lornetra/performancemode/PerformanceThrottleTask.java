/*
 * Throttles performance-mode updates for a PerformanceModeEventManager, reading and writing its
 * lastEmitTime and throttleJob under the manager's monitor. With no listeners it returns at once.
 * Otherwise it either launches an immediate collect-and-emit coroutine, or, inside the window,
 * starts one delayed emit job. Further calls do nothing while throttleJob stays non-null. Both
 * launches need AppCoroutineManager's location scope to exist.
 */
package com.lornetra.performancemode;

import com.lornetra.Startup.AppCoroutineManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class PerformanceThrottleTask implements kotlin.jvm.functions.Function0 {
    public final PerformanceModeEventManager eventManager;
    
    public PerformanceThrottleTask(PerformanceModeEventManager eventManager) {
        this.eventManager = eventManager;
    }
    
    @Override
    public final Object invoke() {
        PerformanceModeEventManager manager = this.eventManager;
        
        if (!manager.hasListeners) {
            return Unit.INSTANCE;
        }
        
        // Holding the manager's lock makes the time check and the lastEmitTime or throttleJob
        // update a single step, so two concurrent calls cannot both pass the check and emit.
        synchronized (manager) {
            long currentTime = System.currentTimeMillis();
            long timeSinceLastEmit = currentTime - manager.lastEmitTime;
            
            // Emit at most once per 3000 ms; otherwise schedule a single delayed emit.
            if (timeSinceLastEmit >= 3000L) {
                manager.lastEmitTime = currentTime;
                CoroutineScope scope = AppCoroutineManager.INSTANCE.getLocationScope();
                // A missing scope throws rather than dropping the update, and by then lastEmitTime
                // has already been set.
                if (scope == null) {
                    throw new IllegalStateException("AppCoroutineManager not initialized");
                }
                BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, continuation) -> manager.collectAndEmitPerformanceUpdate(continuation));
            } else if (manager.throttleJob == null) {
                // Waits only for the rest of the window. For example, if the last emit was 1200 ms
                // ago, the delayed job runs after 1800 ms.
                long remainingTime = 3000L - timeSinceLastEmit;
                CoroutineScope scope = AppCoroutineManager.INSTANCE.getLocationScope();
                if (scope == null) {
                    throw new IllegalStateException("AppCoroutineManager not initialized");
                }
                manager.throttleJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, continuation) -> manager.emitThrottledPerformanceUpdate(remainingTime, continuation));
            }
        }
        
        return Unit.INSTANCE;
    }
}
