/*
 * Lets the user edit a challenge's tracking days and result type, then passes the result to a host
 * that implements EditChallengeCallbacks. onAttach reads the challenge from the arguments and
 * finds that host, so both lateinit fields are set before onViewCreated fills the widgets from
 * them. The switches show or hide the week selector and the number fields. The save menu item runs
 * saveChallenge. It checks the input, builds a new Challenge from the widgets and hands it to the
 * host only when every check passes.
 */
package com.velrerio.challenge.flow.main.details.edit.tracking

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf

import com.velrerio.challenge.R
import com.velrerio.challenge.base.BaseAacFragment
import com.velrerio.challenge.base.NotImplementedInterfaceException
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData
import com.velrerio.challenge.flow.main.details.edit.EditChallengeCallbacks
import com.velrerio.challenge.utils.gone
import com.velrerio.challenge.utils.onChange
import com.velrerio.challenge.utils.setVisibility
import com.velrerio.challenge.widgets.WeekSelector

import java.util.concurrent.atomic.AtomicBoolean

class EditChallengeTrackingFragment : BaseAacFragment<EditChallengeTrackingViewModel>() {

    companion object {

        /**
         * Key under which newInstance stores the challenge and onAttach reads it back.
         */
        private const val EXTRA_CHALLENGE = "EXTRA_CHALLENGE"

        /**
         * A null challenge is stored as null, and onAttach then falls back to a default
         * Challenge().
         */
        fun newInstance(challenge: Challenge?): EditChallengeTrackingFragment {
            return EditChallengeTrackingFragment().apply {
                arguments = bundleOf(
                    EXTRA_CHALLENGE to challenge
                )
            }
        }
    }

    /**
     * This screen observes no LiveData, so the block is empty.
     */
    override val observeLiveData: (EditChallengeTrackingViewModel.() -> Unit) = {}

    override val layoutId: Int = R.layout.fragment_edit_challenge_tracking

    private lateinit var challenge: Challenge

    private lateinit var editChallengeCallbacks: EditChallengeCallbacks


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A missing argument or a null value both give a default Challenge().
        challenge = arguments?.get(EXTRA_CHALLENGE) as Challenge? ?: Challenge()

        // The activity context is checked before the parent fragment, and the first that
        // implements the interface wins. A null parentFragment fails the is check. If neither
        // matches, attaching throws at once instead of failing later at save time.
        editChallengeCallbacks = listOf(context, parentFragment)
            .firstOrNull { it is EditChallengeCallbacks } as? EditChallengeCallbacks
            ?: throw NotImplementedInterfaceException(EditChallengeCallbacks::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and there
        // would be no way to save.
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is registered before isChecked is assigned, so setting the initial state
        // below also updates the week selector's visibility.
        requireView().findViewById<SwitchCompat>(R.id.scEveryDay)
            .setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<WeekSelector>(R.id.weekSelector)
                    .setVisibility(!isChecked)
            }

        // A mask with all seven day bits set means "every day"
        requireView().findViewById<SwitchCompat>(R.id.scEveryDay).isChecked =
                challenge.trackingDays == Challenge.Week.FULL_WEEK

        // A change listener fires only when the state actually changes, so the visibility is also
        // set directly for the case where the switch already held the target value.
        requireView().findViewById<WeekSelector>(R.id.weekSelector)
            .setVisibility(!requireView().findViewById<SwitchCompat>(R.id.scEveryDay).isChecked)

