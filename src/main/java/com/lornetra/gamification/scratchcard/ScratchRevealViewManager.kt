/*
 * Exposes ScratchRevealView to React under that name, registers onScratchComplete as a bubbling
 * event, and turns two prop maps into view settings. pathConfig supplies stroke width, cap, join
 * and the completion threshold, and animationConfig supplies reveal type and duration. Each writes
 * straight into the view passed in, so they may arrive in either order.
 */
package com.lornetra.gamification.scratchcard

import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp
import com.lornetra.gamification.constants.AnimationType

class ScratchRevealViewManager : ViewGroupManager<ScratchRevealView>() {
    
    private var scratchRevealView: ScratchRevealView? = null
    
    /**
     * Falls back to black when Color.parseColor rejects the string.
     */
    private fun parseColorSafe(colorString: String): Int {
        return try {
            Color.parseColor(colorString)
        } catch (e: IllegalArgumentException) {
            Color.BLACK
        }
    }

    override fun getName(): String = "ScratchRevealView"

    /**
     * The name matches the one the view passes to receiveEvent.
     */
    override fun getExportedCustomBubblingEventTypeConstants(): Map<String, Any> =
        mapOf(
            "onScratchComplete" to mapOf(
                "phasedRegistrationNames" to mapOf(
                    "bubbled" to "onScratchComplete"
                )
            )
        )

    override fun createViewInstance(context: ThemedReactContext): ScratchRevealView {
        return ScratchRevealView(context).also { scratchRevealView = it }
    }

    @ReactProp(name = "pathConfig")
    fun setPathConfig(view: ScratchRevealView, config: ReadableMap) {
        val paint = Paint().apply {
            strokeWidth = config.getDouble("width").toFloat()
            color = config.getString("color")?.let { parseColorSafe(it) } ?: Color.BLACK
            style = Paint.Style.STROKE
            // Missing or unknown strings give BUTT caps and MITER joins, replacing the ROUND
            // defaults the view sets in its constructor.
            strokeCap = when(config.getString("strokeCap")) {
                "round" -> Paint.Cap.ROUND
                "square" -> Paint.Cap.SQUARE
                else -> Paint.Cap.BUTT
            }
            strokeJoin = when(config.getString("strokeJoin")) {
                "bevel" -> Paint.Join.BEVEL
                "round" -> Paint.Join.ROUND
                else -> Paint.Join.MITER
            }
            isAntiAlias = true
            if (config.hasKey("blendMode") && config.getString("blendMode") == "clear") {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }
        }
        // Percent of the view that must be scratched before completion; 30 when the key is absent.
        val newCutoffArea = if (config.hasKey("cutoffArea")) {
            config.getDouble("cutoffArea").toFloat()
        } else {
            30f
        }
        // Set both base and current stroke width
        view.baseStrokeWidth = paint.strokeWidth
        // Resetting strokeWidth to the base also undoes any growth left by an earlier reveal
        // animation.
        view.strokeWidth = paint.strokeWidth
        // Update stroke paint properties
        view.strokePaint.apply {
            strokeCap = paint.strokeCap
            strokeJoin = paint.strokeJoin
        }
        view.cutoffArea = newCutoffArea
        view.invalidate()
    }

    @ReactProp(name = "animationConfig")
    fun setAnimationConfig(view: ScratchRevealView, config: ReadableMap) {
        // A missing type falls back to FADE_OUT_REVEAL, the stroke-growing reveal; any other
        // string makes the view report as soon as the threshold is met.
        val animationType = config.getString("animationType")
            ?: AnimationType.FADE_OUT_REVEAL.value
        
        // Whole milliseconds; 800 when absent, matching the view's own default.
        val animationDuration = if (config.hasKey("animationDuration")) {
            config.getInt("animationDuration").toLong()
        } else {
            800L
        }
        
        view.setAnimationType(animationType)
        view.animationDuration = animationDuration
    }
}
