/*
 * Fragment base that gets a fragment-scoped view model from the subclass's first generic type
 * argument. In onActivityCreated it observes progress and alert LiveData against the view
 * lifecycle, then hands the view model to the subclass's observeLiveData. Layout, toolbar,
 * dialogs, back handling and permissions come from BaseFragment.
 */
package com.velrerio.challenge.base

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import java.lang.reflect.ParameterizedType

abstract class BaseAacFragment<T : BaseVM> : BaseFragment() {
	@Suppress("UNCHECKED_CAST")
	private val classT = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
	/**
	 * Scoped to this fragment rather than its activity, so fragments do not share it.
	 */
	protected val viewModel by lazy { ViewModelProviders.of(this).get(classT) }

	protected abstract val observeLiveData: (T) -> Unit

	companion object {
		/**
		 * A titleStringRes of 0 means no title resource, which leaves screenTitle empty.
		 */
		const val NO_SCREEN_TITLE_RES = 0
		/**
		 * A toolbarId of -1 means BaseFragment skips action bar setup.
		 */
		const val NO_TOOLBAR = -1
	}

	protected inline fun <reified T> bindInterfaceOrThrown(vararg objects: Any?): T =
			objects.find { it is T } as? T ?: throw NotImplementedInterfaceException(T::class.java)

	protected open fun observeBaseLiveData() {
		viewModel.run {
			progressLiveData.observe(viewLifecycleOwner, Observer {
                when (it) {
                    true -> showProgress()
                    false -> hideProgress()
                }
			})
			alertMessage.observe(viewLifecycleOwner, Observer { showAlert(it) })
			// Subclass observers are added after the progress and alert ones.
			observeLiveData(this)
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Added each time onActivityCreated runs, so observers are tied to the view's lifecycle and
		// removed with it.
		observeBaseLiveData()
	}
}
