package com.velrerio.challenge.data.persistence.models.challenge.score

import androidx.lifecycle.LiveData
import com.velrerio.challenge.data.persistence.models.BaseDao

/**
 * Methods ending in LD return LiveData. The others return their results directly to the caller.
 */
interface ScoreDao: BaseDao<ScoreEntity> {

    override fun loadLD(): LiveData<List<ScoreEntity>>

    override fun getItemByIdLD(id: Long): LiveData<ScoreEntity?>

    fun getItemById(id: Long): ScoreEntity?

    fun getIteListByIdLD(id: Long): LiveData<List<ScoreEntity>>

    fun getAllScoreById(id: Long): List<ScoreEntity>

    fun insertOrReplace(score: ScoreEntity): Long

    fun update(score: ScoreEntity)

    fun delete(score: ScoreEntity)
}
