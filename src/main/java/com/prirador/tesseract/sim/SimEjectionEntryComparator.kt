/*
 * Orders values cast to SimStateEntry by transactionTime, newest first, so time 200 sorts before
 * time 100.
 */
package com.prirador.tesseract.sim

import com.prirador.tesseract.SimStateEntry

class SimEjectionEntryComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (b as SimStateEntry).transactionTime,
        (a as SimStateEntry).transactionTime
    )
}
