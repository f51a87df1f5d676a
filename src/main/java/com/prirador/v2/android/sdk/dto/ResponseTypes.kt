/*
 * Plain constants; each response is identified by one of these names.
 */
package com.prirador.v2.android.sdk.dto

enum class ResponseTypes {
    INITIATE,
    FAILED,
    ONETAP,
    VERIFY,
    AUTH_TERMINATED
}
