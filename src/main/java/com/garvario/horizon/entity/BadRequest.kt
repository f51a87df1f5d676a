package com.garvario.horizon.entity

/**
 * The server rejected a batch as malformed, so its events are not retried.
 */
class BadRequest(message: String?, cause: Throwable) : Exception(message, cause)
