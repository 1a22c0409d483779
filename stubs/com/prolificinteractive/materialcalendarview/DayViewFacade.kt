package com.prolificinteractive.materialcalendarview

import android.graphics.drawable.Drawable
import com.prolificinteractive.materialcalendarview.spans.DotSpan

// Stand-in written for this project for the calendar library of this package, which no registry
// here serves: only what the app calls.

/**
 * What the decorators set on one day cell: a background drawn behind the day (the last one set
 * wins) and dots drawn under it.
 */
class DayViewFacade {
    internal var background: Drawable? = null
    internal val spans = ArrayList<DotSpan>()

    fun addSpan(span: DotSpan) {
        spans.add(span)
    }

    fun setBackgroundDrawable(drawable: Drawable?) {
        background = drawable
    }
}
