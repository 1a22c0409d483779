package com.velrerio.challenge.base.permissions

/**
 * Callbacks for the result of a requested permission
 */
fun interface PermissionResultCallback {
    /**
     * Single abstract method, so a lambda can be passed as the callback.
     */
    fun onResult(result: PermissionResult)
}
