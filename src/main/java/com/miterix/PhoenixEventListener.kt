/*
 * A process-wide list of delegates; copy-on-write lets it be iterated while listeners are being
 * added.
 */
package com.miterix

import java.util.concurrent.CopyOnWriteArrayList

class PhoenixEventListener {
    companion object {
        val listeners: MutableList<IPhoenixDelegate> = CopyOnWriteArrayList()

        fun addListener(listener: IPhoenixDelegate) {
            listeners.add(listener)
        }
    }
}
