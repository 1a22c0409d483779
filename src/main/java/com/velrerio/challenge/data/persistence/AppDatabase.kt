/*
 * Declares the Room database over the challenge and score tables and registers the converters for
 * dates and number data. It exposes a single lazily built instance, stored in a file named
 * "challenge", through the companion object. The schema is at version 2, so an existing version-1
 * file is upgraded by the registered migration, which adds the position column.
 */
package com.velrerio.challenge.data.persistence

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.velrerio.challenge.App
import com.velrerio.challenge.data.persistence.converters.DateConverter
import com.velrerio.challenge.data.persistence.converters.ResultTypeNumberDataConverter
import com.velrerio.challenge.data.persistence.models.challenge.ChallengeDao
import com.velrerio.challenge.data.persistence.models.challenge.ChallengeEntity
import com.velrerio.challenge.data.persistence.models.challenge.score.ScoreDao
import com.velrerio.challenge.data.persistence.models.challenge.score.ScoreEntity

@Database(entities = [ChallengeEntity::class, ScoreEntity::class], version = 2)
@TypeConverters(DateConverter::class, ResultTypeNumberDataConverter::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun challengeDao(): ChallengeDao
    abstract fun scoreDao(): ScoreDao

    companion object {

        /**
         * Adds position as DEFAULT 0 NOT NULL so that existing rows get a value, matching the
         * non-null Int field that defaults to 0 in ChallengeEntity.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ChallengeEntity ADD COLUMN position INTEGER DEFAULT 0 NOT NULL")
          }
        }

        /**
         * Built on first access from App.instance, so the application must already be set up by
         * then; every later access reuses the same instance.
         */
        val database by lazy {
            Room.databaseBuilder(
                App.instance,
                AppDatabase::class.java,
                "challenge"
            ).addMigrations(MIGRATION_1_2).build()
        }
    }
}
