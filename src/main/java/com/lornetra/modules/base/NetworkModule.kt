/*
 * Holds only a volatile, nullable shared-instance slot that callers assign themselves.
 */
package com.lornetra.modules.base

class NetworkModule {

    companion object {
        @Volatile
        var INSTANCE: NetworkModule? = null
    }

}
