package com.ramotion.fluidslider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

// Stand-in written for this project for the slider library of this package, which no registry
// here serves: only what the app calls.

/**
 * A slider drawn as a rounded bar, half the view's height, with startText and endText at its ends
 * and a round bubble showing bubbleText at position (0 at the left, 1 at the right). Pressing
 * calls beginTrackingListener, moving the finger sets position under it and calls
 * positionListener with it, lifting calls endTrackingListener.
 */
class FluidSlider(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var startText = ""
        set(value) { field = value; invalidate() }
    var endText = ""
        set(value) { field = value; invalidate() }
    var bubbleText = ""
        set(value) { field = value; invalidate() }
    var position = 0.5f
        set(value) { field = value.coerceIn(0f, 1f); invalidate() }

    var positionListener: ((Float) -> Unit)? = null
    var beginTrackingListener: (() -> Unit)? = null
    var endTrackingListener: (() -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** The bubble's radius and half the bar's height; the bubble's centre runs from radius to width - radius. */
    private val radius get() = height / 4f

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> beginTrackingListener?.invoke()
            MotionEvent.ACTION_MOVE -> {
                position = (event.x - radius) / (width - 2 * radius)
                positionListener?.invoke(position)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> endTrackingListener?.invoke()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        paint.color = BAR_COLOR
        canvas.drawRoundRect(0f, centerY - radius, width.toFloat(), centerY + radius, radius, radius, paint)
        paint.textSize = radius * 0.8f
        val baseline = centerY - (paint.ascent() + paint.descent()) / 2
        paint.color = Color.WHITE
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText(startText, radius / 2, baseline, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(endText, width - radius / 2, baseline, paint)
        val x = radius + position * (width - 2 * radius)
        canvas.drawCircle(x, centerY, radius * 0.9f, paint)
        paint.color = BAR_COLOR
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(bubbleText, x, baseline, paint)
    }

    private companion object {
        val BAR_COLOR = Color.rgb(98, 0, 238)
    }
}
