/*
 * Contract for a screen that shows progress, plain alerts and list dialogs; the annotation
 * requires every call on the main thread.
 */
package com.velrerio.challenge.base

import android.content.DialogInterface
import androidx.annotation.ArrayRes
import androidx.annotation.MainThread
import androidx.annotation.StringRes

@MainThread
interface BaseView {
    fun showProgress()
    fun hideProgress()
    fun showAlert(text: String? = null)
    /**
     * Items come from an array resource, and title and button labels from string resources; every
     * label and button callback is optional and defaults to null.
     */
    fun showItemsAlert(
        @ArrayRes items: Int,
        itemClickListener: DialogInterface.OnClickListener,
        @StringRes title: Int? = null,
        @StringRes positiveButton: Int? = null,
        positiveCallback: DialogInterface.OnClickListener? = null,
        @StringRes negativeButton: Int? = null,
        negativeCallback: DialogInterface.OnClickListener? = null
    )

    /**
     * Takes the same arguments as showItemsAlert plus singleChoicePosition, passed for the
     * single-choice list.
     */
    fun showSingleChoiceItemsAlert(
        @ArrayRes items: Int,
        singleChoicePosition: Int,
        itemClickListener: DialogInterface.OnClickListener,
        @StringRes title: Int? = null,
        @StringRes positiveButton: Int? = null,
        positiveCallback: DialogInterface.OnClickListener? = null,
        @StringRes negativeButton: Int? = null,
        negativeCallback: DialogInterface.OnClickListener? = null
    )
}
