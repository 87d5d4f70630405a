/*
 * Runs a per-player block stacking arcade game on the server: a bar of blocks slides across a
 * seven-column row, and when it is dropped only the columns resting on the row below survive.
 * Client input comes in through handleAction, the server tick drives tickAll to advance movement
 * and timers, and each change is pushed to the client as a full snapshot by sendState. All
 * per-player state lives in a BlockStackerSession kept by SessionManager, and its integer state
 * decides which actions and timers apply. Rows 6 and 7 offer a cash-out prompt, row 8 pays the top
 * prize, and the session's paid flag stops a payout from being given twice.
 */
package com.talvario.cobblemonminigames.arcade.blockstacker

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.networking.packets.blockstacker.BlockStackerStatePacket
import com.talvario.cobblemonminigames.networking.packets.blockstacker.OpenBlockStackerPacket
import dev.architectury.networking.NetworkManager
import kotlin.random.Random
import kotlin.ranges.coerceIn
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.server.MinecraftServer

object BlockStackerController {
    /**
     * Key used to store and look up sessions in SessionManager; getSession and tickAll must use
     * the same key. If the class has no simple name, a fixed string is used instead.
     */
    private val SESSION_TYPE = BlockStackerSession::class.simpleName ?: "BlockStackerSession"

    /**
     * These state codes go to the client as raw ints in the state packet.
     */
    const val STATE_TITLE = 0
    const val STATE_PLAYING = 1
    const val STATE_ROW_RESULT = 2
    const val STATE_KEEP_GOING = 3
    const val STATE_GAME_OVER = 4
    const val STATE_WIN = 5
    const val STATE_FINISHED = 6
    const val STATE_CONTINUE_DELAY = 7

    /**
     * Action codes arrive from the client through handleAction. A value not listed here matches no
     * branch and does nothing.
     */
    const val ACTION_START = 0
    const val ACTION_DROP = 1
    const val ACTION_LEFT = 2
    const val ACTION_RIGHT = 3
    const val ACTION_A = 4
    const val ACTION_B = 5
    const val ACTION_QUIT = 6
    const val DIRECTION_RIGHT = 0
    const val DIRECTION_LEFT = 1
    const val PROMPT_YES = 0
    const val PROMPT_NO = 1

    /**
     * Row numbers are 1-based, so row n's locked mask sits at rowMasks[n - 1]. Masks use bits 0 to
     * COLUMNS - 1.
     */
    const val ROWS = 8
    private const val COLUMNS = 7
    private const val PAYOUT_ROW_6 = 50
    private const val PAYOUT_ROW_7 = 250
    private const val PAYOUT_ROW_8 = 1000
    /**
     * Durations are counted in server ticks through rowDelay.
     */
    private const val ROW_RESULT_TICKS = 10
    private const val CONTINUE_DELAY_TICKS = 10
    private const val GAME_OVER_TICKS = 47
    private const val WIN_TICKS = 110
    /**
     * Each tick adds this many frames to speedFrameDelay. With row 1's budget of 10 the count goes
     * 3, 6, 9, 12, so the bar moves on the fourth tick and keeps the remainder of 2.
     */
    private const val SIMULATED_GBA_FRAMES_PER_TICK = 3

    /**
     * Does nothing if the game is disabled. Marking the screen open lets tickAll tick this session
     * again. The "QUIT" message left by quit is replaced with text for the current state, so a
     * resumed game shows the right message.
     */
    fun open(player: class_3222) {
        if (!SessionManager.isGameEnabled(SessionManager.ArcadeGame.BLOCK_STACKER)) return

        val session = getSession(player)
        session.screenOpen = true
        if (session.message == "QUIT") {
            session.message = messageForState(session)
        }

        player.method_7346()
        player.method_17356(ModSounds.STACKER_INTRO.get(), class_3419.field_15250, 1.0f, 1.0f)
        NetworkManager.sendToPlayer(player, OpenBlockStackerPacket())
        sendState(player)
    }

