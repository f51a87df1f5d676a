/*
 * Chooses the starting mode from the processor count and the maximum heap size.
 */
package com.lornetra.performancemode

/**
 * The performance mode a session starts in; persist marks a mode worked out from the device's own
 * limits, which stays for later sessions.
 */
enum class PerformanceModeVariants(val value: String, val persist: Boolean) {
    DEFAULT("default", false),
    LITE("lite", true);

    companion object {
        private const val LOW_MEMORY_BYTES = 256L * 1024 * 1024

        fun initialiseVariants(): PerformanceModeVariants {
            val runtime = Runtime.getRuntime()
            // For example, 8 cores and a 512 MB heap give DEFAULT, while 4 cores give LITE
            // whatever the memory.
            return if (runtime.availableProcessors() <= 4 || runtime.maxMemory() < LOW_MEMORY_BYTES) LITE else DEFAULT
        }
    }
}
