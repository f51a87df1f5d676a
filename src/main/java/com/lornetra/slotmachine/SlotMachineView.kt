/*
 * Renders an integer, optionally as a rupee amount, as a row of character columns that roll
 * vertically from an old value to a new one. setCurrentValue formats the old and new values, and
 * buildTransitions pairs their characters column by column from the right. measureWidth sizes the
 * columns into charWidths and contentWidth, and startAnimation drives animationProgress from 0 to
 * 1 while onDraw slides each column through the glyphs between its two characters. Nothing
 * animates until ready is true; a request made earlier only sets pendingAnimation. Size changes
 * are pushed to React through updateNodeSize and a topChange event.
 */
package com.lornetra.slotmachine

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.graphics.toColorInt

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.events.RCTEventEmitter

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

@SuppressLint("ViewConstructor")
class SlotMachineView(context: ThemedReactContext) : View(context) {
  var rupeeFormatted = false
  @JvmField var currentValue = 0
  @JvmField var initialValue = 0
  var ready = false
  var pendingAnimation = false
  private var useInitialValue = true
  /**
   * Vertical gap of 8 dp, in pixels, added to the glyph height to space the glyphs stacked in one
   * column while it rolls.
   */
  private val digitGap = (8 * resources.displayMetrics.density).toInt()
  private var contentWidth = 0f
  private var separatorWidth = 0f
  /**
   * Column width in pixels when positive; -1 or any value up to 0 means each column takes its
   * glyph's measured width. When positive, formatValue also drops commas and onDraw centres every
   * glyph in its column.
   */
  private var fixedCharWidth = -1f
  /**
   * Stays true until consumed; for plain values without animateFromStart, the first ready
   * startAnimation shows the target at once instead of rolling.
   */
  private var initialAnimationPending = true
  private var animateFromStart = false
  private val separatorPaint = Paint()
  private val textPaint =
      TextPaint().apply {
        color = Color.BLACK
        textSize = 60f
        isAntiAlias = true
        textAlign = Paint.Align.LEFT
      }
  private var animator: ValueAnimator? = null
  /**
   * At 0 every column shows its prevChar and at 1 its newChar; values between place each column
   * partway along the glyphs list.
   */
  private var animationProgress = 0f
  private var textHeight = 0
  /**
   * Holds one width per visible character; it grows when a formatted value has more than nine
   * characters.
   */
  private var charWidths = FloatArray(9)
  private val currencySymbol = '₹'
  /**
   * The order is the roll path: a column moving from '2' to '5' passes through '3' and '4', and
   * one moving from ' ' to a digit passes through '₹'. Every formatted character must be listed
   * here, or the !! lookups in onDraw throw.
   */
  private val glyphs: ArrayList<Char> =
      arrayListOf(' ', '₹', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ',', '-')
  private val charIndexMap: Map<Char, Int> = glyphs.mapIndexed { index, c -> c to index }.toMap()
  private val formatter: DecimalFormat
  /**
   * One Datum per column, with index 0 being the rightmost.
   */
  private val transitions = ArrayList<Datum>()

  init {
    updateTextMetrics()
    // English symbols with ',' as the separator keep the output independent of the device locale.
    val symbols = DecimalFormatSymbols(Locale.ENGLISH).apply { groupingSeparator = ',' }
    formatter = DecimalFormat("##,##,###", symbols)
  }

  private fun updateTextMetrics() {
    // Line height from ascent to descent, used as the view height and as the base for every
    // baseline in onDraw.
    textHeight = (textPaint.fontMetrics.descent - textPaint.fontMetrics.ascent).toInt()
  }

  private fun dispatchChangeEvent() {
    // Without a ReactContext no size is reported. Otherwise the layout node gets pixels on the
    // native modules thread, while JS gets dp: a contentWidth of 86.7 at density 2 is sent as 86 /
    // 2 = 43.0.
    val reactContext = context as? ReactContext ?: return
    reactContext.runOnNativeModulesQueueThread {
      reactContext
          .getNativeModule(UIManagerModule::class.java)
          ?.updateNodeSize(id, contentWidth.toInt(), textHeight)
    }
    val event =
        Arguments.createMap().apply {
          putDouble("height", (textHeight / resources.displayMetrics.density).toDouble())
          putDouble("width", (contentWidth.toInt() / resources.displayMetrics.density).toDouble())
        }
    reactContext
        .getJSModule(RCTEventEmitter::class.java)
        .receiveEvent(id, "topChange", event)
  }

  fun formatValue(value: Int): String {
    // Plain mode returns the decimal digits, and rupee mode prefixes ₹ to the grouped amount. With
    // a fixed width, commas are removed so every character fills an equal column: 1500 gives
    // "₹1500" rather than "₹1,500".
    if (!rupeeFormatted) return value.toString()
    val base = formatter.format(value)
    val result = currencySymbol + base
    return if (fixedCharWidth > 0f) result.replace(",", "") else result
  }