    /**
     * Drop and A share one branch: drop the bar while playing, confirm the prompt while it is
     * shown, or restart after finishing. B quits from the title, from play or after finishing, and
     * cashes out at the prompt. During row results, delays, game over or win, B is ignored.
     */
    fun handleAction(player: class_3222, action: Int) {
        val session = getSession(player)

        when (action) {
            ACTION_START -> startGame(player, session)
            ACTION_DROP, ACTION_A -> when (session.state) {
                STATE_PLAYING -> dropBlocks(player, session)
                STATE_KEEP_GOING -> confirmKeepGoing(player, session)
                STATE_FINISHED -> startGame(player, session)
            }
            ACTION_LEFT -> selectPrompt(player, session, PROMPT_YES)
            ACTION_RIGHT -> selectPrompt(player, session, PROMPT_NO)
            ACTION_B -> when (session.state) {
                STATE_TITLE, STATE_PLAYING, STATE_FINISHED -> {
                    player.method_17356(ModSounds.STACKER_SELECT.get(), class_3419.field_15250, 1.0f, 1.0f)
                    quit(player, session)
                }
                STATE_KEEP_GOING -> {
                    player.method_17356(ModSounds.STACKER_POKENAV_OFF.get(), class_3419.field_15250, 1.0f, 1.0f)
                    cashOut(player, session)
                }
            }
            ACTION_QUIT -> quit(player, session)
        }
    }

    /**
     * Skips players with no session, with a closed screen, or whose game SessionManager reports as
     * inactive. Each remaining player gets one tick and one state packet.
     */
    fun tickAll(server: MinecraftServer) {
        for (player in server.method_3760().method_14571()) {
            val session = SessionManager.get(player.method_5667(), SESSION_TYPE) as? BlockStackerSession ?: continue
            if (!session.screenOpen || !SessionManager.isGameActive(player, SessionManager.ArcadeGame.BLOCK_STACKER)) continue

            tick(player, session)
            sendState(player)
        }
    }

    private fun startGame(player: class_3222, session: BlockStackerSession) {
        // Only TITLE and FINISHED get past this check, so a running or animating game cannot be
        // restarted or charged again.
        if (session.state == STATE_PLAYING || session.state == STATE_ROW_RESULT || session.state == STATE_KEEP_GOING || session.state == STATE_CONTINUE_DELAY || session.state == STATE_GAME_OVER || session.state == STATE_WIN) return
        // Coins are taken before the session is reset. If that fails, only the message changes.
        if (!CoinEconomy.consumeArcadeCoins(player, DefaultConfig.blockStackerCoinToPlay)) {
            session.message = "NO COINS"
            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1.0f, 1.0f)
            sendState(player)
            return
        }

