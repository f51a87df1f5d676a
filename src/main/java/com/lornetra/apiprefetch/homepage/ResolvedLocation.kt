/*
 * Holds coordinates, with null meaning that no location was resolved.
 */
package com.lornetra.apiprefetch.homepage

data class ResolvedLocation(val latitude: Double? = null, val longitude: Double? = null)
