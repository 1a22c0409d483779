package com.velrerio.challenge.base.permissions

/**
 * This holds the result of a requested permission. It is then sent to its callback.
 */
class PermissionResult(
    val requestCode: Int,
    val grantedPermissions: Set<String>,
    val deniedPermissions: Set<String> = emptySet()
) {
    /**
     * True only when every given permission was granted; with no arguments it is true.
     */
    fun hasPermissions(vararg permissions: String) = grantedPermissions.containsAll(permissions.toList())
}
