// Stands in for the view accessors that the removed Kotlin Android Extensions plugin generated.
package kotlinx.android.synthetic.main.fragment_edit_challenge_info

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.velrerio.challenge.R
import com.velrerio.challenge.widgets.ColorsSelector

/**
 * Each getter calls requireView(), which throws IllegalStateException while the fragment has no
 * view, that is, before onCreateView returns or after onDestroyView. It then searches the whole
 * fragment view on every read, caching nothing.
 */
val Fragment.rvIcons: RecyclerView get() = requireView().findViewById(R.id.rvIcons)
val Fragment.ivChallengeIcon: ImageView get() = requireView().findViewById(R.id.ivChallengeIcon)
val Fragment.etTitle: EditText get() = requireView().findViewById(R.id.etTitle)
val Fragment.etDescription: EditText get() = requireView().findViewById(R.id.etDescription)
val Fragment.tilTitle: TextInputLayout get() = requireView().findViewById(R.id.tilTitle)
/**
 * The lookup searches only the fragment's own view, so this drawer must be declared in the
 * fragment's layout, not in the activity's.
 */
val Fragment.drawerLayout: DrawerLayout get() = requireView().findViewById(R.id.drawerLayout)
/**
 * This is typed as plain View, so only View members are reachable without a cast.
 */
val Fragment.cvContent: View get() = requireView().findViewById(R.id.cvContent)
val Fragment.fabNextStep: FloatingActionButton get() = requireView().findViewById(R.id.fabNextStep)
val Fragment.colorsSelector: ColorsSelector get() = requireView().findViewById(R.id.colorsSelector)
val Fragment.bNotificationTime: Button get() = requireView().findViewById(R.id.bNotificationTime)
val Fragment.scShowNotifications: SwitchCompat get() = requireView().findViewById(R.id.scShowNotifications)
val Fragment.tvNotificationTimeLabel: TextView get() = requireView().findViewById(R.id.tvNotificationTimeLabel)
