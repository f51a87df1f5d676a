/*
 * Exposes overlay control to JavaScript by calling a provider singleton through reflection,
 * looking it up by class name on every call. Nothing is cached, so each method checks again
 * whether the provider is present. Every failure is caught and turned into a default result:
 * false, 0.0 or an empty string. Jank breaches come back through a dynamic proxy and are sent to
 * JavaScript as device events.
 */
package com.lornetra.PerfOverlay

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.lornetra.NativePerfOverlaySpec
import java.lang.reflect.Proxy

/**
 * Bridge to the in-app performance overlay. The overlay provider is loaded
 * at runtime via reflection; when it is absent every method returns a
 * no-op result.
 */
class NativePerfOverlay(
    reactContext: ReactApplicationContext,
) : NativePerfOverlaySpec(reactContext) {
    /**
     * This can be null, either because there is no catalyst instance or because reading it throws;
     * the null is still passed as the provider's second argument.
     */
    private fun getRuntimeExecutor(): Any? =
        runCatching {
            reactApplicationContext.catalystInstance?.runtimeExecutor
        }.getOrNull()

    /**
     * Reads the static INSTANCE field, which is where a Kotlin object keeps its singleton.
     */
    private fun resolveProvider(): Any? =
        try {
            val cls = Class.forName(PROVIDER_FQN)
            cls.getField("INSTANCE").get(null)
        } catch (_: Throwable) {
            null
        }

    private fun invokeBool(name: String): Boolean {
        val provider = resolveProvider() ?: return false
        return try {
            val result = provider.javaClass.getMethod(name).invoke(provider)
            // Only a Boolean true counts; null or any other value gives false.
            result == true
        } catch (_: Throwable) {
            false
        }
    }

    private fun invokeVoid(name: String) {
        val provider = resolveProvider() ?: return
        try {
            provider.javaClass.getMethod(name).invoke(provider)
        } catch (_: Throwable) {
        }
    }

    /**
     * The block's return value is used when the provider resolves, and the default is returned if
     * the provider is missing or the block throws.
     */
    private fun <T> callProvider(
        default: T,
        block: (Any) -> T,
    ): T {
        val provider = resolveProvider() ?: return default
        return try {
            block(provider)
        } catch (_: Throwable) {
            default
        }
    }

    override fun getName(): String = NAME

    /**
     * This only shows that the class loads and INSTANCE can be read; it does not check that any
     * methods exist.
     */
    override fun isAvailable(): Boolean = resolveProvider() != null

    /**
     * The method is looked up with two Object parameters, so the provider must declare exactly
     * that signature, or the lookup throws and false is returned. The result is false without an
     * activity, and true only means the call did not throw.
     */
    override fun startOverlay(): Boolean =
        callProvider(false) { provider ->
            val activity = currentActivity ?: return@callProvider false
            val executor = getRuntimeExecutor()
            provider.javaClass
                .getMethod(
                    "startOverlay",
                    Any::class.java,
                    Any::class.java,
                ).invoke(provider, activity, executor)
            true
        }

    override fun stopOverlay() = invokeVoid("stopOverlay")

    override fun isOverlayRunning(): Boolean = invokeBool("isOverlayRunning")

    /**
     * The application context is passed instead of an activity, so collection can start with no
     * activity in the foreground.
     */
    override fun startCollection(): Boolean =
        callProvider(false) { provider ->
            val executor = getRuntimeExecutor()
            provider.javaClass
                .getMethod(
                    "startCollection",
                    Any::class.java,
                    Any::class.java,
                ).invoke(provider, reactApplicationContext.applicationContext, executor)
            true
        }

    override fun stopCollection() = invokeVoid("stopCollection")

    override fun isCollecting(): Boolean = invokeBool("isCollecting")

    override fun mark(
        name: String,
        metadataJson: String,
    ) {
        val provider = resolveProvider() ?: return
        try {
            provider.javaClass
                .getMethod(
                    "mark",
                    String::class.java,
                    String::class.java,
                ).invoke(provider, name, metadataJson)
        } catch (_: Throwable) {
        }
    }

    /**
     * A null or non-String result becomes an empty string.
     */
    override fun dumpSamples(): String =
        callProvider("") { provider ->
            provider.javaClass.getMethod("dumpSamplesJson").invoke(provider) as? String ?: ""
        }

    override fun clearSamples() = invokeVoid("clearSamples")

    override fun sampleCount(): Double = invokeIntAsDouble("sampleCount")

    override fun checkpointCount(): Double = invokeIntAsDouble("checkpointCount")

    /**
     * Numbers cross the bridge as Double, and only an Int result is converted; any other type,
     * such as Long, gives 0.0.
     */
    private fun invokeIntAsDouble(name: String): Double {
        val provider = resolveProvider() ?: return 0.0
        return try {
            val result = provider.javaClass.getMethod(name).invoke(provider)
            when (result) {
                is Int -> result.toDouble()
                else -> 0.0
            }
        } catch (_: Throwable) {
            0.0
        }
    }

    override fun setJankThresholdMs(threshold: Double) {
        val provider = resolveProvider() ?: return
        try {
            // The breach listener type is resolved by name at runtime and
            // implemented with a dynamic proxy; a non-positive threshold
            // passes no listener.
            val listener: Any? =
                if (threshold > 0) {
                    val listenerType = Class.forName(JANK_BREACH_LISTENER_FQN)
                    Proxy.newProxyInstance(
                        listenerType.classLoader,
                        arrayOf(listenerType),
                    ) { _, _, args ->
                        val ts = (args?.get(0) as Double)
                        try {
                            reactApplicationContext
                                .getJSModule(
                                    DeviceEventManagerModule.RCTDeviceEventEmitter::class.java,
                                ).emit(EVENT_JANK_BREACH, ts)
                        } catch (_: Throwable) {
                        }
                        null
                    }
                } else {
                    null
                }
            // toLong truncates, so 16.7 becomes 16. A threshold of 0.5 passes the positive check
            // but is sent as 0 with a listener attached.
            provider.javaClass
                .getMethod(
                    "setJankThresholdMs",
                    java.lang.Long.TYPE,
                    Any::class.java,
                ).invoke(provider, threshold.toLong(), listener)
        } catch (_: Throwable) {
            // Missing API or failed call is ignored.
        }
    }

    companion object {
        const val NAME = "NativePerfOverlay"
        private const val TAG = NAME
        /**
         * JavaScript must subscribe to this name on the device event emitter to get breach
         * timestamps.
         */
        private const val EVENT_JANK_BREACH = "onJankThresholdBreach"

        // Fully-qualified names resolved only at runtime.
        private const val PROVIDER_FQN = "com.lornetra.dynamicPerfOverlay.PerfOverlayProvider"
        private const val JANK_BREACH_LISTENER_FQN =
            "com.lornetra.dynamicPerfOverlay.metrics.JankBreachListener"
    }
}
