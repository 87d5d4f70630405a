/*
 * Holds one player's Snake round: the board, score, payout flags, animation progress and countdown
 * that SnakeController reads and changes on every tick. Parallel lists keep one entry per segment,
 * index 0 being the head.
 */
package com.talvario.cobblemonminigames.arcade.snake

import com.talvario.cobblemonminigames.arcade.Session

class SnakeSession : Session() {
    var running = false
    var gameOver = false
    var paid = false
    var score = 0
    var payout = 0
    var direction = 0
    var pendingDirection = 0
    var moveProgress = 0
    var berryX = 0
    var berryY = 0
    var berryVariant = 0
    /**
     * Starting snake: head at (4,3) with two segments above it, all heading DOWN (0), so the first
     * move goes to (4,4).
     */
    var bodyVariants = mutableListOf(3, 0, 1)
    var snakeX = mutableListOf(4, 4, 4)
    var snakeY = mutableListOf(3, 2, 1)
    var segmentDirections = mutableListOf(0, 0, 0)
    var tickCounter = 0
    var gameOverSoundTicks = 0
    var message = "READY"
    var screenOpen = false

    /**
     * Creates new lists instead of clearing them, and also sets screenOpen to false, so callers
     * that keep the screen open set it again afterward.
     */
    override fun reset() {
        running = false
        gameOver = false
        paid = false
        score = 0
        payout = 0
        direction = 0
        pendingDirection = 0
        moveProgress = 0
        berryX = 0
        berryY = 0
        berryVariant = 0
        bodyVariants = mutableListOf(3, 0, 1)
        snakeX = mutableListOf(4, 4, 4)
        snakeY = mutableListOf(3, 2, 1)
        segmentDirections = mutableListOf(0, 0, 0)
        tickCounter = 0
        gameOverSoundTicks = 0
        message = "READY"
        screenOpen = false
        spinning = false
    }
}
