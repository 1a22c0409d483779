/*
 * Generic helpers for null-guarded calls, a main-thread check and creating WeakRef holders.
 */
package com.velrerio.challenge.utils

import android.os.Looper

fun <T, R> T.withNotNull(block: (T) -> R): R? = when {
    this != null -> block(this)
    else -> null
}

/**
 * Runs action only when both values are non-null; otherwise it returns null without calling it.
 */
fun <T, V, R> letIfAllNotNull(subject1: T?, subject2: V?, action: (T, V) -> R): R? =
    when {
        subject1 == null || subject2 == null -> null
        else -> action.invoke(subject1, subject2)
    }

/**
 * Compares by identity with the thread that owns the main Looper.
 */
fun Thread.isMain(): Boolean = this === Looper.getMainLooper().thread

fun <T : Any> weak(obj: T? = null): WeakRef<T> = WeakRef(obj)

fun Any?.runIfNull(block: () -> Unit) {
    if (this == null) {
        block()
    }
}
