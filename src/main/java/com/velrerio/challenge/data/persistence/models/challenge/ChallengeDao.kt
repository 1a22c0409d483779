/*
 * A Room DAO for challenge rows that overrides the BaseDao operations with concrete queries and
 * adds state-filtered lists. One of those lists is joined with a given day's scores. Room
 * refreshes the LiveData results whenever the queried tables change.
 */
package com.velrerio.challenge.data.persistence.models.challenge

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import com.velrerio.challenge.data.persistence.models.BaseDao

/**
 * DAO for Challenges
 */
@Dao
interface ChallengeDao : BaseDao<ChallengeEntity> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    override fun insertOrReplace(item: ChallengeEntity): Long

    @Update
    override fun update(item: ChallengeEntity)

    @Delete
    override fun delete(item: ChallengeEntity)

    @Query("SELECT * FROM ChallengeEntity WHERE id = :id")
    override fun getItemByIdLD(id: Long): LiveData<ChallengeEntity?>

    @Query("SELECT * FROM ChallengeEntity WHERE id = :id")
    override fun getItemById(id: Long): ChallengeEntity?

    @Query("SELECT * FROM ChallengeEntity")
    override fun loadLD(): LiveData<List<ChallengeEntity>>

    /**
     * Lists the challenges in the given state in position order.
     */
    @Transaction
    @Query(
        """
        SELECT * 
        FROM ChallengeEntity
        WHERE state = :state
        ORDER BY position
    """
    )
    fun loadChallengesLD(state: Int): LiveData<List<ChallengeEntity>>

    /**
     * The LEFT JOIN keeps challenges that have no score on date, giving them null score columns.
     * For state 1, rows sort by result descending; for state 2, they sort ascending. Position
     * breaks ties and decides the order for any other state. Example with state 1 and results 5, 3
     * and none: the order is 5, 3, then the unscored challenge, since SQLite sorts NULL lowest.
     */
    @Transaction
    @Query(
        """
        SELECT * 
        FROM ChallengeEntity
        LEFT JOIN ScoreEntity ON ChallengeEntity.id = ScoreEntity.challengeId 
            AND :date = ScoreEntity.date
        WHERE ChallengeEntity.state = :state
        ORDER BY 
            CASE WHEN ChallengeEntity.state = 1 THEN ScoreEntity.result END DESC, 
            CASE WHEN ChallengeEntity.state = 2 THEN ScoreEntity.result END ASC,
            ChallengeEntity.position
    """
    )
    fun loadChallengesTodayLD(state: Int, date: String): LiveData<List<ChallengeTodayEntity>>

}
