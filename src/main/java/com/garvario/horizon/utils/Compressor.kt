/*
 * Compresses the string produced by the lambda into an LZ4 frame held in memory.
 */
package com.garvario.horizon.utils

import java.io.ByteArrayOutputStream
import java.io.IOException
import net.jpountz.lz4.LZ4FrameOutputStream

internal object Compressor {
    @Throws(IOException::class)
    fun compress(type: CompressionType, data: () -> String): Result<ByteArray> {
        val compressed = ByteArrayOutputStream()

        // LZ4 frame compression is always applied
        LZ4FrameOutputStream(compressed).use {
            it.write(data().toByteArray())
        }

        return Result.success(compressed.toByteArray())
    }
}
