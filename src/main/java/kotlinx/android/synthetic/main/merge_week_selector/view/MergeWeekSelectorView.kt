// Stands in for the view accessors that the removed Kotlin Android Extensions plugin generated.
package kotlinx.android.synthetic.main.merge_week_selector.view

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.velrerio.challenge.R

/**
 * Each day box is a separate lookup on every read. In the stored day mask, as CreateTest shows,
 * Monday is 1 and Friday is 16.
 */
val View.cbMonday: CheckBox get() = findViewById(R.id.cbMonday)
val View.cbTuesday: CheckBox get() = findViewById(R.id.cbTuesday)
val View.cbWednesday: CheckBox get() = findViewById(R.id.cbWednesday)
val View.cbThursday: CheckBox get() = findViewById(R.id.cbThursday)
val View.cbFriday: CheckBox get() = findViewById(R.id.cbFriday)
val View.cbSaturday: CheckBox get() = findViewById(R.id.cbSaturday)
val View.cbSunday: CheckBox get() = findViewById(R.id.cbSunday)
/**
 * CreateTest shows this error after a save with no day checked.
 */
val View.tvTrackingDaysError: TextView get() = findViewById(R.id.tvTrackingDaysError)
