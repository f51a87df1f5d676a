/*
 * Homepage prefetch parameters; the coordinates may be null independently of the hasLocationAccess
 * flag.
 */
package com.lornetra.apiprefetch.homepage

import com.lornetra.apiprefetch.base.Options

data class HomePageOptions(
    val requestKey: String,
    val latitude: Double?,
    val longitude : Double?,
    val hasLocationAccess: Boolean
): Options()
