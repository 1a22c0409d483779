/*
 * An ItemTouchHelper.Callback that passes the swipe permission, drag and swipe decisions to
 * SwipeItemCallback by adapter position. For drawing and reset it hands only the holder's
 * foreground view to the default UI util. onChildDraw and clearView cast every holder to
 * ChallengeListAdapter.ViewHolder, so every row must come from that adapter.
 */
package com.velrerio.challenge.flow.main.challenges

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Rows are dragged up and down and swiped sideways only where isItemSwipeEnabled allows; while a
 * row moves only its foreground moves.
 */
class SwipeChallengeCallback(private val swipeItemCallback: SwipeItemCallback) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val swipeFlags = if (swipeItemCallback.isItemSwipeEnabled(viewHolder.adapterPosition))
            ItemTouchHelper.START or ItemTouchHelper.END else 0
        // For example, an enabled row gives makeMovementFlags(UP or DOWN, START or END), and a
        // disabled one keeps the same drag flags with swipe 0.
        return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, swipeFlags)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        swipeItemCallback.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true makes ItemTouchHelper treat the move as done and continue the drag from
        // target's position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        swipeItemCallback.onSwiped(viewHolder.adapterPosition)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        getDefaultUIUtil().onDraw(
            c, recyclerView, (viewHolder as ChallengeListAdapter.ViewHolder).getForeground(),
            dX, dY, actionState, isCurrentlyActive
        )
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        getDefaultUIUtil().clearView((viewHolder as ChallengeListAdapter.ViewHolder).getForeground())
    }
}
