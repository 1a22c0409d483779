/*
 * Defines the preset challenge templates offered when a challenge is created, and turns one of
 * them into a Challenge. Each entry sets an icon, a title, a result type and the tracking days.
 * NUMBER entries also set the task, amount, subject and comparison that make up their goal.
 * CategoriesAdapter lists Category.values() in declaration order, so the order of the entries here
 * sets the on-screen order and which position maps to which entry.
 */
package com.velrerio.challenge.flow.main.details.edit.category

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.velrerio.challenge.App
import com.velrerio.challenge.R
import com.velrerio.challenge.data.models.Challenge
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData
import com.velrerio.challenge.data.persistence.models.challenge.resulttype.ResultTypeNumberData.ResultTypeNumberCondition

/**
 * Entries with a BINARY resultType leave task, number, subject and condition zeroed, and
 * toChallenge never reads them.
 */
enum class Category(
    @DrawableRes
    val icon: Int,
    @StringRes
    val title: Int,
    @Challenge.ResultType
    val resultType: Int,
    val trackingDays: Int,
    @StringRes
    val task: Int,
    val number: Double,
    @StringRes
    val subject: Int,
    val condition: Int
) {
    /**
     * Example: this entry yields task "ate", number 2.0, subject "fruits", condition MORE_OR_EQUALS
     * and every day tracked.
     */
    MORE_FRUITS(
        R.drawable.ic_challenge_icon_fruits,
        R.string.category_more_fruits,
        Challenge.ResultType.NUMBER,
        Challenge.Week.FULL_WEEK,
        R.string.ate,
        2.0,
        R.string.fruits,
        ResultTypeNumberCondition.MORE_OR_EQUALS
    ),
    /**
     * Passes the literal 21 as trackingDays instead of Challenge.Week.FULL_WEEK; toChallenge
     * copies it unchanged.
     */
    GYM(
        R.drawable.ic_challenge_icon_gym,
        R.string.category_gym,
        Challenge.ResultType.BINARY,
        21,
        0,
        .0,
        0,
        0
    ),
    DRINK_WATER(
        R.drawable.ic_challenge_icon_water,
        R.string.category_drink_water,
        Challenge.ResultType.NUMBER,
        Challenge.Week.FULL_WEEK,
        R.string.drank,
        2.0,
        R.string.litres_of_water,
        ResultTypeNumberCondition.MORE_OR_EQUALS
    ),
    /**
     * Traced through toChallenge, this entry gives trackingDays 42 and number data with the task
     * from R.string.was_running, number 30.0, the subject from R.string.minutes and the condition
     * MORE_OR_EQUALS.
     */
    JOGGING(
        R.drawable.ic_challenge_icon_jogging,
        R.string.category_jogging,
        Challenge.ResultType.NUMBER,
        42,
        R.string.was_running,
        30.0,
        R.string.minutes,
        ResultTypeNumberCondition.MORE_OR_EQUALS
    ),
    LEARN(
        R.drawable.ic_challenge_icon_reading,
        R.string.category_learn,
        Challenge.ResultType.NUMBER,
        Challenge.Week.FULL_WEEK,
        R.string.was_learning,
        45.0,
        R.string.minutes,
        ResultTypeNumberCondition.MORE_OR_EQUALS
    ),
    LESS_SUGAR(
        R.drawable.ic_challenge_icon_less_sugar,
        R.string.category_less_sugar,
        Challenge.ResultType.BINARY,
        Challenge.Week.FULL_WEEK,
        0,
        .0,
        0,
        0
    ),
    LESS_SPEND(
        R.drawable.ic_challenge_icon_money,
        R.string.category_less_spend,
        Challenge.ResultType.BINARY,
        Challenge.Week.FULL_WEEK,
        0,
        .0,
        0,
        0
    ),
    NOT_DRINK_COFFEE(
        R.drawable.ic_challenge_icon_coffee,
        R.string.category_do_not_drink_coffee,
        Challenge.ResultType.BINARY,
        Challenge.Week.FULL_WEEK,
        0,
        .0,
        0,
        0
    ),
    /**
     * This is the only number-based entry whose condition is LESS_THEN.
     */
    LESS_SMOKING(
        R.drawable.ic_challenge_icon_no_smoke,
        R.string.category_less_smoking,
        Challenge.ResultType.NUMBER,
        Challenge.Week.FULL_WEEK,
        R.string.smoked,
        5.0,
        R.string.cigarettes,
        ResultTypeNumberCondition.LESS_THEN
    ),
    /**
     * As the last entry, this is the last row in CategoriesAdapter.
     */
    LESS_SOCIALS(
        R.drawable.ic_challenge_icon_social,
        R.string.category_less_social_networks,
        Challenge.ResultType.BINARY,
        Challenge.Week.FULL_WEEK,
        0,
        .0,
        0,
        0
    );

    /**
     * Builds a new Challenge on every call. It resolves the title, task and subject through
     * App.instance, so the strings follow the locale in use at call time, and the Challenge stores
     * text rather than resource ids. The steps run in this order: the title through the
     * constructor, then the picture, the result type, the goal data for NUMBER entries only, and
     * the tracking days.
     */
    fun toChallenge(): Challenge {
        return Challenge(
            title = App.instance.getString(title)
        ).also { challenge ->
            challenge.setResourcePicture(icon)
            // Must stay before the NUMBER check below, which reads this value back from challenge.
            challenge.resultType = resultType
            // Number-based result types carry their preset task, amount and subject
            if (challenge.resultType == Challenge.ResultType.NUMBER) {
                // For any result type other than NUMBER, resultTypeNumberData is left as Challenge
                // sets it.
                challenge.resultTypeNumberData = ResultTypeNumberData(
                    task = App.instance.getString(task),
                    number = number,
                    subject = App.instance.getString(subject),
                    condition = condition
                )
            }
            // Copied for every entry, whether it is binary or number-based.
            challenge.trackingDays = trackingDays
        }
    }
}
