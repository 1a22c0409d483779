package com.github.mikephil.charting.formatter

import java.text.DecimalFormat

// Stand-in written for this project for the charting library of this package, which no registry
// here serves: only what the app calls.

/**
 * Writes a value that is already a percentage: 75f gives "75 %", 33.33f gives "33.3 %".
 */
class PercentFormatter {
    private val format = DecimalFormat("0.#")

    fun getFormattedValue(value: Float): String = format.format(value) + " %"
}
