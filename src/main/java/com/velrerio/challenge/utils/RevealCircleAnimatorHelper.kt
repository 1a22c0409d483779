package com.velrerio.challenge.utils

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import kotlin.math.hypot
import kotlin.math.max

/**
 * Reveals a fragment's view as a circle growing from the centre of the view that opened it; that
 * centre, in window coordinates, comes in the fragment's arguments through addBundleValues.
 */
class RevealCircleAnimatorHelper private constructor(
    private val fragment: Fragment,
    private val container: ViewGroup?
) {

    companion object {
        private const val EXTRA_REVEAL_CENTER_X = "EXTRA_REVEAL_CENTER_X"
        private const val EXTRA_REVEAL_CENTER_Y = "EXTRA_REVEAL_CENTER_Y"
        private const val DURATION = 400L

        fun create(fragment: Fragment, container: ViewGroup?) = RevealCircleAnimatorHelper(fragment, container)

        /**
         * Puts the centre of view into bundle and returns the bundle.
         */
        fun addBundleValues(bundle: Bundle, view: View): Bundle {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            bundle.putInt(EXTRA_REVEAL_CENTER_X, location[0] + view.width / 2)
            bundle.putInt(EXTRA_REVEAL_CENTER_Y, location[1] + view.height / 2)
            return bundle
        }
    }

    /**
     * Without a centre in the arguments the view is only shown. Otherwise, once laid out, it is
     * revealed while its background goes from startColor (or endColor when null) to endColor.
     */
    fun start(view: View, @ColorInt startColor: Int?, @ColorInt endColor: Int) {
        val arguments = fragment.arguments
        if (arguments == null || !arguments.containsKey(EXTRA_REVEAL_CENTER_X)) {
            view.show()
            return
        }
        // Hidden until the first layout, so the whole view never flashes before the circle grows.
        view.invisible()
        view.doOnLayout {
            val location = IntArray(2)
            (container ?: it).getLocationInWindow(location)
            val centerX = arguments.getInt(EXTRA_REVEAL_CENTER_X) - location[0]
            val centerY = arguments.getInt(EXTRA_REVEAL_CENTER_Y) - location[1]
            val radius = hypot(
                max(centerX, it.width - centerX).toFloat(),
                max(centerY, it.height - centerY).toFloat()
            )
            it.show()
            ViewAnimationUtils.createCircularReveal(it, centerX, centerY, 0f, radius).setDuration(DURATION).start()
            ValueAnimator.ofArgb(startColor ?: endColor, endColor).apply {
                addUpdateListener { animator -> it.setBackgroundColor(animator.animatedValue as Int) }
                duration = DURATION
                start()
            }
        }
    }
}
