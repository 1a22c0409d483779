/*
 * Lists every Category as a row with an icon and a title, and passes taps on to an outside
 * listener. The rows come from CATEGORIES, which is loaded once when the adapter is built. The
 * adapter passes itself to each ViewHolder, the holder reports clicks back here, and the adapter
 * relays them to the weakly held listener.
 */
package com.velrerio.challenge.flow.main.details.edit.category

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velrerio.challenge.R
import com.velrerio.challenge.base.BaseRecyclerViewAdapter
import com.velrerio.challenge.base.listeners.OnItemClickListener
import java.lang.ref.WeakReference
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_category.*

class CategoriesAdapter(itemClickListener: OnItemClickListener) :
    BaseRecyclerViewAdapter<Category, CategoriesAdapter.ViewHolder>(),
    OnItemClickListener {

    // Kotlin runs initializers in declaration order, so the rows are loaded here before
    // onItemClickListenerWR is assigned.
    init {
        updateItems(CATEGORIES)
    }

    // Held weakly, so the adapter does not keep the listener alive; taps that arrive after it is
    // collected are dropped.
    private val onItemClickListenerWR = WeakReference(itemClickListener)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ViewHolder.newInstance(parent, this)

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        holder.bind(data[position])
    }

    override fun onItemClicked(
        recyclerView: RecyclerView,
        view: View,
        position: Int,
        id: Long
    ) {
        onItemClickListenerWR.get()?.onItemClicked(recyclerView, view, position, id)
    }

    class ViewHolder(
        override val containerView: View,
        onItemClickListener: OnItemClickListener
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        companion object {
            fun newInstance(
                parent: ViewGroup,
                onItemClickListener: OnItemClickListener
            ) = ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_category,
                    parent,
                    false
                ), onItemClickListener
            )
        }

        init {
            itemView.setOnClickListener {
                // The position passed is the adapter position, which CategoriesFragment hands to
                // getItem; it can be RecyclerView.NO_POSITION while an update is pending.
                onItemClickListener.onItemClicked(
                    itemView.parent as RecyclerView,
                    itemView,
                    adapterPosition,
                    itemId
                )
            }
        }

        fun bind(category: Category) {
            ivCategory.setImageResource(category.icon)
            // Both values are resource ids, resolved against the current resources each time the
            // row is bound.
            tvTitle.setText(category.title)
        }
    }

    companion object {
        /**
         * values() keeps declaration order, so reordering the Category entries reorders the rows.
         */
        val CATEGORIES = Category.values().toList()
    }
}
