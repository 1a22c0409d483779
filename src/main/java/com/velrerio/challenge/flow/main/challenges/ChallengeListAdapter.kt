/*
 * Shows ChallengeToday rows in a RecyclerView and supports swipe-removal and drag-moves of its
 * base data list. Every view holder reports clicks to the adapter itself. The adapter forwards
 * them through a weak reference to the listener given at construction. Each row shows the
 * challenge's title and icon, a white or archived background, and an action icon tinted by today's
 * score. On a new data set, ChallengesDiffCallback matches rows by challenge id and compares their
 * contents.
 */
package com.velrerio.challenge.flow.main.challenges

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.velrerio.challenge.R
import com.velrerio.challenge.base.BaseRecyclerViewAdapter
import com.velrerio.challenge.base.listeners.ChallengeClickListener
import com.velrerio.challenge.base.listeners.OnItemClickListener
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.models.ChallengeToday
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.utils.color
import com.velrerio.challenge.utils.isResultSuccess
import com.velrerio.challenge.utils.setupIcon
import java.lang.ref.WeakReference
import kotlinx.android.extensions.LayoutContainer

class ChallengeListAdapter(challengeClickListener: ChallengeClickListener) :
    BaseRecyclerViewAdapter<ChallengeToday, ChallengeListAdapter.ViewHolder>(),
    OnItemClickListener, ChallengeClickListener {

    /**
     * The listener is held weakly so the adapter does not keep it alive; once it is collected,
     * clicks are silently dropped.
     */
    private val onChallengeListenerWR = WeakReference(challengeClickListener)

    /**
     * Both click methods forward to the weakly held listener when it is still reachable.
     */
    override fun onItemClicked(recyclerView: RecyclerView, view: View, position: Int, id: Long) {
        onChallengeListenerWR.get()?.onItemClicked(recyclerView, view, position, id)
    }

    override fun onItemActionClicked(position: Int) {
        onChallengeListenerWR.get()?.onItemActionClicked(position)
    }

    /**
     * The adapter passes itself as the click listener, so holders never reference the outer
     * listener directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder.newInstance(parent, this)

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(data[position])

    /**
     * The base list is changed before notifying, so the RecyclerView sees a count that already
     * matches the removal.
     */
    fun removeItem(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * Remove then insert gives the moved item its target index, e.g. moving 0 to 2 in [A, B, C]
     * yields [B, C] then [B, C, A].
     */
    fun onItemMove(fromPosition: Int, toPosition: Int) {
        data.apply {
            val challengeToday = removeAt(fromPosition)
            add(toPosition, challengeToday)
        }
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * The current data serves as the old list and the incoming list as the new one.
     */
    override fun getDiffUtilCallback(newData: List<ChallengeToday>): DiffUtil.Callback =
        ChallengesDiffCallback(newData, data)

    class ViewHolder(
        override val containerView: View,
        onChallengeClickListener: ChallengeClickListener
    ) : LayoutContainer, RecyclerView.ViewHolder(containerView) {

        // The colors are resolved once per holder, not on each bind. noneColor reads the same
        // resource as archivedColor.
        private val archivedColor = containerView.context.color(R.color.archived_color)
        private val successColor = containerView.context.color(R.color.success_color_list)
        private val failedColor = containerView.context.color(R.color.failed_color_list)
        private val noneColor = containerView.context.color(R.color.archived_color)

        init {
            // The item view's parent is cast to RecyclerView to fill the listener's signature,
            // along with the holder's current adapter position and item id.
            itemView.setOnClickListener { _ ->
                (itemView.parent as RecyclerView)
                    .let { onChallengeClickListener.onItemClicked(it, itemView, adapterPosition, itemId) }
            }
            containerView.findViewById<ImageView>(R.id.ivActionIcon).setOnClickListener {
                onChallengeClickListener.onItemActionClicked(adapterPosition)
            }
        }

        companion object {

            fun newInstance(parent: ViewGroup, onChallengeClickListener: ChallengeClickListener): ViewHolder {
                return LayoutInflater.from(parent.context).inflate(R.layout.item_feed_challenge, parent, false)
                    .let { ViewHolder(it, onChallengeClickListener) }
            }
        }

        // Returns the same flForeground view whose background bind sets.
        fun getForeground(): View = containerView.findViewById(R.id.flForeground)

        fun bind(challenge: ChallengeToday) {

            containerView.findViewById<TextView>(R.id.tvTitle).text = challenge.challenge.title

            challenge.challenge.setupIcon(
                containerView.findViewById(
                    R.id.ivChallengeIcon
                )
            )

            // Archived rows get the archived color, so a neutral action icon on them uses that
            // same color.
            containerView.findViewById<FrameLayout>(R.id.flForeground)
                .setBackgroundColor(if (challenge.challenge.isActive) Color.WHITE else archivedColor)

            containerView.findViewById<ImageView>(R.id.ivActionIcon).setColorFilter(getActionColor(challenge))
        }

        // Any result type other than BINARY is treated as numeric and judged by isResultSuccess
        // against today's score.
        private fun getActionColor(challengeToday: ChallengeToday): Int =
            if (challengeToday.challenge.resultType != Challenge.ResultType.BINARY) {
                getActionColorForNumberType(challengeToday)
            } else {
                getActionColorForBinaryType(challengeToday)
            }

        // With no score for today the icon is neutral; otherwise the success or failed color
        // follows isResultSuccess.
        private fun getActionColorForNumberType(challengeToday: ChallengeToday): Int =
            if (challengeToday.score != null) {
                if (isResultSuccess(challengeToday.challenge, challengeToday.score!!.result)) successColor else failedColor
            } else {
                noneColor
            }

        // A missing score or any result other than YES and NO is neutral.
        private fun getActionColorForBinaryType(challengeToday: ChallengeToday): Int =
            when (challengeToday.score?.result) {
                Score.ScoreType.YES -> successColor
                Score.ScoreType.NO -> failedColor
                else -> noneColor
            }
    }

    private class ChallengesDiffCallback(newData: List<ChallengeToday>, oldData: List<ChallengeToday>) :
        DiffUtil.Callback() {

        /**
         * Adding to emptyList builds new lists, so later changes to the adapter's data do not
         * shift the diff while it runs.
         */
        val newChallenges = emptyList<ChallengeToday>() + newData
        val oldChallenges = emptyList<ChallengeToday>() + oldData

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows with the same challenge id count as one item, so a changed title or score
            // animates as an update rather than a replacement.
            return newChallenges[newItemPosition].challenge.id == oldChallenges[oldItemPosition].challenge.id
        }

        override fun getOldListSize(): Int = oldChallenges.size

        override fun getNewListSize(): Int = newChallenges.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Uses ChallengeToday equality, so a row is redrawn only when equals reports a
            // difference.
            return newChallenges[newItemPosition] == oldChallenges[oldItemPosition]
        }
    }
}
