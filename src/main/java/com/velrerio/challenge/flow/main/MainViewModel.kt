/*
 * Empty view model that fills MainActivity's type parameter for BaseVM.
 */
package com.velrerio.challenge.flow.main

import com.velrerio.challenge.base.BaseVM

class MainViewModel : BaseVM()
