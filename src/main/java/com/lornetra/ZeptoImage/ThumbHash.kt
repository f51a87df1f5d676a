/*
 * Turns a compact ThumbHash byte array into a small ARGB bitmap for use as a placeholder.
 * thumbHashToBitmap reads the packed header fields and builds one Channel per color plane. Each
 * Channel reads its quantized coefficients from a shared nibble cursor, in the order L, P, Q and
 * then alpha. The cosine terms are then summed at every pixel of an image whose longer side is 32,
 * converted from LPQ to clamped RGBA bytes, and packed into ARGB ints; getRatio reads the same
 * header bytes to size that image.
 */
package com.lornetra.ZeptoImage

import android.graphics.Bitmap

/**
 * Decodes ThumbHash placeholders into Android bitmaps.
 */
internal object ThumbHash {
    /**
     * Holds the width, height, and RGBA data of a decoded image.
     */
    internal data class Image(
        var width: Int,
        var height: Int,
        var rgba: ByteArray
    )

    /**
     * A color with red, green, blue and alpha components.
     */
    internal data class RGBA(
        val r: Float = 0f,
        val g: Float = 0f,
        val b: Float = 0f,
        val a: Float = 0f
    )

    /**
     * The DCT coefficients of one color channel of a ThumbHash.
     */
    internal class Channel(
        val xComponents: Int,
        val yComponents: Int
    ) {
        val coefficients: FloatArray

        /**
         * Counts the coefficients in a triangle of the component grid, skipping the DC term at
         * (0,0). For 3x3 the rows give 2, 2 and 1, so 5 coefficients; for 5x5 they give 14.
         */
        init {
            var countCoefficients = 0
            for (yCoeff in 0 until yComponents) {
                var xCoeff = if (yCoeff > 0) 0 else 1
                while (xCoeff * yComponents < (yComponents - yCoeff) * xComponents) {
                    countCoefficients++
                    xCoeff++
                }
            }
            this.coefficients = FloatArray(countCoefficients)
        }

        /**
         * Reads the 4-bit coefficients starting at nibble [iFrame] after [offset] and
         * returns the index of the next unread nibble.
         */
        fun decodeCoefficients(hash: ByteArray, offset: Int, iFrame: Int, scale: Float): Int {
            var index = iFrame
            for (i in this.coefficients.indices) {
                // Nibble index shr 1 selects the byte, and an odd index shifts that byte right by
                // 4 to take the high nibble. The 0..15 value then maps to -1..1 before scaling, so
                // 15 gives 1 and 0 gives -1.
                val fx = ((hash[(index shr 1) + offset].toInt() shr ((index and 1) shl 2)) and 15) / 7.5f - 1f
                this.coefficients[i] = fx * scale
                index++
            }
            // Returned so the next channel continues reading where this one stopped.
            return index
        }
    }

