/*
 * Pairs a string identifier with an Android Typeface as one value.
 */
package com.fentavio.storyly.config.styling.moments

import android.graphics.Typeface
import androidx.annotation.Keep

@Keep
data class MomentsCustomFont(
    internal var identifier: String,
    internal var font: Typeface
)
