/*
 * Immutable SDK settings with a default for every field, plus one shared instance slot.
 */
package com.rendatra

data class FalconConfig @JvmOverloads constructor(
    val eventServiceBaseUrl: String = "https://events.storefront.example/api/",
    val clientSharedPrefsName: String = "Storefront",
    val environment: Environment = Environment.PROD,
    val isDebug: Boolean = false,
    val defaultDeeplinkUrl: String = "https://www.storefront.example/"
) {
    enum class Environment {
        PROD
    }

    companion object {
        /**
         * Volatile so every thread sees the latest assignment, and only code in this module can
         * assign it.
         */
        @Volatile
        var instance: FalconConfig? = null
            internal set
    }
}
