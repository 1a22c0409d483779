/*
 * Connects a Challenge to the UI in two ways: it fills an ImageView with either a tinted drawable
 * resource or a loaded picture, and it checks a numeric result against the challenge's number
 * condition.
 */
package com.velrerio.challenge.utils

import android.widget.ImageView
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData.ResultTypeNumberCondition

fun Challenge.setupIcon(imageView: ImageView) {
    if (isIconDrawable) {
        val context = imageView.context
        imageView.setImageResource(getIconDrawableResource(context))
        imageView.setColorFilter(color)
    } else {
        // The tint is cleared on the picture path so that a filter left by an earlier drawable,
        // for example in a reused view, does not colour the loaded image.
        imageView.clearColorFilter()
        imageView.loadImage(picture)
    }
}

// condition: 0 = below the number, 1 = at least the number, 2 = exactly the number
fun isResultSuccess(challenge: Challenge, result: Int): Boolean {
    // Challenges without number data never count as a success.
    val resultTypeNumberData = challenge.resultTypeNumberData ?: return false
    return when (resultTypeNumberData.condition) {
        // Only EXACTLY converts the stored number with toInt() first; with number 5,
        // MORE_OR_EQUALS accepts 5 but not 4, and LESS_THEN accepts 4 but not 5.
        ResultTypeNumberCondition.EXACTLY -> {
            result == resultTypeNumberData.number.toInt()
        }
        ResultTypeNumberCondition.MORE_OR_EQUALS -> {
            result >= resultTypeNumberData.number
        }
        ResultTypeNumberCondition.LESS_THEN -> {
            result < resultTypeNumberData.number
        }
        else -> false
    }
}
