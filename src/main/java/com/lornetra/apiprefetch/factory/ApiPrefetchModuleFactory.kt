/*
 * Derives the homepage data key from the session ID and creates homepage prefetchers.
 */
package com.lornetra.apiprefetch.factory

import com.lornetra.Startup.AppSessionManager
import com.lornetra.apiprefetch.homepage.HomePageOptions
import com.lornetra.apiprefetch.homepage.HomepageApiPrefetch

object ApiPrefetchModuleFactory {
    /**
     * Computed once on first read, so it keeps that session's ID, while buildHomeKey recomputes on
     * every call.
     */
    val HOME_DATA_KEY: String by lazy { buildHomeKey() }

    fun buildHomeKey(): String{
        return "HOME_" +AppSessionManager.getSessionId()
    }

    fun createHomepageApiPrefetch(options: HomePageOptions): HomepageApiPrefetch {
        // Always takes the HOME branch, returning a new instance per call.
        return when (ApiPrefetchModule.HOME) {
            ApiPrefetchModule.HOME -> {
                HomepageApiPrefetch(options)
            }
        }
    }
}
