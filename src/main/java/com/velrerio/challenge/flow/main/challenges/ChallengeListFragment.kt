/*
 * Shows the user's challenges as a reorderable, swipeable list and turns taps, drags and swipes
 * into view-model writes. The view model's live list is sorted by stored position and pushed into
 * the adapter, while drag moves write every item's index back as its new position. Tapping an
 * item's action records today's score: binary challenges cycle through their results in place, and
 * number challenges open a picker dialog that reports back through onConfirm. Swiping toggles a
 * challenge's activity, and a snackbar can undo it. The filter choice kept in Prefs decides both
 * what a reload returns and whether a swiped row leaves the list.
 */
package com.velrerio.challenge.flow.main.challenges

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.annotation.IntDef
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrerio.challenge.R
import com.velrerio.challenge.base.BaseAacFragment
import com.velrerio.challenge.base.listeners.ChallengeClickListener
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.models.ChallengeToday
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.utils.Prefs
import com.velrerio.challenge.utils.RevealCircleAnimatorHelper
import com.velrerio.challenge.utils.setVisibility
import com.velrerio.challenge.widgets.NumberPickerDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.prolificinteractive.materialcalendarview.CalendarDay
import kotlinx.android.synthetic.main.fragment_feed.*
import java.util.Collections
import java.util.Date

