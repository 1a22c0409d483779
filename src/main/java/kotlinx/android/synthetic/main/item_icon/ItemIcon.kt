// Stands in for the view accessors that the removed Kotlin Android Extensions plugin generated.
package kotlinx.android.synthetic.main.item_icon

import android.widget.ImageView
import com.velrerio.challenge.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.ivIcon: ImageView get() = containerView!!.findViewById(R.id.ivIcon)
