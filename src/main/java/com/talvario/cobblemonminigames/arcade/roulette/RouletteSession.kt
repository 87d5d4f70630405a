package com.talvario.cobblemonminigames.arcade.roulette

import com.talvario.cobblemonminigames.arcade.Session
import net.minecraft.class_1799

/**
 * Per-player roulette table state. The starting values are the ones RouletteController's
 * enterTableSelect sets; bet starts at 0, which is never a table option, so open() puts it on the
 * left table's bet.
 */
class RouletteSession : Session() {
    var screenOpen = false
    var serviceDay = false
    var specialMode = false
    var state = RouletteController.STATE_TABLE_SELECT
    var bet = 0
    /**
     * Squares hit this round, one entry per ball; 0 (SELECTION_NONE) marks a ball not yet thrown.
     */
    var hitSquares: MutableList<Int> = MutableList(RouletteController.BALLS_PER_ROUND) { RouletteController.SELECTION_NONE }
    var ballNum = 0
    /**
     * Balls thrown over all rounds; picks each ball's starting angle.
     */
    var totalBallNum = 0
    var selectionId = RouletteController.SQU_ORANGE_WYNAUT
    var lastSelectionId = RouletteController.SQU_ORANGE_WYNAUT
    var multiplier = 0
    var score = 0
    var targetSlot = 0
    var stuckSlot = 0
    var stuckRight = false
    var ballStuck = false
    var useTaillow = false
    var winningSquare = RouletteController.SELECTION_NONE
    var wonBet = false
    var debugForceStuck = false
    var spinTicks = 0
    var resultTicks = 0
    var unstickTicks = 0
    var ballDistance = 0
    var ballAngle = 0
    var wheelAngle = 0
    var wheelDelayTimer = 0
    var message = "SELECT TABLE"

    // The chest-GUI reward wheel (RouletteGUI) uses the fields below; its session is filed apart
    // from the table's.
    /**
     * One reward per wheel slot, drawn when a spin starts; an empty stack is a slot without reward.
     */
    var SlotItemStack: MutableList<class_1799> = mutableListOf()
    var currentAnimationIndex = 0
    var elapsedTicks = 0
    var totalDistance = 0
    var lastSoundPlayedSlot = -1
    var winnerSlotIndex = 0
    var winnerReward: class_1799? = null
    /**
     * Ticks the finished wheel stays shown; -1 when nothing waits to be cleared, as reset leaves it.
     */
    var cooldownToClear = -1
    /**
     * Pokemon drawn for the current wheel; RouletteEngine keeps it within RouletteConfig's limit.
     */
    var pokemonGeneratedCount = 0

    /**
     * Restores every field to its declared value.
     */
    override fun reset() {
        screenOpen = false
        serviceDay = false
        specialMode = false
        state = RouletteController.STATE_TABLE_SELECT
        bet = 0
        hitSquares = MutableList(RouletteController.BALLS_PER_ROUND) { RouletteController.SELECTION_NONE }
        ballNum = 0
        totalBallNum = 0
        selectionId = RouletteController.SQU_ORANGE_WYNAUT
        lastSelectionId = RouletteController.SQU_ORANGE_WYNAUT
        multiplier = 0
        score = 0
        targetSlot = 0
        stuckSlot = 0
        stuckRight = false
        ballStuck = false
        useTaillow = false
        winningSquare = RouletteController.SELECTION_NONE
        wonBet = false
        debugForceStuck = false
        spinTicks = 0
        resultTicks = 0
        unstickTicks = 0
        ballDistance = 0
        ballAngle = 0
        wheelAngle = 0
        wheelDelayTimer = 0
        message = "SELECT TABLE"
        spinning = false
        SlotItemStack = mutableListOf()
        currentAnimationIndex = 0
        elapsedTicks = 0
        totalDistance = 0
        lastSoundPlayedSlot = -1
        winnerSlotIndex = 0
        winnerReward = null
        cooldownToClear = -1
        pokemonGeneratedCount = 0
    }
}
