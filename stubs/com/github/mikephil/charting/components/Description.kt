package com.github.mikephil.charting.components

// Stand-in written for this project for the charting library of this package, which no registry
// here serves: only what the app calls.

/**
 * Text drawn at the bottom right of a chart; textSize is in dp.
 */
class Description {
    var text = ""
    var textSize = 8f
}
