/*
 * Lets the user pick a number for one challenge on one day with a slider, then hands the choice to
 * a listener. newInstance packs the challenge, the existing score and the day into the arguments.
 * onAttach finds the listener, and onViewCreated reads the arguments back, sizes the slider from
 * the challenge's target number and wires the buttons. Confirm passes the picked value to the
 * listener. Reset passes the existing score and is shown only when a score exists. Either button
 * then closes the dialog.
 */
package com.velrerio.challenge.widgets

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.os.bundleOf

import com.velrerio.challenge.base.BaseAacDialogFragment
import com.velrerio.challenge.base.NotImplementedInterfaceException
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.utils.invisible
import com.velrerio.challenge.utils.show
import com.velrerio.challenge.viewchallenge.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.ramotion.fluidslider.FluidSlider

class NumberPickerDialogFragment: BaseAacDialogFragment() {

   override fun onAttach(context: Context) {
       super.onAttach(context)
       // The hosting context is checked first, then the target fragment, and the first one that
       // implements ConfirmationListener wins. A null target fragment is skipped, and if neither
       // matches, attaching throws NotImplementedInterfaceException.
       val targetOptions = listOf(context, targetFragment)
       targetOptions.firstNotNullOfOrNull { obj -> if (obj is ConfirmationListener) obj else null }?.let { listener ->
           mListener = listener
       } ?: throw NotImplementedInterfaceException(ConfirmationListener::class.java)
   }

   override fun onCreateView(
       inflater: LayoutInflater,
       container: ViewGroup?,
       savedInstanceState: Bundle?
   ): View? {
       return inflater.inflate(R.layout.number_picker, container)
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            score = it.getParcelable(EXTRA_CURRENT_SCORE)
            // The day is required and throws here if it is absent; newInstance always supplies
            // one.
            date = it.getParcelable(EXTRA_DAY)!!
            challenge = it.getParcelable(EXTRA_CHALLENGE)
        }

        // Slider upper bound: the target number times 0.7, rounded, then times ten
        var coefficient = (challenge?.resultTypeNumberData?.number?.toInt() ?: 0) * MAX_NUMBER_COEFFICIENT
        // Worked example: a target of 20 gives 14.0, then 14, then a bound of 140. A target of 3
        // gives 2.1, then 2, then 20. No challenge or number gives 0.
        coefficient = Math.round(coefficient).toDouble()
        coefficient *= MAX_NUMBER_COEFFICIENT_ROUND
        val currentValue = MIN_NUMBER + coefficient.toInt()

       // The slider starts at the saved result, or failing that at the target number, or at 0.
       var scoreType: Int = score?.result ?: (challenge?.resultTypeNumberData?.number?.toInt() ?: 0)

       requireView().findViewById<FluidSlider>(R.id.fluidSlider).startText = MIN_NUMBER.toString()
       requireView().findViewById<FluidSlider>(R.id.fluidSlider).endText = currentValue.toString()
       // Position is a 0..1 fraction of the upper bound: a value of 70 on a 0..140 slider sits at
       // 0.5. A zero bound, from a target of 0, puts it at the start.
       requireView().findViewById<FluidSlider>(R.id.fluidSlider).position = if (currentValue == 0) 0f else 1.0f * scoreType / currentValue
       requireView().findViewById<FluidSlider>(R.id.fluidSlider).bubbleText = "$scoreType"
       // Dragging maps the 0..1 position back onto the range and truncates, so 0.5 on a 0..140
       // slider gives 70. The lambda updates the same variable that the confirm button later
       // sends.
       requireView().findViewById<FluidSlider>(R.id.fluidSlider).positionListener = { pos ->
           scoreType = MIN_NUMBER + (currentValue * pos).toInt()
           requireView().findViewById<FluidSlider>(R.id.fluidSlider).bubbleText = "$scoreType"
       }
       // While the thumb is dragged, the subject label is hidden so the bubble can show, and it
       // reappears when dragging stops.
       requireView().findViewById<FluidSlider>(R.id.fluidSlider).endTrackingListener = {
           requireView().findViewById<TextView>(R.id.addTextView).show()
       }
       requireView().findViewById<FluidSlider>(R.id.fluidSlider).beginTrackingListener = {
           requireView().findViewById<TextView>(R.id.addTextView).invisible()
       }

       val addTextView = requireView().findViewById<TextView>(R.id.addTextView)
       addTextView.text = challenge?.resultTypeNumberData?.subject
       requireView().findViewById<Button>(R.id.buttonOkay).setOnClickListener {
           // When there is no challenge, -1 is sent as its id. The old score, which may be null,
           // goes along so the listener can tell a new entry from a change.
           mListener.onConfirm(challenge?.id ?: -1L, date, scoreType, score)
           dismiss()
       }

       // Reset only makes sense for a score that already exists, so without one the button is
       // removed from the layout.
       score?.let {
           requireView().findViewById<Button>(R.id.buttonReset).setOnClickListener {
               mListener.onReset(score!!)
               dismiss()
           }
       } ?: run {
           requireView().findViewById<Button>(R.id.buttonReset).visibility = View.GONE
       }
   }

   /**
    * Each instance keeps its own, so a dismissed dialog holds on to no screen; onAttach sets the
    * listener and onViewCreated the rest, from its arguments.
    */
   private lateinit var mListener: ConfirmationListener
   private var score: Score? = null
   private var challenge: Challenge? = null
   private lateinit var date: CalendarDay

   companion object {
       const val REQUEST_CODE = 2

       private const val EXTRA_CURRENT_SCORE = "EXTRA_CURRENT_SCORE"
       private const val EXTRA_CHALLENGE = "EXTRA_CHALLENGE"
       private const val EXTRA_DAY = "EXTRA_DAY"

       private const val MIN_NUMBER = 0
       private const val MAX_NUMBER_COEFFICIENT = 0.7
       private const val MAX_NUMBER_COEFFICIENT_ROUND = 10

       /**
        * Any of these may be null except the day; onViewCreated reads them back under the same
        * keys.
        */
       fun newInstance(challenge: Challenge?, score: Score?, date: CalendarDay): NumberPickerDialogFragment {
           val args = bundleOf(
               EXTRA_CHALLENGE to challenge,
               EXTRA_CURRENT_SCORE to score,
               EXTRA_DAY to date,
           )

           return NumberPickerDialogFragment().apply {
               arguments = args
           }
       }
   }

   /**
    * onConfirm receives the challenge id, the day, the picked number and the prior score if any.
    * onReset receives the score to clear.
    */
   interface ConfirmationListener {
       fun onConfirm(challengeId: Long, date: CalendarDay, scoreType: Int, score: Score?)
       fun onReset(score: Score)
   }
}
