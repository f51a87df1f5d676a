/*
 * Combines icon, link call-to-action and text styling with an analytics visibility flag into one
 * moments styling object. The Builder starts from each sub-styling's own Builder defaults, so
 * build() works even when no setter is called. Each setter replaces a whole sub-styling rather
 * than merging it with the default.
 */
package com.fentavio.storyly.config.styling.moments

import androidx.annotation.Keep

@Keep
data class StorylyMomentsStyling(
    internal val iconStyling: StorylyMomentsIconStyling,
    internal var linkCTAStyling: StorylyMomentsLinkCTAStyling,
    internal var textStyling: StorylyMomentsTextStyling,
    internal var showMomentsUserAnalytics: Boolean
) {
    @Keep
    class Builder {
        /**
         * Built eagerly for each Builder, so every icon here is null until a styling is supplied.
         */
        private var iconStyling: StorylyMomentsIconStyling = StorylyMomentsIconStyling.Builder().build()
        private var linkCTAStyling: StorylyMomentsLinkCTAStyling = StorylyMomentsLinkCTAStyling.Builder().build()
        private var textStyling: StorylyMomentsTextStyling = StorylyMomentsTextStyling.Builder().build()
        /**
         * User analytics are shown unless setMomentsUserAnalyticsVisibility(false) is called
         * before build().
         */
        private var showMomentsUserAnalytics: Boolean = true

        fun setIconStyling(iconStyling: StorylyMomentsIconStyling) = apply { this.iconStyling = iconStyling }
        fun setLinkCtaStyling(linkCTAStyling: StorylyMomentsLinkCTAStyling) = apply {
            this.linkCTAStyling = linkCTAStyling
        }
        fun setTextStylingStyling(styling: StorylyMomentsTextStyling) = apply {
            this.textStyling = styling
        }
        fun setMomentsUserAnalyticsVisibility(showMomentsUserAnalytics: Boolean) = apply {
            this.showMomentsUserAnalytics = showMomentsUserAnalytics
        }

        fun build(): StorylyMomentsStyling = StorylyMomentsStyling(
            iconStyling = iconStyling,
            linkCTAStyling = linkCTAStyling,
            textStyling = textStyling,
            showMomentsUserAnalytics = showMomentsUserAnalytics
        )
    }
}
