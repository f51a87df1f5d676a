/*
 * Connection kinds, each carrying its lowercase name as the type string.
 */
package com.lornetra.performancemode.performanceClasses

enum class NetworkConnectionType(val type: String) {
    WIFI("wifi"),
    CELLULAR("cellular"),
    ETHERNET("ethernet"),
    UNKNOWN("unknown")
}