        // Checked means result type BINARY and hides the number fields. Unchecked means result type
        // NUMBER and shows them.
        requireView().findViewById<SwitchCompat>(R.id.swResultType)
            .setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<ConstraintLayout>(R.id.clResultTypeNumberContainer)
                    .setVisibility(isChecked.not())
            }

        // Editing any of the three number fields hides the error that saveChallenge shows.
        requireView().findViewById<EditText>(R.id.etTask).onChange {
            requireView().findViewById<TextView>(R.id.tvResultNumberError).gone()
        }

        requireView().findViewById<EditText>(R.id.etNumber).onChange {
            requireView().findViewById<TextView>(R.id.tvResultNumberError).gone()
        }

        requireView().findViewById<EditText>(R.id.etSubject).onChange {
            requireView().findViewById<TextView>(R.id.tvResultNumberError).gone()
        }

        // Runs after the listener is registered, so switching to BINARY here hides the number
        // container.
        requireView().findViewById<SwitchCompat>(R.id.swResultType).isChecked =
                challenge.resultType == Challenge.ResultType.BINARY

        // Number fields are filled only for non-BINARY challenges; BINARY ones leave them at the
        // layout's content.
        if (challenge.resultType != Challenge.ResultType.BINARY) {
            requireView().findViewById<EditText>(R.id.etTask).setText(
                challenge.resultTypeNumberData?.task.toString()
            )
            requireView().findViewById<EditText>(R.id.etNumber).setText(
                challenge.resultTypeNumberData?.number.toString()
            )
            requireView().findViewById<EditText>(R.id.etSubject).setText(
                challenge.resultTypeNumberData?.subject.toString()
            )

            // The condition is used as a spinner position, and position 0 is used when there is no
            // number data.
            requireView().findViewById<AppCompatSpinner>(R.id.spCondition).setSelection(
                challenge.resultTypeNumberData?.condition ?: 0
            )
        }

        requireView().findViewById<WeekSelector>(R.id.weekSelector).checkedDaysMask =
                challenge.trackingDays

        // Once the challenge is saved, its result type can no longer be switched.
        requireView().findViewById<SwitchCompat>(R.id.swResultType).isEnabled =
                !challenge.isSaved()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(
            R.menu.edit_challenge,
            menu
        )
    }

    /**
     * Any item still falls through to super, so the return value does not depend on whether saving
     * happened.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.item_save -> saveChallenge()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun saveChallenge() {
        val isTaskValid = AtomicBoolean(true)

        val task = requireView().findViewById<EditText>(R.id.etTask).text.toString().trim()
        val number = requireView().findViewById<EditText>(R.id.etNumber).text.toString().trim()
        val subject = requireView().findViewById<EditText>(R.id.etSubject).text.toString().trim()

        // Days are validated only when "every day" is off, because FULL_WEEK is used otherwise.
        if (requireView().findViewById<SwitchCompat>(R.id.scEveryDay).isChecked.not()
            && requireView().findViewById<WeekSelector>(R.id.weekSelector).isValid().not()
        ) {
            isTaskValid.set(false)
        }

        if (requireView().findViewById<SwitchCompat>(R.id.swResultType).isChecked.not()) {
            // Both checks run, so the number error appears even when the days are also invalid.
            // The number must parse as a Double: "2.5" passes, while "" or "abc" fails.
            if (task.isEmpty() || number.toDoubleOrNull() == null || subject.isEmpty()) {
                isTaskValid.set(false)
                requireView().findViewById<TextView>(R.id.tvResultNumberError).setVisibility(true)
            }
        }

        if (isTaskValid.get()) {
            // A fresh Challenge is built rather than the loaded one being changed, so only these
            // three fields come from the screen and every other field keeps its default.
            val challenge = Challenge()
            // With "every day" on, the selector's mask is ignored.
            challenge.trackingDays = if (requireView().findViewById<SwitchCompat>(R.id.scEveryDay).isChecked) {
                Challenge.Week.FULL_WEEK
            } else {
                requireView().findViewById<WeekSelector>(R.id.weekSelector).checkedDaysMask
            }

            challenge.resultType = if (requireView().findViewById<SwitchCompat>(R.id.swResultType).isChecked.not()) {
                Challenge.ResultType.NUMBER
            } else {
                Challenge.ResultType.BINARY
            }

            challenge.resultTypeNumberData = if (requireView().findViewById<SwitchCompat>(R.id.swResultType).isChecked.not()) {
                ResultTypeNumberData(
                    task = task,
                    number = number.toDouble(),
                    subject = subject,
                    condition = requireView().findViewById<AppCompatSpinner>(R.id.spCondition).selectedItemPosition
                )
            } else {
                null
            }

            // Reached only when every check passed; otherwise the host is not called.
            editChallengeCallbacks.saveChallenge(challenge)
        }
    }
}
