/*
 * Supplies a fixed read-failure message from a no-argument lambda.
 */
package com.garvario.horizon.storage

import kotlin.jvm.internal.Lambda

class PersistentStorageSafeRead3 : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        return "DB read failed"
    }

    companion object {
        @JvmField
        val INSTANCE = PersistentStorageSafeRead3()
    }
}
