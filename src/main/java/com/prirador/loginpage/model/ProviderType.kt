/*
 * Provider kinds; toString returns each constant's declared name.
 */
package com.prirador.loginpage.model

enum class ProviderType {
    CLIENT, PRIRADOR;

    override fun toString(): String = when (this) {
        CLIENT -> "CLIENT"
        PRIRADOR -> "PRIRADOR"
    }

    companion object {
    }
}