  fun measureWidth() {
    // Reversing makes index i match transition column i from the right. Example: "₹150" at a fixed
    // 20 px with 2 px separators gives 4 × 20 + 3 × 2 = 86.
    val formattedText = formatValue(currentValue).trim()
    val chars = formattedText.reversed().toCharArray()
    if (chars.size > charWidths.size) charWidths = charWidths.copyOf(chars.size)
    var widthWithoutSeparators = 0f
    for (i in chars.indices) {
      charWidths[i] =
          if (fixedCharWidth > 0) fixedCharWidth else textPaint.measureText(chars[i].toString())
      widthWithoutSeparators += charWidths[i]
    }
    contentWidth = widthWithoutSeparators + separatorWidth * (formattedText.length - 1)
  }

  /**
   * Pairs characters by index from the right, units first, the order onDraw draws them in; the
   * shorter string is padded with ' ' so both rows share one column count.
   */
  fun buildTransitions(previous: String, next: String) {
    transitions.clear()
    val chars1 = previous.trim().reversed().toCharArray()
    val chars2 = next.trim().reversed().toCharArray()
    val maxLength = maxOf(chars1.size, chars2.size)
    // Grows charWidths, keeping old entries, so onDraw can index every column, including ones only
    // the longer old value has.
    if (maxLength > charWidths.size) charWidths = charWidths.copyOf(maxLength)
    for (i in 0 until maxLength) {
      when {
        // The old value has no character here. With a fixed width, a ₹ that ended the old value
        // moves out to this new leftmost column, and its former column starts from '0'. For
        // example, "₹9" to "₹10" yields ('9','0'), ('0','1'), ('₹','₹'), so the symbol does not
        // roll.
        chars1.size <= i -> {
          if (fixedCharWidth > 0f &&
              transitions.isNotEmpty() &&
              transitions.last().prevChar == currencySymbol) {
            transitions.last().resetPrevChar()
            transitions.add(Datum(currencySymbol, chars2[i]))
          } else {
            // Otherwise the new column rolls in from a blank.
            transitions.add(Datum(' ', chars2[i]))
          }
        }
        // The new value is shorter, so the extra old column rolls to a blank.
        chars2.size <= i -> transitions.add(Datum(chars1[i], ' '))
        else -> transitions.add(Datum(chars1[i], chars2[i]))
      }
    }
  }

