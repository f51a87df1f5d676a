/*
 * Three internal states, NONE, INIT and RUNNING, with no attached behavior.
 */
package com.prirador.loginpage.impl

internal enum class ConnectServiceState {
    NONE,
    INIT,
    RUNNING,
}
