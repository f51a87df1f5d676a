/*
 * Copies a Coil input bitmap onto a fresh canvas of the same size, through a paint with a SRC_ATOP
 * filter of Color.TRANSPARENT; the requested size is ignored.
 */
package com.lornetra.ZeptoImage.Transformations

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import coil3.size.Size
import coil3.transform.Transformation

class ColorFilterTransformation : Transformation() {
    /**
     * Every instance shares this key, so Coil caches their outputs as interchangeable.
     */
    override val cacheKey: String = javaClass.name

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val width = input.width
        val height = input.height
        // A null config falls back to ARGB_8888 so createBitmap always gets a valid one.
        val config = input.config ?: Bitmap.Config.ARGB_8888

        val output = Bitmap.createBitmap(width, height, config)
        val canvas = Canvas(output)
        val paint = Paint().apply {
            isAntiAlias = true
            colorFilter = PorterDuffColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP)
        }
        canvas.drawBitmap(input, 0f, 0f, paint)
        return output
    }
}
