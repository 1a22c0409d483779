/*
 * Contract for swipe and drag-to-reorder events, keyed by item position.
 */
package com.velrerio.challenge.flow.main.challenges

interface SwipeItemCallback {
    fun onSwiped(position: Int)
    fun onItemMove(start: Int, target: Int)
    fun isItemSwipeEnabled(position: Int): Boolean
}
