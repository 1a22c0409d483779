/*
 * Contract for checking permissions under a request code and reporting the outcome through a
 * callback.
 */
package com.velrerio.challenge.base.permissions

interface PermissionManager {
    fun checkPermission(
        requestCode: Int,
        permissions: Array<String>,
        callback: PermissionResultCallback
    )
}
