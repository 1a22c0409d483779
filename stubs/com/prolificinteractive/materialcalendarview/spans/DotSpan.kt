package com.prolificinteractive.materialcalendarview.spans

// Stand-in written for this project for the calendar library of this package, which no registry
// here serves: only what the app calls.

/**
 * A dot of the given radius (px) and colour, drawn under the day number.
 */
class DotSpan(val radius: Float, val color: Int)
