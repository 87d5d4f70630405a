package com.talvario.cobblemonminigames.arcade.slotmachine

import com.talvario.cobblemonminigames.arcade.Session

/**
 * Server state of one player's slot machine. spinning (from Session) is true from the spin until
 * the third reel stops.
 */
class SlotMachineSession : Session() {
    var screenOpen: Boolean = false
    var bet: Int = 0
    /**
     * Coins paid by the last resolved spin; 0 once a new bet or spin starts.
     */
    var score: Int = 0
    var infoOpen: Boolean = false
    var stoppedMask: Int = 0
    var lineMask: Int = 0
    var pikaPowerBolts: Int = 0
    var reelTimeActive: Boolean = false
    var reelTimeDraw: Int = 0
    var reelTimeSpinsLeft: Int = 0
    var reelTimeSceneTicks: Int = 0
    var reelSpeedPixels: Int = 8
    var reelPositions: IntArray = IntArray(3)
    var reelExtraTurns: IntArray = IntArray(3)
    var message: String = "INSERT BET"

    /**
     * Restores every field to the same value as its declaration.
     */
    override fun reset() {
        screenOpen = false
        bet = 0
        score = 0
        infoOpen = false
        stoppedMask = 0
        lineMask = 0
        pikaPowerBolts = 0
        reelTimeActive = false
        reelTimeDraw = 0
        reelTimeSpinsLeft = 0
        reelTimeSceneTicks = 0
        reelSpeedPixels = 8
        reelPositions = IntArray(3)
        reelExtraTurns = IntArray(3)
        message = "INSERT BET"
        spinning = false
    }
}
