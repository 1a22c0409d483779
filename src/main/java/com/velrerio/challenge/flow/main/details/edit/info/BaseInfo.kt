/*
 * Declares a contract that supplies a challenge, which may be null.
 */
package com.velrerio.challenge.flow.main.details.edit.info

import com.velrerio.challenge.data.models.Challenge

interface BaseInfo {

    fun getBaseInfo(): Challenge?

}
