package com.github.mikephil.charting.components

// Stand-in written for this project for the charting library of this package, which no registry
// here serves: only what the app calls.

/**
 * Where and how a chart lists its entries, each as a coloured box and its label; textSize is in dp.
 */
class Legend {
    enum class LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    enum class LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    enum class LegendOrientation { HORIZONTAL, VERTICAL }

    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var horizontalAlignment = LegendHorizontalAlignment.LEFT
    var orientation = LegendOrientation.HORIZONTAL
    var textSize = 10f
}
