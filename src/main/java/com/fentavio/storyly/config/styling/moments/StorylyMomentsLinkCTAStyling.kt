/*
 * Holds the text color for moments link call-to-action elements, built through a Builder that
 * starts from a fixed default color.
 */
package com.fentavio.storyly.config.styling.moments

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.Keep

@Keep
data class StorylyMomentsLinkCTAStyling(
    internal val linkTextColor: Int
) {
    @Keep
    class Builder {
        private var linkTextColor: Int = Color.parseColor("#AD27FF")

        /**
         * Stores any packed color int without checking it; if this is never called, build() uses
         * the default.
         */
        fun setLinkTextColor(@ColorInt linkTextColor: Int): Builder {
            this.linkTextColor = linkTextColor
            return this
        }

        fun build(): StorylyMomentsLinkCTAStyling = StorylyMomentsLinkCTAStyling(
            linkTextColor = this.linkTextColor
        )
    }
}
