/*
 * Creates timestamped JPEG files in the public Pictures directory and resolves a content Uri to a
 * file path by reading the MediaStore DATA column of the first matching row.
 */
package com.velrerio.challenge.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object FileUtils {

    val FILE_PROVIDER_PACKAGE = "com.velrerio.challenge.fileprovider"

    @SuppressLint("SimpleDateFormat")
    private val FILE_DATE_FORMAT = SimpleDateFormat("yyyyMMdd_HHmmss")

    @Suppress("DEPRECATION")
    @Throws(IOException::class)
    fun createPhotoFile(): File {
        val storageDir =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val timeStamp: String = FILE_DATE_FORMAT.format(Date())
        // The timestamp only has second precision; createTempFile adds a unique part to the name,
        // so two photos taken in the same second still get separate files.
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }

    fun getPath(context: Context?, uri: Uri?): String? {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // Stays null when the context is null, the query returns no cursor, the cursor is empty or
        // the column value is null.
        var ret: String? = null
        // use closes the cursor even if reading from it throws.
        context?.contentResolver?.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndex(projection[0])
                if (!cursor.isNull(columnIndex)) {
                    ret = cursor.getString(columnIndex)
                }
            }
        }
        return ret
    }
}
