/*
 * Base activity that gets its view model from the concrete subclass's generic type argument, sets
 * the layout, and wires the base LiveData observers in onCreate. The progress LiveData toggles the
 * empty showProgress and hideProgress hooks, and alertMessage shows an OK dialog. Subclasses add
 * their own observers through observeLiveData, which runs after the base ones. Deferred jobs
 * registered with addCoroutine are cancelled in onDestroy.
 */
package com.velrerio.challenge.base

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import java.lang.reflect.ParameterizedType
import kotlinx.coroutines.Deferred

abstract class BaseAacActivity<T : BaseVM> : AppCompatActivity(), BaseView {
	@Suppress("UNCHECKED_CAST")
	private val classT = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>
	/**
	 * No locking. The first access fetches or creates the activity-scoped view model through
	 * ViewModelProviders, which keeps the same instance across configuration changes.
	 */
	protected val viewModel by lazy(LazyThreadSafetyMode.NONE) { ViewModelProviders.of(this).get(classT) }
	private val coroutines = mutableListOf<Deferred<*>>()

	protected abstract val layoutId: Int
	protected abstract val observeLiveData: (T) -> Unit

	/**
	 * Returns the first argument that is a T; for example, given (parentFragment, activity), it
	 * picks whichever implements the interface. It throws NotImplementedInterfaceException when
	 * none does, including when every argument is null.
	 */
	protected inline fun <reified T> bindInterfaceOrThrown(vararg objects: Any?): T =
			objects.find { it is T } as? T ?: throw NotImplementedInterfaceException(T::class.java)

	protected open fun observeBaseLiveData() {
		viewModel.run {
			progressLiveData.observe(this@BaseAacActivity, Observer {
				if (it) showProgress() else hideProgress()
			})
			alertMessage.observe(this@BaseAacActivity, Observer { showAlert(it) })
			observeLiveData(this)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A layoutId of 0 skips setContentView, leaving content setup to the subclass.
		if (layoutId != 0) setContentView(layoutId)
		// Runs after setContentView, so observers that touch views find them inflated.
		observeBaseLiveData()
	}

	protected fun addCoroutine(coroutine: Deferred<*>) {
		coroutines.add(coroutine)
	}

	override fun onDestroy() {
		// Each registered Deferred is cancelled before super.onDestroy; clearing the list also
		// drops the references.
		coroutines.forEach { it.cancel() }
		coroutines.clear()
		super.onDestroy()
	}

	override fun showProgress() {}

	override fun hideProgress() {}

	/**
	 * The single OK button has no listener, so it only dismisses the dialog.
	 */
	override fun showAlert(text: String?) {
		AlertDialog.Builder(this)
				.setMessage(text)
				.setPositiveButton(R.string.ok, null)
				.show()
	}

	/**
	 * Does nothing here; subclasses override it if they need item dialogs.
	 */
	override fun showItemsAlert(
			items: Int,
			itemClickListener: DialogInterface.OnClickListener,
			title: Int?,
			positiveButton: Int?,
			positiveCallback: DialogInterface.OnClickListener?,
			negativeButton: Int?,
			negativeCallback: DialogInterface.OnClickListener?
	) {
	}


	/**
	 * Also does nothing here, unlike the fragment version that builds the dialog.
	 */
	override fun showSingleChoiceItemsAlert(
			items: Int,
			singleChoicePosition: Int,
			itemClickListener: DialogInterface.OnClickListener,
			title: Int?,
			positiveButton: Int?,
			positiveCallback: DialogInterface.OnClickListener?,
			negativeButton: Int?,
			negativeCallback: DialogInterface.OnClickListener?
	) {
	}
}
