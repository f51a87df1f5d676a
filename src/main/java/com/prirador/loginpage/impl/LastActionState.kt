/*
 * Four internal values, None through ResponseSent, with no attached behavior.
 */
package com.prirador.loginpage.impl

internal enum class LastActionState {
    None,
    Init,
    Start,
    ResponseSent
}
