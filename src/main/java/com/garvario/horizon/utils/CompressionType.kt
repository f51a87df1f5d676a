/*
 * Supported compression algorithms; LZ4 is the only value.
 */
package com.garvario.horizon.utils

enum class CompressionType {
    LZ4,
}
