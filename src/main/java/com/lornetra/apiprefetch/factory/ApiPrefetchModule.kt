/*
 * An enum whose only constant is HOME.
 */
package com.lornetra.apiprefetch.factory

enum class ApiPrefetchModule {
    HOME
}
