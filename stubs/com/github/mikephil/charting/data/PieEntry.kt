package com.github.mikephil.charting.data

// Stand-in written for this project for the charting library of this package, which no registry
// here serves: only what the app calls.

/**
 * One slice of a pie chart: its value and the label shown in the legend.
 */
class PieEntry(val value: Float, val label: String)
