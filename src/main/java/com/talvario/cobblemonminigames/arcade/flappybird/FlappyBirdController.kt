/*
 * Runs a per-player Flappy Bird round entirely on the server, with all round state kept in a
 * FlappyBirdSession stored in SessionManager. open and handleAction react to the client: opening
 * the screen, starting a paid round, flapping or quitting. tickAll then advances each open,
 * active, non-ready session through countdown, playing, stop, rotation, game over and an optional
 * hi-score screen, and sends a full state packet every tick. A crash pays coins once from the
 * score, and every reset after a finished round keeps hiScore.
 */
package com.talvario.cobblemonminigames.arcade.flappybird

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.networking.packets.flappybird.FlappyBirdStatePacket
import com.talvario.cobblemonminigames.networking.packets.flappybird.OpenFlappyBirdPacket
import dev.architectury.networking.NetworkManager
import kotlin.random.Random
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.server.MinecraftServer

/**
 * Server-side Flappy Bird runtime.
 *
 * The client only receives state and sends button actions.
 */
object FlappyBirdController {
    /**
     * Key under which sessions are stored in SessionManager; the literal is used if the class has
     * no simple name.
     */
    private val SESSION_TYPE: String = FlappyBirdSession::class.simpleName ?: "FlappyBirdSession"

    /**
     * State codes copied into the state packet; the client draws each phase from this number.
     */
    const val STATE_READY = 0
    const val STATE_COUNTDOWN = 1
    const val STATE_PLAYING = 2
    const val STATE_STOP = 3
    const val STATE_ROTATION = 4
    const val STATE_GAME_OVER = 5
    const val STATE_HI_SCORE = 6

    private const val ACTION_START = 0
    private const val ACTION_FLAP = 1
    private const val ACTION_QUIT = 2

    /**
     * posY grows downward because gravity adds to it, so MAX_Y_POSITION is the smallest allowed
     * posY (top edge) and MIN_Y_POSITION the largest (bottom edge).
     */
    private const val MAX_Y_POSITION = 10
    private const val MIN_Y_POSITION = 140
    private const val GRAVITY = 1
    /**
     * A negative speed moves the bird up; SMOOTHING_FACTOR is both the fall-speed cap and the
     * trail easing divisor.
     */
    private const val FLAP_STRENGTH = -6
    private const val INITIAL_SHOVE = 10
    private const val SMOOTHING_FACTOR = 4

    /**
     * Ticks spent on each countdown number.
     */
    private const val COUNTDOWN_STEP_TICKS = 16

