/*
 * Hosts a two-step challenge editor in a pager whose basic-info and tracking pages call back
 * through EditChallengeCallbacks. The challenge passed in the arguments seeds both pages. On save,
 * the basic-info fields are copied onto the challenge a page hands over, and the result goes to
 * the view model. When the view model posts null, meaning success, the fragment pops the back
 * stack. The toolbar arrow and the back press return from tracking to basic info before they leave
 * the screen.
 */
package com.velrerio.challenge.flow.main.details.edit

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController

import com.velrerio.challenge.R
import com.velrerio.challenge.base.BaseAacFragment
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.flow.main.details.edit.info.BaseInfo
import com.velrerio.challenge.flow.main.details.edit.info.EditChallengeInfoFragment
import com.velrerio.challenge.flow.main.details.edit.tracking.EditChallengeTrackingFragment
import com.velrerio.challenge.utils.onPageSelected
import com.velrerio.challenge.widgets.NonSwipeableViewPager

import kotlinx.android.synthetic.main.fragment_edit_challenge.view.*

class EditChallengeFragment : BaseAacFragment<EditChallengeViewModel>(), EditChallengeCallbacks {
    companion object {
        const val EXTRA_CHALLENGE = "EXTRA_CHALLENGE"
        const val EXTRA_CREATE = "EXTRA_CREATE"

        /**
         * Page indices; they must match the order in which EditChallengePagerAdapter.getItem
         * creates pages.
         */
        private const val STEP_BASIC_INFO = 0
        private const val STEP_TRACKING_INFO = 1
    }

    // The challenge being edited, or null when none was passed; only its id is copied onto saves.
    private var challenge: Challenge? = null

    override val layoutId: Int
        get() = R.layout.fragment_edit_challenge

    override val toolbarId: Int
        get() = R.id.toolbar

    override val needToShowBackArrow: Boolean
        get() = true

    override val titleStringRes: Int
        get() = R.string.create_challenge


    override val observeLiveData: ((EditChallengeViewModel) -> Unit) = {
        it.saveChallengeLiveData.observe(viewLifecycleOwner) { throwable ->
            throwable ?: run {
                // Inclusive pop: when the EXTRA_CREATE key is present at all, the stack is cleared
                // back through the category-choice destination, which closes the whole creation
                // flow; otherwise only this edit destination is removed.
                view?.findNavController()?.popBackStack(
                        if (arguments?.containsKey(EXTRA_CREATE) == true)
                            R.id.createChallengeChooseCategory
                        else R.id.editChallengeFragment, true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
        // A missing key or missing arguments leaves challenge null.
        challenge = arguments?.get(EXTRA_CHALLENGE) as Challenge?
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener keeps the title in step with later page changes; the title for the starting
        // page is set at the end of this method.
        requireView().vpPager.onPageSelected(this::onPageSelected)
        requireView().vpPager.adapter = EditChallengePagerAdapter(childFragmentManager, challenge)
        requireView().toolbar.setNavigationOnClickListener {
            // On the tracking step the arrow goes back to basic info instead of leaving the
            // screen.
            if (requireView().vpPager.currentItem == STEP_TRACKING_INFO) {
                showBasicInfoStep()
            } else view.findNavController().popBackStack()
        }
        onPageSelected(requireView().vpPager.currentItem)
    }

    private fun onPageSelected(position: Int) {
        requireView().toolbar.title = when (position) {
            // Position 0 uses the base screen title; every other position shows the tracking
            // label.
            STEP_BASIC_INFO -> screenTitle
            else -> getString(R.string.tracking)
        }
    }

    // Each child that implements BaseInfo and returns non-null from getBaseInfo copies its fields
    // onto challengeToSave and starts a save. If getBaseInfo returns null, no save starts.
    override fun saveChallenge(challengeToSave: Challenge) {
        childFragmentManager.fragments.forEach {
            if (it is BaseInfo) {
                it.getBaseInfo()?.let { baseInfo ->
                    challengeToSave.apply {
                        title = baseInfo.title
                        description = baseInfo.description
                        picture = baseInfo.picture
                        color = baseInfo.color
                        notificationTime = baseInfo.notificationTime
                        position = baseInfo.position
                        // When editing, the existing challenge's id is carried over; when
                        // creating, id stays as challengeToSave had it.
                        challenge?.let { id = it.id }
                    }

                    viewModel.saveChallenge(challengeToSave)
                }
            }
        }
    }

    override fun showTrackingInfoStep() {
        requireView().vpPager.currentItem = STEP_TRACKING_INFO
    }

    override fun showBasicInfoStep() {
        requireView().vpPager.currentItem = STEP_BASIC_INFO
    }

    // Matches by both the page index and the fragment type, since childFragmentManager can hold
    // fragments for more than one page; returns null if none matches.
    override fun getCurrentChildFragment(): Fragment? =
            childFragmentManager.fragments.find {
                (requireView().vpPager.currentItem == STEP_BASIC_INFO && it is EditChallengeInfoFragment) ||
                        (requireView().vpPager.currentItem == STEP_TRACKING_INFO && it is EditChallengeTrackingFragment)
            }


    // The base class gets the first chance to handle back. Otherwise the tracking step falls back
    // to basic info, and false lets the caller handle back as usual.
    override fun onBackPressed(): Boolean {
        when {
            super.onBackPressed() -> return true
            requireView().vpPager.currentItem == STEP_TRACKING_INFO -> {
                showBasicInfoStep()
                return true
            }
        }

        return false
    }

}
