/*
 * Applies each frame of a ValueAnimator to the view b, with the branch chosen by a. Each branch
 * casts b to the view class it expects, so a and b must be paired at construction or the cast
 * throws ClassCastException. Branches 0, 2, 3 and the default read animatedValue as Float, so
 * their animators must produce floats, while branch 1 uses the animated fraction instead. Every a
 * outside 0 to 3 falls to the SlotMachineView branch.
 */
package com.google.android.material.motion

import android.animation.ValueAnimator
import android.view.View

import androidx.core.graphics.ColorUtils
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.animation.AnimationUtils
import com.google.android.material.internal.ClippableRoundedCornerLayout
import com.google.android.material.navigation.DrawerLayoutUtils
import com.lornetra.SlotMachineTurbo.NativeSlotMachineTurboView
import com.lornetra.gamification.scratchcard.ScratchRevealView
import com.lornetra.slotmachine.SlotMachineView

class b_2(@JvmField val a: Int, @JvmField val b: View) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {

        when (a) {
            0 -> {
                val animationValue = animation.animatedValue as Float
                (b as ClippableRoundedCornerLayout).a(
                    b.left,
                    b.top,
                    b.right,
                    b.bottom,
                    animationValue
                )
            }

            1 -> {
                val animationFraction = animation.animatedFraction
                // -1728053248 is 0x99000000, a translucent black scrim
                (b as DrawerLayout).setScrimColor(
                    ColorUtils.k(
                        -1728053248,
                        AnimationUtils.c(DrawerLayoutUtils.a, animationFraction, 0)
                    )
                )
            }

            2 -> {
                (b as NativeSlotMachineTurboView).animationProgress =
                    animation.animatedValue as Float
                // postInvalidateOnAnimation schedules the redraw for the next animation frame,
                // unlike the immediate invalidate used by the other branches.
                b.postInvalidateOnAnimation()
            }

            3 -> {
                b as ScratchRevealView
                val animationValue = animation.animatedValue as Float
                b.strokeWidth = animationValue
                b.invalidate()
            }

            else -> {
                val animatedValue = animation.animatedValue as Float
                (b as SlotMachineView).animationProgress = animatedValue
                b.invalidate()
            }
        }
    }
}
