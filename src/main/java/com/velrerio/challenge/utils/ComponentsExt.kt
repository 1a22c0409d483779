/*
 * Extension helpers for views and system services: hiding the soft keyboard, lambda listeners for
 * text edits, animation end and page selection, visibility shortcuts, Glide image loading, colour
 * lookup and typed SharedPreferences writes. The text and page helpers add a new listener on each
 * call, so calling them twice fires both callbacks. The animator helper uses setListener, which
 * replaces any listener set earlier.
 */
package com.velrerio.challenge.utils

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

const val NO_FLAGS = 0

fun Activity.hideKeyboard() {
    // Does nothing when no view has focus, because the window token comes from the focused view.
    currentFocus?.let {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(it.windowToken, NO_FLAGS)
    }
}

fun Fragment.hideKeyboard() {
    // Does nothing when the fragment is not attached to an activity.
    activity?.hideKeyboard()
}

fun EditText.onChange(cb: (String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editText: Editable?) {
            // Receives the whole text after every edit; typing "ab" calls cb("a") and then
            // cb("ab").
            cb(editText.toString())
        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun ViewPropertyAnimator.onAnimationEnd(listener: () -> Unit): ViewPropertyAnimator {
    val listenerWrapper = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        // The wrapper detaches itself after running, so a later animation on the same view's
        // animator does not call listener again.
        override fun onAnimationEnd(animation: Animator?) {
            listener()
            setListener(null)
        }

        // A cancelled animation only detaches the wrapper, and listener is not called.
        override fun onAnimationCancel(animation: Animator?) {
            setListener(null)
        }

        override fun onAnimationStart(animation: Animator?) {
        }
    }
    setListener(listenerWrapper)
    // Returns the same animator so calls can be chained.
    return this
}

fun ViewPager.onPageSelected(listener: (page: Int) -> Unit) {
    addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
            listener(position)
        }
    })
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.setVisibility(visible: Boolean) {
    // false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun ImageView.loadImage(path: String?) {
    // Uses the GlideApp API generated from the app's GlideModule and crops the image to fill the
    // view.
    GlideApp.with(this)
        .load(path)
        .centerCrop()
        .into(this)
}

fun Context.color(@ColorRes id: Int) = ContextCompat.getColor(this, id)

fun SharedPreferences.saveValue(key: String, value: Any) {
    var sharedPrefEdit = edit()
    // Values that are not Int, Float, String or Boolean match no branch, yet the unchanged edit is
    // still applied.
    when (value) {
        is Int -> sharedPrefEdit = sharedPrefEdit.putInt(key, value)
        is Float -> sharedPrefEdit = sharedPrefEdit.putFloat(key, value)
        is String -> sharedPrefEdit = sharedPrefEdit.putString(key, value)
        is Boolean -> sharedPrefEdit = sharedPrefEdit.putBoolean(key, value)
    }
    // apply updates the in-memory values at once and writes them to disk asynchronously.
    sharedPrefEdit.apply()
}