    /**
     * Does nothing when the game is disabled; screenOpen must be true here or tickAll will skip
     * the session.
     */
    fun open(player: class_3222) {
        if (!SessionManager.isGameEnabled(SessionManager.ArcadeGame.FLAPPY_BIRD)) return
        val session = getSession(player)
        session.screenOpen = true
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenFlappyBirdPacket())
        sendState(player)
    }

    /**
     * Codes other than start, flap and quit are ignored, although getSession still creates a
     * session.
     */
    fun handleAction(player: class_3222, action: Int) {
        val session = getSession(player)
        when (action) {
            ACTION_START -> start(player, session)
            ACTION_FLAP -> flap(player, session)
            ACTION_QUIT -> {
                // Decided before anything changes. The QUIT packet goes out before the reset, so
                // the client sees the final round state. Quitting mid-round only closes the
                // screen, which leaves the round frozen because tickAll skips closed sessions.
                val shouldReset = shouldResetOnClose(session)
                session.screenOpen = false
                SessionManager.deactivateGame(player, SessionManager.ArcadeGame.FLAPPY_BIRD)
                sendState(player, "QUIT")
                if (shouldReset) {
                    resetAfterTerminalClose(session)
                }
            }
        }
    }

    /**
     * Uses SessionManager.get rather than getSession, so ticking never creates sessions. Ready
     * sessions are skipped, so an idle screen receives no packets until an action arrives.
     */
    fun tickAll(server: MinecraftServer) {
        for (player in server.method_3760().method_14571()) {
            val session = SessionManager.get(player.method_5667(), SESSION_TYPE) as? FlappyBirdSession ?: continue
            if (!session.screenOpen || !SessionManager.isGameActive(player, SessionManager.ArcadeGame.FLAPPY_BIRD) ||
                session.state == STATE_READY
            ) {
                continue
            }
            tick(player, session)
            sendState(player)
        }
    }

    /**
     * Refused while a round or crash animation runs, and on the game-over and hi-score screens
     * until their timerDelay wait has elapsed.
     */
    private fun start(player: class_3222, session: FlappyBirdSession) {
        if (session.state == STATE_COUNTDOWN || session.state == STATE_PLAYING ||
            session.state == STATE_STOP || session.state == STATE_ROTATION ||
            (session.state == STATE_GAME_OVER && session.timerDelay > 0) ||
            (session.state == STATE_HI_SCORE && session.timerDelay > 0)
        ) return
        // Coins are taken before the reset, so a failed payment leaves the previous session state
        // untouched except for the message.
        if (!CoinEconomy.consumeArcadeCoins(player, DefaultConfig.flappyBirdCoinToPlay)) {
            session.message = "NO COINS"
            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
            sendState(player)
            return
        }

        // hiScore and screenOpen are restored around reset() so they survive from round to round.
        val hiScore = session.hiScore
        session.reset()
        session.screenOpen = true
        session.hiScore = hiScore
        session.state = STATE_COUNTDOWN
        session.message = "START"
        player.method_17356(ModSounds.FLAPPY_BUTTERFREE_CRY.get(), class_3419.field_15250, 1f, 1f)
        MiniGamesArcade.LOGGER.info("Flappy Bird started: player=${player.method_5477().string}")
        sendState(player)
    }

    /**
     * In idle or finished states the flap button doubles as start, still subject to start's
     * guards. During countdown, stop and rotation it does nothing.
     */
    private fun flap(player: class_3222, session: FlappyBirdSession) {
        when (session.state) {
            STATE_READY, STATE_GAME_OVER, STATE_HI_SCORE -> start(player, session)
            STATE_PLAYING -> {
                session.speedY = FLAP_STRENGTH
                player.method_17356(ModSounds.FLAPPY_FLAP.get(), class_3419.field_15250, 0.75f, 1f)
            }
            else -> Unit
        }
    }

    private fun tick(player: class_3222, session: FlappyBirdSession) {
        // Counts every ticked step in any state and is sent to the client.
        session.tickCounter++
        when (session.state) {
            STATE_COUNTDOWN -> tickCountdown(player, session)
            STATE_PLAYING -> {
                // One playing step runs per 100 accumulated hundredths of speed.
                session.speedAccumulator += speedHundredths(session)
                // With 150 hundredths per tick, the first tick gives 150 (1 step, 50 left over),
                // and the next gives 200 (2 steps, 0 left).
                val steps = session.speedAccumulator / 100
                session.speedAccumulator %= 100
                repeat(steps) {
                    // A crash inside an earlier step changes the state, so the remaining steps of
                    // this tick are skipped.
                    if (session.state != STATE_PLAYING) return@repeat
                    tickPlaying(player, session)
                }
            }
            STATE_STOP -> tickStop(player, session)
            STATE_ROTATION -> tickRotation(player, session)
            STATE_GAME_OVER -> tickGameOver(player, session)
            STATE_HI_SCORE -> tickHiScore(session)
        }
    }

    /**
     * Counts timerDelay down first, then lowers timer and reloads 16 ticks. Starting from timer 4
     * with no delay, timer becomes 3 and plays the countdown sound, then 2, then 1 with the start
     * sound. After that it drops to 0 on the next tick, and one tick later play begins.
     */
    private fun tickCountdown(player: class_3222, session: FlappyBirdSession) {
        if (session.timer > 0 && session.timerDelay > 0) {
            session.timerDelay--
            return
        }
        if (session.timer > 1 && session.timerDelay == 0) {
            session.timer--
            session.timerDelay = COUNTDOWN_STEP_TICKS
            when (session.timer) {
                1 -> player.method_17356(ModSounds.FLAPPY_START.get(), class_3419.field_15250, 1f, 1f)
                2, 3, 4 -> player.method_17356(ModSounds.FLAPPY_COUNTDOWN.get(), class_3419.field_15250, 1f, 1f)
            }
            return
        }
        if (session.timer == 1 && session.timerDelay == 0) {
            session.timer--
            return
        }
        if (session.timer == 0 && session.timerDelay == 0) {
            session.state = STATE_PLAYING
            session.message = "PLAYING"
        }
    }

    /**
     * Base speed plus one step per point of score, capped at the maximum. With base 100, step 5
     * and score 4 this gives 120 hundredths. The product is done in Long so a large score cannot
     * overflow before the cap.
     */
    private fun speedHundredths(session: FlappyBirdSession): Int {
        val extra = session.score.toLong() * DefaultConfig.flappyBirdSpeedStepHundredths
        return (DefaultConfig.flappyBirdSpeedBaseHundredths + extra)
            .coerceAtMost(DefaultConfig.flappyBirdSpeedMaxHundredths)
            .toInt()
    }

    /**
     * Scrolling runs first so the obstacle, collision and scoring checks all see the new scrollFg.
     * gravityDelay alternates between 0 and 1, so gravity acts on every second playing step.
     */
    private fun tickPlaying(player: class_3222, session: FlappyBirdSession) {
        scroll(session)
        updateObstacles(session)
        updateCollisionWindow(session)
        scoreIfPassed(player, session)

        updateTrail(session)

        if (session.gravityDelay == 0) {
            applyGravity(player, session)
            session.gravityDelay = 1
        } else {
            session.gravityDelay--
        }
    }

    /**
     * scrollFg wraps through 0..255 once per step; scrollBg advances by one every 16 steps,
     * because 16 × 16 = 256.
     */
    private fun scroll(session: FlappyBirdSession) {
        session.scrollFg = (session.scrollFg + 1) % 256
        session.scrollBgFrac += 16
        if (session.scrollBgFrac >= 256) {
            session.scrollBgFrac -= 256
            session.scrollBg = (session.scrollBg + 1) % 256
        }
    }

    private fun updateObstacles(session: FlappyBirdSession) {
        // New gap heights from 1 to 5 are drawn at 126 and 252, outside the collision windows
        // 49..96 and 177..223, so a pipe never changes while the bird is inside it.
        if (session.scrollFg == 126) session.obstacle1 = Random.nextInt(1, 6)
        if (session.scrollFg == 252) session.obstacle2 = Random.nextInt(1, 6)
    }

    private fun updateCollisionWindow(session: FlappyBirdSession) {
        val obstacle = when {
            session.scrollFg in 49..96 -> session.obstacle1
            session.scrollFg in 177..223 -> session.obstacle2
            else -> 0
        }

        // For obstacle 3, maxY = 10 + 8 × 4 = 42 and minY = 84, leaving a 42-pixel gap. Outside a
        // window the full range 10..140 applies.
        if (obstacle in 1..5) {
            session.maxY = 10 + 8 * (obstacle + 1)
            session.minY = session.maxY + 42
        } else {
            session.maxY = MAX_Y_POSITION
            session.minY = MIN_Y_POSITION
        }
    }

    private fun scoreIfPassed(player: class_3222, session: FlappyBirdSession) {
        // Points are awarded just after leaving each window: at 225 for the second pipe, and at 98
        // for the first only once it has been set. The note uses the score from before the
        // increment, and the score is capped at 99,999,999.
        if (session.scrollFg == 225 || (session.scrollFg == 98 && session.obstacle1 != 0)) {
            playScoreNote(player, session.score)
            session.score = (session.score + 1).coerceAtMost(99_999_999)
        }
    }

    /**
     * Speed grows before the move, and the cap is applied only after the bounds check. A capped
     * speed of 4 therefore becomes 5 on the next call, so the bird falls at most 5 per gravity
     * step. After a flap the moves run -5, -4, and so on.
     */
    private fun applyGravity(player: class_3222, session: FlappyBirdSession) {
        session.speedY++
        session.posY += session.speedY

        if (session.posY > session.minY || session.posY < session.maxY) {
            crash(player, session)
            return
        }
        if (session.speedY > SMOOTHING_FACTOR) {
            session.speedY = SMOOTHING_FACTOR
        }
    }

    private fun crash(player: class_3222, session: FlappyBirdSession) {
        session.speedY = 0
        // The crash sprite starts 6 pixels above the bird.
        session.damageY = session.posY - 6
        session.timerDelay = 15
        session.yUpdate = 4
        session.rotateToggle = false
        session.state = STATE_STOP
        session.message = "CRASH"
        // Must be computed before finishAndPay, which raises hiScore and would make this
        // comparison false.
        session.newHiScorePending = session.score > session.hiScore
        finishAndPay(player, session)
        player.method_17356(ModSounds.FLAPPY_HIT.get(), class_3419.field_15250, 1f, 1f)
    }

    /**
     * For 15 ticks, damageY shakes through the yUpdate cycle 4 → -1, then 2 → +2, then 12 → -2,
     * then 2 again. Once the delay is over, one tick sets rotateToggle, and the tick after that
     * starts the rotation.
     */
    private fun tickStop(player: class_3222, session: FlappyBirdSession) {
        if (session.timerDelay > 0) {
            when (session.yUpdate) {
                2 -> {
                    session.damageY += session.yUpdate
                    session.yUpdate = 12
                }
                4 -> {
                    session.damageY--
                    session.yUpdate = 2
                }
                12 -> {
                    session.damageY -= 2
                    session.yUpdate = 2
                }
            }
            session.timerDelay--
            return
        }

        if (!session.rotateToggle) {
            session.rotateToggle = true
            return
        }

        session.jumping = false
        session.jumpHeight = 0
        session.velocity = 0
        session.fallSpeed = 0
        session.originalY = session.damageY
        session.state = STATE_ROTATION
        player.method_17356(ModSounds.FLAPPY_FAINT.get(), class_3419.field_15250, 1f, 1f)
    }

    /**
     * The sprite spins 8 degrees per tick. On the jump, velocity gains 64 per tick and rises
     * velocity/256 pixels, so the first three ticks rise 0. It goes up until 20 above originalY or
     * the top edge, then falls while fallSpeed gains 128 per tick.
     */
    private fun tickRotation(player: class_3222, session: FlappyBirdSession) {
        session.damageRotation = (session.damageRotation + 8) % 360
        // tickStop cleared jumping and jumpHeight, so this runs only on the first rotation tick.
        // Afterwards jumpHeight stays 20 and the jump never restarts.
        if (!session.jumping && session.jumpHeight == 0) {
            session.jumping = true
            session.jumpHeight = 20
            session.velocity = 0
            session.fallSpeed = 0
            session.originalY = session.damageY
        }

        if (session.jumping) {
            session.velocity += 64
            session.damageY -= session.velocity / 256
            if (session.damageY < 0) {
                session.damageY = 0
                session.jumping = false
                session.velocity = 0
            }
            if (session.damageY <= session.originalY - session.jumpHeight && session.damageY > 0) {
                session.jumping = false
                session.velocity = 0
            }
        } else {
            session.fallSpeed += 128
            session.damageY += session.fallSpeed / 256
            // Once past 175 the sprite is pinned at 176, and game over waits 140 ticks.
            if (session.damageY > 175) {
                session.damageY = 176
                session.timerDelay = 140
                session.state = STATE_GAME_OVER
                player.method_17356(ModSounds.FLAPPY_GAME_OVER.get(), class_3419.field_15250, 1f, 1f)
            }
        }
    }

    /**
     * After the wait, a pending record shows the hi-score screen for 100 ticks; otherwise the
     * session resets at once.
     */
    private fun tickGameOver(player: class_3222, session: FlappyBirdSession) {
        if (session.timerDelay > 0) {
            session.timerDelay--
            return
        }
        if (session.newHiScorePending) {
            session.hiScore = session.score
            session.newHiScorePending = false
            session.timerDelay = 100
            session.state = STATE_HI_SCORE
            session.message = "HI SCORE"
            player.method_17356(ModSounds.FLAPPY_HI_SCORE.get(), class_3419.field_15250, 1f, 1f)
            MiniGamesArcade.LOGGER.info("Flappy Bird hi-score: player=${player.method_5477().string}, score=${session.score}")
        } else {
            resetAfterTerminalAnimation(session)
        }
    }

    private fun playScoreNote(player: class_3222, score: Int) {
        // The note follows score mod 8 through an eight-step scale; remainder 5 plays its note at
        // the lower volume 0.65.
        when (score % 8) {
            5 -> player.method_17356(ModSounds.FLAPPY_SCORE_A.get(), class_3419.field_15250, 0.65f, 1f)
            else -> player.method_17356(
                when (score % 8) {
                    0 -> ModSounds.FLAPPY_SCORE_C.get()
                    1 -> ModSounds.FLAPPY_SCORE_D.get()
                    2 -> ModSounds.FLAPPY_SCORE_E.get()
                    3 -> ModSounds.FLAPPY_SCORE_F.get()
                    4 -> ModSounds.FLAPPY_SCORE_G.get()
                    6 -> ModSounds.FLAPPY_SCORE_B.get()
                    else -> ModSounds.FLAPPY_SCORE_C_HIGH.get()
                },
                class_3419.field_15250,
                1f,
                1f,
            )
        }
    }

    /**
     * Resets the session once the 100-tick hi-score display has elapsed.
     */
    private fun tickHiScore(session: FlappyBirdSession) {
        if (session.timerDelay > 0) {
            session.timerDelay--
            return
        }
        resetAfterTerminalAnimation(session)
    }

    private fun updateTrail(session: FlappyBirdSession) {
        val front = session.posY

        // At the start of a rise the trail is shoved 10 below the bird. isFlapping is cleared once
        // speedY turns positive, so only the next flap shoves again.
        if (session.speedY < 0 && !session.isFlapping) {
            session.trailY = front + INITIAL_SHOVE
            session.isFlapping = true
        }

        val distanceBehind = 8
        // The trail eases a quarter of the way toward 8 above the bird. With posY 50 and trailY
        // 60, the target is 42 and the change is -18/4 = -4, giving 56.
        session.trailY += ((front - distanceBehind) - session.trailY) / SMOOTHING_FACTOR

        if (session.speedY > 0) {
            session.isFlapping = false
        }
    }

    /**
     * The paid flag limits payout to once while it stays set; payout is also kept for the state
     * packet.
     */
    private fun finishAndPay(player: class_3222, session: FlappyBirdSession) {
        if (!session.paid) {
            session.paid = true
            session.payout = CoinEconomy.scorePayout(session.score, DefaultConfig.flappyBirdMultiplier)
            CoinEconomy.giveArcadeCoins(player, session.payout)
            MiniGamesArcade.LOGGER.info(
                "Flappy Bird payout: player=${player.method_5477().string}, score=${session.score}, payout=${session.payout}",
            )
        }
        if (session.score > session.hiScore) {
            session.hiScore = session.score
        }
    }

    /**
     * True for the states that follow a crash, whose data a close must discard.
     */
    private fun shouldResetOnClose(session: FlappyBirdSession): Boolean =
        session.state == STATE_STOP ||
            session.state == STATE_ROTATION ||
            session.state == STATE_GAME_OVER ||
            session.state == STATE_HI_SCORE

    private fun resetAfterTerminalClose(session: FlappyBirdSession) {
        val hiScore = session.hiScore
        session.reset()
        session.hiScore = hiScore
    }

    private fun resetAfterTerminalAnimation(session: FlappyBirdSession) {
        resetAfterTerminalClose(session)
        session.screenOpen = true
    }

    /**
     * Creates and stores a session when none exists yet.
     */
    private fun getSession(player: class_3222): FlappyBirdSession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE) { FlappyBirdSession() }

    /**
     * Coins are recounted on every send. messageOverride changes only the packet, never the stored
     * message.
     */
    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        NetworkManager.sendToPlayer(
            player,
            FlappyBirdStatePacket(
                coins = CoinEconomy.countArcadeCoins(player),
                cost = DefaultConfig.flappyBirdCoinToPlay,
                score = session.score,
                payout = session.payout,
                hiScore = session.hiScore,
                state = session.state,
                posY = session.posY,
                speedY = session.speedY,
                scrollFg = session.scrollFg,
                scrollBg = session.scrollBg,
                obstacle1 = session.obstacle1,
                obstacle2 = session.obstacle2,
                timer = session.timer,
                timerDelay = session.timerDelay,
                tickCounter = session.tickCounter,
                trailY = session.trailY,
                damageY = session.damageY,
                damageRotation = session.damageRotation,
                message = messageOverride ?: session.message,
            ),
        )
    }
}
