/*
 * Holds one player's Higher/Lower progress: startRound shows a number and enters PLAYING,
 * prepareNext stores the drawn next number and the guess and enters REVEALING, and reset returns
 * every field to IDLE defaults.
 */
package com.talvario.cobblemonminigames.arcade.higherlower

import com.talvario.cobblemonminigames.arcade.Session

class HigherLowerSession : Session() {

    enum class GameState {
        IDLE, PLAYING, REVEALING, RESULT_WIN, RESULT_LOSE, RESULT_PUSH
    }

    enum class Choice {
        HIGHER, LOWER
    }

    var currentNumber = 0
    var nextNumber = 0
    var streak = 0
    var state = GameState.IDLE
    var revealTicks = 0
    var cooldownToClear = 0
    var choice: Choice? = null

    override fun reset() {
        currentNumber = 0
        nextNumber = 0
        streak = 0
        state = GameState.IDLE
        revealTicks = 0
        cooldownToClear = 0
        choice = null
        spinning = false
    }

    /**
     * Streak and choice are kept, so a run carries over between rounds; nextNumber 0 lies outside
     * 1..12 and marks that no next number is drawn yet.
     */
    fun startRound(number: Int) {
        currentNumber = number
        nextNumber = 0
        state = GameState.PLAYING
        spinning = true
    }

    fun prepareNext(number: Int, playerChoice: Choice) {
        nextNumber = number
        choice = playerChoice
        state = GameState.REVEALING
        revealTicks = 0
        cooldownToClear = 0
    }

    /**
     * At the edges of the range one guess cannot win: with currentNumber 12 higher is impossible,
     * and with 1 lower is.
     */
    fun isHigherPossible(): Boolean = currentNumber < HigherLowerEngine.MAX_NUMBER

    fun isLowerPossible(): Boolean = currentNumber > HigherLowerEngine.MIN_NUMBER
}
