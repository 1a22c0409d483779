// Stands in for the view accessors that the removed Kotlin Android Extensions plugin generated.
package kotlinx.android.synthetic.main.merge_colors_selector.view

import android.view.View
import android.widget.RadioButton
import com.velrerio.challenge.R

/**
 * Each button is searched under the receiver on every read and nothing is cached, so the
 * receiver's subtree must hold these buttons.
 */
val View.rbColor1: RadioButton get() = findViewById(R.id.rbColor1)
val View.rbColor2: RadioButton get() = findViewById(R.id.rbColor2)
/**
 * Clicking this button makes a saved challenge's colour R.color.challenge_color_3, as CreateTest
 * asserts.
 */
val View.rbColor3: RadioButton get() = findViewById(R.id.rbColor3)
val View.rbColor4: RadioButton get() = findViewById(R.id.rbColor4)
val View.rbColor5: RadioButton get() = findViewById(R.id.rbColor5)
val View.rbColor6: RadioButton get() = findViewById(R.id.rbColor6)
val View.rbColor7: RadioButton get() = findViewById(R.id.rbColor7)
val View.rbColor8: RadioButton get() = findViewById(R.id.rbColor8)
