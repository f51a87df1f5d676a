package com.lornetra.ZeptoImage

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Base64

import androidx.appcompat.widget.AppCompatImageView

class ZeptoImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
  var sourceUri: String? = null
  var tintColorValue: Int? = null
  var aspectRatio: String? = null
  var thumbHash: String? = null

  /**
   * Decodes the Base64 thumbhash into a drawable, or returns null when no thumbhash is set.
   */
  fun getThumbHashDrawable(): Drawable? {
    val thumbHash = this.thumbHash
    if(thumbHash != null) {
      // Base64.decode throws IllegalArgumentException on malformed input and a too-short hash fails
      // inside the decoder; either case yields null. The bitmap is rebuilt on every call.
      try {
        val decodedByteArray = Base64.decode(thumbHash, Base64.DEFAULT)
        val thumbhashBitmap = ThumbHash.thumbHashToBitmap(decodedByteArray)
        return BitmapDrawable(context.resources, thumbhashBitmap)
      } catch (e: Exception) {
        return null
      }
    } else {
      return null
    }
  }

}
