/*
 * Callback for a tapped RecyclerView item, giving its view, position and id.
 */
package com.velrerio.challenge.base.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface OnItemClickListener {
    fun onItemClicked(recyclerView: RecyclerView, view: View, position: Int, id: Long)
}
