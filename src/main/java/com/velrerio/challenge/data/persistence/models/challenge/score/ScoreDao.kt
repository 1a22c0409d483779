/*
 * Declares Room queries over the ScoreEntity table, keyed by the renamed scoreId column or by
 * challengeId. The LD variants return LiveData that re-emits when the table changes; the others
 * run once on the calling thread.
 */
package com.velrerio.challenge.data.persistence.models.challenge.score

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.velrerio.challenge.data.persistence.models.BaseDao

@Dao
interface ScoreDao: BaseDao<ScoreEntity> {

    @Query("SELECT * FROM ScoreEntity")
    override fun loadLD(): LiveData<List<ScoreEntity>>

    @Query("SELECT * FROM ScoreEntity WHERE scoreId = :id")
    override fun getItemByIdLD(id: Long): LiveData<ScoreEntity?>

    @Query("SELECT * FROM ScoreEntity WHERE scoreId = :id")
    override fun getItemById(id: Long): ScoreEntity?

    @Query("SELECT * FROM ScoreEntity WHERE challengeId = :challengeId")
    fun getItemListByIdLD(challengeId: Long): LiveData<List<ScoreEntity>>

    @Query("SELECT * FROM ScoreEntity WHERE challengeId = :challengeId")
    fun getAllScoreById(challengeId: Long): List<ScoreEntity>

    /**
     * REPLACE also fires on the unique challengeId and date index, so a second score for the same
     * day deletes the old row; the returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    override fun insertOrReplace(item: ScoreEntity): Long

    @Update
    override fun update(item: ScoreEntity)

    @Delete
    override fun delete(item: ScoreEntity)
}
