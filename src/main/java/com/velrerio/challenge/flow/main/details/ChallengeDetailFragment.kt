/*
 * Shows one challenge's details screen: its description, type, reminder time and weekly schedule,
 * a calendar of daily scores, and a pie chart of the current month's successes against its
 * failures. The challenge comes from the arguments and is then replaced by each non-null item that
 * the view model's loadChallenge emits. Loaded scores fill scoresMap, which is copied into the
 * success and failed decorators. The day counts those decorators tally while the calendar repaints
 * feed the pie chart. Tapping a day of an active challenge cycles a yes/no score or opens a number
 * picker; that picker and the delete dialog report back through the listener methods.
 */
package com.velrerio.challenge.flow.main.details

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.velrerio.challenge.App
import com.velrerio.challenge.base.BaseAacFragment
import com.velrerio.challenge.base.NotImplementedInterfaceException
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.notifications.NotificationsUtils
import com.velrerio.challenge.utils.isResultSuccess
import com.velrerio.challenge.utils.setVisibility
import com.velrerio.challenge.utils.setupIcon
import com.velrerio.challenge.utils.show
import com.velrerio.challenge.viewchallenge.R
import com.velrerio.challenge.widgets.DeleteConfirmationDialogFragment
import com.velrerio.challenge.widgets.NumberPickerDialogFragment
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.spans.DotSpan
import kotlinx.android.synthetic.main.fragment_challenge_detail.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.threeten.bp.LocalDate

