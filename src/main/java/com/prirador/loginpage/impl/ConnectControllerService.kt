/*
 * Declares one no-argument connect operation for implementers to provide.
 */
package com.prirador.loginpage.impl

interface ConnectControllerService {
    fun connect()
}
