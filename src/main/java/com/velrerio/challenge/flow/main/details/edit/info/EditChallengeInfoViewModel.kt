/*
 * Declares a view model that adds nothing to BaseVM.
 */
package com.velrerio.challenge.flow.main.details.edit.info

import com.velrerio.challenge.base.BaseVM

class EditChallengeInfoViewModel : BaseVM() {

}
