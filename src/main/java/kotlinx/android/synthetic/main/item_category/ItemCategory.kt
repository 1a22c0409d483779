// Stands in for the view accessors that the removed Kotlin Android Extensions plugin generated.
package kotlinx.android.synthetic.main.item_category

import android.widget.ImageView
import android.widget.TextView
import com.velrerio.challenge.R
import kotlinx.android.extensions.LayoutContainer

val LayoutContainer.ivCategory: ImageView get() = containerView!!.findViewById(R.id.ivCategory)
val LayoutContainer.tvTitle: TextView get() = containerView!!.findViewById(R.id.tvTitle)
