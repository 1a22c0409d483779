/*
 * Lets a screen consume a back press; returning true means it was handled.
 */
package com.velrerio.challenge.base

interface BackPressable {
    fun onBackPressed(): Boolean
}
