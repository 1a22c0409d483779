/*
 * Gets a photo path for a fragment, either from the camera or from the gallery, after asking the
 * fragment for permissions when it is a PermissionManager. The camera path stores the new file's
 * path in imagePath before launching; the gallery path resolves a path from the returned Uri in
 * onActivityResult. The fragment must forward onActivityResult, saveState and restoreState, and it
 * receives the path through Listener if it implements it. The fragment is read through a nullable
 * delegate, so each step is skipped when it yields null.
 */
package com.velrerio.challenge.base

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.velrerio.challenge.base.permissions.PermissionManager
import com.velrerio.challenge.base.permissions.PermissionResult
import com.velrerio.challenge.base.permissions.PermissionResultCallback
import com.velrerio.challenge.utils.FileUtils
import com.velrerio.challenge.utils.weak

class PhotoPicker(fragment: Fragment) {

    interface Listener {
        fun setupTakenPhoto(filePhotoPath: String?)
    }

    companion object {
        const val REQUEST_CODE_CAMERA = 1
        const val REQUEST_CODE_GALLERY = 2

        private const val KEY_FILE_PATH = "KEY_FILE_PATH"

        /**
         * Taking a photo needs both storage permissions and CAMERA; all three must be granted
         * before the camera opens.
         */
        val TAKE_PHOTO_PERMISSIONS = listOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
        )

        val GET_PHOTO_PERMISSIONS = listOf(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private val fragmentWeakRef by weak(fragment)
    private var imagePath: String? = null

    val photoPath: String? get() = imagePath

    fun takePhoto() {
        (fragmentWeakRef as? PermissionManager)?.checkPermission(
            REQUEST_CODE_CAMERA,
            TAKE_PHOTO_PERMISSIONS.toTypedArray(),
            object: PermissionResultCallback {
                override fun onResult(result: PermissionResult) {
                    // containsAll needs every listed permission granted; if any is denied, nothing
                    // happens and no message is shown.
                    if (result.grantedPermissions.containsAll(TAKE_PHOTO_PERMISSIONS)) {
                        internalTakePhoto()
                    }
                }
            }
        )
    }

    fun getFromGallery() {
        (fragmentWeakRef as? PermissionManager)?.checkPermission(
            REQUEST_CODE_CAMERA,
            GET_PHOTO_PERMISSIONS.toTypedArray(),
            object: PermissionResultCallback {
                override fun onResult(result: PermissionResult) {
                    if (result.grantedPermissions.containsAll(GET_PHOTO_PERMISSIONS)) {
                        internalGetFromGallery()
                    }
                }
            }
        )
    }

    /**
     * Opens a chooser over apps that pick images from external media; the result comes back with
     * REQUEST_CODE_GALLERY.
     */
    fun internalGetFromGallery() {
        fragmentWeakRef?.startActivityForResult(Intent.createChooser(
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
            fragmentWeakRef?.context?.getString(R.string.select_picture)
        ), REQUEST_CODE_GALLERY)
    }

    private fun internalTakePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        fragmentWeakRef?.context?.let { context ->
            intent.resolveActivity(context.packageManager)
            val photoFile = FileUtils.createPhotoFile()
            // The path is stored before launching because onActivityResult does not read a path
            // from the camera result and reports this stored value instead.
            imagePath = photoFile.absolutePath
            fragmentWeakRef?.context?.let { context ->
                val photoURI = FileProvider.getUriForFile(
                    context,
                    FileUtils.FILE_PROVIDER_PACKAGE,
                    photoFile
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                fragmentWeakRef?.startActivityForResult(intent, REQUEST_CODE_CAMERA)
            }
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results return early, so the listener is not called and imagePath
        // keeps its earlier value.
        if (resultCode != AppCompatActivity.RESULT_OK) {
            return
        }

        if (requestCode == REQUEST_CODE_GALLERY) {
            // Only gallery results overwrite imagePath; for camera results it still holds the path
            // set in internalTakePhoto.
            imagePath = FileUtils.getPath(fragmentWeakRef?.context, data?.data)
        }

        // The listener is called only when the fragment implements Listener, and it may receive
        // null.
        if (fragmentWeakRef is Listener) {
            val listener = fragmentWeakRef as Listener
            listener.setupTakenPhoto(imagePath)
        }
    }

    /**
     * A pending camera path is kept in the bundle, so it survives recreation while the camera app
     * is open.
     */
    fun saveState(outState: Bundle) {
        outState.putString(KEY_FILE_PATH, imagePath)
    }

    fun restoreState(savedInstanceState: Bundle?) {
        // A null bundle leaves imagePath unchanged.
        savedInstanceState?.let {
            imagePath = it.getString(KEY_FILE_PATH)
        }
    }
}