class ChallengeDetailFragment : BaseAacFragment<ChallengeDetailViewModel>(), NumberPickerDialogFragment.ConfirmationListener,
        DeleteConfirmationDialogFragment.ConfirmationListener {

    override val toolbarId = R.id.toolbar

    override val needToShowBackArrow = true

    override val layoutId = R.layout.fragment_challenge_detail

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Takes the first of the host context, parent fragment or target fragment that implements
        // ViewChallengeDetailsCallback, in that order. If none does, attaching fails with an
        // exception, so callback is always set once onAttach returns.
        callback = arrayOf<Any?>(context, parentFragment, targetFragment)
            .firstOrNull { it is ViewChallengeDetailsCallback } as? ViewChallengeDetailsCallback
            ?: throw NotImplementedInterfaceException(ViewChallengeDetailsCallback::class.java)
    }


    companion object {
        const val EXTRA_CHALLENGE = "EXTRA_CHALLENGE"
        fun newInstance(challenge: Challenge): ChallengeDetailFragment {
            val fragment = ChallengeDetailFragment()
            // The Challenge goes into the bundle as-is, so its type must be one that a Bundle can
            // hold; onCreate reads it back under the same key.
            fragment.arguments = bundleOf(EXTRA_CHALLENGE to challenge)
            return fragment
        }

        /**
         * Passed as the request code whenever this fragment makes itself the target of the number
         * picker or the delete dialog.
         */
        const val REQUEST_CODE = 2

        const val SPAN_RADIUS = 7.toFloat() //radius of the dot under the current date
        const val TEXT_SIZE = 15.toFloat() //text size of pie chart labels
        const val TEXT_SIZE_DESC = 13.toFloat() //text size of pie chart description
        const val SLICE_SPACE = 5.toFloat() //spacing of pie chart slices


        /**
         * One formatter is shared by every instance of this fragment; onCreate switches its time
         * zone to UTC before setupView uses it.
         */
        var formatter = SimpleDateFormat("hh:mm a", Locale.US)

        /**
         * These colours are resolved from the application context once, when the companion object
         * is first used, not once per fragment.
         */
        val successColor = ContextCompat.getColor(App.instance, R.color.success_color)
        val failedColor = ContextCompat.getColor(App.instance, R.color.failed_color)
        val todayColor = ContextCompat.getColor(App.instance, R.color.primaryColor)
    }

    private var resultTypeBinary: Boolean = false
    internal lateinit var challenge: Challenge
    private lateinit var disableDatesDecorator: DisableDatesDecorator

    /**
     * Keyed by the day each score belongs to. When the scores list holds two scores for the same
     * date, the later one replaces the earlier one.
     */
    internal val scoresMap = HashMap<LocalDate, Score>()
    internal lateinit var successDecorator: SuccessDecorator
    internal lateinit var failedDecorator: FailedDecorator
    internal lateinit var callback: ViewChallengeDetailsCallback

    /**
     * Runs with the view model as receiver, so saveChallengeLiveData, loadScores, loadChallenge
     * and percentageLiveData are its members; every observer is tied to the view's lifecycle.
     */
    override val observeLiveData: (ChallengeDetailViewModel.() -> Unit) = {
        saveChallengeLiveData.observe(viewLifecycleOwner, Observer {
            // Any emission from saveChallengeLiveData closes this screen, whatever its value.
            callback.goBack()
        })

        loadScores(challenge.id).observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The map is rebuilt from the full list on each emission, so scores deleted
                // elsewhere also vanish from the calendar.
                scoresMap.clear()

                //fill the scores map
                it.forEach { score ->
                    val day = LocalDate.parse(score.date)
                    scoresMap[day] = score
                }

                //setup decorators
                successDecorator.updateMap(scoresMap, view!!.calendarView.currentDate.month)
                failedDecorator.updateMap(scoresMap, view!!.calendarView.currentDate.month)
                view!!.calendarView.invalidateDecorators()

                setChartEntries()

                populateSuccessPercents()
            }
        })

        loadChallenge(challenge.id).observe(viewLifecycleOwner, Observer { item ->
            if (item != null) {
                // The challenge from storage replaces the one from the arguments, so edits made on
                // another screen appear when this one returns.
                challenge = item
                setupView()
            } else {
                // A null item is taken to mean the challenge no longer exists, for example after
                // it was deleted, so the screen is closed.
                callback.goBack()
            }
        })

        percentageLiveData.observe(viewLifecycleOwner, Observer { percent ->
            if (percent != null) {
                view!!.tvSuccessRate.text = getString(R.string.success_rate, percent)
            }
        })

    }



    /**
     * Called by the number picker with the chosen result type and the score already stored for
     * that day, if any, which saveScore updates rather than duplicates.
     */
    override fun onConfirm(challengeId: Long, date: CalendarDay, scoreType: Int, score: Score?) {
        saveScore(date, scoreType, score)
    }

    override fun onConfirm() {
        // The notification broadcast uses the challenge object, so it is sent before the delete
        // request.
        cancelShowNotifications(requireContext())
        viewModel.deleteChallenge(challenge)
    }


    override fun onReset(score: Score) {
        viewModel.removeScore(score)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //draw decorators
        setDecorators()
        //draw screen
        setupView()
        //update the calendar
        view!!.calendarView.setOnMonthChangedListener { _, _ ->
            updateMonth()
        }
        // Sets today as the calendar's maximum date.
        view!!.calendarView.state().edit().setMaximumDate(LocalDate.now()).commit()
        // A transparent selection colour keeps a tapped day from staying highlighted, so only the
        // score backgrounds show.
        view!!.calendarView.setSelectionColor(Color.TRANSPARENT)

        populateSuccessPercents()
        //draw the pie chart
        drawPieChart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requests options-menu callbacks; the menu itself is inflated in onCreateOptionsMenu.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
        // Without a Challenge under EXTRA_CHALLENGE the fragment fails at once instead of running
        // with a missing lateinit field.
        challenge = arguments?.get(EXTRA_CHALLENGE) as Challenge?
            ?: throw IllegalStateException("Challenge must be not null")

        // BINARY is the yes/no kind; every other value is scored with a number.
        resultTypeBinary = challenge.resultType == Challenge.ResultType.BINARY
        // Both decorators keep the challenge given here; reassigning challenge later does not
        // reach them.
        successDecorator = SuccessDecorator(App.instance, resultTypeBinary, challenge)
        failedDecorator = FailedDecorator(App.instance, resultTypeBinary, challenge)
        disableDatesDecorator =
            DisableDatesDecorator(App.instance)
        //we need only UTC time zone
        formatter.timeZone = TimeZone.getTimeZone("UTC")
    }


    /**
     * Called from onViewCreated and again for each challenge that loadChallenge emits, so every
     * line here must be safe to run more than once.
     */
    internal fun setupView() {
        view!!.tvInfo.text = getString(R.string.info, challenge.description)
        view!!.tvType.text = getString(
            R.string.type,
            getString(if (challenge.resultType == Challenge.ResultType.BINARY) R.string.yes_no else R.string.number)
        )

        // notificationTime is read as epoch milliseconds and formatted in UTC with a 12-hour
        // clock, so 32400000 ms (nine hours) shows as "09:00 AM".
        val date = Date(challenge.notificationTime)
        view!!.tvReminder.text = getString(
            R.string.notification,
            if (challenge.notificationTime == Challenge.NOTIFICATION_TIME_UNSET) getString(R.string.off) else formatter.format(date)
        )

        // trackingDays is a seven-bit weekday mask; FULL_WEEK (binary 1111111) has every day set.
        val everyDay = challenge.trackingDays == Challenge.Week.FULL_WEEK

        view!!.tvSchedule.text = getString(
            R.string.schedule,
            if (everyDay) getString(R.string.track_every_day) else ""
        )

        // Only a partial schedule shows the read-only weekday selector with the tracked days
        // ticked; a full week shows the every-day text instead.
        if (!everyDay) {
            view!!.weekSelectorView.updateAvailability(enabled = false)
            view!!.weekSelectorView.show()
            view!!.weekSelectorView.checkedDaysMask = challenge.trackingDays
        }

        challenge.setupIcon(view!!.imageChallenge)

        //set up toolbar title
        view!!.collapsingToolbarLayout.title = challenge.title
        //change an appearance of title
        view!!.collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE)
        view!!.collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE)

        // Only active challenges listen for day taps; archived ones get the archived background
        // and remain read-only.
        if (challenge.isActive) {
            view!!.calendarView.setOnDateChangedListener { _, date, _ ->
                makeScore(date)
            }
        } else {
            view!!.bgChallenge.setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.archived_color
                )
            )
        }
    }

    /**
     * Moving to another month refreshes the decorators with the new month number, so the pie chart
     * counts only days of the month now on screen.
     */
    private fun updateMonth() {
        //update Map
        successDecorator.updateMap(scoresMap, view!!.calendarView.currentDate.month)
        failedDecorator.updateMap(scoresMap, view!!.calendarView.currentDate.month)
        view!!.calendarView.invalidateDecorators()

        setChartEntries()
    }

    private fun drawPieChart() {

        // With percent values on, each slice label shows its share of the total rather than the
        // raw day count.
        view!!.pieChart.setUsePercentValues(true)

        //set description
        val description = Description()
        description.text = getString(R.string.monthly_success)
        description.textSize = TEXT_SIZE_DESC
        view!!.pieChart.description = description

        //set legend
        val legend = view!!.pieChart.legend
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        legend.orientation = Legend.LegendOrientation.VERTICAL
        legend.textSize = TEXT_SIZE
        //disable labels of pieces, because there is pie chart legend with labels
        view!!.pieChart.setDrawEntryLabels(false)

        //define entries for chart
        setChartEntries()
    }

    internal fun setChartEntries() {
        val entries = ArrayList<PieEntry>()
        val successDays = successDecorator.successDays
        val failedDays = failedDecorator.failedDays

        val colors = ArrayList<Int>()

        // A zero count adds no entry, so no empty slice or legend item appears. Each colour is
        // added with its entry, keeping the two lists in the same order. With 6 success days and 2
        // failed days, the chart shows 75% and 25%.
        if (successDays != 0) {
            entries.add(PieEntry(successDays.toFloat(), getString(R.string.success)))
            colors.add(successColor)
        }

        if (failedDays != 0) {
            entries.add(PieEntry(failedDays.toFloat(), getString(R.string.failed)))
            colors.add(failedColor)
        }

        // When both counts are zero, the chart is hidden instead of drawn empty.
        view!!.pieChart.setVisibility(entries.isNotEmpty())

        val dataSet = PieDataSet(entries, "").apply {
            this.colors = colors
            this.sliceSpace = SLICE_SPACE
        }

        val data = PieData(dataSet).apply {
            setValueFormatter(PercentFormatter())
            setValueTextSize(TEXT_SIZE)
        }

        view!!.pieChart.data = data
        view!!.pieChart.invalidate()
    }

    internal fun populateSuccessPercents() {
        // The result arrives later through percentageLiveData, which fills the success-rate text.
        viewModel.updatePercents(challenge)
    }


    /**
     * If challenge has binaryResult make score with two results "success", "failed"
     *
     * If challenge has other result make dialog to set the score with number
     * */
    private fun makeScore(date: CalendarDay) {
        if (resultTypeBinary) {
            makeScoreBinaryResult(date)
        } else {
            makeScoreNumberResult(date)
        }
    }

    private fun makeScoreBinaryResult(date: CalendarDay) {
        //check stored map for scores
        val score = scoresMap[date.date]

        //set scoring result: none -> success -> failed -> removed
        var scoreType = score?.result ?: Score.ScoreType.NONE
        // Each tap moves a binary score through NONE -> YES -> NO -> removed. Any other stored
        // result is saved again unchanged.
        when (scoreType) {
            Score.ScoreType.NONE -> scoreType = Score.ScoreType.YES
            Score.ScoreType.YES -> scoreType = Score.ScoreType.NO
            Score.ScoreType.NO -> {
                // Removing the stored score returns the day to NONE, so the next tap starts the
                // cycle again at YES.
                if (score != null) {
                    viewModel.removeScore(score)
                }
                return
            }
        }

        saveScore(date, scoreType, score)
    }

    private fun saveScore(date: CalendarDay, scoreType: Int, currentScore: Score?) {
        //get a score object
        val score = currentScore ?: Score()
        // LocalDate.toString gives ISO yyyy-MM-dd text, the format that LocalDate.parse reads back
        // when scores are loaded.
        score.date = date.date.toString()
        score.createdAt = Date(System.currentTimeMillis())
        score.result = scoreType
        score.challengeId = challenge.id
        viewModel.makeScore(score)
    }

    private fun makeScoreNumberResult(date: CalendarDay) {
        //check stored map for scores
        val score = scoresMap[date.date]
        fragmentManager?.let {
            //show dialog for make score
            val dialogFragment = NumberPickerDialogFragment.newInstance(challenge, score, date)
            dialogFragment.show(it, NumberPickerDialogFragment.toString())
            // Making this fragment the dialog's target lets the picker call back onConfirm or
            // onReset here.
            dialogFragment.setTargetFragment(this@ChallengeDetailFragment, REQUEST_CODE)
        }
    }


    /**
     * The decorators are added once, before any scores exist; later data reaches them through
     * updateMap and invalidateDecorators.
     */
    private fun setDecorators() {
        view!!.calendarView.addDecorator(dateDecorator)
        view!!.calendarView.addDecorator(disableDatesDecorator)
        view!!.calendarView.addDecorator(successDecorator)
        view!!.calendarView.addDecorator(failedDecorator)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Active challenges hide unarchive and archived ones hide edit; delete is never hidden
        // here.
        if (challenge.isActive) {
            menu.findItem(R.id.item_unarchive)?.isVisible = false
        } else {
            menu.findItem(R.id.item_edit)?.isVisible = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.view_challenge, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_edit -> {
                openEditChallenge()
            }
            R.id.item_delete -> {
                showDeleteConfirmationDialog()
            }
            R.id.item_unarchive -> {
                unarchiveChallenge()
            }
        }
        // The selected item is handled above, and the base class's result is returned in every
        // case.
        return super.onOptionsItemSelected(item)
    }


    private fun unarchiveChallenge() {
        //change activeStatus on invert
        challenge.toggleActivity()

        viewModel.saveChallenge(challenge)
    }

    //send broadcast to receiver for cancel showing the notification
    private fun cancelShowNotifications(context: Context) {
        val intent = Intent(NotificationsUtils.ACTION_CANCEL)
        // An explicit component sends the broadcast to that receiver class in this app's own
        // package, with the challenge attached as an extra.
        intent.component = ComponentName(
            context.packageName,
            "com.velrerio.challenge.notifications.NotificationBroadcastReceiver"
        )
        intent.putExtra(NotificationsUtils.CHALLENGE, challenge)

        context.sendBroadcast(intent)
    }

    override val screenTitle: String
        get() = ""

    private fun showDeleteConfirmationDialog() {
        fragmentManager?.let {
            val dialogFragment = DeleteConfirmationDialogFragment()
            dialogFragment.show(it, DeleteConfirmationDialogFragment.toString())
            // The dialog reaches the no-argument onConfirm through this target fragment.
            dialogFragment.setTargetFragment(this@ChallengeDetailFragment, REQUEST_CODE)
        }
    }

    private fun openEditChallenge() {
        callback.openEditChallengeScreen(challenge)
    }


    /**
     * Marks current date with a dot
     * */
    private var dateDecorator = object : DayViewDecorator {
        // Only today's date gets the dot, drawn in the primary colour.
        override fun shouldDecorate(day: CalendarDay): Boolean = day == CalendarDay.today()

        override fun decorate(view: DayViewFacade) {
            view.addSpan(DotSpan(SPAN_RADIUS, todayColor))
        }
    }

    /**
     * Make dates in the future disabled
     * */
    private class DisableDatesDecorator(context: Context) : DayViewDecorator {
        private val drawable = context.resources.getDrawable(R.drawable.bg_disabled_day, context.theme)

        /**
         * Days after today get the disabled background.
         */
        override fun shouldDecorate(day: CalendarDay): Boolean = day.isAfter(CalendarDay.today())

        override fun decorate(view: DayViewFacade) {
            view.setBackgroundDrawable(drawable)
        }
    }

    /**
     * Matches dates on the calendar with dates in the map
     * If the score of a date is successful - drawable marks that day as successful
     * */
    internal class SuccessDecorator(context: Context, val resultTypeBinary: Boolean, val challenge: Challenge) : DayViewDecorator {
        /**
         * A private copy, filled by updateMap, so the decorator only sees scores as of its last
         * refresh.
         */
        private val scoresMap = HashMap<LocalDate, Score>()
        private val drawable =
                context.resources.getDrawable(R.drawable.bg_score_successful, context.theme)
        /**
         * Month number that counted days must fall in; it stays 1 until updateMap is first called.
         */
        private var currentMonth = 1
        /**
         * Grows as shouldDecorate runs and returns to zero only in updateMap, so it is read after
         * a full repaint.
         */
        var successDays = 0

        fun updateMap(scoresMap: HashMap<LocalDate, Score>, currentMonth: Int) {
            successDays = 0
            this.scoresMap.clear()
            this.scoresMap.putAll(scoresMap)
            this.currentMonth = currentMonth
        }

        override fun shouldDecorate(day: CalendarDay): Boolean {
            val shouldDecorate =
                if (resultTypeBinary) scoresMap.containsKey(day.date) && scoresMap[day.date]!!.result == Score.ScoreType.YES
                else scoresMap.containsKey(day.date) && isResultSuccess(challenge, scoresMap[day.date]!!.result)
            // Days from a neighbouring month that show at the calendar's edges are still painted
            // but are not counted.
            if (shouldDecorate && day.month == currentMonth)
                successDays++
            return shouldDecorate
        }

        override fun decorate(view: DayViewFacade) {
            view.setBackgroundDrawable(drawable)
        }
    }

    /**
     * Matches dates on the calendar with dates in the map
     * If the score of a date is failed - drawable marks that day as failed
     * */
    internal class FailedDecorator(context: Context, val resultTypeBinary: Boolean, val challenge: Challenge) : DayViewDecorator {
        private val scoresMap = HashMap<LocalDate, Score>()
        private val drawable = context.resources.getDrawable(R.drawable.bg_score_failed, context.theme)
        private var currentMonth = 1
        var failedDays = 0

        fun updateMap(scoresMap: HashMap<LocalDate, Score>, currentMonth: Int) {
            failedDays = 0
            this.scoresMap.clear()
            this.scoresMap.putAll(scoresMap)
            this.currentMonth = currentMonth
        }

        override fun shouldDecorate(day: CalendarDay): Boolean {
            // Binary challenges fail only on result NO; numeric challenges treat every stored score
            // that isn't a success as failed, so the two decorators never mark the same day.
            val shouldDecorate = if (resultTypeBinary) scoresMap.containsKey(day.date) && scoresMap[day.date]!!.result == Score.ScoreType.NO
            else
                scoresMap.containsKey(day.date) && !isResultSuccess(challenge, scoresMap[day.date]!!.result)
            // Counts the same way as SuccessDecorator: only days of the month given to updateMap,
            // starting from zero after each updateMap call.
            if (shouldDecorate && day.month == currentMonth)
                failedDays++
            return shouldDecorate
        }

        override fun decorate(view: DayViewFacade) {
            view.setBackgroundDrawable(drawable)
        }
    }
}
