package com.velrerio.challenge.flow.main.details.edit.info

import com.velrerio.challenge.data.models.Challenge

interface BaseInfo {

    /**
     * Non-null, so every implementer must always supply a Challenge.
     */
    val baseInfo: Challenge

}
