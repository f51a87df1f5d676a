package com.lornetra.SlotMachineTurbo

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator

import com.facebook.react.uimanager.ThemedReactContext

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

class NativeSlotMachineTurboView(context: ThemedReactContext) : View(context) {
  // =====Configurations===== //
  private var currentValue = ZERO_VALUE
  private var initialValue = 0
  private var usingInitialValue = true
  private var valueChanged = false
  var rupeeFormatted = false
  private var initialDelay = 0
  private var animateFromStart = false
  private var fixedCharWidth = -1f
  internal var requiredWidth = 0.0f
  internal var requiredHeight = 0
  private var separatorWidth = 0.0f

  // ===== Internal state ===== //
  private var attached = false
  private var pendingAnimation = false
  private var delayedRunnable: Runnable? = null
  private var firstRun = true
  private var displayedValue = 0
  private var animator: ValueAnimator? = null

  // ===== Paint & rendering state ===== //
  private var animationProgress = 0.0f

  private val separatorPaint = Paint()

  // ===== Digit rendering ===== //
  private val charWidths = arrayListOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
  /**
   * Order matters: onDraw interpolates between indices of this list, so a digit rolls from ' '
   * through '₹' and '0'..'9' in that sequence, and ',' and '-' sit last so they can only be
   * reached directly.
   */
  private val digitChars = arrayListOf(' ', '₹', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ',', '-')
  private val transitions = mutableListOf<Datum>()
  /**
   * Every char drawn must be a key here; onDraw uses !! on the lookup, so a character outside
   * digitChars throws during drawing.
   */
  private val charIndexMap = digitChars.withIndex().associate { it.value to it.index }

  private val rupeeSymbol = '₹'
  private val cellSpacing = ((context.resources.displayMetrics.density) * 8).toInt()

  private val textPaint = TextPaint().apply {
    color = Color.BLACK
    textSize = 60f
    isAntiAlias = true
    textAlign = Paint.Align.LEFT
  }

  /**
   * Indian grouping: the last three digits, then pairs, so 1234567 formats as "12,34,567".
   */
  private val formatter = DecimalFormat(
    "##,##,###",
    DecimalFormatSymbols(Locale.ENGLISH).apply {
      groupingSeparator = ','
    }
  )

  init {
    updateFontMetrics()
    setWillNotDraw(false)
  }

  // =====Methods===== //
  /**
   * Font metrics need to be recalculated whenever:
   * - Font family changes
   * - Font size changes
   * - Letter spacing changes
   *
   * This ensures the measured height is always correct.
   */
  private fun updateFontMetrics() {
    val fm = textPaint.fontMetrics
    requiredHeight = (fm.descent - fm.ascent).toInt()
  }

  /**
   * Applies a changed value: builds the digit transitions, updates the
   * required width and starts the animation.
   */
  fun applyPendingValue() {
    if (!valueChanged) return

    valueChanged = false

    // The first change after creation animates from initialValue; later changes animate from the
    // last displayed value.
    val previousValue = if (usingInitialValue) {
      usingInitialValue = false
      formatValue(initialValue)
    } else {
      formatValue(displayedValue)
    }

    val nextValue = formatValue(currentValue)

    buildTransitions(previousValue, nextValue)

    displayedValue = currentValue

    updateRequiredWidth()
    requestLayout()
    startAnimation()
  }

  private fun formatValue(value: Int): String {
    return if (rupeeFormatted) {
      val formattedString = formatter.format(value);
      val result = rupeeSymbol + formattedString
      if (fixedCharWidth > 0) {
        // With a fixed cell width the commas are dropped, so every cell holds a digit or the rupee
        // sign.
        result.replace(",", "")
      } else {
        result
      }
    } else {
      "$value"
    }
  }

  private fun updateRequiredWidth() {
    val formattedValue = formatValue(currentValue).trim()
    val facCharArr = formattedValue.reversed().toCharArray()
    var width = 0f
    while (charWidths.size < facCharArr.size) charWidths.add(0f)

    facCharArr.forEachIndexed { index, char ->
      charWidths[index] = if (fixedCharWidth > 0) {
        fixedCharWidth
      } else {
        textPaint.measureText(char.toString())
      }
      width += charWidths[index]
    }

    // Add the separators drawn between the characters
    width += (formattedValue.length - 1) * separatorWidth

    requiredWidth = width
  }

