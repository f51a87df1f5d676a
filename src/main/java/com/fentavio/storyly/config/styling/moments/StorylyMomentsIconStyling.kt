/*
 * Collects five optional drawables for the moments icons through a fluent Builder and turns them
 * into a data class. Each setter stores its argument and returns the same Builder via apply, so
 * calls can be chained in any order. build() passes every field by name, and any icon that was
 * never set stays null.
 */
package com.fentavio.storyly.config.styling.moments

import android.graphics.drawable.Drawable
import androidx.annotation.Keep

@Keep
data class StorylyMomentsIconStyling(
    internal var storyLikeIcon: Drawable?,
    internal var storyUnlikeIcon: Drawable?,
    internal var storyLikeAnimationIcon: Drawable?,
    internal var storyViewCountIcon: Drawable?,
    internal var storyOptionsIcon: Drawable?
) {
    @Keep
    class Builder {
        private var storyLikeIcon: Drawable? = null
        private var storyUnlikeIcon: Drawable? = null
        private var storyLikeAnimationIcon: Drawable? = null
        private var storyViewCountIcon: Drawable? = null
        private var storyOptionsIcon: Drawable? = null

        /**
         * The like and unlike icons are set together in one call, so a later call replaces both,
         * and passing null for either one clears it.
         */
        fun setStoryLikeIcon(storyLikeIcon: Drawable?, storyUnlikeIcon: Drawable?) = apply {
            this.storyLikeIcon = storyLikeIcon
            this.storyUnlikeIcon = storyUnlikeIcon
        }
        fun setStoryLikeAnimationIcon(storyLikeAnimationIcon: Drawable?) = apply {
            this.storyLikeAnimationIcon = storyLikeAnimationIcon
        }
        fun setStoryViewCountIcon(storyViewCountIcon: Drawable?) = apply { this.storyViewCountIcon = storyViewCountIcon }
        fun setStoryOptionsIcon(storyOptionsIcon: Drawable?) = apply { this.storyOptionsIcon = storyOptionsIcon }

        fun build(): StorylyMomentsIconStyling = StorylyMomentsIconStyling(
            storyLikeIcon = storyLikeIcon,
            storyUnlikeIcon = storyUnlikeIcon,
            storyLikeAnimationIcon = storyLikeAnimationIcon,
            storyViewCountIcon = storyViewCountIcon,
            storyOptionsIcon = storyOptionsIcon
        )
    }
}
