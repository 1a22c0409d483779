/*
 * Contract that adds a callback for an item's action to item click handling.
 */
package com.velrerio.challenge.base.listeners

interface ChallengeClickListener : OnItemClickListener {
    fun onItemActionClicked(position: Int)
}
