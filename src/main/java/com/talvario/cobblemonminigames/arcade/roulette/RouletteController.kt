/*
 * Runs a per-player roulette minigame on the server. open and handleAction take client input,
 * tickAll advances every open, active session once per tick, and sendState sends the whole
 * RouletteSession to the client after each change. A round starts in table select, where the
 * player picks one of two bets. Confirming leads to selecting on a board of three rows by four
 * columns. Each spin charges the bet, fixes the landing slot at once, then animates the ball
 * through spinning, an optional unstick phase and result. Landed squares build up in hitSquares
 * until six balls are played or no square is left, and then the session returns to table select.
 */
package com.talvario.cobblemonminigames.arcade.roulette

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.networking.packets.roulette.OpenRoulettePacket
import com.talvario.cobblemonminigames.networking.packets.roulette.RouletteStatePacket
import dev.architectury.networking.NetworkManager
import kotlin.math.roundToInt
import kotlin.random.Random
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.server.MinecraftServer

object RouletteController {

    /**
     * Key used by both getSession and tickAll to find this game's session in SessionManager; if
     * the two used different keys, ticks would never reach a session.
     */
    private val SESSION_TYPE = RouletteSession::class.simpleName ?: "RouletteSession"

    /**
     * Flow: enterTableSelect sets TABLE_SELECT, then SELECTING, SPINNING, UNSTICK only for a stuck
     * ball, and RESULT, which returns to SELECTING or, once the board is cleared, to TABLE_SELECT.
     */
    const val STATE_TABLE_SELECT = -1
    const val STATE_SELECTING = 0
    const val STATE_SPINNING = 1
    const val STATE_RESULT = 2
    const val STATE_UNSTICK = 3

    const val ACTION_A = 0
    const val ACTION_QUIT = 1
    const val ACTION_UP = 2
    const val ACTION_DOWN = 3
    const val ACTION_LEFT = 4
    const val ACTION_RIGHT = 5
    const val ACTION_BET_UP = 6
    const val ACTION_BET_DOWN = 7
    const val ACTION_SELECT_TABLE = 8
    const val ACTION_DEBUG_FILL = 10
    const val ACTION_DEBUG_FORCE_STUCK = 11
    const val ACTION_DEBUG_CLEAR = 12

    /**
     * Also the length of hitSquares. landBall writes hitSquares[ballNum], so isBoardCleared must
     * reset the board before ballNum reaches this value.
     */
    const val BALLS_PER_ROUND = 6

    /**
     * Ids form a grid: columns 1 to 4, row headers 5, 10 and 15, and each square is its row id
     * plus its column id. For example, SQU_GREEN_SKITTY is 10 + 3 = 13.
     */
    const val SELECTION_NONE = 0
    const val COL_WYNAUT = 1
    const val COL_AZURILL = 2
    const val COL_SKITTY = 3
    const val COL_MAKUHITA = 4
    const val ROW_ORANGE = 5
    const val SQU_ORANGE_WYNAUT = 6
    const val SQU_ORANGE_AZURILL = 7
    const val SQU_ORANGE_SKITTY = 8
    const val SQU_ORANGE_MAKUHITA = 9
    const val ROW_GREEN = 10
    const val SQU_GREEN_WYNAUT = 11
    const val SQU_GREEN_AZURILL = 12
    const val SQU_GREEN_SKITTY = 13
    const val SQU_GREEN_MAKUHITA = 14
    const val ROW_PURPLE = 15
    const val SQU_PURPLE_WYNAUT = 16
    const val SQU_PURPLE_AZURILL = 17
    const val SQU_PURPLE_SKITTY = 18
    const val SQU_PURPLE_MAKUHITA = 19

    /**
     * Square id in each wheel slot, indexed by slot. Each of the twelve squares appears once, and
     * the rows cycle orange, green, purple from slot to slot.
     */
    private val rouletteSlots = intArrayOf(6, 12, 18, 9, 11, 17, 8, 14, 16, 7, 13, 19)
    private const val NUM_SLOTS = 12
    private const val DEGREES_PER_SLOT = 30
    private val LEFT_TABLE_BET
        get() = DefaultConfig.rouletteLeftTableBet
    private val RIGHT_TABLE_BET
        get() = DefaultConfig.rouletteRightTableBet
    private val SERVICE_DAY_RIGHT_TABLE_BET
        get() = DefaultConfig.rouletteServiceDayBet
    private val MIN_BET: Int
        get() = LEFT_TABLE_BET
    // Every seventh in-game day (24,000 ticks each) is a service day.
    private const val SERVICE_DAY_PERIOD_DAYS = 7L
    private const val DEBUG_ENABLED = false
    private const val WHEEL_SPEED = 1
    private const val SPIN_DURATION_TICKS = 150
    private const val RESULT_TICKS = 80
    private const val UNSTICK_DURATION_TICKS = 110
    private const val UNSTICK_CARRY_START = 60
    private const val UNSTICK_CARRY_END = 90
    /**
     * Degrees added to a slot's start angle to place the ball inside it; slot 2's ball sits at 2 *
     * 30 + 14 = 74 degrees relative to the wheel.
     */
    const val SLOT_MIDPOINT = 14
    /**
     * Ball radii: landed balls rest at 30, stuck balls at 35, and every spin starts at 30 * 2 + 8
     * = 68.
     */
    private const val LANDED_BALL_DISTANCE = 30
    private const val STUCK_BALL_DISTANCE = 35

