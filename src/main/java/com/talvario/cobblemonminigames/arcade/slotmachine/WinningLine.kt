package com.talvario.cobblemonminigames.arcade.slotmachine

/**
 * Pairs are grid coordinates, for example 1 to 0, 1 to 1, 1 to 2.
 */
data class WinningLine(
    val positions: List<Pair<Int, Int>>, // grid positions that formed the winning line
    val symbol: SlotSymbol
)
