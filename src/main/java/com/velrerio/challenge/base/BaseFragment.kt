/*
 * Base for fragments. It inflates layoutId with a rising translation Z, installs the toolbar as
 * the activity's action bar, passes back presses to a visible child fragment, and builds alert
 * dialogs. It is a CoroutineScope on the main dispatcher whose Job lives from onCreate to
 * onDestroy. As a PermissionManager, it stores one callback per request code until the system
 * result arrives or the view is destroyed.
 */
package com.velrerio.challenge.base

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.velrerio.challenge.base.BaseAacFragment.Companion.NO_SCREEN_TITLE_RES
import com.velrerio.challenge.base.BaseAacFragment.Companion.NO_TOOLBAR
import com.velrerio.challenge.base.permissions.PermissionManager
import com.velrerio.challenge.base.permissions.PermissionResult
import com.velrerio.challenge.base.permissions.PermissionResultCallback
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

//this is base class for all fragments
abstract class BaseFragment : Fragment(), CoroutineScope, BackPressable, BaseView, PermissionManager {

	protected open val titleStringRes: Int = NO_SCREEN_TITLE_RES
	protected open val needToShowBackArrow = false
	/**
	 * A value of -1 marks that no Z has been taken yet; once set, this instance keeps it.
	 */
	private var zIndex = -1f
	/**
	 * Created in onCreate; reading coroutineContext before then throws
	 * UninitializedPropertyAccessException.
	 */
	private lateinit var job: Job
	/**
	 * Coroutines launched here run on the main thread and are all cancelled by job.cancel in
	 * onDestroy.
	 */
	override val coroutineContext: CoroutineContext
		get() = job + Dispatchers.Main

	@get:LayoutRes
	protected abstract val layoutId: Int

	protected open val toolbarId: Int = NO_TOOLBAR

	/**
	 * Open so that subclasses can supply a computed title; resource 0 gives an empty string.
	 */
	protected open val screenTitle: String
		get() = if (titleStringRes != NO_SCREEN_TITLE_RES) getString(titleStringRes) else ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		job = Job()
	}

	override fun onDestroy() {
		job.cancel()
		super.onDestroy()
	}

	/**
	 * Returns the visible child's answer when it is BackPressable. It returns false when there is
	 * no visible child or the child is not BackPressable, so the caller goes on with default
	 * handling.
	 */
	override fun onBackPressed(): Boolean {
		return getCurrentChildFragment()?.let {
			if (it is BackPressable) it.onBackPressed()
			else false
		} ?: false
	}

	protected open fun getCurrentChildFragment(): Fragment? {
		// The return inside forEach leaves the whole function with the first visible child in
		// manager order; if none is visible, the loop ends and let yields null.
		return childFragmentManager.fragments.forEach {
			if (it.isVisible) return it
		}.let { null }
	}

	override fun showProgress() {}

	override fun hideProgress() {}

	override fun showAlert(text: String?) {
		AlertDialog.Builder(context)
				.setMessage(text)
				.setPositiveButton(R.string.ok, null)
				.show()
	}

	override fun showItemsAlert(
			items: Int,
			itemClickListener: DialogInterface.OnClickListener,
			title: Int?,
			positiveButton: Int?,
			positiveCallback: DialogInterface.OnClickListener?,
			negativeButton: Int?,
			negativeCallback: DialogInterface.OnClickListener?
	) {
		// The title and each button are added only when their resource id is non-null; a callback
		// passed without its button id is ignored.
		AlertDialog.Builder(context).apply {
			title?.let { setTitle(it) }
			setItems(items, itemClickListener)
			positiveButton?.let { setPositiveButton(it, positiveCallback) }
			negativeButton?.let { setNegativeButton(it, negativeCallback) }
		}.show()
	}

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
		AlertDialog.Builder(context).apply {
			title?.let { setTitle(it) }
			// singleChoicePosition is the preselected row; -1 preselects none.
			setSingleChoiceItems(items, singleChoicePosition, itemClickListener)
			positiveButton?.let { setPositiveButton(it, positiveCallback) }
			negativeButton?.let { setNegativeButton(it, negativeCallback) }
		}.show()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Runs after the view exists because the toolbar is looked up inside it.
		initToolbar()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(layoutId, container, false).also {
			// Only the first view this instance inflates takes a value from the shared counter.
			// The first fragment gets 1f and the next 2f, so a later-created fragment sits above
			// earlier ones.
			if (zIndex < 0) {
				zIndex = viewAnimZIndex()
				ViewCompat.setTranslationZ(it, zIndex)
			}
		}
	}

	private fun initToolbar() {
		if (toolbarId != NO_TOOLBAR) {
			(activity as AppCompatActivity).apply {
				setSupportActionBar(view?.findViewById(toolbarId))
				setupActionBar(supportActionBar)
			}
		}
	}

	private fun setupActionBar(actionBar: ActionBar?) {
		// A null action bar skips both the title and the up arrow.
		actionBar?.run { title = screenTitle }
		actionBar?.setDisplayHomeAsUpEnabled(needToShowBackArrow)
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		val permissionsGranted: MutableSet<String> = mutableSetOf()
		val permissionsDenied: MutableSet<String> = mutableSetOf()
		// Results are matched by index: permissions [CAMERA, LOCATION] with results [GRANTED,
		// DENIED] give granted {CAMERA} and denied {LOCATION}.
		permissions.forEachIndexed { index, permission ->
			if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
				permissionsGranted.add(permission)
			} else {
				permissionsDenied.add(permission)
			}
		}
		// The callback fires once; if none is stored, for example after onDestroyView, the result
		// is dropped.
		permissionRequestCallbacks[requestCode]?.apply {
			onResult(PermissionResult(requestCode, permissionsGranted, permissionsDenied))
		}
		permissionRequestCallbacks.remove(requestCode)
	}

	private fun requestIfNeed(requestCode: Int, permissions: Array<out String>): Boolean {
		// True only when a system request was started: API 23 or higher, the fragment is added,
		// and at least one permission is not granted. Below API 23 it returns false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isAdded
				&& findDeniedPermissions(context, permissions).isNotEmpty()) {
			requestPermissions(permissions, requestCode)
			return true
		}
		return false
	}

	/**
	 * With a null context, every permission counts as denied.
	 */
	private fun findDeniedPermissions(context: Context?, permission: Array<out String>) = permission
			.filterNot { context != null && context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
			.toList()

	/**
	 * Keyed by request code, so a second checkPermission with the same code replaces the earlier
	 * callback.
	 */
	private val permissionRequestCallbacks = SparseArray<PermissionResultCallback>()

	override fun checkPermission(requestCode: Int, permissions: Array<String>, callback: PermissionResultCallback) {
		permissionRequestCallbacks.put(requestCode, callback)
		val permissionsDidNeedRequest = requestIfNeed(requestCode, permissions)
		// When no request was needed, the callback runs at once with every requested permission
		// reported as granted. Its stored entry stays until onDestroyView or a later result for
		// that code.
		if (!permissionsDidNeedRequest) {
			callback.onResult(PermissionResult(requestCode, HashSet(listOf(*permissions))))
		}
	}

	override fun onDestroyView() {
		// Drops pending callbacks, so results that arrive after the view is gone reach no
		// callback.
		permissionRequestCallbacks.clear()
		super.onDestroyView()
	}

	companion object {
		/**
		 * Shared by every BaseFragment instance and never reset.
		 */
		private var sZIndex = 1f
		fun viewAnimZIndex(): Float {
			// Returns the current value and then increments it, giving 1f, 2f, 3f and so on.
			return sZIndex.also { sZIndex += 1 }
		}
	}
}
