package com.prirador.loginpage.service

/**
 * Binding progress of a custom tabs connection, so a bind is never started twice.
 */
internal enum class BindingState {
    CONNECTED, IN_PROGRESS, DISCONNECTED
}
