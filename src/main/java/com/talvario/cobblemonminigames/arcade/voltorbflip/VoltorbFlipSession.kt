/*
 * Holds one player's Voltorb Flip state on top of Session: cursor position, level, three winnings
 * counters, phase, timers, a message and a 25-cell board of values, shown flags and notes. reset
 * puts every field back to its starting value and also clears the inherited spinning flag.
 */
package com.talvario.cobblemonminigames.arcade.voltorbflip

import com.talvario.cobblemonminigames.arcade.Session

class VoltorbFlipSession : Session() {
    var level: Int = 1
    var cursorX: Int = 2
    var cursorY: Int = 2
    var writeValue: Int = 0
    var winnings: Int = 0
    var bankedWinnings: Int = 0
    var boardWinnings: Int = 0
    var phase: Int = VoltorbFlipController.PHASE_READY
    var resultTicks: Int = 0
    var tickCounter: Int = 0
    var screenOpen: Boolean = false
    var message: String = "READY"
    /**
     * values starts empty while shown and notes are pre-sized to 25 entries, so values must be
     * filled before anything indexes it.
     */
    var values: MutableList<Int> = ArrayList()
    var shown: MutableList<Boolean> = MutableList(25) { false }
    var notes: MutableList<Int> = MutableList(25) { 0 }

    override fun reset() {
        level = 1
        cursorX = 2
        cursorY = 2
        writeValue = 0
        winnings = 0
        bankedWinnings = 0
        boardWinnings = 0
        phase = VoltorbFlipController.PHASE_READY
        resultTicks = 0
        tickCounter = 0
        screenOpen = false
        message = "READY"
        // Fresh lists are assigned rather than cleared, so any reference held elsewhere to the old
        // lists keeps its old contents.
        values = ArrayList()
        shown = MutableList(25) { false }
        notes = MutableList(25) { 0 }
        spinning = false
    }
}
