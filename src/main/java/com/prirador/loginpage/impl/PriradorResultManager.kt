package com.prirador.loginpage.impl

import com.prirador.loginpage.model.PriradorResult

/**
 * Holds a pending result that is handed out only once.
 */
class PriradorResultManager {

    var result: PriradorResult? = null

    /**
     * Synchronized so that two callers can never both receive the same result.
     */
    @Synchronized
    fun takeResult(): PriradorResult? {
        val r = result
        result = null
        return r
    }

}
