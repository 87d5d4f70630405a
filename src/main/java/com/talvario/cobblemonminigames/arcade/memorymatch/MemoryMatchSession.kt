/*
 * Holds one player's Memory Match round: the card layout, which cards are matched, the current one
 * or two picks, the mistake and match counters, and the reward. startRound loads a layout, clears
 * the counters and moves to PLAYING. reset returns everything to IDLE. isRevealed works out which
 * cards show their face from the matched flags and the two picks.
 */
package com.talvario.cobblemonminigames.arcade.memorymatch

import com.talvario.cobblemonminigames.arcade.Session
import net.minecraft.class_1799

/**
 * Session state for Memory Match.
 */
class MemoryMatchSession : Session() {
    enum class GameState {
        IDLE,
        PLAYING,
        REVEALING_MISMATCH,
        RESULT
    }

    var state: GameState = GameState.IDLE
    var cards: MutableList<Int> = mutableListOf()
    /**
     * Uses the same indices as cards and is sized CARD_COUNT. isRevealed reads it directly, so any
     * index passed there must be 0 until CARD_COUNT.
     */
    var matched: BooleanArray = BooleanArray(MemoryMatchEngine.CARD_COUNT)
    /**
     * -1 means no pick yet. Card indices start at 0, so -1 never matches one and isRevealed treats
     * the slot as empty.
     */
    var firstSelection: Int = -1
    var secondSelection: Int = -1

    /** Countdown for REVEALING_MISMATCH. */
    var mismatchTicks: Int = 0
    var cooldownToClear: Int = 0
    var mistakes: Int = 0
    var matches: Int = 0
    var reward: class_1799 = class_1799.field_8037

    override fun reset() {
        state = GameState.IDLE
        cards.clear()
        matched = BooleanArray(MemoryMatchEngine.CARD_COUNT)
        firstSelection = -1
        secondSelection = -1
        mismatchTicks = 0
        cooldownToClear = 0
        mistakes = 0
        matches = 0
        reward = class_1799.field_8037
        spinning = false
    }

    /** Starts a new round with the given card layout. */
    fun startRound(cardLayout: List<Int>) {
        // Copies the layout into a new list, so this round's list is separate from the caller's.
        cards = cardLayout.toMutableList()
        matched = BooleanArray(MemoryMatchEngine.CARD_COUNT)
        firstSelection = -1
        secondSelection = -1
        mismatchTicks = 0
        cooldownToClear = 0
        mistakes = 0
        matches = 0
        reward = class_1799.field_8037
        state = GameState.PLAYING
        // startRound sets the inherited spinning flag and reset clears it.
        spinning = true
    }

    /** Whether the card at [index] is currently showing its face (matched or selected). */
    fun isRevealed(index: Int): Boolean =
        matched[index] || firstSelection == index || secondSelection == index
}
