package com.talvario.cobblemonminigames.arcade.derby

import com.talvario.cobblemonminigames.arcade.Session

/**
 * Per-player derby state. The starting values are the ones DerbyController.prepareNextRace sets,
 * so a new session begins at racer selection; open() generates the field while racers is empty.
 */
class DerbySession : Session() {
    var screenOpen = false
    var racers: MutableList<DerbyRacer> = mutableListOf()
    var phase = DerbyController.PHASE_SELECT
    var menuPosition = 0
    var selectedRacer = 0
    var bet = 0
    var potentialWin = 0
    var lastWin = 0
    var delay = 0
    var countdownTicks = 0
    var tickCounter = 0
    var message = "SELECT"
    /**
     * One entry per racer: 2 for first place, 1 for second, 0 otherwise.
     */
    var placements: MutableList<Int> = MutableList(6) { 0 }

    /**
     * Restores every field to its declared value, so the next open() rolls a new field.
     */
    override fun reset() {
        screenOpen = false
        racers = mutableListOf()
        phase = DerbyController.PHASE_SELECT
        menuPosition = 0
        selectedRacer = 0
        bet = 0
        potentialWin = 0
        lastWin = 0
        delay = 0
        countdownTicks = 0
        tickCounter = 0
        message = "SELECT"
        placements = MutableList(6) { 0 }
        spinning = false
    }
}
