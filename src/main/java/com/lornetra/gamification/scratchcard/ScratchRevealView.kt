/*
 * Lets the user wipe away this view's children with a finger so whatever lies behind the view
 * shows through. Touches build one smoothed path, and dispatchDraw erases the children along it
 * inside an offscreen layer. Each finger lift estimates the scratched share. Once that share
 * reaches cutoffArea, the view either grows the stroke until everything is cleared and then
 * reports, or reports at once. After reporting, scratchComplete freezes the path.
 */
package com.lornetra.gamification.scratchcard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import android.view.animation.LinearInterpolator
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.facebook.react.views.view.ReactViewGroup
import com.lornetra.gamification.constants.AnimationType
import kotlin.math.sqrt

class ScratchRevealView(context: ThemedReactContext) : ReactViewGroup(context) {
    companion object {
        const val DEFAULT_STATE = 0
    }
    
    /**
     * Previous touch point, used as the control point of the next curve segment.
     */
    private var lastX = 0f
    private var lastY = 0f

    private val scratchPath = Path()
    val strokePaint: Paint = Paint()

    /**
     * Percent of the view, compared with the 0 to 100 share measured when a finger lifts.
     */
    var cutoffArea = 0f
    private var scratchComplete = false
    private var revealStarted = false
    /**
     * baseStrokeWidth is where the reveal animation starts; strokeWidth is the width drawn and
     * sampled, which that animation grows.
     */
    var baseStrokeWidth = 10f
    var strokeWidth = 10f
    private val reactContext: ReactContext
    private var animationType: String
    var animationDuration: Long
     
    init {
        this.reactContext = context
        this.animationType = AnimationType.FADE_OUT_REVEAL.value
        this.animationDuration = 800
        
        strokePaint.apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
        }
        
        setWillNotDraw(false)
        setLayerType(LAYER_TYPE_HARDWARE, null)
        Paint()
    }

    fun setAnimationType(animationType: String) {
        this.animationType = animationType
    }
    
    override fun dispatchDraw(canvas: Canvas) {
        if (childCount == 0) return
        
        // The offscreen layer confines the CLEAR stroke to the children's pixels instead of also
        // wiping what lies beneath the view.
        val count = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        
        // An IllegalStateException mentioning a null child is swallowed. So is a
        // NullPointerException that has no message, mentions mViewFlags or was thrown from
        // dispatchDraw. In those cases the path is still drawn; other exceptions are rethrown.
        try {
            super.dispatchDraw(canvas)
        } catch (e: IllegalStateException) {
            val message = e.message
            if (message != null && !message.contains("null child")) {
                throw e
            }
            // Ignore "null child" errors
        } catch (e: NullPointerException) {
            if (e.message == null ||
                e.message?.contains("mViewFlags") == true || 
                e.stackTrace.firstOrNull()?.methodName == "dispatchDraw") {
                // Ignore these null pointer errors
            } else {
                throw e
            }
        }
        
        strokePaint.strokeWidth = strokeWidth
        canvas.drawPath(scratchPath, strokePaint)
        canvas.restoreToCount(count)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        val currentX = x
        val currentY = y
        // Once complete, every event is consumed without changing the path; before that, events
        // other than down, move and up return false.
        if (!scratchComplete) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Each new stroke starts a subpath, so earlier strokes stay erased.
                    scratchPath.moveTo(x, y)
                    lastX = x
                    lastY = y
                    invalidate()
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Ending each segment at the midpoint smooths the line; e.g. last (0,0) and
                    // current (20,10) curve to (10,5).
                    val midX = (lastX + currentX) / 2
                    val midY = (lastY + currentY) / 2
                    scratchPath.quadTo(lastX, lastY, midX, midY)
                    lastX = currentX
                    lastY = currentY
                    invalidate()
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    // Draw the path onto a 1/10 scale mask; the mean red channel gives the scratched share
                    var areaScratched = 0f
                    // A side under 10 pixels gives zero here, skipping the sample and leaving the
                    // share at 0.
                    val sampleWidth = width / 10
                    val sampleHeight = height / 10
                    if (sampleWidth > 0 && sampleHeight > 0) {
                        val bitmap = Bitmap.createBitmap(sampleWidth, sampleHeight, Bitmap.Config.ARGB_8888)
                        val sampleCanvas = Canvas(bitmap)
                        val matrix = Matrix()
                        matrix.setScale(0.1f, 0.1f)
                        val scaledPath = Path()
                        scratchPath.transform(matrix, scaledPath)
                        sampleCanvas.drawColor(Color.BLACK)
                        val maskPaint = Paint()
                        maskPaint.color = Color.WHITE
                        maskPaint.style = Paint.Style.STROKE
                        // Scaling the width like the path keeps the mask proportional; width 10
                        // becomes 1 mask pixel.
                        maskPaint.strokeWidth = strokeWidth * 0.1f
                        maskPaint.strokeCap = strokePaint.strokeCap
                        maskPaint.strokeJoin = strokePaint.strokeJoin
                        maskPaint.isAntiAlias = true
                        sampleCanvas.drawPath(scaledPath, maskPaint)
                        val pixelCount = sampleWidth * sampleHeight
                        val pixels = IntArray(pixelCount)
                        bitmap.getPixels(pixels, 0, sampleWidth, 0, 0, sampleWidth, sampleHeight)
                        var sum = 0.0
                        for (i in 0 until pixelCount) {
                            sum += (Color.red(pixels[i]) / 255f).toDouble()
                        }
                        // E.g. a 400 by 300 view samples 40 by 30 = 1200 pixels; a red sum of 360
                        // gives 30 percent.
                        areaScratched = sum.toFloat() / pixelCount * 100
                        bitmap.recycle()
                    }
                    
                    if (areaScratched >= cutoffArea) {
                        if (animationType == AnimationType.FADE_OUT_REVEAL.value) {
                            // Keeps later lifts from starting a second animation before the first
                            // ends and sets scratchComplete.
                            if (!revealStarted) {
                                revealStarted = true
                                animateStrokeWidth(areaScratched)
                            }
                            return true
                        }
                        setOnScratchComplete(areaScratched)
                        scratchComplete = true
                    }
                }
                else -> return false
            }
        }
        return true
    }

    // Grows the stroke until it covers the whole view, then reports completion
    private fun animateStrokeWidth(areaScratched: Float) {
        // Twice the diagonal length as stroke width guarantees the round stroke covers the whole view
        // from any point on the path.
        val targetSize = 2 * sqrt((width * width + height * height).toFloat())
        // E.g. a 400 by 300 view has a 500 diagonal, so the stroke grows linearly from
        // baseStrokeWidth to 1000 over animationDuration.
        ValueAnimator.ofFloat(baseStrokeWidth, targetSize).apply {
            duration = animationDuration
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                strokeWidth = animation.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                // Reports the share measured at the lift that started the animation.
                override fun onAnimationEnd(animation: Animator) {
                    setOnScratchComplete(areaScratched)
                    scratchComplete = true
                }
            })
            start()
        }
    }

    /**
     * Emits onScratchComplete for this view id with the share as a string under areaScratched;
     * emitter exceptions are swallowed so touch and animation callbacks carry on.
     */
    fun setOnScratchComplete(areaScratched: Float) {
        val args = Arguments.createMap()
        args.putString("areaScratched", areaScratched.toString())
        try {
            reactContext.getJSModule(RCTEventEmitter::class.java).receiveEvent(id, "onScratchComplete", args)
        } catch (e: Exception) {
            // Silent catch
        }
    }
}