    /**
     * Decodes a ThumbHash into an ARGB bitmap.
     */
    fun thumbHashToBitmap(hash: ByteArray): Bitmap {
        // Little-endian 24-bit header holding the L, P and Q DC values, the L scale and the alpha
        // flag in bit 23. header2 is a 16-bit field with the stored L component count in its low 3
        // bits and the landscape flag in bit 15.
        val header = (hash[0].toInt() and 0xff) or
                ((hash[1].toInt() and 0xff) shl 8) or
                ((hash[2].toInt() and 0xff) shl 16)
        val header2 = (hash[3].toInt() and 0xff) or
                ((hash[4].toInt() and 0xff) shl 8)

        val lDc = (header and 63) / 63f
        val pDc = ((header shr 6) and 63) / 31.5f - 1f
        val qDc = ((header shr 12) and 63) / 31.5f - 1f
        val lScale = ((header shr 18) and 31) / 31f
        val hasAlpha = (header shr 23) != 0
        val pScale = ((header2 shr 3) and 63) / 63f
        val qScale = ((header2 shr 9) and 63) / 63f
        val isLandscape = (header2 shr 15) != 0
        // The side chosen by the landscape flag gets 7 components, or 5 with alpha, and the other
        // side takes the stored count; neither goes below 3.
        val lx = Math.max(3, if (isLandscape) if (hasAlpha) 5 else 7 else header2 and 7)
        val ly = Math.max(3, if (isLandscape) header2 and 7 else if (hasAlpha) 5 else 7)
        val aDc = if (hasAlpha) (hash[5].toInt() and 15) / 15f else 1f
        // Read from byte 5 even without alpha, but used only when the alpha channel exists.
        val aScale = ((hash[5].toInt() shr 4) and 15) / 15f

        val l = Channel(lx, ly)
        val p = Channel(3, 3)
        val q = Channel(3, 3)
        val a = if (hasAlpha) Channel(5, 5) else null

        // Coefficients start right after the 5 header bytes, or after the extra alpha byte when
        // alpha is present.
        val index = 5 + (if (hasAlpha) 1 else 0)
        // The nested calls fix the read order. L starts at nibble 0, and P and Q each continue
        // from the index the previous call returned; the final index is where alpha begins.
        val alphaStart = q.decodeCoefficients(hash, index, p.decodeCoefficients(hash, index,
            l.decodeCoefficients(hash, index, 0, lScale),
            pScale * 1.25f), qScale * 1.25f)

        val aCoeffs = if (a != null) a.decodeCoefficients(hash, index, alphaStart, aScale).let { a.coefficients } else null
        val lCoeffs = l.coefficients
        val pCoeffs = p.coefficients
        val qCoeffs = q.coefficients

        val ratio = getRatio(hash)
        // The longer side is 32 pixels. A ratio of 7/3 gives w = 32 and h = round(13.71) = 14,
        // while a ratio of 3/7 gives 14 by 32.
        val w = Math.round(if (ratio > 1) 32f else 32f * ratio)
        val h = Math.round(if (ratio > 1) 32f / ratio else 32f)
        val rgba = ByteArray(w * h * 4)

        // Sized for the widest channel so the L, P/Q and alpha loops can all index the same cosine
        // tables.
        var fx = FloatArray(Math.max(lx, if (hasAlpha) 5 else 3))
        var fy = FloatArray(Math.max(ly, if (hasAlpha) 5 else 3))
        var pixel = 0
        for (y in 0 until h) {
            var x = 0
            while (x < w) {
                for (cx in 0 until fx.size) fx[cx] = Math.cos(Math.PI / w * (x + .5f) * cx).toFloat()
                for (cy in 0 until fy.size) fy[cy] = Math.cos(Math.PI / h * (y + .5f) * cy).toFloat()

                var l = lDc
                var cX = 0
                var cY = 0
                var j = 0
                // Walks the same triangle as Channel's init so that j lines up with the
                // coefficient order; non-DC terms are doubled through fy2.
                while (cY < ly) {
                    val fy2 = fy[cY] * 2f
                    cX = if (cY > 0) 0 else 1
                    while (cX * ly < (ly - cY) * lx) {
                        l += lCoeffs[j] * fx[cX] * fy2
                        j++
                        cX++
                    }
                    cY++
                }

                var p = pDc
                var q = qDc
                cX = 0
                cY = 0
                j = 0
                while (cY < 3) {
                    val fy2 = fy[cY] * 2f
                    cX = if (cY > 0) 0 else 1
                    while (cX < 3 - cY) {
                        val f = fx[cX] * fy2
                        p += pCoeffs[j] * f
                        q += qCoeffs[j] * f
                        j++
                        cX++
                    }
                    cY++
                }

                var a = aDc
                cX = 0
                cY = 0
                j = 0

                if (hasAlpha) {
                    while (cY < 5) {
                        val fy2 = fy[cY] * 2f
                        cX = if (cY > 0) 0 else 1
                        while (cX < 5 - cY) {
                            a += aCoeffs!![j] * fx[cX] * fy2
                            j++
                            cX++
                        }
                        cY++
                    }
                }

                // Converts L, P and Q to RGB. For example, l = 0.5 with p = q = 0 gives b = 0.5, r
                // = (1.5 - 0.5) / 2 = 0.5 and g = 0.5, a mid gray.
                val b = l - 2f / 3f * p
                val r = (3f * l - b + q) / 2f
                val g = r - q
                // Clamped to 0..255 before the byte cast; 255 is stored as -1 and masked back with
                // 0xFF below.
                rgba[pixel++] = Math.max(0, Math.round(255f * minOf(1f, r))).toByte()
                rgba[pixel++] = Math.max(0, Math.round(255f * minOf(1f, g))).toByte()
                rgba[pixel++] = Math.max(0, Math.round(255f * minOf(1f, b))).toByte()
                rgba[pixel++] = Math.max(0, Math.round(255f * minOf(1f, a))).toByte()
                x++
            }
        }

        val image = Image(w, h, rgba)
        // Create a Bitmap from the decoded image
        val bitmapPixels = IntArray(image.width * image.height)
        for (i in bitmapPixels.indices) {
            val offset = i * 4
            val r = image.rgba[offset].toInt() and 0xFF
            val g = image.rgba[offset + 1].toInt() and 0xFF
            val b = image.rgba[offset + 2].toInt() and 0xFF
            val a = image.rgba[offset + 3].toInt() and 0xFF
            // Repacks the RGBA byte order into the ARGB int layout that ARGB_8888 createBitmap
            // takes.
            bitmapPixels[i] = (a shl 24) or (r shl 16) or (g shl 8) or b
        }

        return Bitmap.createBitmap(bitmapPixels, image.width, image.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Returns the aspect ratio of the ThumbHash.
     */
    fun getRatio(hash: ByteArray): Float {
        // Takes the alpha flag from bit 7 of byte 2 (header bit 23), the landscape flag from bit 7
        // of byte 4, and the stored count from the low 3 bits of byte 3.
        val header = hash[3].toInt()
        val hasAlpha = (hash[2].toInt() and 0x80) != 0
        val isLandscape = (hash[4].toInt() and 0x80) != 0
        val lx = if (isLandscape) (if (hasAlpha) 5 else 7) else header and 7
        val ly = if (isLandscape) header and 7 else if (hasAlpha) 5 else 7
        return lx.toFloat() / ly
    }
}
