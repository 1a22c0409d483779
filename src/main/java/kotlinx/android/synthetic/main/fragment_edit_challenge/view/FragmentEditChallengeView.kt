// Stands in for the view accessors that the removed Kotlin Android Extensions plugin generated.
package kotlinx.android.synthetic.main.fragment_edit_challenge.view

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.velrerio.challenge.R
import com.velrerio.challenge.widgets.NonSwipeableViewPager

val View.vpPager: NonSwipeableViewPager get() = findViewById(R.id.vpPager)
val View.toolbar: Toolbar get() = findViewById(R.id.toolbar)
