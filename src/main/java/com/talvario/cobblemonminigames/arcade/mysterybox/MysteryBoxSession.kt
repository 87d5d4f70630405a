/*
 * Tracks one Mystery Box round. startRound stores the rewards and enters CHOOSING, selectBox
 * records the pick and enters REVEALING with its tick counter reset, and reset returns to IDLE.
 */
package com.talvario.cobblemonminigames.arcade.mysterybox

import com.talvario.cobblemonminigames.arcade.Session
import net.minecraft.class_1799

class MysteryBoxSession : Session() {
    enum class GameState {
        IDLE,
        CHOOSING,
        REVEALING,
        SELECTED_RESULT,
        RESULT,
    }

    var state: GameState = GameState.IDLE
    var boxRewards: List<class_1799> = emptyList()
    /**
     * -1 means no box has been chosen. selectBox does not check that the index is in range.
     */
    var selectedIndex: Int = -1
    var revealTicks: Int = 0
    var cooldownToClear: Int = 0

    override fun reset() {
        state = GameState.IDLE
        boxRewards = emptyList()
        selectedIndex = -1
        revealTicks = 0
        cooldownToClear = 0
        spinning = false
    }

    fun startRound(rewards: List<class_1799>) {
        boxRewards = rewards
        selectedIndex = -1
        revealTicks = 0
        cooldownToClear = 0
        state = GameState.CHOOSING
        spinning = true
    }

    fun selectBox(index: Int) {
        selectedIndex = index
        state = GameState.REVEALING
        revealTicks = 0
    }
}
