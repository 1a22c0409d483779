/*
 * Sets up process-wide state when the application starts, before any activity: it records the
 * application object and builds the dependency container that other code reads through the
 * companion. Three named modules bind DAOs, repositories and providers, and the container imports
 * all of them. Every binding is a singleton, so each object is built on its first request and
 * reused after that.
 */
package com.velrerio.challenge

import android.app.Application
import com.velrerio.challenge.data.persistence.AppDatabase
import com.velrerio.challenge.data.persistence.models.challenge.ChallengeDao
import com.velrerio.challenge.data.persistence.models.challenge.score.ScoreDao
import com.velrerio.challenge.data.persistence.repositories.ChallengeRepositoryImpl
import com.velrerio.challenge.data.persistence.repositories.ScoreRepositoryImpl
import com.velrerio.challenge.data.persistence.repositories.ChallengeRepository
import com.velrerio.challenge.data.persistence.repositories.ScoreRepository
import com.velrerio.challenge.data.providers.ChallengeProvider
import com.velrerio.challenge.data.providers.ChallengeProviderImpl
import com.velrerio.challenge.data.providers.ScoreProvider
import com.velrerio.challenge.data.providers.ScoreProviderImpl
import com.jakewharton.threetenabp.AndroidThreeTen
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

class App : Application() {
    companion object {

        /**
         * Assigned in onCreate; reading it earlier throws, since a lateinit property has no value
         * until it is set.
         */
        lateinit var instance: App
            private set

        lateinit var kodein: Kodein
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Loads time-zone data for the ThreeTen date library first, so code that later uses its
        // date types finds it ready.
        AndroidThreeTen.init(this)
        val daoModule = Kodein.Module("Daos") {
            // The singleton lambda runs only on the first retrieval of a ChallengeDao, so the
            // database is not touched while onCreate runs.
            bind<ChallengeDao>() with singleton { AppDatabase.database.challengeDao() }
            bind<ScoreDao>() with singleton { AppDatabase.database.scoreDao() }
        }
        val repositoriesModule = Kodein.Module("Repositories") {
            bind<ChallengeRepository>() with singleton { ChallengeRepositoryImpl() }
            bind<ScoreRepository>() with singleton { ScoreRepositoryImpl() }
        }
        val providerModule = Kodein.Module("Providers") {
            bind<ChallengeProvider>() with singleton { ChallengeProviderImpl() }
            bind<ScoreProvider>() with singleton { ScoreProviderImpl() }
        }
        kodein = Kodein {
            import(daoModule)
            import(repositoriesModule)
            import(providerModule)
        }
    }
}
