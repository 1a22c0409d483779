package com.github.mikephil.charting.data

import android.graphics.Color

// Stand-in written for this project for the charting library of this package, which no registry
// here serves: only what the app calls.

/**
 * The entries of a pie chart with their colours, used in turn; sliceSpace is the gap between
 * slices in dp.
 */
class PieDataSet(val entries: List<PieEntry>, val label: String) {
    var colors: List<Int> = listOf(Color.GRAY)
    var sliceSpace = 0f
}
