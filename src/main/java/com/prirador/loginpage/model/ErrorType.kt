/*
 * Error categories, plus a lenient parser from strings.
 */
package com.prirador.loginpage.model

enum class ErrorType {
    INITIATE, VERIFY, NETWORK;

    companion object {
        /**
         * Matches three spellings for each type; anything else, such as "nEtwork", falls back to
         * INITIATE.
         */
        internal fun fromString(type: String): ErrorType =
            when (type) {
                "NETWORK", "Network", "network" -> NETWORK
                "VERIFY", "Verify", "verify" -> VERIFY
                else -> INITIATE
            }
    }
}
