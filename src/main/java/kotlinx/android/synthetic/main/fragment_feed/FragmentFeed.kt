// Stands in for the view accessors that the removed Kotlin Android Extensions plugin generated.
package kotlinx.android.synthetic.main.fragment_feed

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velrerio.challenge.R

/**
 * Each read goes through requireView(), so these getters throw before the fragment's view exists
 * and after it is destroyed.
 */
val Fragment.rlFeed: RecyclerView get() = requireView().findViewById(R.id.rlFeed)
/**
 * The fragment_categories package declares a fabEdit for the same id, so either import resolves to
 * the same lookup.
 */
val Fragment.fabEdit: FloatingActionButton get() = requireView().findViewById(R.id.fabEdit)
val Fragment.emptyView: View get() = requireView().findViewById(R.id.emptyView)
val Fragment.coordinateLayout: CoordinatorLayout get() = requireView().findViewById(R.id.coordinateLayout)
