/*
 * Checks how the edit info fragment sets a challenge's picture from a gallery pick, a camera shot
 * or the built-in icon list, including across activity recreation. Gallery, registered under
 * MediaStore.AUTHORITY, answers every query with the path of a red PNG in the cache directory.
 * result starts a request from the info fragment, takes the intent the shadow recorded and feeds a
 * result back to it. The test then compares getBaseInfo's picture path with that file, and
 * waitForPhotoIcon checks the icon for a red centre and no colour filter.
 */
package com.velrerio.challenge

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.velrerio.challenge.base.PhotoPicker
import com.velrerio.challenge.flow.main.MainActivity
import com.velrerio.challenge.flow.main.details.edit.info.EditChallengeInfoFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics are needed so that the written PNG decodes into real red pixels for
 * waitForPhotoIcon.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoTest : AppTest() {

    /** The media store as the gallery's result uri reaches it: it answers with the photo's path. */
    private class Gallery : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query, whatever its uri or arguments, returns one row with the photo's path in the
         * DATA column.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(photo.path)) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private companion object {
        /**
         * A getter rebuilds the file from App.instance's cache directory on each access.
         */
        val photo: File get() = File(App.instance.cacheDir, "photo.png")
    }

    /**
     * The info fragment is a child of the shown fragment, so it is looked up in that fragment's
     * child manager.
     */
    private fun MainActivity.info() = shownFragment().childFragmentManager.fragments
        .first { it is EditChallengeInfoFragment } as EditChallengeInfoFragment

    /** Starts the picker's [request] from the info fragment and hands the system's answer back. */
    private fun ActivityController<MainActivity>.result(request: Intent, code: Int, resultCode: Int, data: Intent?) {
        get().info().startActivityForResult(request, code)
        // nextStartedActivityForResult is the intent the fragment just started, and receiveResult
        // returns the answer under that same request.
        shadowOf(get()).receiveResult(shadowOf(get()).nextStartedActivityForResult.intent, resultCode, data)
    }

    private fun ActivityController<MainActivity>.icon() = get().findViewById<ImageView>(R.id.ivChallengeIcon)

    private fun ActivityController<MainActivity>.waitForPhotoIcon() = waitFor {
        val bitmap = (icon().drawable as? BitmapDrawable)?.bitmap
        // A red centre shows the photo is displayed, and a null filter tells it apart from a
        // tinted icon drawable.
        bitmap?.getPixel(bitmap.width / 2, bitmap.height / 2) == Color.RED && icon().colorFilter == null
    }

    @Test
    fun galleryAndCameraResultsBecomeTheIconAcrossRecreation() {
        photo.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registering under the media authority makes the gallery uri's path lookup reach Gallery.
        Robolectric.buildContentProvider(Gallery::class.java).create(MediaStore.AUTHORITY)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.fabEdit).performClick()
        waitFor { main.get().findViewById<View>(R.id.rvCategories) != null }
        main.get().shownFragment().requireView().findViewById<View>(R.id.fabEdit).performClick()
        waitFor { main.get().findViewById<View>(R.id.etTitle) != null }
        main.get().findViewById<EditText>(R.id.etTitle).setText("Run")
        val icon = main.icon().drawable
        // The default picture is kept to compare against after the cancel and after the list icon
        // is chosen.
        val default = main.get().info().getBaseInfo()!!.picture
        val pick = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val picked = Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"))

        // A cancelled result must leave both the picture path and the very same drawable instance.
        main.result(pick, PhotoPicker.REQUEST_CODE_GALLERY, Activity.RESULT_CANCELED, picked)
        assertEquals(default, main.get().info().getBaseInfo()!!.picture)
        assertSame(icon, main.icon().drawable)

        main.result(pick, PhotoPicker.REQUEST_CODE_GALLERY, Activity.RESULT_OK, picked)
        assertEquals(photo.path, main.get().info().getBaseInfo()!!.picture)
        main.waitForPhotoIcon()

        // An icon from the list replaces the photo; the picker's path survives the recreation
        // and a camera result, which carries no path, sets it again.
        main.icon().performClick()
        val icons = main.get().findViewById<RecyclerView>(R.id.rvIcons)
        waitFor { icons.findViewHolderForAdapterPosition(0) != null }
        icons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Recreation must keep the icon chosen from the list and keep the picker able to receive
        // the next result.
        main.recreate()
        waitFor { main.get().findViewById<View>(R.id.etTitle) != null }
        assertEquals(default, main.get().info().getBaseInfo()!!.picture)
        main.result(Intent(MediaStore.ACTION_IMAGE_CAPTURE), PhotoPicker.REQUEST_CODE_CAMERA, Activity.RESULT_OK, null)
        assertEquals(photo.path, main.get().info().getBaseInfo()!!.picture)
        main.waitForPhotoIcon()
    }
}