  private fun buildTransitions(
    from: String,
    to: String
  ) {
    transitions.clear()

    val facChars = from.trim().reversed().toCharArray()
    val tChars = to.trim().reversed().toCharArray()

    val totalChars = maxOf(facChars.size, tChars.size)
    while (charWidths.size < totalChars) charWidths.add(0f)

    for (i in 0 until totalChars) {
      when {
        // Case: new digit added
        facChars.size <= i -> {
          // Growing a fixed-width rupee value: the rupee sign moves to the new leftmost cell and
          // its old cell turns into a digit. For example "₹9" to "₹10", units first:
          // cell 1 becomes '0'→'1' after the reset below, and the new cell is '₹'→'₹'.
          if (fixedCharWidth > 0 && transitions.isNotEmpty() && transitions.last().getPrevChar() == rupeeSymbol) {
            transitions.last().resetPrevChar();
            transitions.add(Datum(rupeeSymbol, tChars[i]))
          } else {
            transitions.add(Datum(' ', tChars[i]))
          }
        }
        // Case: digit removed
        tChars.size <= i -> {
          transitions.add(Datum(facChars[i], ' '))
        }
        // Normal digit transition
        else -> {
          transitions.add(Datum(facChars[i], tChars[i]))
        }
      }
    }
  }

  /**
   * This method sets whether the view should animate from the start.
   */
  fun setAnimateFromStart(value: Boolean) {
    animateFromStart = value
  }

  /**
   * This method parses the hex color and applies it to the text
   */
  fun setColor(hex: String) {
    textPaint.color = Color.parseColor(hex)
    invalidate()
  }

  /**
   * This method sets the current value
   */
  fun setCurrentValue(value: Int) {
    // On the first call, the same value still counts as a change, so the initial value can animate
    // to it.
    if (currentValue == value && !usingInitialValue) return

    currentValue = value
    valueChanged = true
  }

