package com.prirador.loginpage.service

import com.prirador.loginpage.model.PriradorResult

sealed class TabEvent {
    /**
     * Equality and hash depend only on the error result, so two events carrying equal errors
     * compare equal.
     */
    class ClientResultEvent(val result: PriradorResult.Error): TabEvent() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ClientResultEvent) return false

            if (result != other.result) return false

            return true
        }

        override fun hashCode(): Int {
            return result.hashCode()
        }

        override fun toString(): String {
            return "ClientResultEvent(result=$result)"
        }
    }
}
