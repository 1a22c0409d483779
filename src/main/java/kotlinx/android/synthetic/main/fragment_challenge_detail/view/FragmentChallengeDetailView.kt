// Stands in for the view accessors that the removed Kotlin Android Extensions plugin generated.
package kotlinx.android.synthetic.main.fragment_challenge_detail.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.PieChart
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.velrerio.challenge.R
import com.velrerio.challenge.widgets.WeekSelector

/**
 * Every getter here searches the receiver's subtree with findViewById on each read and caches
 * nothing. A view under the id whose class differs from the declared type makes the read throw
 * ClassCastException.
 */
val View.calendarView: MaterialCalendarView get() = findViewById(R.id.calendarView)
val View.tvSuccessRate: TextView get() = findViewById(R.id.tvSuccessRate)
val View.tvInfo: TextView get() = findViewById(R.id.tvInfo)
val View.tvType: TextView get() = findViewById(R.id.tvType)
val View.tvReminder: TextView get() = findViewById(R.id.tvReminder)
val View.tvSchedule: TextView get() = findViewById(R.id.tvSchedule)
val View.weekSelectorView: WeekSelector get() = findViewById(R.id.weekSelectorView)
val View.imageChallenge: ImageView get() = findViewById(R.id.imageChallenge)
/**
 * The receiver must be the layout root or an ancestor of these ids, because a sibling subtree does
 * not contain them.
 */
val View.collapsingToolbarLayout: CollapsingToolbarLayout get() = findViewById(R.id.collapsingToolbarLayout)
/**
 * This is typed as plain View, so only View members are reachable through it without a cast.
 */
val View.bgChallenge: View get() = findViewById(R.id.bgChallenge)
val View.pieChart: PieChart get() = findViewById(R.id.pieChart)
