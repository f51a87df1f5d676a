/*
 * FADE_OUT_REVEAL is the only constant; value holds its exact JavaScript name.
 */
package com.lornetra.gamification.constants

/**
 * The reveal animations a scratch card can play once enough is scratched; value is the name
 * JavaScript sends in animationConfig.
 */
enum class AnimationType(val value: String) {
    FADE_OUT_REVEAL("fadeOutReveal")
}
