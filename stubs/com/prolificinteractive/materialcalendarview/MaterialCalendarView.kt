package com.prolificinteractive.materialcalendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import org.threeten.bp.LocalDate
import org.threeten.bp.format.TextStyle
import org.threeten.bp.temporal.WeekFields
import java.util.Locale
import kotlin.math.min

// Stand-in written for this project for the calendar library of this package, which no registry
// here serves: only what the app calls.

/** Called when a day is tapped; selected is always true. */
fun interface OnDateSelectedListener {
    fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean)
}

/** Called with the first day of the month shown after a month change. */
fun interface OnMonthChangedListener {
    fun onMonthChanged(widget: MaterialCalendarView, date: CalendarDay)
}

/**
 * Shows one month as a grid of 8 equal rows of 7 cells: the header (previous arrow in the first
 * cell, month and year, next arrow in the last cell), the weekday names from the locale's first
 * day of the week, then the weeks. Tapping a day up to the maximum date selects it; tapping an
 * arrow changes the month.
 */
class MaterialCalendarView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /** The first day of the shown month. */
    var currentDate = CalendarDay(LocalDate.now().withDayOfMonth(1))
        private set

    private var selected: CalendarDay? = null
    private var maximumDate: LocalDate? = null
    private var selectionColor = Color.GRAY
    private var dateListener: OnDateSelectedListener? = null
    private var monthListener: OnMonthChangedListener? = null
    private val decorators = ArrayList<DayViewDecorator>()
    private var facades = decorations()
    private val firstDayOfWeek = WeekFields.of(Locale.getDefault()).firstDayOfWeek
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun setOnDateChangedListener(listener: OnDateSelectedListener) {
        dateListener = listener
    }

    fun setOnMonthChangedListener(listener: OnMonthChangedListener) {
        monthListener = listener
    }

    /** The colour of the circle behind the selected day. */
    fun setSelectionColor(color: Int) {
        selectionColor = color
        invalidate()
    }

    fun addDecorator(decorator: DayViewDecorator) {
        decorators.add(decorator)
        invalidateDecorators()
    }

    /** Asks every decorator about every shown day again and redraws with what they set. */
    fun invalidateDecorators() {
        facades = decorations()
        invalidate()
    }

    fun goToPrevious() = showMonth(currentDate.date.minusMonths(1))

    fun goToNext() = showMonth(currentDate.date.plusMonths(1))

    fun state() = State()

    inner class State {
        fun edit() = StateBuilder()
    }

    /** Settings applied together by commit; a maximum date makes the later days unselectable. */
    inner class StateBuilder {
        private var maximumDate: LocalDate? = null

        fun setMaximumDate(date: LocalDate) = apply { maximumDate = date }

        fun commit() {
            this@MaterialCalendarView.maximumDate = maximumDate
            invalidate()
        }
    }

    private fun shownDays() =
        (0 until currentDate.date.lengthOfMonth()).map { CalendarDay(currentDate.date.plusDays(it.toLong())) }

    private fun decorations() = shownDays().map { day ->
        DayViewFacade().also { facade -> decorators.filter { it.shouldDecorate(day) }.forEach { it.decorate(facade) } }
    }

    private fun showMonth(first: LocalDate) {
        currentDate = CalendarDay(first)
        invalidateDecorators()
        monthListener?.onMonthChanged(this, currentDate)
    }

    /** The number of empty cells before the first day of the month. */
    private fun offset() = (currentDate.date.dayOfWeek.value - firstDayOfWeek.value + 7) % 7

    private fun isDisabled(day: CalendarDay) = maximumDate?.let { day.date.isAfter(it) } == true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val column = (event.x / width * 7).toInt()
            val row = (event.y / height * ROWS).toInt()
            val index = (row - 2) * 7 + column - offset()
            val day = if (row >= 2 && column in 0..6) shownDays().getOrNull(index) else null
            when {
                row == 0 && column == 0 -> goToPrevious()
                row == 0 && column == 6 -> goToNext()
                day != null && !isDisabled(day) -> {
                    selected = day
                    invalidate()
                    dateListener?.onDateSelected(this, day, true)
                }
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val cellWidth = width / 7f
        val cellHeight = height / ROWS.toFloat()
        val size = min(cellWidth, cellHeight) / 2
        paint.textSize = size * 0.8f
        val textOffset = -(paint.ascent() + paint.descent()) / 2
        fun text(text: String, column: Int, row: Int) =
            canvas.drawText(text, (column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight + textOffset, paint)

        paint.color = Color.BLACK
        val month = currentDate.date
        text("‹", 0, 0)
        text(month.month.getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + month.year, 3, 0)
        text("›", 6, 0)
        for (column in 0..6) {
            text(firstDayOfWeek.plus(column.toLong()).getDisplayName(TextStyle.SHORT, Locale.getDefault()), column, 1)
        }
        val offset = offset()
        shownDays().forEachIndexed { i, day ->
            val column = (offset + i) % 7
            val row = 2 + (offset + i) / 7
            val x = (column + 0.5f) * cellWidth
            val y = (row + 0.5f) * cellHeight
            facades[i].background?.run {
                setBounds((x - size).toInt(), (y - size).toInt(), (x + size).toInt(), (y + size).toInt())
                draw(canvas)
            }
            if (day == selected) {
                paint.color = selectionColor
                canvas.drawCircle(x, y, size, paint)
            }
            paint.color = if (isDisabled(day)) Color.LTGRAY else Color.BLACK
            text(day.date.dayOfMonth.toString(), column, row)
            facades[i].spans.forEach {
                paint.color = it.color
                canvas.drawCircle(x, y + size - it.radius, it.radius, paint)
            }
        }
    }

    private companion object {
        /** Header, weekday names and six weeks. */
        const val ROWS = 8
    }
}
