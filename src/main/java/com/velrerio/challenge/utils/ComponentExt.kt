/*
 * Sets the error text and turns error display on only for non-blank text.
 */
package com.velrerio.challenge.utils

import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.setEnabledError(errorStr: String?) {
    error = errorStr
    isErrorEnabled = !errorStr.isNullOrBlank()
}
