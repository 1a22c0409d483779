/*
 * Inflates eight radio buttons in a row and keeps at most one checked, like a RadioGroup. Each
 * button reports to onCheckedChanged, which sends the user's pick through checkUIButton to clear
 * the others, then forwards the event to onCheckedChangeListener. The selfChange flag marks
 * checkUIButton's own toggles so they are neither forwarded nor handled again. getCheckedColor
 * turns the current choice into a color resource.
 */
package com.velrerio.challenge.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import com.velrerio.challenge.R
import kotlinx.android.synthetic.main.merge_colors_selector.view.*

/**
 * Widget to display the list of available colors. Wraps some
 * RadioButtons with checkedRadioButtonId and onCheckedChangeListener with the same interface of
 * a RadioGroup
 */
class ColorsSelector @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), CompoundButton.OnCheckedChangeListener {

  var onCheckedChangeListener: CompoundButton.OnCheckedChangeListener? = null

  // The getter ignores the stored field and scans the buttons in order, so the first checked one
  // wins; with none checked it reports rbColor1. The setter checks the button before storing the
  // id.
  var checkedRadioButtonId = R.id.rbColor1
    get() {
      when (true) {
        rbColor1.isChecked -> return R.id.rbColor1
        rbColor2.isChecked -> return R.id.rbColor2
        rbColor3.isChecked -> return R.id.rbColor3
        rbColor4.isChecked -> return R.id.rbColor4
        rbColor5.isChecked -> return R.id.rbColor5
        rbColor6.isChecked -> return R.id.rbColor6
        rbColor7.isChecked -> return R.id.rbColor7
        rbColor8.isChecked -> return R.id.rbColor8
        else -> return R.id.rbColor1
      }
    }
    set(value) {
      checkUIButton(value)
      field = value
    }
  // True only while checkUIButton is toggling buttons, so the callbacks those toggles trigger are
  // ignored.
  var selfChange = false

  init {
    LayoutInflater.from(context).inflate(R.layout.merge_colors_selector, this, true)
    orientation = HORIZONTAL
    rbColor1.setOnCheckedChangeListener(this)
    rbColor2.setOnCheckedChangeListener(this)
    rbColor3.setOnCheckedChangeListener(this)
    rbColor4.setOnCheckedChangeListener(this)
    rbColor5.setOnCheckedChangeListener(this)
    rbColor6.setOnCheckedChangeListener(this)
    rbColor7.setOnCheckedChangeListener(this)
    rbColor8.setOnCheckedChangeListener(this)
  }

  // For example, rbColor3 gives challenge_color_3; an unknown id falls back to challenge_color_1.
  fun getCheckedColor(): Int = when (checkedRadioButtonId) {
    R.id.rbColor1 -> R.color.challenge_color_1
    R.id.rbColor2 -> R.color.challenge_color_2
    R.id.rbColor3 -> R.color.challenge_color_3
    R.id.rbColor4 -> R.color.challenge_color_4
    R.id.rbColor5 -> R.color.challenge_color_5
    R.id.rbColor6 -> R.color.challenge_color_6
    R.id.rbColor7 -> R.color.challenge_color_7
    R.id.rbColor8 -> R.color.challenge_color_8
    else -> R.color.challenge_color_1
  }

  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    // Unchecks made by checkUIButton land here with selfChange set, so the outer listener hears
    // only the change that started them.
    if (!selfChange) {
      checkUIButton(buttonView?.id)
      onCheckedChangeListener?.onCheckedChanged(buttonView, isChecked)
    }
  }

  fun checkUIButton(buttonId: Int?) {
    selfChange = true
    // A null id changes nothing; otherwise every other checked button is cleared before the target
    // is checked.
    buttonId?.let {
      if (rbColor1.id != it && rbColor1.isChecked) rbColor1.isChecked = false
      if (rbColor2.id != it && rbColor2.isChecked) rbColor2.isChecked = false
      if (rbColor3.id != it && rbColor3.isChecked) rbColor3.isChecked = false
      if (R.id.rbColor4 != it && rbColor4.isChecked) rbColor4.isChecked = false
      if (R.id.rbColor5 != it && rbColor5.isChecked) rbColor5.isChecked = false
      if (R.id.rbColor6 != it && rbColor6.isChecked) rbColor6.isChecked = false
      if (R.id.rbColor7 != it && rbColor7.isChecked) rbColor7.isChecked = false
      if (R.id.rbColor8 != it && rbColor8.isChecked) rbColor8.isChecked = false
    }
    buttonId?.let {
      // If the id is not inside this layout, findViewById gives null and no button ends up
      // checked.
      findViewById<RadioButton>(it)?.let { it.isChecked = true }
    }
    selfChange = false
  }
}
