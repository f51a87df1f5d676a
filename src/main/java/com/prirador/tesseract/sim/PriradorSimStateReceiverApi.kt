/*
 * Holds the weakly referenced listener that the SIM state receiver calls with its entries.
 */
package com.prirador.tesseract.sim

import com.prirador.tesseract.SimStateEntry
import java.lang.ref.WeakReference

internal object PriradorSimStateReceiverApi {
    var listenerRef = WeakReference<((List<SimStateEntry>) -> Unit)?>(null)
}