  /**
   * This method sets the fixed character width, converting it from dp to pixels
   */
  fun setFixedCharWidth(value: Float) {
    fixedCharWidth = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      value,
      resources.displayMetrics
    )
    updateRequiredWidth()
    requestLayout()
  }

  /**
   * This method sets the font family.
   * If font does not exist → fallback to DEFAULT.
   */
  fun setFontFamily(value: String) {
    val typeface = try {
      Typeface.createFromAsset(
        context.resources.assets,
        "fonts/$value.ttf"
      )
    } catch (e: Exception) {
      Typeface.DEFAULT
    }

    textPaint.typeface = typeface

    updateFontMetrics()
    requestLayout()
    invalidate()
  }

  /**
   * This method sets the font size.
   *
   * Font size affects:
   * - Text width
   * - Text height
   */
  fun setFontSize(value: Float) {
    val fontSizePx = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_SP,
      value,
      resources.displayMetrics
    )
    textPaint.textSize = fontSizePx

    updateFontMetrics()
    updateRequiredWidth()
    requestLayout()
    invalidate()
  }

  /**
   * This method sets the delay for initial animation
   */
  fun setInitialDelay(value: Int) {
    initialDelay = value
  }

  /**
   * This method sets the initial value
   */
  fun setInitialValue(value: Int) {
    initialValue = value
  }

  /**
   * This method sets the letter spacing.
   *
   * Letter spacing affects:
   * - Text width
   * - Character positioning
   */
  fun setLetterSpacing(value: Float) {
    val fontSize = textPaint.textSize
    // The incoming value is taken in pixels and converted to ems, because Paint.letterSpacing is
    // measured in ems. For example, 6 px at a 60 px text size gives 0.1.
    val letterSpacingEm = value / fontSize
    textPaint.letterSpacing = letterSpacingEm

    updateFontMetrics()
    updateRequiredWidth()
    requestLayout()
    invalidate()
  }

  /**
   * This method is used to set the separator color
   */
  fun setSeparatorColor(separatorColor: String) {
    separatorPaint.color = Color.parseColor(separatorColor)

    invalidate()
  }

  /**
   * This method is used to set the separator width
   */
  fun setSeparatorWidth(value: Float) {
    separatorWidth = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      value,
      resources.displayMetrics
    )

    updateRequiredWidth()
    requestLayout()
  }

  /**
   * Starts the slot animation, or defers it until the view is attached.
   */
  private fun startAnimation() {
    if (!attached) {
      pendingAnimation = true
      return
    }

    // Plain numbers on the first run without animateFromStart: show the final value directly
    if (firstRun && !rupeeFormatted && !animateFromStart) {
      firstRun = false
      animationProgress = 1.0f
      invalidate()
      return
    }

    pendingAnimation = false
    firstRun = false

    // A new value replaces any running animation, which restarts from progress 0.
    animator?.cancel()
    val newAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
      duration = if (rupeeFormatted) 800 else 300
      interpolator = DecelerateInterpolator()
      addUpdateListener {
        animationProgress = it.animatedValue as Float
        invalidate()
      }
      addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          animator = null
        }
      })
    }
    animator = newAnimator
    newAnimator.start()
  }

  /**
   * Called when the view is attached to the window.
   *
   * Handles pending animation execution and delayed start using
   * view.postDelayed, which is canceled on detach.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    attached = true

    if (pendingAnimation) {
      // Only animations that are meant to play on first show respect initialDelay. The runnable is
      // kept so that detaching can remove it.
      if (rupeeFormatted || animateFromStart) {
        delayedRunnable = Runnable { startAnimation() }
        if (initialDelay > 0) {
          postDelayed(delayedRunnable, initialDelay.toLong())
        } else {
          post(delayedRunnable)
        }
      } else {
        startAnimation()
      }
    }
  }

  /**
   * Called when the view is detached from the window.
   *
   * Cancels running animations and any pending delayed callbacks.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    attached = false

    delayedRunnable?.let(::removeCallbacks)
    delayedRunnable = null

    animator?.cancel()
    animator = null
  }

  /**
   * Draw the slot / odometer digits with smooth animation.
   *
   * Each digit slides from previous value to new value using a clipped viewport.
   *
   * @param canvas Canvas object to draw the text on.
   */
  override fun onDraw(canvas: Canvas) {
    // Save the current canvas state to restore after clipping
    val save = canvas.save()

    // === Vertical setup ===
    val yStart = 0
    // Uses the parent's height when there is one, so the clip and separators span the parent
    // rather than the text height.
    val parentHeight = (parent as? View)?.height ?: requiredHeight

    // Center the digit vertically
    val yTopOffset = (requiredHeight - parentHeight) / 2
    val yTop = yStart + yTopOffset
    val yBottom = yTop + parentHeight

    canvas.clipRect(
      0,
      yTop,
      requiredWidth.toInt() + 12,
      yBottom
    )

    super.onDraw(canvas)

    // Characters are drawn right to left starting from the right edge. The transition list and
    // charWidths are both ordered right to left, units first.
    var x = requiredWidth

    transitions.forEachIndexed { index, datum ->
      // Get full digit index in the slot sequence
      val newIndex = charIndexMap[datum.getNewChar()]!!
      val prevIndex = charIndexMap[datum.getPrevChar()]!!

      // Fractional position along digitChars. For example, going from '2' (index 4) to '7' (index
      // 9) at progress 0.5 gives 6.5, which shows '4' sliding out and '5' sliding in.
      val indexPos = prevIndex + animationProgress * (newIndex - prevIndex)

      val upDigitChar = digitChars[floor(indexPos).toInt()]
      val lowDigitChar = digitChars[ceil(indexPos).toInt()]

      // === Vertical positions ===
      val baseLineY = requiredHeight - textPaint.fontMetrics.descent
      val yDistance = baseLineY + cellSpacing

      // The upper character moves up by its fractional part of one cell pitch, where the pitch is
      // the baseline plus cellSpacing.
      val yCurrent = baseLineY - ((indexPos - floor(indexPos)) * (yDistance))
      val yNext = (ceil(indexPos) - indexPos) * yDistance + baseLineY

      val upDigitCharXOffSet: Float
      val lowDigitCharXOffSet: Float

      if (fixedCharWidth > 0) {
        upDigitCharXOffSet = abs((charWidths[index] - textPaint.measureText(upDigitChar.toString())) / 2)
        lowDigitCharXOffSet = abs((charWidths[index] - textPaint.measureText(lowDigitChar.toString())) / 2)
      } else {
        // Without a fixed width, both characters are centred using the width of the target
        // character.
        upDigitCharXOffSet = abs((charWidths[index] - textPaint.measureText(datum.getNewChar().toString())) / 2)
        lowDigitCharXOffSet = upDigitCharXOffSet
      }
      // draw digits
      canvas.drawText(upDigitChar.toString(), x - (charWidths[index] - upDigitCharXOffSet), yCurrent, textPaint)
      canvas.drawText(lowDigitChar.toString(), x - (charWidths[index] - lowDigitCharXOffSet), yNext, textPaint)

      // Move left for next character
      x -= charWidths[index]

      // No separator is drawn after the last entry handled.
      if (separatorWidth > 0 && index != transitions.size - 1) {
        val separatorX = x - separatorWidth
        canvas.drawRect(
          separatorX,
          yTop.toFloat(),
          x,
          parentHeight.toFloat(),
          separatorPaint
        )
      }

      x -= separatorWidth
    }

    // Restore clipping to previous state
    canvas.restoreToCount(save)
  }

  /**
   * Measures the view from the required width and height.
   * @param widthMeasureSpec width constraints
   * @param heightMeasureSpec height constraints
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Rounds up so fractional text widths are not clipped.
    val measuredWidth = Math.ceil(requiredWidth.toDouble()).toFloat().toInt()

    setMeasuredDimension(
      resolveSize(measuredWidth, widthMeasureSpec),
      resolveSize(requiredHeight, heightMeasureSpec)
    )
  }

  companion object {
      const val ZERO_VALUE: Int = 0
  }
}
