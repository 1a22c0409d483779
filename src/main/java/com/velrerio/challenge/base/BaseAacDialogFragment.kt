/*
 * Dialog fragment base that only adds lookup of the first argument implementing a requested
 * interface.
 */
package com.velrerio.challenge.base

import androidx.fragment.app.DialogFragment

abstract class BaseAacDialogFragment : DialogFragment() {

	protected inline fun <reified T> bindInterfaceOrThrown(vararg objects: Any?): T =
			objects.find { it is T } as? T ?: throw NotImplementedInterfaceException(T::class.java)

}
