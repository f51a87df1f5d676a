/*
 * Names in this set are never forwarded to LogEventUseCase by AppPhoenixManager.
 */
package com.lornetra.Startup

object PhoenixBlackListedEventNames {
    val PHOENIX_BLACK_LISTED_EVENT_NAMES = setOf(
        "SHARED_DEFAULT_BUNDLE"
    )
}
