/*
 * Serves scores by forwarding to a ScoreRepository taken from App.kodein through a property
 * delegate.
 */
package com.velrerio.challenge.data.providers

import androidx.lifecycle.LiveData
import com.velrerio.challenge.App
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.data.persistence.repositories.ScoreRepository
import org.kodein.di.generic.instance

class ScoreProviderImpl : BaseProviderImpl<Score, ScoreRepository>(), ScoreProvider {

    override val repository: ScoreRepository by App.kodein.instance()

    /**
     * The plain list is returned directly by the repository call, while loadItemsLD gives a stream
     * instead.
     */
    override fun loadItems(id: Long): List<Score> = repository.loadList(id)

    override fun loadItemsLD(id: Long): LiveData<List<Score>> = repository.loadListLD(id)

}