        // reset() leaves screenOpen alone, so it is set here. setupRow must run after reset so row
        // 1 is sized from the restored blocksLeft of 3.
        session.reset()
        session.screenOpen = true
        setupRow(session)
        session.state = STATE_PLAYING
        session.message = "STACK"
        player.method_17356(ModSounds.STACKER_POKENAV_ON.get(), class_3419.field_15250, 1.0f, 1.0f)
        sendState(player)
    }

    private fun quit(player: class_3222, session: BlockStackerSession) {
        // Checked before the state changes. The "QUIT" snapshot is sent before any reset, so the
        // client sees the final state. Runs that have ended are then cleared, while unfinished
        // ones stay and resume on open.
        val resetAfterClose = shouldResetOnClose(session)
        session.screenOpen = false
        SessionManager.deactivateGame(player, SessionManager.ArcadeGame.BLOCK_STACKER)
        session.message = "QUIT"
        sendState(player)
        if (resetAfterClose) {
            session.reset()
        }
    }

    /**
     * tickCounter advances in every state and goes to the client. TITLE, KEEP_GOING and FINISHED
     * have no timed work.
     */
    private fun tick(player: class_3222, session: BlockStackerSession) {
        session.tickCounter++

        when (session.state) {
            STATE_PLAYING -> updateMovingBlocks(session)
            STATE_ROW_RESULT -> tickRowResult(player, session)
            STATE_CONTINUE_DELAY -> tickContinueDelay(player, session)
            STATE_GAME_OVER -> tickGameOver(session)
            STATE_WIN -> tickWin(player, session)
        }
    }

    // Accumulates simulated frames and moves one column each time the row's frame budget is reached.
    private fun updateMovingBlocks(session: BlockStackerSession) {
        session.speedFrameDelay += SIMULATED_GBA_FRAMES_PER_TICK
        val speedFrames = rowSpeedFrames(session.currentRow)
        // A loop rather than an if, so a configured budget below 3 frames can move the bar more
        // than one column in a tick.
        while (session.speedFrameDelay >= speedFrames) {
            session.speedFrameDelay -= speedFrames
            moveOneColumn(session)
        }
    }

    /**
     * Turning at an edge uses up one move without shifting. Example: length 3 heading right at
     * left 4 has its right end at 4 + 3 - 1 = 6, so the direction flips and left stays 4.
     */
    private fun moveOneColumn(session: BlockStackerSession) {
        if (session.direction == DIRECTION_RIGHT) {
            if (session.currentLeft + session.currentLength - 1 >= COLUMNS - 1) {
                session.direction = DIRECTION_LEFT
            } else {
                session.currentLeft++
            }
        } else {
            if (session.currentLeft <= 0) {
                session.direction = DIRECTION_RIGHT
            } else {
                session.currentLeft--
            }
        }
        session.currentMask = maskFromLeftAndLength(session.currentLeft, session.currentLength)
    }

    private fun dropBlocks(player: class_3222, session: BlockStackerSession) {
        if (session.state != STATE_PLAYING) return

        val current = session.currentMask
        // Only blocks resting on the row below survive; the first row is always fully kept.
        val kept = if (session.currentRow == 1) current else current and session.rowMasks[session.currentRow - 2]
        // Example: the bar covers columns 2-4 (0b0011100) and the row below covers 1-3
        // (0b0001110). That gives kept = 0b0001100, dropped = 0b0010000 and blocksLeft = 2.
        // droppedMask is sent to the client and also read by tickRowResult.
        session.droppedMask = current and kept.inv()
        session.rowMasks[session.currentRow - 1] = kept
        // Zero survivors ends the game once the row result finishes. Otherwise this count caps the
        // next row's width.
        session.blocksLeft = kept.countOneBits()
        session.currentMask = kept
        session.rowDelay = ROW_RESULT_TICKS
        session.state = STATE_ROW_RESULT
        session.message = if (session.blocksLeft > 0) "LOCKED" else "GAME OVER"
        session.spinning = false
        player.method_17356(ModSounds.STACKER_DROP.get(), class_3419.field_15250, 1.0f, 1.0f)
        sendState(player)
    }

    /**
     * Waits ROW_RESULT_TICKS. Halfway through, a sound plays if any blocks fell. At zero the run
     * ends with no blocks, offers the prompt after rows 6 and 7, wins at row 8, or moves to the
     * next row.
     */
    private fun tickRowResult(player: class_3222, session: BlockStackerSession) {
        session.rowDelay--
        if (session.rowDelay == ROW_RESULT_TICKS / 2 && session.droppedMask != 0) {
            player.method_17356(ModSounds.ROULETTE_FAIL.get(), class_3419.field_15250, 0.65f, 1.0f)
        }
        if (session.rowDelay > 0) return
        session.droppedMask = 0

        if (session.blocksLeft <= 0) {
            session.rowDelay = GAME_OVER_TICKS
            session.state = STATE_GAME_OVER
            session.message = "GAME OVER"
            player.method_17356(ModSounds.SLOT_TOO_BAD.get(), class_3419.field_15250, 1.0f, 1.0f)
            return
        }

        // currentRow is still the row that was just locked.
        when (session.currentRow) {
            6 -> offerKeepGoing(player, session, PAYOUT_ROW_6)
            7 -> offerKeepGoing(player, session, PAYOUT_ROW_7)
            8 -> {
                session.payout = PAYOUT_ROW_8
                session.rowDelay = WIN_TICKS
                session.state = STATE_WIN
                session.message = "WINNER"
                // Row 8 pays as soon as it locks. The paid flag stops tickWin from paying it
                // again.
                if (!session.paid) {
                    session.paid = true
                    CoinEconomy.giveArcadeCoins(player, session.payout)
                    MiniGamesArcade.LOGGER.info("BlockStacker payout: player=${player.method_5477().string}, row=${session.currentRow}, payout=${session.payout}")
                }
                player.method_17356(ModSounds.STACKER_WIN.get(), class_3419.field_15250, 1.0f, 1.0f)
            }
            else -> {
                session.currentRow++
                setupRow(session)
                session.state = STATE_PLAYING
                session.message = "STACK"
                player.method_17356(ModSounds.STACKER_ADVANCE.get(), class_3419.field_15250, 1.0f, 1.0f)
            }
        }
    }

    /**
     * payout replaces the earlier value rather than adding to it, so cashing out after row 7 gives
     * 250, not 300. currentRow is advanced here, so the setupRow called later from
     * tickContinueDelay builds the next row.
     */
    private fun offerKeepGoing(player: class_3222, session: BlockStackerSession, payout: Int) {
        session.payout = payout
        session.currentRow++
        session.promptSelection = PROMPT_YES
        session.state = STATE_KEEP_GOING
        session.message = "KEEP GOING"
        player.method_17356(ModSounds.STACKER_PRIZE.get(), class_3419.field_15250, 1.0f, 1.0f)
    }

    private fun confirmKeepGoing(player: class_3222, session: BlockStackerSession) {
        if (session.state != STATE_KEEP_GOING) return
        if (session.promptSelection == PROMPT_NO) {
            player.method_17356(ModSounds.STACKER_POKENAV_OFF.get(), class_3419.field_15250, 1.0f, 1.0f)
            cashOut(player, session)
        } else {
            player.method_17356(ModSounds.STACKER_POKENAV_ON.get(), class_3419.field_15250, 1.0f, 1.0f)
            // Choosing yes waits CONTINUE_DELAY_TICKS before the next row starts.
            session.rowDelay = CONTINUE_DELAY_TICKS
            session.state = STATE_CONTINUE_DELAY
            session.message = "STACK"
            sendState(player)
        }
    }

    private fun tickContinueDelay(player: class_3222, session: BlockStackerSession) {
        session.rowDelay--
        if (session.rowDelay > 0) return

        setupRow(session)
        session.state = STATE_PLAYING
        session.message = "STACK"
        player.method_17356(ModSounds.STACKER_ADVANCE.get(), class_3419.field_15250, 1.0f, 1.0f)
        sendState(player)
    }

    /**
     * With a payout of 0 or one already paid, no coins are given, but the state still becomes
     * FINISHED. That state stays until the player quits or starts again.
     */
    private fun cashOut(player: class_3222, session: BlockStackerSession) {
        if (session.payout > 0 && !session.paid) {
            session.paid = true
            CoinEconomy.giveArcadeCoins(player, session.payout)
            MiniGamesArcade.LOGGER.info("BlockStacker payout: player=${player.method_5477().string}, row=${session.currentRow}, payout=${session.payout}")
        }
        session.state = STATE_FINISHED
        session.message = "PAID"
        sendState(player)
    }

    /**
     * After GAME_OVER_TICKS the session goes back to the title screen without closing it.
     */
    private fun tickGameOver(session: BlockStackerSession) {
        session.rowDelay--
        if (session.rowDelay <= 0) resetToTitle(session)
    }

    private fun tickWin(player: class_3222, session: BlockStackerSession) {
        session.rowDelay--
        if (session.rowDelay <= 0) {
            // The row 8 payout is normally already paid in tickRowResult, so this pays only if
            // paid is still false.
            if (session.payout > 0 && !session.paid) {
                session.paid = true
                CoinEconomy.giveArcadeCoins(player, session.payout)
                MiniGamesArcade.LOGGER.info("BlockStacker payout: player=${player.method_5477().string}, row=${session.currentRow}, payout=${session.payout}")
            }
            resetToTitle(session)
        }
    }

    private fun selectPrompt(player: class_3222, session: BlockStackerSession, selection: Int) {
        // Ignored outside the prompt, and when the choice is already selected, so the select sound
        // does not replay.
        if (session.state != STATE_KEEP_GOING || session.promptSelection == selection) return
        session.promptSelection = selection
        player.method_17356(ModSounds.STACKER_SELECT.get(), class_3419.field_15250, 1.0f, 1.0f)
        sendState(player)
    }

    private fun setupRow(session: BlockStackerSession) {
        // The width comes from the blocks that survived the last drop, capped for this row.
        // blocksLeft is then lowered to match.
        session.currentLength = allowedBlocksForRow(session.currentRow, session.blocksLeft)
        session.blocksLeft = session.currentLength
        session.currentLeft = initialLeft(session.currentLength, Random.nextBoolean())
        // The bar starts moving away from its starting edge. A right-side start has left = COLUMNS
        // - length and turns left; each left-side start is below that and moves right.
        session.direction = if (session.currentLeft >= COLUMNS - session.currentLength) DIRECTION_LEFT else DIRECTION_RIGHT
        session.speedFrameDelay = 0
        session.currentMask = maskFromLeftAndLength(session.currentLeft, session.currentLength)
        session.droppedMask = 0
    }

    /**
     * Rows 1-2 allow 3 blocks, rows 3-4 allow 2, and row 5 and above allow 1. Example: row 3 with
     * 3 survivors gives 2. The lower bound of 1 means a value of 0 still gives 1.
     */
    private fun allowedBlocksForRow(row: Int, blocksLeft: Int): Int {
        val maxForRow = when {
            row >= 5 -> 1
            row >= 3 -> 2
            else -> 3
        }
        return blocksLeft.coerceIn(1, maxForRow)
    }

    /**
     * A right-side start sits flush with the right edge. A left-side start uses column 0, 1 or 2
     * for lengths 3, 2 and 1.
     */
    private fun initialLeft(length: Int, rightSide: Boolean): Int = if (rightSide) COLUMNS - length else when (length) {
        3 -> 0
        2 -> 1
        else -> 2
    }

    /**
     * Frames needed per one-column move, so a lower number is faster. Rows 6, 7 and 8 and above
     * read their budgets from DefaultConfig.
     */
    private fun rowSpeedFrames(row: Int): Int = when (row) {
        1 -> 10
        2 -> 9
        3 -> 8
        4 -> 7
        5 -> 5
        6 -> DefaultConfig.blockStackerPrize50SpeedFrames
        7 -> DefaultConfig.blockStackerPrize250SpeedFrames
        else -> DefaultConfig.blockStackerPrize1000SpeedFrames
    }

    /**
     * Example: left 2, length 3 sets bits 2, 3 and 4, giving 0b0011100 = 28.
     */
    private fun maskFromLeftAndLength(left: Int, length: Int): Int {
        var mask = 0
        for (column in left until left + length) mask = mask or (1 shl column)
        return mask
    }

    /**
     * Creates the session on first use. tickAll uses SessionManager.get instead, so it never
     * creates one.
     */
    private fun getSession(player: class_3222): BlockStackerSession {
        return SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE) { BlockStackerSession() }
    }

    /**
     * Sends a full snapshot each time, with the coin count read live from CoinEconomy.
     */
    private fun sendState(player: class_3222) {
        val session = getSession(player)
        NetworkManager.sendToPlayer(
            player,
            BlockStackerStatePacket(
                CoinEconomy.countArcadeCoins(player),
                DefaultConfig.blockStackerCoinToPlay,
                session.state,
                session.currentRow,
                session.blocksLeft,
                session.currentMask,
                session.droppedMask,
                session.rowMasks,
                session.payout,
                session.promptSelection,
                session.tickCounter,
                session.message
            )
        )
    }

    /**
     * Used only by open, to replace the "QUIT" message left after closing.
     */
    private fun messageForState(session: BlockStackerSession): String {
        return when (session.state) {
            STATE_PLAYING, STATE_CONTINUE_DELAY -> "STACK"
            STATE_ROW_RESULT -> if (session.blocksLeft > 0) "LOCKED" else "GAME OVER"
            STATE_KEEP_GOING -> "KEEP GOING"
            STATE_GAME_OVER -> "GAME OVER"
            STATE_WIN -> "WINNER"
            STATE_FINISHED -> "FINISHED"
            else -> "TITLE"
        }
    }

    /**
     * True only for runs that have ended: finished, game over, win, or a row result that left no
     * blocks. A game closed mid-play or at the prompt is kept.
     */
    private fun shouldResetOnClose(session: BlockStackerSession): Boolean {
        return session.state == STATE_FINISHED ||
            session.state == STATE_GAME_OVER ||
            session.state == STATE_WIN ||
            (session.state == STATE_ROW_RESULT && session.blocksLeft <= 0)
    }

    /**
     * Unlike quit, keeps the screen open so tickAll goes on sending the title state.
     */
    private fun resetToTitle(session: BlockStackerSession) {
        session.reset()
        session.screenOpen = true
    }
}
