// Stands in for the view accessors that the removed Kotlin Android Extensions plugin generated.
package kotlinx.android.synthetic.main.fragment_categories

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velrerio.challenge.R

val Fragment.rvCategories: RecyclerView get() = requireView().findViewById(R.id.rvCategories)
val Fragment.fabEdit: FloatingActionButton get() = requireView().findViewById(R.id.fabEdit)
