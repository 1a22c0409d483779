/*
 * Wraps android.util.Log with one method per level and a thread-labelling helper, all gated by
 * isDebug(). Each level method logs the message alone when no throwable is given. It logs nothing
 * when both the message and the throwable are null. When only the message is null, it falls back
 * to the throwable's own message. Because isDebug() returns false, no call here reaches Log.
 */
package com.velrerio.challenge.utils

import android.util.Log

object LOG {

    private const val DEFAULT_TAG = ""
    private const val DEFAULT_MESSAGE = ""

    fun e(
        tag: String = DEFAULT_TAG,
        message: String? = DEFAULT_MESSAGE,
        throwable: Throwable? = null
    ) {
        if (isDebug()) {
            if (throwable == null) {
                message?.let { Log.e(tag, it) }
            } else {
                if (message == null) {
                    Log.e(tag, throwable.message, throwable)
                } else {
                    Log.e(tag, message, throwable)
                }
            }
        }
    }

    /**
     * Same branching as e, at debug level.
     */
    fun d(
        tag: String = DEFAULT_TAG,
        message: String? = DEFAULT_MESSAGE,
        throwable: Throwable? = null
    ) {
        if (isDebug()) {
            if (throwable == null) {
                message?.let { Log.d(tag, it) }
            } else {
                if (message == null) {
                    Log.d(tag, throwable.message, throwable)
                } else {
                    Log.d(tag, message, throwable)
                }
            }
        }
    }

    /**
     * Same branching as e, at warning level.
     */
    fun w(
        tag: String = DEFAULT_TAG,
        message: String? = DEFAULT_MESSAGE,
        throwable: Throwable? = null
    ) {
        if (isDebug()) {
            if (throwable == null) {
                message?.let { Log.w(tag, it) }
            } else {
                if (message == null) {
                    Log.w(tag, throwable.message, throwable)
                } else {
                    Log.w(tag, message, throwable)
                }
            }
        }
    }

    /**
     * Same branching as e, at info level; threadInfo also goes through this method.
     */
    fun i(
        tag: String = DEFAULT_TAG,
        message: String? = DEFAULT_MESSAGE,
        throwable: Throwable? = null
    ) {
        if (isDebug()) {
            if (throwable == null) {
                message?.let { Log.i(tag, it) }
            } else {
                if (message == null) {
                    Log.i(tag, throwable.message, throwable)
                } else {
                    Log.i(tag, message, throwable)
                }
            }
        }
    }

    /**
     * Same branching as e, at verbose level.
     */
    fun v(
        tag: String = DEFAULT_TAG,
        message: String? = DEFAULT_MESSAGE,
        throwable: Throwable? = null
    ) {
        if (isDebug()) {
            if (throwable == null) {
                message?.let { Log.v(tag, it) }
            } else {
                if (message == null) {
                    Log.v(tag, throwable.message, throwable)
                } else {
                    Log.v(tag, message, throwable)
                }
            }
        }
    }

    /**
     * Prefixes the message with MAIN_THREAD or WORKER_THREAD, depending on whether the caller is
     * on the main Looper's thread, and then logs at info level.
     */
    fun threadInfo(tag: String, message: String) {
        if (isDebug()) {
            if (Thread.currentThread().isMain()) {
                i(tag, "MAIN_THREAD: $message")
            } else {
                i(tag, "WORKER_THREAD: $message")
            }
        }
    }

    /**
     * Hard-coded to false, so every method in LOG returns without logging; this return value is
     * the one switch that turns output on.
     */
    private fun isDebug(): Boolean {
        return false
    }
}
