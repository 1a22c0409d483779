/*
 * Stores Score models through a ScoreDao from Kodein and a ScoreEntityConverter, relying on
 * BaseRepositoryImpl for single-item reads, saving and deletion. The two list lookups pass the id
 * unchanged to two different DAO queries and convert the resulting entities in bulk.
 */
package com.velrerio.challenge.data.persistence.repositories

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import com.velrerio.challenge.App
import com.velrerio.challenge.data.persistence.converters.BaseEntityConverter
import com.velrerio.challenge.data.persistence.converters.ScoreEntityConverter
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.data.persistence.models.challenge.score.ScoreDao
import com.velrerio.challenge.data.persistence.models.challenge.score.ScoreEntity

import org.kodein.di.generic.instance

class ScoreRepositoryImpl : BaseRepositoryImpl<Score, ScoreEntity, ScoreDao>(),
        ScoreRepository {

    /**
     * Resolved from App.kodein only on first access.
     */
    // Renamed on the JVM: its getter would clash with getDao().
    @get:JvmName("daoInstance")
    private val dao: ScoreDao by App.kodein.instance()
    private val converter: BaseEntityConverter<Score, ScoreEntity> = ScoreEntityConverter()
    override fun getConverter(): BaseEntityConverter<Score, ScoreEntity> {
        return converter
    }

    override fun getDao(): ScoreDao {
        return dao
    }

    /**
     * Conversion reruns on every emission of the DAO's LiveData.
     */
    override fun loadListLD(id: Long): LiveData<List<Score>> =
            Transformations.map(getDao().getItemListByIdLD(id)) { getConverter().entitiesToModels(it) }

    /**
     * Runs the DAO query at once on the calling thread and returns a converted snapshot that does
     * not update later.
     */
    override fun loadList(id: Long): List<Score> =
            getConverter().entitiesToModels(getDao().getAllScoreById(id))
}
