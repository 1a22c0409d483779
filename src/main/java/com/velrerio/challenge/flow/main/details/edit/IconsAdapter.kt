/*
 * Shows the drawables listed in a resource array as tinted image items and reports taps to an
 * outside listener. The adapter passes itself to each ViewHolder, so a tap goes from the holder to
 * onItemClicked here and then to the weakly held listener. Every row uses the same tint, taken
 * from color.
 */
package com.velrerio.challenge.flow.main.details.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velrerio.challenge.R
import com.velrerio.challenge.base.listeners.OnItemClickListener
import java.lang.ref.WeakReference
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_icon.*

class IconsAdapter(
    ctx: Context?,
    itemClickListener: OnItemClickListener
) : RecyclerView.Adapter<IconsAdapter.ViewHolder>(), OnItemClickListener {

    // Held weakly, so the adapter does not keep the listener reachable; once it is collected, taps
    // are dropped.
    private val onItemClickListenerWR = WeakReference(itemClickListener)
    // Null without a Context, which makes the item count 0 and skips binding.
    private val iconsArray = ctx?.resources?.obtainTypedArray(R.array.default_icons)
    var color = ctx?.let { ContextCompat.getColor(it, R.color.challenge_color_1) } ?: 0
        set(value) {
            field = value
            // Rebinds every row so that icons already on screen take the new tint at once.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) = ViewHolder.newInstance(parent, this)

    override fun getItemCount() = iconsArray?.length() ?: 0

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // An entry that is not a resource reference falls back to the default challenge icon.
        iconsArray?.let { holder.bind(it.getResourceId(position, R.drawable.ic_challenge_icon), color) }
    }

    // Returns 0, which is never a valid resource id, when the array was not loaded.
    fun getItem(position: Int) = iconsArray?.getResourceId(position, R.drawable.ic_challenge_icon) ?: 0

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
                    R.layout.item_icon,
                    parent,
                    false
                ), onItemClickListener
            )
        }

        init {
            itemView.setOnClickListener {
                // adapterPosition may be RecyclerView.NO_POSITION while an update is pending, and
                // itemId is RecyclerView.NO_ID because this adapter has no stable ids.
                onItemClickListener.onItemClicked(
                    itemView.parent as RecyclerView,
                    itemView,
                    adapterPosition,
                    itemId
                )
            }
        }

        fun bind(
            @DrawableRes drawableRes: Int,
            @ColorInt color: Int
        ) {
            ivIcon.setImageResource(drawableRes)
            ivIcon.setColorFilter(color)
        }
    }
}
