/*
 * Five request and response size measures, each paired with its snake_case key string.
 */
package com.lornetra.NetworkLogger

enum class PayloadType(val key: String) {
    RESPONSE_HEADER_SIZE("response_header_size"),
    RESPONSE_BODY_SIZE("response_body_size"),
    RESPONSE_BODY_GZIP_SIZE("response_body_gzip_size"),
    REQUEST_HEADER_SIZE("request_header_size"),
    REQUEST_BODY_SIZE("request_body_size")
}
