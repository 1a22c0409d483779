/*
 * Keeps a delegated property's value behind a WeakReference, so reading it gives null once the
 * object is garbage-collected; assigning null drops the reference entirely.
 */
package com.velrerio.challenge.utils

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate that keeps its value only through a weak reference.
 */
class WeakRef<T: Any> (obj: T? = null) : ReadWriteProperty<Any?, T?> {

  private var wref =
    if (null != obj) WeakReference<T>(obj)
    else null

  override fun getValue(thisRef: Any?, property: KProperty<*>): T? = wref?.get()


  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
    wref =
      if (null != value) WeakReference<T>(value)
      else null
  }
}
