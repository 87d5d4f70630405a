package com.talvario.cobblemonminigames.arcade.flappybird

import com.talvario.cobblemonminigames.arcade.Session

/**
 * Per-player Flappy Bird state. The starting values match the client's initial ones
 * (FlappyBirdScreen) and the open gap bounds of FlappyBirdController; timer 5 with timerDelay 10
 * lets the countdown show 3, 2, 1 and start before play begins.
 */
class FlappyBirdSession : Session() {
    var screenOpen = false
    var state = FlappyBirdController.STATE_READY
    var message = "READY"
    var hiScore = 0
    var score = 0
    var payout = 0
    var paid = false
    var posY = 80
    var speedY = 0
    var speedAccumulator = 0
    var gravityDelay = 0
    var scrollFg = 0
    var scrollBg = 0
    var scrollBgFrac = 0
    var obstacle1 = 0
    var obstacle2 = 1
    /**
     * The passable band: posY must stay between maxY (top) and minY (bottom).
     */
    var maxY = 10
    var minY = 140
    var timer = 5
    var timerDelay = 10
    var tickCounter = 0
    var trailY = 72
    var isFlapping = false
    var damageY = 74
    var damageRotation = 0
    var yUpdate = 0
    var rotateToggle = false
    var newHiScorePending = false
    var jumping = false
    var jumpHeight = 0
    var velocity = 0
    var fallSpeed = 0
    var originalY = 0

    /**
     * Restores every field to its declared value, hiScore and screenOpen included; callers that
     * keep those put them back after the reset.
     */
    override fun reset() {
        screenOpen = false
        state = FlappyBirdController.STATE_READY
        message = "READY"
        hiScore = 0
        score = 0
        payout = 0
        paid = false
        posY = 80
        speedY = 0
        speedAccumulator = 0
        gravityDelay = 0
        scrollFg = 0
        scrollBg = 0
        scrollBgFrac = 0
        obstacle1 = 0
        obstacle2 = 1
        maxY = 10
        minY = 140
        timer = 5
        timerDelay = 10
        tickCounter = 0
        trailY = 72
        isFlapping = false
        damageY = 74
        damageRotation = 0
        yUpdate = 0
        rotateToggle = false
        newHiScorePending = false
        jumping = false
        jumpHeight = 0
        velocity = 0
        fallSpeed = 0
        originalY = 0
        spinning = false
    }
}
