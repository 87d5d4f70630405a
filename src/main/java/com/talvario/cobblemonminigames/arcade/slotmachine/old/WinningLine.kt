package com.talvario.cobblemonminigames.arcade.slotmachine.old

/**
 * Represents a winning line: the list of grid positions and the symbol.
 */
data class WinningLine(val positions: List<Pair<Int, Int>>, val symbol: SlotSymbol)
