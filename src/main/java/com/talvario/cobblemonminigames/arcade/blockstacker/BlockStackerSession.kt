/*
 * Holds one player's block stacker run as mutable fields that BlockStackerController reads and
 * writes on each action and tick. reset() puts the fields back to the same starting values they
 * are given at construction.
 */
package com.talvario.cobblemonminigames.arcade.blockstacker

import com.talvario.cobblemonminigames.arcade.Session

class BlockStackerSession : Session() {
    /**
     * reset() does not touch this field; the controller sets it itself.
     */
    var screenOpen = false
    var state: Int = BlockStackerController.STATE_TITLE
    var currentRow: Int = 1
    var blocksLeft: Int = 3
    var currentLeft: Int = 0
    var currentLength: Int = 3
    var direction: Int = BlockStackerController.DIRECTION_RIGHT
    var speedFrameDelay: Int = 0
    var rowDelay: Int = 0
    var payout: Int = 0
    var paid: Boolean = false
    var promptSelection: Int = BlockStackerController.PROMPT_YES
    var tickCounter: Int = 0
    var message: String = "TITLE"
    /**
     * One locked bitmask per row, at index row - 1. reset() replaces the list with a new one
     * rather than clearing it.
     */
    var rowMasks: MutableList<Int> = MutableList(BlockStackerController.ROWS) { 0 }
    var currentMask: Int = 0
    var droppedMask: Int = 0

    override fun reset() {
        state = BlockStackerController.STATE_TITLE
        currentRow = 1
        blocksLeft = 3
        currentLeft = 0
        currentLength = 3
        direction = BlockStackerController.DIRECTION_RIGHT
        speedFrameDelay = 0
        rowDelay = 0
        payout = 0
        paid = false
        promptSelection = BlockStackerController.PROMPT_YES
        tickCounter = 0
        message = "TITLE"
        rowMasks = MutableList(BlockStackerController.ROWS) { 0 }
        currentMask = 0
        droppedMask = 0
        // spinning is inherited from Session and is cleared here along with the game fields.
        this.spinning = false
    }
}
