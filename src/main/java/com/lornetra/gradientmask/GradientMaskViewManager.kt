/*
 * Maps React props onto a GradientMaskView. Colors and locations become int and float arrays, and
 * start and end become coordinates given as fractions of the view size. Each accepted value marks
 * the view dirty and invalidates it, so its next draw rebuilds the gradient.
 */
package com.lornetra.gradientmask

import android.graphics.Color
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

@ReactModule(name = GradientMaskViewManager.REACT_CLASS)
class GradientMaskViewManager : ViewGroupManager<GradientMaskView>() {

    override fun getName(): String = REACT_CLASS

    companion object {
        const val REACT_CLASS = "GradientMaskView"
    }

    @ReactProp(name = "colors")
    fun setColors(view: GradientMaskView, colors: ReadableArray?) {
        // Null or single-entry arrays are ignored and the previous colors stay in place; the view
        // also needs at least two colors to build a shader.
        if (colors == null || colors.size() < 2) return
        val intColors = IntArray(colors.size())
        for (i in intColors.indices) {
            // An entry that Color.parseColor rejects becomes transparent instead of aborting, so
            // ["#ff0000", "bogus"] yields red fading to transparent.
            intColors[i] = try {
                Color.parseColor(colors.getString(i))
            } catch (e: Exception) {
                Color.TRANSPARENT
            }
        }
        view.gradientColors = intColors
    }

    @ReactProp(name = "locations")
    fun setLocations(view: GradientMaskView, locations: ReadableArray?) {
        // Null clears the positions, so the gradient falls back to even spacing.
        if (locations == null) {
            view.gradientPositions = null
            return
        }
        // Lengths are not checked here; the view drops the gradient when positions and colors
        // differ in length.
        val pos = FloatArray(locations.size())
        for (i in pos.indices) {
            pos[i] = locations.getDouble(i).toFloat()
        }
        view.gradientPositions = pos
    }

    @ReactProp(name = "start")
    fun setStart(view: GradientMaskView, start: ReadableMap?) {
        // A missing start defaults to (0,0), and together with the (1,0) end default the gradient
        // runs left to right.
        view.startX = if (start != null) start.getDouble("x").toFloat() else 0f
        view.startY = if (start != null) start.getDouble("y").toFloat() else 0f
        view.dirty = true
        view.invalidate()
    }

    @ReactProp(name = "end")
    fun setEnd(view: GradientMaskView, end: ReadableMap?) {
        view.endX = if (end != null) end.getDouble("x").toFloat() else 1f
        view.endY = if (end != null) end.getDouble("y").toFloat() else 0f
        view.dirty = true
        view.invalidate()
    }

    override fun createViewInstance(reactContext: ThemedReactContext): GradientMaskView =
        GradientMaskView(reactContext)

}
