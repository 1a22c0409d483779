/*
 * Exercises ChallengeProvider and ScoreProvider end to end: every Challenge field is
 * round-tripped, and per-state lists must come paired with today's score. Scores are updated,
 * replaced and deleted, and success percentages are checked. Blocking provider calls go through
 * bg() on a joined worker thread, and LiveData results go through await(), which pumps the main
 * looper until a value arrives.
 */
package com.velrerio.challenge

import androidx.lifecycle.LiveData
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.models.Challenge.State
import com.velrerio.challenge.data.models.ChallengeToday
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData
import com.velrerio.challenge.data.persistence.models.challenge.score.Score
import com.velrerio.challenge.data.persistence.models.challenge.score.Score.ScoreType.Companion.NO
import com.velrerio.challenge.data.persistence.models.challenge.score.Score.ScoreType.Companion.YES
import org.junit.Assert.assertEquals
import org.junit.Test
import org.threeten.bp.LocalDate
import java.util.Date
import kotlin.concurrent.thread

/** The data layer on the real database, through the providers App.kodein binds. */
class DataTest : AppTest() {

    @Test
    fun challengeReadsBackEqualUpdatesAndDeletes() {
        // Millisecond parts in both dates, plus quotes and a comma in the task, check that
        // DateConverter and the JSON column keep values exactly.
        val goal = save(Challenge(title = "Water", description = "daily", color = 7,
            resultType = Challenge.ResultType.NUMBER, trackingDays = Challenge.Week.MONDAY or Challenge.Week.SUNDAY,
            notificationTime = 27000000, createdAt = Date(1_500_000_000_123), updatedAt = Date(1_600_000_000_456),
            state = State.ARCHIVED, position = 4,
            resultTypeNumberData = ResultTypeNumberData("drank \"fresh\", cold", 2.5, "litres", 2)))
        val plain = save(Challenge(title = "Gym", updatedAt = null))
        assertEquals(goal, bg { challenges.getItemById(goal.id) })
        assertEquals(plain, challenges.getItemByIdLD(plain.id).await())

        goal.title = "Tea"
        // Saving an existing challenge returns its own id, so the save updates the row rather than
        // inserting a copy.
        assertEquals(goal.id, bg { challenges.saveItem(goal) })
        bg { challenges.delete(plain) }
        assertEquals(listOf(goal), challenges.loadLD().await())
    }

    @Test
    fun challengesOfStateComeOnceWithTodaysScoreInDaoOrder() {
        val unscored = save(Challenge(title = "a", position = 0))
        val failed = save(Challenge(title = "b", position = 1))
        val done = save(Challenge(title = "c", position = 2))
        val archived = save(Challenge(title = "d", position = 3, state = State.ARCHIVED))
        // Each challenge has at most one score dated today. done also has yesterday's NO, and
        // unscored has only yesterday's YES, which must not count as today's.
        score(unscored, 1, YES)
        score(done, 1, NO)
        val failedToday = score(failed, 0, NO)
        val doneToday = score(done, 0, YES)

        // Active: today's result highest first, unscored last; another day's score is not today's.
        val active = listOf(ChallengeToday(failed, failedToday), ChallengeToday(done, doneToday),
            ChallengeToday(unscored))
        // Each challenge appears once although done has two scores. failed, with NO today, comes
        // before done, with YES today.
        assertEquals(active, challenges.loadChallengesLD(State.ACTIVE).await())
        assertEquals(listOf(ChallengeToday(archived)), challenges.loadChallengesLD(State.ARCHIVED).await())
        // ALL lists the active rows and then archived d, which has no score.
        assertEquals(active + ChallengeToday(archived), challenges.loadChallengesLD(State.ALL).await())
    }

    @Test
    fun scoresOfOneChallengeUpdateReplaceAndDelete() {
        val mine = save(Challenge(title = "a"))
        val yesterday = score(mine, 1, YES)
        val today = score(mine, 0, YES)
        score(save(Challenge(title = "b")), 0, YES)
        // The other challenge's score must be excluded, and the lists are compared as sets because
        // their order is not asserted.
        assertEquals(setOf(yesterday, today), bg { scores.loadItems(mine.id) }.toSet())

        today.result = NO
        assertEquals(today.id, bg { scores.saveItem(today) })
        assertEquals(setOf(yesterday, today), scores.loadItemsLD(mine.id).await().toSet())
        // The list and the reminder save a new score each time: it replaces that day's one.
        val again = score(mine, 0, YES)
        bg { scores.delete(yesterday) }
        // Only again is left: saving it replaced today's earlier score, and yesterday's score was
        // deleted.
        assertEquals(listOf(again), bg { scores.loadItems(mine.id) })
    }

    @Test
    fun percentsCountSuccessesByResultType() {
        val number = save(Challenge(resultType = Challenge.ResultType.NUMBER,
            resultTypeNumberData = ResultTypeNumberData(number = 2.0,
                condition = ResultTypeNumberData.ResultTypeNumberCondition.MORE_OR_EQUALS)))
        // The index is days ago. Results 1, 2, 5, 0 measured against at least 2.0 succeed twice,
        // so 2 of 4 gives 50.
        listOf(1, 2, 5, 0).forEachIndexed { daysAgo, result -> score(number, daysAgo, result) }
        val binary = save(Challenge())
        listOf(YES, NO, YES).forEachIndexed { daysAgo, result -> score(binary, daysAgo, result) }
        assertEquals(50, bg { number.getPercents(scores) })
        // YES, NO, YES is 2 of 3, and the expected 66 means the fraction is truncated, not
        // rounded.
        assertEquals(66, bg { binary.getPercents(scores) })
    }

    private fun score(challenge: Challenge, daysAgo: Int, result: Int): Score {
        // LocalDate.toString gives the yyyy-MM-dd form, counted back from today.
        val score = Score(date = LocalDate.now().minusDays(daysAgo.toLong()).toString(), createdAt = Date(),
            result = result, challengeId = challenge.id)
        score.id = bg { scores.saveItem(score) }
        return score
    }

    /** Room refuses queries on the main thread, which is the test's. */
    private fun <T> bg(block: () -> T): T {
        var result: Result<T>? = null
        // runCatching keeps a failure from the worker, and getOrThrow rethrows it on the test
        // thread so that it fails the test.
        thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    private fun <T> LiveData<T>.await(): T {
        // The empty observer makes the LiveData active so that Room runs its query, and it stays
        // attached afterwards.
        observeForever { }
        waitFor { value != null }
        return value!!
    }
}
