package com.velrerio.challenge.base

import androidx.recyclerview.widget.DiffUtil

/**
 * Keeps its own copy of the items; the data property gives subclasses that copy, so they can
 * remove and move rows in place.
 */
abstract class BaseRecyclerViewAdapter<TData, TViewHolder : androidx.recyclerview.widget.RecyclerView.ViewHolder> :
    androidx.recyclerview.widget.RecyclerView.Adapter<TViewHolder>() {

    private val mutableData: MutableList<TData> = mutableListOf()

    protected val data: MutableList<TData>
        get() = mutableData

    /**
     * The list is replaced before the diff runs, so the callback cannot read the old items from
     * data.
     */
    fun updateItems(objects: List<TData>, callback: DiffUtil.Callback) {
        mutableData.clear()
        mutableData.addAll(objects)
        DiffUtil.calculateDiff(callback).dispatchUpdatesTo(this)
    }

    fun updateItems(objects: List<TData>) {
        // Calculated before the swap, so an override can still compare the old items in data
        // against newData.
        val diff = getDiffUtilCallback(objects)?.let { DiffUtil.calculateDiff(it) }
        mutableData.clear()
        mutableData.addAll(objects)

        if (diff != null) {
            diff.dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
    }

    open fun getDiffUtilCallback(newData: List<TData>): DiffUtil.Callback? {
        return null
    }

    override fun getItemCount(): Int {
        return mutableData.size
    }

    fun getItem(position: Int): TData {
        return mutableData[position]
    }
}
