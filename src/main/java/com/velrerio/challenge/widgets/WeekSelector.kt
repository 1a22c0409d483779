package com.velrerio.challenge.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.velrerio.challenge.base.R
import com.velrerio.challenge.utils.gone
import com.velrerio.challenge.utils.setVisibility
import kotlinx.android.synthetic.main.merge_week_selector.view.*

class WeekSelector @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.merge_week_selector, this)

        // Checking or unchecking any day clears a shown validation error.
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
    var checkedDaysMask: Int = 0b1111111
        get() {
            // Example: Monday, Wednesday and Sunday checked gives 1 + 4 + 64 = 69.
            return (if (cbMonday.isChecked) 1 else 0) +
                (if (cbTuesday.isChecked) 2 else 0) +
                (if (cbWednesday.isChecked) 4 else 0) +
                (if (cbThursday.isChecked) 8 else 0) +
                (if (cbFriday.isChecked) 16 else 0) +
                (if (cbSaturday.isChecked) 32 else 0) +
                (if (cbSunday.isChecked) 64 else 0)
        }

        set(value) {
            // Bits above 64 change no box but are kept in the backing field.
            cbMonday.isChecked = (value and 1) > 0
            cbTuesday.isChecked = (value and 2) > 0
            cbWednesday.isChecked = (value and 4) > 0
            cbThursday.isChecked = (value and 8) > 0
            cbFriday.isChecked = (value and 16) > 0
            cbSaturday.isChecked = (value and 32) > 0
            cbSunday.isChecked = (value and 64) > 0

            field = value
        }

    fun isValid(): Boolean {
        // Valid only if at least one day is checked. The error text is shown or hidden to match.
        val result = checkedDaysMask > 0
        tvTrackingDaysError.setVisibility(!result)
        return result
    }

    fun updateAvailability(enabled: Boolean) {
        // Changes only whether the boxes can be edited and keeps their checked state.
        cbMonday.isEnabled = enabled
        cbTuesday.isEnabled = enabled
        cbWednesday.isEnabled = enabled
        cbThursday.isEnabled = enabled
        cbFriday.isEnabled = enabled
        cbSaturday.isEnabled = enabled
        cbSunday.isEnabled = enabled
    }
}
