/*
 * Supplies a fixed write-failure message from a no-argument lambda.
 */
package com.garvario.horizon.storage

import kotlin.jvm.internal.Lambda

class PersistentStorageSafeWrite4 : Lambda<Any>(0), Function0<Any> {

    override fun invoke(): Any {
        return "DB write failed"
    }

    companion object {
        @JvmField
        val INSTANCE = PersistentStorageSafeWrite4()
    }
}
