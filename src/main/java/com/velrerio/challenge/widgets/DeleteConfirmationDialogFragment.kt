/*
 * Asks the user to confirm a deletion in an alert dialog and reports the confirmation to whichever
 * host implements ConfirmationListener.
 */
package com.velrerio.challenge.widgets

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import com.velrerio.challenge.base.BaseAacDialogFragment
import com.velrerio.challenge.base.NotImplementedInterfaceException
import com.velrerio.challenge.viewchallenge.R

class DeleteConfirmationDialogFragment : BaseAacDialogFragment() {

  /**
   * Names the dialog's tag.
   */
  companion object {}

  /**
   * Set on each attach; kept by this instance alone, so a dismissed dialog holds on to no screen.
   */
  lateinit var mListener: ConfirmationListener

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The hosting context is tried before the target fragment, and the first that implements the
    // interface wins; if neither does, attaching fails with NotImplementedInterfaceException.
    mListener =
      listOf<Any?>(context, targetFragment)
        .find { it is ConfirmationListener } as? ConfirmationListener
        ?: throw NotImplementedInterfaceException(ConfirmationListener::class.java)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
    AlertDialog.Builder(activity, theme)
      .setPositiveButton(R.string.ok) { _, _: Int -> mListener.onConfirm() }
      .setNegativeButton(R.string.cancel) { _, _: Int -> dismiss() }
      .setTitle(R.string.delete_confirmation)
      .create()

  interface ConfirmationListener {
    fun onConfirm()
  }
}