class ChallengeListFragment : BaseAacFragment<ChallengeListViewModel>(), ChallengeClickListener,
    SwipeItemCallback, NumberPickerDialogFragment.ConfirmationListener {

    /**
     * Sorting by ascending position before the adapter update keeps the on-screen order equal to
     * the saved drag order. For example, positions 2, 0, 1 are shown as 0, 1, 2.
     */
    override val observeLiveData: ChallengeListViewModel.() -> Unit = {
        challengesLiveData.observe(viewLifecycleOwner, Observer { list ->
            list?.let {
                Collections.sort(it) { c1, c2 -> c1.challenge.position - c2.challenge.position }
                feedAdapter.updateItems(it)
                emptyView.setVisibility(it.isEmpty())
            }
        })
    }

    override val layoutId = R.layout.fragment_feed
    override val titleStringRes = R.string.challenge_list_title
    override val toolbarId = R.id.toolbar

    /**
     * Bound to the host context in onAttach; the binding call's name suggests it throws when the
     * host does not implement ChallengeClickListener's counterpart ChallengeListCallback.
     */
    private lateinit var feedCallback: ChallengeListCallback
    val feedAdapter = ChallengeListAdapter(this)

    private lateinit var mItemTouchHelper: ItemTouchHelper

    override fun onAttach(context: Context) {
        super.onAttach(context)
        feedCallback = bindInterfaceOrThrown<ChallengeListCallback>(context)
        setHasOptionsMenu(true)
        // Requests the first load as soon as the fragment is attached, before any view exists. The
        // observer above only applies the result once the view lifecycle is observing.
        viewModel.reloadFeed()
    }

    /**
     * Writes each row's current adapter index as its position, so a single drag saves every
     * challenge in the list, not just the two that moved.
     */
    private fun savePositions() {
        val itemCount = feedAdapter.itemCount
        (0 until itemCount).forEach {
            feedAdapter.getItem(it).challenge.apply {
                position = it
                viewModel.saveChallenge(this)
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rlFeed.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rlFeed.adapter = feedAdapter
        rlFeed.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        // The fragment itself is the SwipeItemCallback, so swipe, move and swipe-enabled checks
        // come back to onSwiped, onItemMove and isItemSwipeEnabled below.
        mItemTouchHelper = ItemTouchHelper(SwipeChallengeCallback(this))
        mItemTouchHelper.attachToRecyclerView(rlFeed)

        fabEdit.setOnClickListener {
            // The clicked button is added to the bundle so the destination can start its reveal
            // animation from that view.
            view.findNavController().navigate(R.id.createChallengeChooseCategory,
                RevealCircleAnimatorHelper.addBundleValues(bundleOf(), it))
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(FilterType.ALL, FilterType.ACTIVE, FilterType.ARCHIVED)
    annotation class FilterType {
        companion object {
            const val ALL = 0
            const val ACTIVE = 1
            const val ARCHIVED = 2

            // Any stored value other than ACTIVE or ARCHIVED maps to Challenge.State.ALL
            fun stateForStoredFilterType(): Int {
                // ALL, like any unknown stored value, yields State.ALL (3), not FilterType.ALL (0).
                return when (Prefs.filterType) {
                    ACTIVE -> Challenge.State.ACTIVE
                    ARCHIVED -> Challenge.State.ARCHIVED
                    else -> Challenge.State.ALL
                }
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.challenge_list, menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The chosen dialog index is stored as is and later compared with the FilterType
            // constants. The array's item order must therefore line up with ALL, ACTIVE and
            // ARCHIVED.
            R.id.item_filter -> showSingleChoiceItemsAlert(R.array.challenges_filter,
                Prefs.filterType, DialogInterface.OnClickListener { dInterface, which ->
                Prefs.filterType = which
                viewModel.reloadFeed()
                dInterface.dismiss()
            })
        }
        // The super result is returned even when the filter item was handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onItemClicked(recyclerView: RecyclerView, view: View, position: Int, id: Long) {
        feedCallback.openChallenge(feedAdapter.getItem(position).challenge)
    }

    override fun onItemActionClicked(position: Int) {
        // Negative positions, such as a row that is no longer bound, are ignored.
        if (position >= 0) {
            makeScore(feedAdapter.getItem(position))
        }
    }

    private fun makeScore(challengeToday: ChallengeToday) {
        // Result types other than BINARY and NUMBER do nothing on tap.
        when (challengeToday.challenge.resultType) {
            Challenge.ResultType.BINARY -> makeScoreBinaryResult(challengeToday)
            Challenge.ResultType.NUMBER -> makeScoreNumberResult(challengeToday)
        }
    }

    private fun makeScoreNumberResult(challengeToday: ChallengeToday) {
        // With no fragment manager, as when the fragment is detached, no picker is shown.
        fragmentManager?.let {
            val fragment = NumberPickerDialogFragment.newInstance(challengeToday.challenge,
                challengeToday.score,
                CalendarDay.today())
            fragment.show(it, NumberPickerDialogFragment.toString())
            // Making this fragment the target is how the dialog's confirmation reaches onConfirm.
            fragment.setTargetFragment(this, NumberPickerDialogFragment.REQUEST_CODE)
        }
    }

    // Cycles: no score -> YES -> NO -> score removed
    private fun makeScoreBinaryResult(challengeToday: ChallengeToday) {
        // NONE stands for "no score yet" so that it can enter the cycle below.
        val current = challengeToday.score?.result ?: Score.ScoreType.NONE
        val res = when (current) {
            Score.ScoreType.NONE -> Score.ScoreType.YES
            Score.ScoreType.YES -> Score.ScoreType.NO
            Score.ScoreType.NO -> {
                challengeToday.score?.let {
                    viewModel.removeScore(it)
                }
                return
            }
            else -> current
        }
        // For example, a YES score moves to NO and is saved as a new Score for today.
        saveScore(challengeToday.challenge.id, res, challengeToday.score)
    }

    private fun saveScore(challengeId: Long, scoreType: Int, currentScore: Score?) {
        // A new Score is always built, stamped with today's calendar date and the current time.
        val score = Score().apply {
            date = CalendarDay.today().date.toString()
            this.createdAt = Date(System.currentTimeMillis())
            this.result = scoreType
            this.challengeId = challengeId
        }
        viewModel.makeScore(score)
    }

    override fun onReset(score: Score) {
        viewModel.removeScore(score)
    }

    override fun onSwiped(position: Int) {
        val challenge = feedAdapter.getItem(position).challenge
        // Under the ALL filter the toggled challenge still belongs in the list, so only its row is
        // redrawn. Under ACTIVE or ARCHIVED it no longer matches and is removed.
        if (Prefs.filterType == FilterType.ALL) {
            feedAdapter.notifyItemChanged(position)
        } else {
            feedAdapter.removeItem(position)
        }
        viewModel.saveChallenge(challenge.apply { toggleActivity() })
        // Undo toggles the same captured object back and saves it again. The row is not
        // re-inserted here; it returns on the next reload.
        showUndoArchiveSnackBar { viewModel.saveChallenge(challenge.apply { toggleActivity() }) }
    }

    override fun isItemSwipeEnabled(position: Int): Boolean {
        // Positions past the end are refused, and only active challenges can be swiped.
        return if (feedAdapter.itemCount > position)
            feedAdapter.getItem(position).challenge.isActive
        else false
    }

    override fun onItemMove(from: Int, to: Int) {
        // The adapter is reordered first, so savePositions reads the new order.
        feedAdapter.onItemMove(from, to)
        savePositions()
    }

    private fun showUndoArchiveSnackBar(undoListener: () -> Unit) {

        // Skipped when the fragment has no view, since the snackbar needs the layout from that
        // view.
        view?.let {
            val snackbar =
                Snackbar.make(coordinateLayout, R.string.undo, Snackbar.LENGTH_LONG)
            snackbar.setAction(R.string.undo) {
                undoListener()
            }
            snackbar.setActionTextColor(Color.YELLOW)
            snackbar.show()
        }
    }

    override fun onConfirm(challengeId: Long, date: CalendarDay, scoreType: Int, score: Score?) {
        saveScore(challengeId, scoreType, score)
    }

}
