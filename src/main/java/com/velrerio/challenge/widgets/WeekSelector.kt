/*
 * Shows seven weekday checkboxes as one compound view and exposes them as a single bitmask.
 * Reading the mask builds it from the current box states, and writing it checks or unchecks each
 * box. isValid requires at least one day and shows an error label otherwise, and toggling any box
 * hides that label again. updateAvailability enables or disables all seven boxes together.
 */
package com.velrerio.challenge.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.velrerio.challenge.base.R
import com.velrerio.challenge.data.models.Challenge.Week
import com.velrerio.challenge.utils.gone
import com.velrerio.challenge.utils.setVisibility
import kotlinx.android.synthetic.main.merge_week_selector.view.*

class WeekSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        // The merge layout must be inflated into this view first, because the checkbox and label
        // references below look them up inside it.
        LayoutInflater.from(context).inflate(R.layout.merge_week_selector, this)

        // Each box's listener hides the error, so a warning raised by isValid clears as soon as
        // the user changes any day.
        cbMonday.setOnCheckedChangeListener { _, _ ->
            tvTrackingDaysError.gone()
        }
        cbTuesday.setOnCheckedChangeListener { _, _ ->
            tvTrackingDaysError.gone()
        }
        cbWednesday.setOnCheckedChangeListener { _, _ ->
            tvTrackingDaysError.gone()
        }
        cbThursday.setOnCheckedChangeListener { _, _ ->
            tvTrackingDaysError.gone()
        }
        cbFriday.setOnCheckedChangeListener { _, _ ->
            tvTrackingDaysError.gone()
        }
        cbSaturday.setOnCheckedChangeListener { _, _ ->
            tvTrackingDaysError.gone()
        }
        cbSunday.setOnCheckedChangeListener { _, _ ->
            tvTrackingDaysError.gone()
        }
    }

    // One bit per day, Monday in bit 0 through Sunday in bit 6
    var checkedDaysMask: Int = Week.FULL_WEEK
        get() {
            // The result always comes from the boxes. Each day flag is added once, so with Monday
            // and Wednesday checked the result is MONDAY + WEDNESDAY, and with no box checked it
            // is 0.
            return (if (cbMonday.isChecked) Week.MONDAY else 0) +
                (if (cbTuesday.isChecked) Week.TUESDAY else 0) +
                (if (cbWednesday.isChecked) Week.WEDNESDAY else 0) +
                (if (cbThursday.isChecked) Week.THURSDAY else 0) +
                (if (cbFriday.isChecked) Week.FRIDAY else 0) +
                (if (cbSaturday.isChecked) Week.SATURDAY else 0) +
                (if (cbSunday.isChecked) Week.SUNDAY else 0)
        }

        set(value) {
            // Bits above SUNDAY change no box but are kept in the backing field.
            cbMonday.isChecked = (value and Week.MONDAY) > 0
            cbTuesday.isChecked = (value and Week.TUESDAY) > 0
            cbWednesday.isChecked = (value and Week.WEDNESDAY) > 0
            cbThursday.isChecked = (value and Week.THURSDAY) > 0
            cbFriday.isChecked = (value and Week.FRIDAY) > 0
            cbSaturday.isChecked = (value and Week.SATURDAY) > 0
            cbSunday.isChecked = (value and Week.SUNDAY) > 0

            field = value
        }

    fun isValid(): Boolean {
        // A positive mask means at least one box is checked.
        val result = checkedDaysMask > 0
        // The error label is shown only when nothing is checked and hidden otherwise.
        tvTrackingDaysError.setVisibility(!result)
        return result
    }

    // Only whether the boxes can be clicked changes; their checked states stay as they are, so
    // checkedDaysMask still reports them.
    fun updateAvailability(enabled: Boolean) {
        cbMonday.isEnabled = enabled
        cbTuesday.isEnabled = enabled
        cbWednesday.isEnabled = enabled
        cbThursday.isEnabled = enabled
        cbFriday.isEnabled = enabled
        cbSaturday.isEnabled = enabled
        cbSunday.isEnabled = enabled
    }
}
