/*
 * Styling with no settings; Builder.build always returns a fresh empty instance.
 */
package com.fentavio.storyly.config.styling.moments

import androidx.annotation.Keep

@Keep
class StorylyMomentsTextStyling {
    @Keep
    class Builder {
        fun build(): StorylyMomentsTextStyling = StorylyMomentsTextStyling()
    }
}
