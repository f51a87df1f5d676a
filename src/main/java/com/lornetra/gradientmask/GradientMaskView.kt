package com.lornetra.gradientmask

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.views.view.ReactViewGroup

/**
 * Lightweight parent ViewGroup for gradient masking.
 * Children are filled with a linear gradient using SRC_IN mode.
 * No cross-view state needed — each instance is fully self-contained.
 */
class GradientMaskView(context: ThemedReactContext) : ReactViewGroup(context) {
    /**
     * Setting colors marks the shader stale so the next draw rebuilds it at the current size.
     */
    var gradientColors: IntArray? = null
        set(value) {
            field = value
            dirty = true
            invalidate()
        }

    var gradientPositions: FloatArray? = null
        set(value) {
            field = value
            dirty = true
            invalidate()
        }

    /**
     * Start and end are fractions of the view size, e.g. endX 1 on a 200px wide view ends the
     * gradient at x=200.
     */
    var startX: Float = 0f
    var startY: Float = 0f
    var endX: Float = 1f
    var endY: Float = 0f
    private var gradient: LinearGradient? = null
    /**
     * Public so the manager can force a shader rebuild after changing start or end.
     */
    var dirty = true

    private val paint: Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        isAntiAlias = true
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (dirty) {
            dirty = false
            val positionsData = gradientPositions
            val hasPositions = positionsData != null
            // Positions are optional, but when given they must match the color count one to one;
            // otherwise no gradient is built.
            val validPositions = !hasPositions || (
                gradientColors != null && positionsData!!.size == gradientColors!!.size
                )
            // A gradient needs at least two colors and a laid-out, non-zero size; failing any
            // check leaves children drawn unmasked.
            gradient = if (gradientColors != null && gradientColors!!.size >= 2
                && width > 0 && height > 0 && validPositions
            ) {
                LinearGradient(
                    width * startX, height * startY,
                    width * endX, height * endY,
                    gradientColors!!, positionsData, Shader.TileMode.CLAMP
                )
            } else {
                null
            }
        }

        val shader = gradient
        if (shader == null) {
            // Nothing to mask — child draws directly onto canvas
            super.dispatchDraw(canvas)
            return
        }

        // Create a manual layer only for this subtree — keeps SRC_IN confined
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)

        // Draw children into the layer
        super.dispatchDraw(canvas)

        // Paint the gradient only where children were drawn
        paint.shader = shader
        // With SRC_IN the gradient keeps only pixels where children left alpha, so it takes the
        // shape of the content.
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        // Restoring composites the masked layer back; skipping it would leave the canvas state
        // unbalanced.
        canvas.restoreToCount(layer)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Pixel coordinates depend on size, so a resize must rebuild the shader.
        dirty = true
    }
}
