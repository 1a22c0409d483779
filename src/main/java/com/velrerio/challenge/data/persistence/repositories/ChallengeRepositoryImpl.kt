/*
 * Backs Challenge storage with a ChallengeDao obtained from Kodein and a ChallengeEntityConverter,
 * inheriting the generic read, save and delete paths from BaseRepositoryImpl. Its one extra query
 * asks the DAO for challenges in a given state as of today. It turns each result row into a
 * ChallengeToday, converting the row's challenge with the main converter and its score, if any,
 * with a separate ScoreEntityConverter.
 */
package com.velrerio.challenge.data.persistence.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.velrerio.challenge.App
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.models.ChallengeToday
import com.velrerio.challenge.data.persistence.converters.BaseEntityConverter
import com.velrerio.challenge.data.persistence.converters.ChallengeEntityConverter
import com.velrerio.challenge.data.persistence.converters.ScoreEntityConverter
import com.velrerio.challenge.data.persistence.models.challenge.ChallengeDao
import com.velrerio.challenge.data.persistence.models.challenge.ChallengeEntity
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.data.persistence.models.challenge.score.ScoreEntity
import com.prolificinteractive.materialcalendarview.CalendarDay

import org.kodein.di.generic.instance

class ChallengeRepositoryImpl : BaseRepositoryImpl<Challenge, ChallengeEntity, ChallengeDao>(),
        ChallengeRepository {

    /**
     * Resolved lazily from App.kodein on first use, not at construction.
     */
    // Renamed on the JVM: its getter would clash with getDao().
    @get:JvmName("daoInstance")
    private val dao: ChallengeDao by App.kodein.instance()
    private val converter: BaseEntityConverter<Challenge, ChallengeEntity> = ChallengeEntityConverter()
    /**
     * Used only to convert the optional score carried by each row in loadChallengesLD.
     */
    private val scoreConverter: BaseEntityConverter<Score, ScoreEntity> = ScoreEntityConverter()
    override fun getConverter(): BaseEntityConverter<Challenge, ChallengeEntity> {
        return converter
    }

    override fun getDao(): ChallengeDao {
        return dao
    }

    /**
     * Today's date string is computed once, when this is called, so the returned LiveData keeps
     * using that date even after the day changes.
     */
    override fun loadChallengesLD(@Challenge.State state: Int): LiveData<List<ChallengeToday>> =
            Transformations.map(dao.loadChallengesTodayLD(state, CalendarDay.today().date.toString())) { challengesTodayList ->
                challengesTodayList.map {
                    // A row with a null score yields a ChallengeToday whose score is null, while
                    // its challenge is still converted.
                    ChallengeToday(
                            getConverter().entityToModel(it.challenge),
                            it.score?.let { scoreConverter.entityToModel(it) }
                    )
                }
            }
}
