/*
 * Base ViewModel that runs coroutines on the main dispatcher under one Job, and exposes progress
 * and alert messages as LiveData for an observing view.
 */
package com.velrerio.challenge.base

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class BaseVM : androidx.lifecycle.ViewModel(), CoroutineScope {
    private var job: Job = Job()

    val progressLiveData = androidx.lifecycle.MutableLiveData<Boolean>()
    val alertMessage = androidx.lifecycle.MutableLiveData<String>()

    protected fun showProgress() {
        progressLiveData.value = true
    }

    protected fun hideProgress() {
        progressLiveData.value = false
    }

    override val coroutineContext
        get() = job + Dispatchers.Main

    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }
}
