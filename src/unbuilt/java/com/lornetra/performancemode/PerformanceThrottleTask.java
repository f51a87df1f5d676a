package com.lornetra.performancemode;

import com.lornetra.Startup.AppCoroutineManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.internal.ContextScope;

public final class PerformanceThrottleTask implements kotlin.jvm.functions.Function0 {
    public final PerformanceModeEventManager eventManager;
    
    public PerformanceThrottleTask(PerformanceModeEventManager eventManager) {
        this.eventManager = eventManager;
    }
    
    @Override
    public final Object invoke() {
        PerformanceModeEventManager manager = this.eventManager;
        
        // Without listeners nothing is scheduled and lastEmitTime stays as it was.
        if (!manager.hasListeners) {
            return Unit.INSTANCE;
        }
        
        // Locking the manager keeps lastEmitTime and throttleJob consistent when calls overlap.
        synchronized (manager) {
            long currentTime = System.currentTimeMillis();
            long timeSinceLastEmit = currentTime - manager.lastEmitTime;
            
            // Emit at most once per 3000 ms; otherwise schedule a single delayed emit.
            if (timeSinceLastEmit >= 3000L) {
                manager.lastEmitTime = currentTime;
                ContextScope scope = AppCoroutineManager.locationScope;
                // Throws if locationScope hasn't been set up yet.
                if (scope == null) {
                    throw new IllegalStateException("AppCoroutineManager not initialized");
                }
                BuildersKt.c(scope, null, new PerformanceModeEventManager$emitThrottledPerformanceUpdate$1(manager, null), 3);
            } else if (manager.throttleJob == null) {
                // For example, 1200 ms after the last emit, the delay comes to 1800 ms.
                long remainingTime = 3000L - timeSinceLastEmit;
                ContextScope scope = AppCoroutineManager.locationScope;
                if (scope == null) {
                    throw new IllegalStateException("AppCoroutineManager not initialized");
                }
                manager.throttleJob = BuildersKt.c(scope, null, new PerformanceModeEventManager$emitThrottledPerformanceUpdate$2(remainingTime, manager, null), 3);
            }
        }
        
        return Unit.INSTANCE;
    }
}