    /**
     * An idle session is reset to table select with the service day refreshed. A session counts as
     * idle when no ball has landed and no spin or result is under way. A round in progress is
     * resumed as it stands.
     */
    fun open(player: class_3222) {
        if (!SessionManager.isGameEnabled(SessionManager.ArcadeGame.ROULETTE)) return

        val session = getSession(player)
        if (!hasActiveRound(session)) {
            session.serviceDay = isServiceDay(player)
            // The right table's bet changes on service days, so a bet kept from another day may no
            // longer be offered and falls back to the left table's bet.
            if (betOptions(session).contains(session.bet) == false) {
                session.bet = LEFT_TABLE_BET
            }
            enterTableSelect(session)
        }
        session.screenOpen = true
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenRoulettePacket())
        sendState(player)
    }

    fun handleAction(player: class_3222, action: Int, value: Int = 0) {
        val session = getSession(player)
        when (action) {
            ACTION_A -> handleA(player, session)
            ACTION_QUIT -> {
                // Checked before anything changes. A cleared board left in result is reset on
                // quit, so reopening starts at table select. The QUIT state is still sent from the
                // session as it was before the reset.
                val resetAfterClose = session.state == STATE_RESULT && isBoardCleared(session)
                session.screenOpen = false
                SessionManager.deactivateGame(player, SessionManager.ArcadeGame.ROULETTE)
                sendState(player, "QUIT")
                if (resetAfterClose) {
                    session.serviceDay = isServiceDay(player)
                    if (betOptions(session).contains(session.bet) == false) {
                        session.bet = LEFT_TABLE_BET
                    }
                    enterTableSelect(session)
                }
            }
            ACTION_UP, ACTION_DOWN, ACTION_LEFT, ACTION_RIGHT -> moveSelection(player, session, action)
            ACTION_BET_UP -> adjustBet(player, session, 1)
            ACTION_BET_DOWN -> adjustBet(player, session, -1)
            ACTION_SELECT_TABLE -> selectTable(player, session, value)
        }
    }

    /**
     * Cycles the bet through the offered bets the player can afford, wrapping at both ends. Coins
     * are counted as at least MIN_BET, so the left bet is not dropped just because the player is
     * short. With one option left the bet cannot change, and the player gets the disabled cue
     * instead.
     */
    private fun adjustBet(player: class_3222, session: RouletteSession, delta: Int) {
        if (session.state != STATE_TABLE_SELECT || session.spinning) return
        val available = CoinEconomy.countArcadeCoins(player).coerceAtLeast(MIN_BET)
        val options = betOptions(session).filter { it <= available }.ifEmpty { listOf(MIN_BET) }
        // A bet missing from the filtered list, such as the right bet after coins dropped, is
        // treated as index 0.
        val index = options.indexOf(session.bet).takeIf { it >= 0 } ?: 0
        val newBet = options[floorMod(index + delta, options.size)]
        if (newBet == session.bet) {
            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 0.8f, 0.9f)
            sendState(player)
            return
        }
        session.bet = newBet
        // Any bet other than the left table's widens the stuck-ball search in resolveLanding. It
        // also makes tickWheel turn the wheel every tick during play.
        session.specialMode = session.bet != LEFT_TABLE_BET
        session.message = "BET ${session.bet}"
        player.method_17356(ModSounds.ROULETTE_SELECT.get(), class_3419.field_15250, 1f, 1f)
        sendState(player)
    }

    /**
     * Index 0 takes the left bet and any other index takes the right one. When both bets are
     * equal, betOptions holds a single entry, and getOrNull(1) falls back to it. confirmTable then
     * checks the player can pay.
     */
    private fun selectTable(player: class_3222, session: RouletteSession, tableIndex: Int) {
        if (session.state != STATE_TABLE_SELECT || session.spinning) return
        val options = betOptions(session)
        session.bet = when (tableIndex) {
            0 -> options.first()
            else -> options.getOrNull(1) ?: options.last()
        }
        session.specialMode = session.bet != LEFT_TABLE_BET
        confirmTable(player, session)
    }

    /**
     * Marks the squares of wheel slots 0 to 4 as hit, leaving one ball. With forceStuck, the next
     * resolveLanding sees slots 0 and 1 both hit and takes the forced stuck path.
     */
    private fun debugFillWheel(player: class_3222, session: RouletteSession, forceStuck: Boolean) {
        if (session.spinning || session.state != STATE_SELECTING) return
        val filled = MutableList(BALLS_PER_ROUND) { SELECTION_NONE }
        val count = BALLS_PER_ROUND - 1
        for (slot in 0 until count) {
            filled[slot] = rouletteSlots[slot]
        }
        session.hitSquares = filled
        session.ballNum = count
        session.debugForceStuck = forceStuck
        resetRoundCursor(session, if (forceStuck) "DEBUG STUCK" else "DEBUG FILL")
        sendState(player)
    }

    private fun debugClearWheel(player: class_3222, session: RouletteSession) {
        if (session.spinning || session.state != STATE_SELECTING) return
        session.hitSquares = MutableList(BALLS_PER_ROUND) { SELECTION_NONE }
        session.ballNum = 0
        session.debugForceStuck = false
        resetRoundCursor(session, "DEBUG CLEAR")
        sendState(player)
    }

    /**
     * Returns to selecting and clears any result, but keeps hitSquares and ballNum. Callers
     * therefore set the board first, and the cursor then lands on a square that is still free.
     */
    private fun resetRoundCursor(session: RouletteSession, message: String) {
        session.state = STATE_SELECTING
        session.spinning = false
        session.winningSquare = SELECTION_NONE
        session.wonBet = false
        session.score = 0
        session.selectionId = preferredAvailableSelection(session)
        session.lastSelectionId = session.selectionId
        session.multiplier = multiplierFor(session, session.selectionId)
        session.message = message
    }

    /**
     * State is sent every tick, even while choosing, because the wheel keeps turning in every
     * state. The safe cast skips a session stored under this key that is not a RouletteSession.
     */
    fun tickAll(server: MinecraftServer) {
        for (player in server.method_3760().method_14571()) {
            val session = SessionManager.get(player.method_5667(), SESSION_TYPE) as? RouletteSession ?: continue
            if (!session.screenOpen) continue
            if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.ROULETTE)) continue
            tick(player, session)
            sendState(player)
        }
    }

    private fun handleA(player: class_3222, session: RouletteSession) {
        when (session.state) {
            STATE_TABLE_SELECT -> confirmTable(player, session)
            STATE_SELECTING -> startSpin(player, session)
        }
    }

    /**
     * Only checks that the player can afford one spin; startSpin does the charging. After
     * enterTableSelect the board is empty and lastSelectionId is SQU_ORANGE_WYNAUT, so the cursor
     * starts on that square.
     */
    private fun confirmTable(player: class_3222, session: RouletteSession) {
        if (CoinEconomy.countArcadeCoins(player) < session.bet) {
            session.message = "NO COINS"
            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
            sendState(player)
            return
        }
        session.state = STATE_SELECTING
        session.selectionId = preferredAvailableSelection(session)
        session.lastSelectionId = session.selectionId
        session.multiplier = multiplierFor(session, session.selectionId)
        session.message = "SELECT BET"
        player.method_17356(ModSounds.ROULETTE_SELECT.get(), class_3419.field_15250, 1f, 1f)
        sendState(player)
    }

    /**
     * The outcome is fixed here, before any animation: resolveLanding picks the slot and the
     * payout is computed. The tick methods only steer the ball to that slot. If the charge fails,
     * the session is left unchanged.
     */
    private fun startSpin(player: class_3222, session: RouletteSession) {
        // A selection whose squares are all hit has multiplier 0, so the spin is refused before
        // any coins are taken.
        if (session.spinning || isSelectionHit(session, session.selectionId)) {
            player.method_17356(ModSounds.ROULETTE_BOO.get(), class_3419.field_15250, 1f, 1f)
            return
        }

        val cost = session.bet.coerceIn(1, 99999999)
        if (!CoinEconomy.consumeArcadeCoins(player, cost)) {
            session.message = "NO COINS"
            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
            sendState(player)
            return
        }

        session.multiplier = multiplierFor(session, session.selectionId)
        val landing = resolveLanding(session)
        session.targetSlot = landing.targetSlot
        session.stuckSlot = landing.stuckSlot
        session.stuckRight = landing.stuckRight
        session.ballStuck = landing.ballStuck
        session.useTaillow = landing.useTaillow
        session.winningSquare = rouletteSlots[session.targetSlot]
        session.wonBet = isHitInSelection(session.winningSquare, session.selectionId)
        // Multiplied in Long and capped, so a large bet times 12 cannot overflow Int. A bet of 10
        // on a free square scores 10 * 12 = 120.
        session.score = if (session.wonBet) {
            (cost.toLong() * session.multiplier).coerceAtMost(99999999L).toInt()
        } else {
            0
        }
        session.spinTicks = 0
        session.resultTicks = 0
        session.unstickTicks = 0
        session.ballDistance = LANDED_BALL_DISTANCE * 2 + 8
        session.ballAngle = startingBallAngle(session.totalBallNum)
        session.state = STATE_SPINNING
        session.spinning = true
        session.message = "ROLLING"
        player.method_17356(ModSounds.SLOT_BET.get(), class_3419.field_15250, 1f, 1f)
        MiniGamesArcade.LOGGER.info(
            "Roulette bet: player={}, selection={}, cost={}, multiplier={}, target={}, won={}, score={}, special={}, stuck={}",
            player.method_5477().getString(),
            session.selectionId,
            cost,
            session.multiplier,
            session.winningSquare,
            session.wonBet,
            session.score,
            session.specialMode,
            session.ballStuck
        )
        sendState(player)
    }

    /**
     * The wheel turns before the phase logic runs, so tickSpin and tickUnstick read the angle
     * already advanced for this tick.
     */
    private fun tick(player: class_3222, session: RouletteSession) {
        tickWheel(session)
        when (session.state) {
            STATE_SPINNING -> tickSpin(player, session)
            STATE_RESULT -> tickResult(player, session)
            STATE_UNSTICK -> tickUnstick(player, session)
        }
    }

    /**
     * The timer is read before it is incremented, so the wheel steps once every delay + 1 ticks.
     * That is every third tick while choosing, every second tick at the left bet during play, and
     * every tick otherwise. With delay 2 the timer reads 0, 1, 2 and steps on 2.
     */
    private fun tickWheel(session: RouletteSession) {
        val delay = when {
            session.state == STATE_TABLE_SELECT || session.state == STATE_SELECTING -> 2
            session.bet == LEFT_TABLE_BET -> 1
            else -> 0
        }
        val wheelDelayTimer = session.wheelDelayTimer
        session.wheelDelayTimer += 1
        if (wheelDelayTimer < delay) return
        session.wheelDelayTimer = 0
        session.wheelAngle = floorMod(session.wheelAngle - WHEEL_SPEED, 360)
    }

    /**
     * Eases the ball with 1 - (1 - p)^3, so at half time it has covered 0.875 of its path. The end
     * angle is the target's wheel-relative angle plus the projected final wheel angle. Two extra
     * full turns are added. With start 0 and target 100, travel is 820 degrees.
     */
    private fun tickSpin(player: class_3222, session: RouletteSession) {
        session.spinTicks += 1
        val progress = (session.spinTicks.toFloat() / SPIN_DURATION_TICKS).coerceIn(0f, 1f)
        val eased = 1f - (1f - progress) * (1f - progress) * (1f - progress)

        val startAngle = startingBallAngle(session.totalBallNum)
        val targetWheelAngle = if (session.ballStuck) stuckWedgeAngle(session) else session.targetSlot * DEGREES_PER_SLOT + SLOT_MIDPOINT
        val finalWheelAngle = finalWheelAngleForSpin(session)
        val targetScreenAngle = floorMod(finalWheelAngle + targetWheelAngle, 360)
        val travel = 360 * 2 + floorMod(targetScreenAngle - startAngle, 360)
        session.ballAngle = floorMod(startAngle + (travel * eased).roundToInt(), 360)

        val endDistance = if (session.ballStuck) STUCK_BALL_DISTANCE else LANDED_BALL_DISTANCE
        val startDistance = LANDED_BALL_DISTANCE * 2 + 8
        // Radius eases from 68 to 30, or to 35 when stuck; at eased 0.5 it is 49 for a normal
        // landing.
        session.ballDistance = (startDistance - (startDistance - endDistance) * eased).roundToInt()

        // At tick 150 eased is 1, so the ball sits exactly on its target. A stuck ball then waits
        // in UNSTICK instead of landing.
        if (session.spinTicks >= SPIN_DURATION_TICKS) {
            if (session.ballStuck) {
                session.state = STATE_UNSTICK
                session.unstickTicks = 0
                player.method_17356(ModSounds.ROULETTE_STUCK.get(), class_3419.field_15250, 1f, 1f)
            } else {
                landBall(player, session)
            }
        }
    }

    /**
     * Keeps the ball on the wedge while the wheel turns. Between ticks 60 and 90 it slides
     * linearly to the landing slot's centre, and its radius goes from 35 to 30. Example: a wedge
     * at 89 and target 164 give a delta of 75, so at tick 75 the ball is 38 degrees along. It
     * lands at tick 110.
     */
    private fun tickUnstick(player: class_3222, session: RouletteSession) {
        session.unstickTicks += 1
        val startRelative = stuckWedgeAngle(session)
        val endRelative = session.targetSlot * DEGREES_PER_SLOT + SLOT_MIDPOINT
        // Folds the difference into -179 to 180 so the ball takes the shorter way; a raw 300
        // becomes -60.
        val relativeDelta = floorMod(endRelative - startRelative, 360).let { if (it > 180) it - 360 else it }
        val carry = when {
            session.unstickTicks <= UNSTICK_CARRY_START -> 0f
            session.unstickTicks >= UNSTICK_CARRY_END -> 1f
            else -> (session.unstickTicks - UNSTICK_CARRY_START).toFloat() / (UNSTICK_CARRY_END - UNSTICK_CARRY_START)
        }
        session.ballAngle = floorMod(session.wheelAngle + startRelative + (relativeDelta * carry).roundToInt(), 360)
        session.ballDistance = (STUCK_BALL_DISTANCE + (LANDED_BALL_DISTANCE - STUCK_BALL_DISTANCE) * carry).roundToInt()
        if (session.unstickTicks >= UNSTICK_DURATION_TICKS) {
            landBall(player, session)
        }
    }

    /**
     * Edge between the stuck slot and the neighbour on the stuckRight side: slot 3 gives 119 to
     * the right and 89 to the left.
     */
    private fun stuckWedgeAngle(session: RouletteSession): Int {
        val slotBase = session.stuckSlot * DEGREES_PER_SLOT + SLOT_MIDPOINT
        return slotBase + if (session.stuckRight) DEGREES_PER_SLOT / 2 else -DEGREES_PER_SLOT / 2
    }

    /**
     * Projects the wheel angle at the end of the spin, assuming WHEEL_SPEED degrees per wheel step
     * still to come: one every remaining tick, or every second one at the left table's bet, counted
     * on from the delay timer as tickWheel does.
     */
    private fun finalWheelAngleForSpin(session: RouletteSession): Int {
        val remainingTicks = (SPIN_DURATION_TICKS - session.spinTicks).coerceAtLeast(0)
        val ticksPerStep = if (session.bet == LEFT_TABLE_BET) 2 else 1
        // Adding the timer counts ticks already waited toward the next step. At the left bet with
        // 100 ticks left and timer 1, (100 + 1) / 2 = 50 steps remain.
        return floorMod(session.wheelAngle - WHEEL_SPEED * ((remainingTicks + session.wheelDelayTimer) / ticksPerStep), 360)
    }

    /**
     * Settles the ball on the landing slot, records its square in hitSquares at index ballNum, and
     * pays out. This file never resets totalBallNum, so the start angle keeps rotating across
     * rounds.
     */
    private fun landBall(player: class_3222, session: RouletteSession) {
        session.spinning = false
        session.ballStuck = false
        session.state = STATE_RESULT
        session.resultTicks = 0
        session.ballAngle = floorMod(session.wheelAngle + session.targetSlot * DEGREES_PER_SLOT + SLOT_MIDPOINT, 360)
        session.ballDistance = LANDED_BALL_DISTANCE
        session.hitSquares[session.ballNum] = session.winningSquare
        session.ballNum += 1
        session.totalBallNum += 1
        // Multiplier 12 is reached in three cases: a free square, a column with two squares
        // already hit, or a row with three hit. Each of these wins reports JACKPOT.
        session.message = if (session.wonBet) {
            if (session.multiplier == 12) "JACKPOT" else "HIT"
        } else {
            "MISS"
        }
        player.method_17356(ModSounds.ROULETTE_BALL_LAND.get(), class_3419.field_15250, 1f, 1f)

        // Winnings are added only on landing and only when score is positive. A losing spin keeps
        // the bet taken in startSpin.
        if (session.score > 0) {
            CoinEconomy.giveArcadeCoins(player, session.score)
            val fanfare = if (session.multiplier == 12) ModSounds.SLOT_JACKPOT.get() else ModSounds.SLOT_WIN.get()
            player.method_17356(fanfare, class_3419.field_15250, 1f, 1f)
            MiniGamesArcade.LOGGER.info(
                "Roulette payout: player={}, bet={}, multiplier={}, payout={}",
                player.method_5477().getString(),
                session.bet,
                session.multiplier,
                session.score
            )
        } else {
            player.method_17356(ModSounds.ROULETTE_FAIL.get(), class_3419.field_15250, 0.65f, 1f)
        }
    }

    private fun tickResult(player: class_3222, session: RouletteSession) {
        session.resultTicks += 1
        if (session.resultTicks >= RESULT_TICKS) {
            advanceAfterResult(player, session)
        }
    }

    /**
     * A cleared board starts over at table select, refreshing service day and bet as open does.
     * Otherwise the session returns to selecting with the board kept and the cursor on the last
     * selection, unless that selection is now fully hit. multiplier is left as is here, but
     * sendState and startSpin recompute it.
     */
    private fun advanceAfterResult(player: class_3222, session: RouletteSession) {
        if (session.state != STATE_RESULT) return
        if (isBoardCleared(session)) {
            session.serviceDay = isServiceDay(player)
            if (betOptions(session).contains(session.bet) == false) {
                session.bet = LEFT_TABLE_BET
            }
            enterTableSelect(session)
            session.message = "BOARD CLEARED"
            sendState(player)
            return
        }
        session.state = STATE_SELECTING
        session.spinning = false
        session.score = 0
        session.winningSquare = SELECTION_NONE
        session.wonBet = false
        session.selectionId = preferredAvailableSelection(session)
        session.lastSelectionId = session.selectionId
        session.message = "SELECT BET"
        sendState(player)
    }

    /**
     * In table select the arrows change the bet. While selecting they move over a grid where x 0
     * holds the row headers and y 0 the column headers; the corner (0, 0) is never reached. State
     * is resent only when the cursor actually moved.
     */
    private fun moveSelection(player: class_3222, session: RouletteSession, action: Int) {
        if (session.state == STATE_TABLE_SELECT) {
            when (action) {
                ACTION_UP, ACTION_RIGHT -> adjustBet(player, session, 1)
                ACTION_DOWN, ACTION_LEFT -> adjustBet(player, session, -1)
            }
            return
        }
        if (session.state != STATE_SELECTING || session.spinning) return
        val old = session.selectionId
        session.selectionId = when (action) {
            ACTION_UP -> moveVertical(session.selectionId, -1)
            ACTION_DOWN -> moveVertical(session.selectionId, 1)
            ACTION_LEFT -> moveHorizontal(session.selectionId, -1)
            ACTION_RIGHT -> moveHorizontal(session.selectionId, 1)
            else -> session.selectionId
        }
        if (session.selectionId != old) {
            session.lastSelectionId = session.selectionId
            session.multiplier = multiplierFor(session, session.selectionId)
            session.message = "SELECT BET"
            player.method_17356(ModSounds.ROULETTE_SELECT.get(), class_3419.field_15250, 0.7f, 1f)
            sendState(player)
        }
    }

    /**
     * Picks a random slot. If its square is hit, it tries one random neighbour. If that is hit
     * too, the ball sticks on the edge between them and moves forward 2 to 5 slots (2 to 11 with
     * specialMode) to a free slot, or to any free slot. Example: slots 4 and 5 hit gives
     * candidates 6, 7, 8 and 9.
     */
    private fun resolveLanding(session: RouletteSession): Landing {
        // Wheel slots whose square is already on the board
        val hitSlots = rouletteSlots.indices.filter { rouletteSlots[it] in session.hitSquares }.toSet()
        val freeSlots = rouletteSlots.indices.filterNot { it in hitSlots }
        // The flag is cleared first, so it applies to one spin only, even when no stuck pair
        // exists.
        if (session.debugForceStuck) {
            session.debugForceStuck = false
            forceStuckLanding(session, hitSlots, freeSlots)?.let { return it }
        }
        // With no free slot, a random slot is returned without sticking, so freeSlots.random()
        // below never sees an empty list.
        if (freeSlots.isEmpty()) {
            return Landing(Random.nextInt(NUM_SLOTS), false, 0, false, false)
        }

        val initialSlot = Random.nextInt(NUM_SLOTS)
        if (initialSlot !in hitSlots) return Landing(initialSlot, false, 0, false, false)

        val fallRight = Random.nextBoolean()
        val adjacent = if (fallRight) (initialSlot + 1) % NUM_SLOTS else (initialSlot + NUM_SLOTS - 1) % NUM_SLOTS
        if (adjacent !in hitSlots) return Landing(adjacent, false, 0, false, false)

        val maxCandidateDistance = if (session.specialMode) 12 else 6
        val candidates = (2 until maxCandidateDistance)
            .map { (initialSlot + it) % NUM_SLOTS }
            .filter { it !in hitSlots }
        val finalSlot = candidates.randomOrNull() ?: freeSlots.random()
        // useTaillow is a separate coin flip and is true only on stuck landings.
        return Landing(finalSlot, true, initialSlot, fallRight, Random.nextBoolean())
    }

    /**
     * Uses the lowest-index hit slot whose next slot is also hit and sticks on its right edge;
     * hitSlots keeps ascending filter order. Returns null when no such pair or no free slot
     * exists, and resolveLanding then carries on as usual.
     */
    private fun forceStuckLanding(session: RouletteSession, hitSlots: Set<Int>, freeSlots: List<Int>): Landing? {
        if (freeSlots.isEmpty()) return null
        val initialSlot = hitSlots.firstOrNull { (it + 1) % NUM_SLOTS in hitSlots } ?: return null
        val maxCandidateDistance = if (session.specialMode) 12 else 6
        val candidates = (2 until maxCandidateDistance)
            .map { (initialSlot + it) % NUM_SLOTS }
            .filter { it !in hitSlots }
        val finalSlot = candidates.randomOrNull() ?: freeSlots.random()
        return Landing(finalSlot, true, initialSlot, true, Random.nextBoolean())
    }

    /**
     * Cycles 0, 180, 90, 270 with the lifetime ball count, so consecutive spins start from
     * different sides.
     */
    private fun startingBallAngle(totalBallNum: Int): Int = when (totalBallNum % 4) {
        0 -> 0
        1 -> 180
        2 -> 90
        else -> 270
    }

    private fun firstAvailableSquare(session: RouletteSession): Int {
        return availableSquareIds(session).firstOrNull() ?: SQU_ORANGE_WYNAUT
    }

    /**
     * Keeps the last choice, including a row or column, until all of its squares are hit;
     * otherwise falls back to the lowest free square id, or SQU_ORANGE_WYNAUT if none is free.
     */
    private fun preferredAvailableSelection(session: RouletteSession): Int {
        val preferred = session.lastSelectionId
        return if (preferred != SELECTION_NONE && !isSelectionHit(session, preferred)) {
            preferred
        } else {
            firstAvailableSquare(session)
        }
    }

    /**
     * The range 6 to 19 minus the row ids 10 and 15 gives the twelve square ids; hit ones are
     * removed, and the rest stay in ascending order.
     */
    private fun availableSquareIds(session: RouletteSession): List<Int> {
        // The square id range also contains the green and purple row ids
        val rowIds = listOf(ROW_GREEN, ROW_PURPLE)
        return (SQU_ORANGE_WYNAUT..SQU_PURPLE_MAKUHITA)
            .filter { it !in rowIds && it !in session.hitSquares }
    }

    /**
     * The ball count guards the six-entry hitSquares; the empty check ends the board when no
     * square is left.
     */
    private fun isBoardCleared(session: RouletteSession): Boolean {
        return session.ballNum >= BALLS_PER_ROUND || availableSquareIds(session).isEmpty()
    }

    /**
     * A column is spent when all three of its squares are hit, a row when all four are. The
     * SELECTION_NONE padding in hitSquares never matches a square id.
     */
    private fun isSelectionHit(session: RouletteSession, selectionId: Int): Boolean {
        return when (selectionId) {
            COL_WYNAUT, COL_AZURILL, COL_SKITTY, COL_MAKUHITA ->
                colorRows().all { squareId(it, selectionId) in session.hitSquares }
            ROW_ORANGE, ROW_GREEN, ROW_PURPLE ->
                pokeColumns().all { squareId(selectionId, it) in session.hitSquares }
            else -> selectionId in session.hitSquares
        }
    }

    /**
     * Square 13 wins on ROW_GREEN because rowOf(13) is 10, and on COL_SKITTY because colOf(13) is
     * 3.
     */
    private fun isHitInSelection(hit: Int, selectionId: Int): Boolean {
        return when (selectionId) {
            COL_WYNAUT, COL_AZURILL, COL_SKITTY, COL_MAKUHITA -> colOf(hit) == selectionId
            ROW_ORANGE, ROW_GREEN, ROW_PURPLE -> rowOf(hit) == selectionId
            else -> hit == selectionId
        }
    }

    /**
     * Pays more as a line has fewer free squares. A column with h of 3 squares hit pays
     * multipliers[h + 2] (4, 6, 12). A row with h of 4 hit pays multipliers[h + 1] (3, 4, 6, 12).
     * A free square pays 12 and a spent selection pays 0. COL_AZURILL with square 7 hit pays 6.
     */
    private fun multiplierFor(session: RouletteSession, selectionId: Int): Int {
        val multipliers = intArrayOf(0, 3, 4, 6, 12)
        return when (selectionId) {
            COL_WYNAUT, COL_AZURILL, COL_SKITTY, COL_MAKUHITA -> {
                val hits = colorRows().count { squareId(it, selectionId) in session.hitSquares }
                if (hits >= 3) 0 else multipliers[hits + 2]
            }
            ROW_ORANGE, ROW_GREEN, ROW_PURPLE -> {
                val hits = pokeColumns().count { squareId(selectionId, it) in session.hitSquares }
                if (hits >= 4) 0 else multipliers[hits + 1]
            }
            else -> if (selectionId in session.hitSquares) 0 else 12
        }
    }

    /**
     * Wraps vertically. In the header column it cycles rows 1 to 3; elsewhere it passes through
     * the column header too. From SQU_ORANGE_SKITTY, up reaches COL_SKITTY, and up again wraps to
     * SQU_PURPLE_SKITTY.
     */
    private fun moveVertical(selectionId: Int, delta: Int): Int {
        val (x, y) = coordOf(selectionId)
        if (x == 0) {
            val rows = intArrayOf(1, 2, 3)
            return selectionFrom(0, rows[floorMod(rows.indexOf(y) + delta, rows.size)])
        }
        val rows = intArrayOf(0, 1, 2, 3)
        return selectionFrom(x, rows[floorMod(rows.indexOf(y) + delta, rows.size)])
    }

    /**
     * Wraps horizontally. On the header row it cycles columns 1 to 4; elsewhere it passes through
     * the row header too, so left from SQU_GREEN_WYNAUT reaches ROW_GREEN.
     */
    private fun moveHorizontal(selectionId: Int, delta: Int): Int {
        val (x, y) = coordOf(selectionId)
        if (y == 0) {
            val cols = intArrayOf(1, 2, 3, 4)
            return selectionFrom(cols[floorMod(cols.indexOf(x) + delta, cols.size)], 0)
        }
        val cols = intArrayOf(0, 1, 2, 3, 4)
        return selectionFrom(cols[floorMod(cols.indexOf(x) + delta, cols.size)], y)
    }

    /**
     * x is 0 for row headers or the column 1 to 4; y is 0 for column headers or the row 1 to 3.
     * Unknown ids map to (1, 1), where SQU_ORANGE_WYNAUT sits.
     */
    private fun coordOf(selectionId: Int): Pair<Int, Int> = when (selectionId) {
        COL_WYNAUT, COL_AZURILL, COL_SKITTY, COL_MAKUHITA -> selectionId to 0
        ROW_ORANGE -> 0 to 1
        ROW_GREEN -> 0 to 2
        ROW_PURPLE -> 0 to 3
        SQU_ORANGE_WYNAUT, SQU_ORANGE_AZURILL, SQU_ORANGE_SKITTY, SQU_ORANGE_MAKUHITA ->
            colOf(selectionId) to 1
        SQU_GREEN_WYNAUT, SQU_GREEN_AZURILL, SQU_GREEN_SKITTY, SQU_GREEN_MAKUHITA ->
            colOf(selectionId) to 2
        SQU_PURPLE_WYNAUT, SQU_PURPLE_AZURILL, SQU_PURPLE_SKITTY, SQU_PURPLE_MAKUHITA ->
            colOf(selectionId) to 3
        else -> 1 to 1
    }

    /**
     * Inverse of coordOf, clamping out-of-range coordinates; (3, 2) gives 10 + 3 = 13.
     */
    private fun selectionFrom(x: Int, y: Int): Int {
        if (y == 0) return x.coerceIn(1, 4)
        if (x == 0) return colorRows()[y.coerceIn(1, 3) - 1]
        return squareId(colorRows()[y.coerceIn(1, 3) - 1], x.coerceIn(1, 4))
    }

    private fun rowOf(selectionId: Int): Int = when (selectionId) {
        in SQU_ORANGE_WYNAUT..SQU_ORANGE_MAKUHITA -> ROW_ORANGE
        in SQU_GREEN_WYNAUT..SQU_GREEN_MAKUHITA -> ROW_GREEN
        in SQU_PURPLE_WYNAUT..SQU_PURPLE_MAKUHITA -> ROW_PURPLE
        ROW_ORANGE, ROW_GREEN, ROW_PURPLE -> selectionId
        else -> ROW_ORANGE
    }

    private fun colOf(selectionId: Int): Int = when (selectionId) {
        COL_WYNAUT, COL_AZURILL, COL_SKITTY, COL_MAKUHITA -> selectionId
        SQU_ORANGE_WYNAUT, SQU_GREEN_WYNAUT, SQU_PURPLE_WYNAUT -> COL_WYNAUT
        SQU_ORANGE_AZURILL, SQU_GREEN_AZURILL, SQU_PURPLE_AZURILL -> COL_AZURILL
        SQU_ORANGE_SKITTY, SQU_GREEN_SKITTY, SQU_PURPLE_SKITTY -> COL_SKITTY
        SQU_ORANGE_MAKUHITA, SQU_GREEN_MAKUHITA, SQU_PURPLE_MAKUHITA -> COL_MAKUHITA
        else -> COL_WYNAUT
    }

    private fun squareId(row: Int, col: Int): Int = row + col

    private fun colorRows() = intArrayOf(ROW_ORANGE, ROW_GREEN, ROW_PURPLE)
    private fun pokeColumns() = intArrayOf(COL_WYNAUT, COL_AZURILL, COL_SKITTY, COL_MAKUHITA)

    /**
     * Outcome of resolveLanding: the final slot, plus, for a stuck landing, the slot first hit and
     * which edge.
     */
    private data class Landing(
        val targetSlot: Int,
        val ballStuck: Boolean,
        val stuckSlot: Int,
        val stuckRight: Boolean,
        val useTaillow: Boolean
    )

    /**
     * Creates the session on first use, so handleAction and sendState work even before open.
     */
    private fun getSession(player: class_3222): RouletteSession {
        return SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE) { RouletteSession() }
    }

    /**
     * Clears the board and per-spin values but leaves bet, serviceDay, wheelAngle and
     * totalBallNum. Callers fix the bet first because specialMode is derived from it here.
     */
    private fun enterTableSelect(session: RouletteSession) {
        session.state = STATE_TABLE_SELECT
        session.spinning = false
        session.hitSquares = MutableList(BALLS_PER_ROUND) { SELECTION_NONE }
        session.ballNum = 0
        session.selectionId = SQU_ORANGE_WYNAUT
        session.lastSelectionId = SQU_ORANGE_WYNAUT
        session.targetSlot = 0
        session.winningSquare = SELECTION_NONE
        session.wonBet = false
        session.score = 0
        session.spinTicks = 0
        session.resultTicks = 0
        session.unstickTicks = 0
        session.ballStuck = false
        session.useTaillow = false
        session.debugForceStuck = false
        session.specialMode = session.bet != LEFT_TABLE_BET
        session.message = "SELECT TABLE"
    }

    /**
     * A session in selecting with no ball played counts as idle. Nothing has been charged yet
     * then, since coins are taken per spin.
     */
    private fun hasActiveRound(session: RouletteSession): Boolean {
        return session.spinning ||
            session.ballNum > 0 ||
            session.state == STATE_SPINNING ||
            session.state == STATE_UNSTICK ||
            session.state == STATE_RESULT
    }

    /**
     * Both bets are clamped to 1 to 99999999 and duplicates are removed, so equal bets leave one
     * option.
     */
    private fun betOptions(session: RouletteSession): IntArray {
        val rightBet = if (session.serviceDay) SERVICE_DAY_RIGHT_TABLE_BET else RIGHT_TABLE_BET
        return intArrayOf(LEFT_TABLE_BET, rightBet)
            .map { it.coerceIn(1, 99999999) }
            .distinct()
            .toIntArray()
    }

    /**
     * Days count from 1, so values 0 to 23999 are day 1, and days 7, 14 and 21 are service days.
     */
    private fun isServiceDay(player: class_3222): Boolean {
        val gameTime = player.field_13995.method_30002().method_8532()
        val dayNumber = Math.floorDiv(gameTime, 24000L) + 1L
        return dayNumber % SERVICE_DAY_PERIOD_DAYS == 0L
    }

    /**
     * specialMode is rederived and the multiplier computed afresh, so the packet matches the
     * current bet and board. messageOverride replaces the message only in this packet.
     */
    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        session.specialMode = session.bet != LEFT_TABLE_BET
        NetworkManager.sendToPlayer(player, RouletteStatePacket(
            CoinEconomy.countArcadeCoins(player),
            session.bet,
            LEFT_TABLE_BET,
            if (session.serviceDay) SERVICE_DAY_RIGHT_TABLE_BET else RIGHT_TABLE_BET,
            session.specialMode,
            session.serviceDay,
            session.state,
            session.selectionId,
            session.hitSquares,
            session.ballNum,
            session.wheelAngle,
            session.ballAngle,
            session.ballDistance,
            session.targetSlot,
            session.winningSquare,
            session.wonBet,
            multiplierFor(session, session.selectionId),
            session.score,
            session.spinTicks,
            session.resultTicks,
            session.ballStuck,
            session.useTaillow,
            session.stuckSlot,
            session.unstickTicks,
            messageOverride ?: session.message
        ))
    }

    /**
     * Result lies in 0 to mod - 1 for positive mod, unlike %, so floorMod(-1, 360) is 359.
     */
    private fun floorMod(x: Int, mod: Int): Int = ((x % mod) + mod) % mod
}
