package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.Legend.LegendHorizontalAlignment
import com.github.mikephil.charting.components.Legend.LegendOrientation
import com.github.mikephil.charting.components.Legend.LegendVerticalAlignment
import com.github.mikephil.charting.data.PieData
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

// Stand-in written for this project for the charting library of this package, which no registry
// here serves: only what the app calls.

/**
 * Draws its data as a pie: each entry a slice proportional to its value in its colour, clockwise
 * from the top, labelled with its value (or percentage), plus the legend and the description.
 */
class PieChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var description = Description()
    val legend = Legend()
    var data: PieData? = null

    private var usePercentValues = false
    private var drawEntryLabels = true
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /** With true, each slice is labelled with its share of the total, in percent. */
    fun setUsePercentValues(enabled: Boolean) {
        usePercentValues = enabled
    }

    /** With true, each slice also shows its entry label under the value. */
    fun setDrawEntryLabels(enabled: Boolean) {
        drawEntryLabels = enabled
    }

    override fun onDraw(canvas: Canvas) {
        val data = this.data ?: return
        val total = data.dataSet.entries.map { it.value }.sum()
        if (total <= 0f) return
        val area = RectF(0f, 0f, width.toFloat(), height.toFloat())
        drawDescription(canvas, area)
        drawLegend(canvas, data, area)
        drawSlices(canvas, data, total, area)
    }

    /** Draws the description at the bottom right and takes its line off the area. */
    private fun drawDescription(canvas: Canvas, area: RectF) {
        if (description.text.isEmpty()) return
        paint.textSize = description.textSize * density
        paint.textAlign = Paint.Align.RIGHT
        paint.color = Color.BLACK
        canvas.drawText(description.text, area.right, area.bottom - paint.descent(), paint)
        area.bottom -= paint.textSize * 1.5f
    }

    /**
     * Draws a box in its colour and the label of each entry where the legend is aligned, and takes
     * its room off the area.
     */
    private fun drawLegend(canvas: Canvas, data: PieData, area: RectF) {
        val set = data.dataSet
        paint.textSize = legend.textSize * density
        paint.textAlign = Paint.Align.LEFT
        val line = paint.textSize * 1.5f
        val widths = set.entries.map { line + paint.measureText(it.label) + paint.textSize }
        val vertical = legend.orientation == LegendOrientation.VERTICAL
        val legendWidth = if (vertical) widths.max() else widths.sum()
        val legendHeight = if (vertical) line * widths.size else line
        var x = when (legend.horizontalAlignment) {
            LegendHorizontalAlignment.LEFT -> area.left
            LegendHorizontalAlignment.CENTER -> area.centerX() - legendWidth / 2
            LegendHorizontalAlignment.RIGHT -> area.right - legendWidth
        }
        var y = when (legend.verticalAlignment) {
            LegendVerticalAlignment.TOP -> area.top
            LegendVerticalAlignment.CENTER -> area.centerY() - legendHeight / 2
            LegendVerticalAlignment.BOTTOM -> area.bottom - legendHeight
        }
        val box = paint.textSize / 2
        set.entries.forEachIndexed { i, entry ->
            paint.color = set.colors[i % set.colors.size]
            canvas.drawRect(x, y + line / 2 - box, x + 2 * box, y + line / 2 + box, paint)
            paint.color = Color.BLACK
            canvas.drawText(entry.label, x + line, y + line / 2 - (paint.ascent() + paint.descent()) / 2, paint)
            if (vertical) y += line else x += widths[i]
        }
        when {
            vertical && legend.horizontalAlignment == LegendHorizontalAlignment.LEFT -> area.left += legendWidth
            vertical && legend.horizontalAlignment == LegendHorizontalAlignment.RIGHT -> area.right -= legendWidth
            legend.verticalAlignment == LegendVerticalAlignment.TOP -> area.top += legendHeight
            legend.verticalAlignment == LegendVerticalAlignment.BOTTOM -> area.bottom -= legendHeight
        }
    }

    /** Draws the slices in the middle of the area, sliceSpace apart, each with its value label. */
    private fun drawSlices(canvas: Canvas, data: PieData, total: Float, area: RectF) {
        val set = data.dataSet
        val radius = min(area.width(), area.height()) / 2 * 0.9f
        val oval = RectF(area.centerX() - radius, area.centerY() - radius, area.centerX() + radius,
            area.centerY() + radius)
        val gap = if (set.entries.size < 2) 0f else Math.toDegrees((set.sliceSpace * density / radius).toDouble()).toFloat()
        paint.textSize = data.valueTextSize * density
        paint.textAlign = Paint.Align.CENTER
        var angle = 270f
        set.entries.forEachIndexed { i, entry ->
            val sweep = entry.value / total * 360f
            paint.color = set.colors[i % set.colors.size]
            canvas.drawArc(oval, angle + gap / 2, sweep - gap, true, paint)
            val middle = Math.toRadians((angle + sweep / 2).toDouble())
            val x = oval.centerX() + radius * 0.6f * cos(middle).toFloat()
            val y = oval.centerY() + radius * 0.6f * sin(middle).toFloat()
            val value = if (usePercentValues) entry.value / total * 100f else entry.value
            paint.color = Color.WHITE
            canvas.drawText(data.formatter?.getFormattedValue(value) ?: value.toString(), x, y, paint)
            if (drawEntryLabels) canvas.drawText(entry.label, x, y + paint.textSize * 1.2f, paint)
            angle += sweep
        }
    }
}