  fun startAnimation() {
    // Before ready, the request is only remembered; the manager's isReady handler rebuilds the
    // transitions and calls back.
    if (!ready) {
      pendingAnimation = true
      return
    }
    // The first call for a plain value without animateFromStart skips the roll: progress jumps to
    // 1, so onDraw shows each newChar directly.
    if (initialAnimationPending && !rupeeFormatted && !animateFromStart) {
      initialAnimationPending = false
      animationProgress = 1f
      return
    }
    pendingAnimation = false
    // Cancelling any running roll leaves one animator writing animationProgress; the new one
    // restarts at 0 from the new transitions' prevChar.
    animator?.cancel()
    animator =
        ValueAnimator.ofFloat(0f, 1f).apply {
          // Rupee values roll in 800 ms, plain ones in 300 ms.
          duration = if (rupeeFormatted) 800 else 300
          // Each frame stores the progress and redraws.
          addUpdateListener {
            animationProgress = it.animatedValue as Float
            invalidate()
          }
          addListener(
              object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                  animator = null
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationRepeat(animation: Animator) {}
              })
          interpolator = DecelerateInterpolator()
          start()
        }
  }

  override fun onDraw(canvas: Canvas) {
    val layerId = canvas.save()
    // The clip is centred on the text: with a parent 100 px tall and textHeight 80, top is -10 and
    // the clip spans -10 to 90. Without a View parent, the clip is exactly textHeight tall.
    val visibleHeight = (parent as? View)?.height ?: textHeight
    val top = (textHeight - visibleHeight) / 2
    canvas.clipRect(0, top, contentWidth.toInt() + 12, top + visibleHeight)
    super.onDraw(canvas)
    // Columns are drawn right to left, starting at the right edge of the content.
    var currentWidth = contentWidth
    for (i in transitions.indices) {
      // Position between the previous and the new glyph, measured in glyph indices
      val newFloat =
          ((charIndexMap[transitions[i].newChar]!! - charIndexMap[transitions[i].prevChar]!!) *
              animationProgress) + charIndexMap[transitions[i].prevChar]!!
      // Example: '2' (index 4) to '5' (index 7) at progress 0.5 gives 5.5, so '3' and '4' are
      // drawn half a step apart. At a whole index, both names give the same glyph at the baseline.
      val lowerChar = glyphs[floor(newFloat).toInt()]
      val upperChar = glyphs[ceil(newFloat).toInt()]
      val baseline = textHeight - textPaint.fontMetrics.descent
      // A step is one glyph height plus digitGap. The lower glyph rises above the baseline by the
      // fraction passed and the upper one sits below it by the fraction remaining, so the column
      // scrolls upward as newFloat grows.
      val step = digitGap + baseline
      val lowerBaseline = baseline - (newFloat - floor(newFloat)) * step
      val upperBaseline = (ceil(newFloat) - newFloat) * step + baseline
      val lowerOffset: Float
      val upperOffset: Float
      // With a fixed width, each drawn glyph is centred on its own width; otherwise both are
      // centred using the width of the target character.
      if (fixedCharWidth > 0f) {
        lowerOffset = abs((charWidths[i] - textPaint.measureText(lowerChar.toString())) / 2f)
        upperOffset =
            abs((charWidths[i] - textPaint.measureText(upperChar.toString())) / 2f)
      } else {
        lowerOffset =
            abs((charWidths[i] - textPaint.measureText(transitions[i].newChar.toString())) / 2f)
        upperOffset = lowerOffset
      }
      // x is the column's left edge plus the centring offset.
      canvas.drawText(lowerChar.toString(), currentWidth - (charWidths[i] - lowerOffset), lowerBaseline, textPaint)
      canvas.drawText(upperChar.toString(), currentWidth - (charWidths[i] - upperOffset), upperBaseline, textPaint)
      currentWidth -= charWidths[i]
      // A separator bar fills the gap to the left of each column except the leftmost.
      if (separatorWidth > 0f && i != transitions.size - 1) {
        canvas.drawRect(currentWidth - separatorWidth, top.toFloat(), currentWidth, visibleHeight.toFloat(), separatorPaint)
      }
      currentWidth -= separatorWidth
    }
    canvas.restoreToCount(layerId)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Asks for contentWidth by textHeight as far as the parent's specs allow, and reports the size
    // to React on every measure.
    val measuredWidth = resolveSize(ceil(contentWidth).toInt(), widthMeasureSpec)
    val measuredHeight = resolveSize(textHeight, heightMeasureSpec)
    setMeasuredDimension(measuredWidth, measuredHeight)
    dispatchChangeEvent()
  }

  fun setAnimateFromStart(value: Boolean) {
    animateFromStart = value
  }

  fun setColor(hex: String) {
    textPaint.color = hex.toColorInt()
    invalidate()
  }

  fun setCurrentValue(value: Int) {
    // Repeating the current value builds no transitions and sends no event.
    if (currentValue == value) return
    var fromValue = formatValue(currentValue)
    // The very first change rolls from initialValue instead of the current value, which starts at
    // 0.
    if (useInitialValue) {
      fromValue = formatValue(initialValue)
      useInitialValue = false
    }
    // Transitions must be built before currentValue changes, because the old value is read above;
    // measureWidth then sizes the columns for the new value.
    buildTransitions(fromValue, formatValue(value))
    currentValue = value
    measureWidth()
    requestLayout()
    dispatchChangeEvent()
    startAnimation()
  }

  fun setFixedCharWidth(value: Float) {
    // Converts dp to pixels. A negative input such as the manager's -1 stays negative (-2 px at
    // density 2), which keeps fixed widths off.
    fixedCharWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
    measureWidth()
    requestLayout()
    dispatchChangeEvent()
  }

  fun setFontFamily(value: String) {
    // Loads assets/fonts/<value>.ttf; any failure, such as a missing file, falls back to the
    // default typeface.
    textPaint.typeface =
        try {
          Typeface.createFromAsset(resources.assets, "fonts/$value.ttf")
        } catch (_: Exception) {
          Typeface.DEFAULT
        }
    updateTextMetrics()
    requestLayout()
    dispatchChangeEvent()
    invalidate()
  }

  fun setFontSize(value: Float) {
    // Converts sp to pixels, so the size follows the user's font scale.
    textPaint.textSize =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)
    updateTextMetrics()
    measureWidth()
    requestLayout()
    invalidate()
  }

  fun setInitialValue(value: Int) {
    initialValue = value
  }

  fun setLetterSpacing(value: Float) {
    // Paint letter spacing is in ems, so the value is divided by the current text size: 6 at a 60
    // px size gives 0.1 em.
    textPaint.letterSpacing = value / textPaint.textSize
    updateTextMetrics()
    measureWidth()
    requestLayout()
    invalidate()
  }

  fun setSeparatorColor(hex: String) {
    separatorPaint.color = hex.toColorInt()
    invalidate()
  }

  fun setSeparatorWidth(value: Float) {
    // Converts dp to pixels; contentWidth then includes one separator between each pair of
    // columns.
    separatorWidth =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
    measureWidth()
    requestLayout()
    dispatchChangeEvent()
  }
}
