package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.PercentFormatter

// Stand-in written for this project for the charting library of this package, which no registry
// here serves: only what the app calls.

/**
 * What a pie chart shows: one data set and how its values are written on the slices.
 */
class PieData(val dataSet: PieDataSet) {
    internal var formatter: PercentFormatter? = null
    internal var valueTextSize = 13f

    fun setValueFormatter(formatter: PercentFormatter) {
        this.formatter = formatter
    }

    /** The size of the value labels, in dp. */
    fun setValueTextSize(size: Float) {
        valueTextSize = size
    }
}
