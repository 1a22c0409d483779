package com.prolificinteractive.materialcalendarview

// Stand-in written for this project for the calendar library of this package, which no registry
// here serves: only what the app calls.

/**
 * Marks days of a MaterialCalendarView: each shown day is passed to shouldDecorate once per
 * invalidateDecorators, and decorate sets how the days it accepts look.
 */
interface DayViewDecorator {
    fun shouldDecorate(day: CalendarDay): Boolean

    fun decorate(view: DayViewFacade)
}
