/*
 * Holds the changing state of one slot machine game: the visible 3x3 grid, the symbol strip and
 * position for each of three reels, tick counters, per-reel spinning flags, queued rewards and
 * winning lines. reset returns every field to its starting value.
 */
package com.talvario.cobblemonminigames.arcade.slotmachine.old

import com.talvario.cobblemonminigames.arcade.Session

class SlotMachineSession : Session() {
    // 3x3 grid of visible symbols
    var reels: Array<Array<SlotSymbol?>> = Array(3) { arrayOfNulls(3) }
    var reelStrips: Array<List<SlotSymbol>> = Array(3) { emptyList() }
    var reelPositions: IntArray = IntArray(3) { 0 }
    var elapsedTicks: Int = 0
    var cooldownToClear: Int = -1

    var spinningReels: BooleanArray = BooleanArray(3) { false }
    var pendingRewards: MutableList<WinningLine> = mutableListOf()
    var winningLines: List<WinningLine> = emptyList()

    override fun reset() {
        reels = Array(3) { arrayOfNulls(3) }
        reelStrips = Array(3) { emptyList() }
        reelPositions = IntArray(3) { 0 }
        elapsedTicks = 0
        cooldownToClear = -1
        spinningReels = BooleanArray(3) { false }
        // Cleared in place rather than replaced, so any code holding this same list also sees it
        // emptied.
        pendingRewards.clear()
        winningLines = emptyList()
    }
}
