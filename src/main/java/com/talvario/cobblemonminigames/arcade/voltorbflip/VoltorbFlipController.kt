/*
 * Runs a server-side Voltorb Flip game, keeping one session per player through SessionManager.
 * open() shows the screen, handleAction() routes each client action by board and phase, and
 * tickAll() counts down the loss screen and pushes fresh state. A run costs coins to start and
 * deals a 5×5 board from a per-level layout. Revealed multipliers build board winnings, which are
 * banked when a level is cleared and paid out, capped at MAX_WINNINGS, when the player cashes out.
 * sendState() hides unrevealed cell values but sends every row's and column's totals and Voltorb
 * counts.
 */
package com.talvario.cobblemonminigames.arcade.voltorbflip

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.networking.packets.voltorbflip.OpenVoltorbFlipPacket
import com.talvario.cobblemonminigames.networking.packets.voltorbflip.VoltorbFlipStatePacket
import dev.architectury.networking.NetworkManager
import kotlin.random.Random
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.server.MinecraftServer

object VoltorbFlipController {
    /**
     * Session key used for every SessionManager lookup; the literal is only used if the class has
     * no simple name.
     */
    private val SESSION_TYPE = VoltorbFlipSession::class.simpleName ?: "VoltorbFlipSession"

    /**
     * Phase codes sent in the state packet; READY means no board has been dealt yet or the entry
     * payment failed.
     */
    const val PHASE_READY = -1
    const val PHASE_PLAYING = 0
    const val PHASE_WIN = 1
    const val PHASE_LOSE = 2

    /**
     * Action codes a client sends; an unknown code matches no branch and only causes a state
     * resend.
     */
    private const val ACTION_A = 0
    private const val ACTION_B = 1
    private const val ACTION_LEFT = 2
    private const val ACTION_RIGHT = 3
    private const val ACTION_UP = 4
    private const val ACTION_DOWN = 5
    private const val ACTION_NOTE_PREV = 6
    private const val ACTION_NOTE_NEXT = 7
    private const val ACTION_QUIT = 8

    /**
     * Only the loss countdown is decremented in tickAll, so a loss ends on its own while a win
     * waits for A or B.
     */
    private const val WIN_RESULT_TICKS = 50
    private const val LOSS_RESULT_TICKS = 14
    private const val VOLTORB = 0
    /**
     * Upper bound for both displayed winnings and the payout.
     */
    private const val MAX_WINNINGS = 9999

    // Per level: possible (twos, threes, voltorbs) layouts
    private val spawnCounts = arrayOf(
        arrayOf(Triple(3, 1, 6), Triple(0, 3, 6), Triple(5, 0, 6), Triple(2, 2, 6), Triple(4, 1, 6)),
        arrayOf(Triple(1, 3, 7), Triple(6, 0, 7), Triple(3, 2, 7), Triple(0, 4, 7), Triple(5, 1, 7)),
        arrayOf(Triple(2, 3, 8), Triple(7, 0, 8), Triple(4, 2, 8), Triple(1, 4, 8), Triple(6, 1, 8)),
        arrayOf(Triple(3, 3, 8), Triple(0, 5, 8), Triple(8, 0, 10), Triple(5, 2, 10), Triple(2, 4, 10)),
        arrayOf(Triple(7, 1, 10), Triple(4, 3, 10), Triple(1, 5, 10), Triple(9, 0, 10), Triple(6, 2, 10)),
        arrayOf(Triple(3, 4, 10), Triple(0, 6, 10), Triple(8, 1, 10), Triple(5, 3, 10), Triple(2, 5, 10)),
        arrayOf(Triple(7, 2, 10), Triple(4, 4, 10), Triple(1, 6, 10), Triple(9, 1, 10), Triple(6, 3, 10)),
        arrayOf(Triple(0, 7, 10), Triple(8, 2, 10), Triple(5, 4, 10), Triple(2, 6, 10), Triple(7, 3, 10))
    )

    fun open(player: class_3222) {
        if (!SessionManager.isGameEnabled(SessionManager.ArcadeGame.VOLTORB_FLIP)) return
        val session = getSession(player)
        // A session without a full 25-cell board is reset; only startRun and continueRun deal a
        // board.
        if (session.values.size != 25) session.reset()
        session.screenOpen = true
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenVoltorbFlipPacket())
        sendState(player)
    }

    fun handleAction(player: class_3222, action: Int, value: Int) {
        val session = getSession(player)
        // With no board, A pays for and starts a run and B or quit closes; the state is resent
        // only if the screen is still open, because closing already sent QUIT.
        if (session.values.size != 25) {
            when (action) {
                ACTION_A -> startRun(player, session)
                ACTION_B, ACTION_QUIT -> closeScreen(player, session)
            }
            if (session.screenOpen) sendState(player)
            return
        }
        // After a cleared level, A deals the next level and B or quit cashes out the banked
        // winnings.
        if (session.phase == PHASE_WIN) {
            when (action) {
                ACTION_A -> continueRun(session)
                ACTION_B, ACTION_QUIT -> endRun(player, session, payOut = true)
            }
            if (session.screenOpen) sendState(player)
            return
        }
        if (action == ACTION_B || action == ACTION_QUIT) {
            // During a loss, B ends the run at once instead of waiting for the countdown; in play
            // it only closes the screen and keeps the board.
            if (session.phase == PHASE_LOSE) endRun(player, session, payOut = false)
            else closeScreen(player, session)
            return
        }
        if (session.phase != PHASE_PLAYING) return
        when (action) {
            ACTION_LEFT -> move(player, session, -1, 0)
            ACTION_RIGHT -> move(player, session, 1, 0)
            ACTION_UP -> move(player, session, 0, -1)
            ACTION_DOWN -> move(player, session, 0, 1)
            ACTION_A -> activate(player, session, value)
            ACTION_NOTE_PREV -> changeWriteValue(player, session, -1)
            ACTION_NOTE_NEXT -> changeWriteValue(player, session, 1)
        }
        sendState(player)
    }

    private fun startRun(player: class_3222, session: VoltorbFlipSession) {
        // Coins are taken before anything else; on failure no board is dealt, so the next A goes
        // through this path again.
        if (!CoinEconomy.consumeArcadeCoins(player, entryCost())) {
            session.phase = PHASE_READY
            session.message = "NO COINS"
            return
        }
        session.level = 1
        session.bankedWinnings = 0
        session.boardWinnings = 0
        session.winnings = 0
        newBoard(session)
    }

    fun tickAll(server: MinecraftServer) {
        val players = server.method_3760().method_14571()
        for (player in players) {
            val session = SessionManager.get(player.method_5667(), SESSION_TYPE) as? VoltorbFlipSession ?: continue
            if (!session.screenOpen) continue
            if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.VOLTORB_FLIP)) continue
            session.tickCounter++
            if (session.phase == PHASE_LOSE) {
                // LOSS_RESULT_TICKS of 14 reaches 0 on the 14th tick; endRun already sends QUIT,
                // so continue skips the second send.
                session.resultTicks--
                if (session.resultTicks <= 0) {
                    endRun(player, session, payOut = false)
                    continue
                }
            }
            sendState(player)
        }
    }

    private fun move(player: class_3222, session: VoltorbFlipSession, dx: Int, dy: Int) {
        // The cursor is clamped to the grid and does not wrap; the sound plays only if it actually
        // moved.
        val nextX = (session.cursorX + dx).coerceIn(0, 4)
        val nextY = (session.cursorY + dy).coerceIn(0, 4)
        if (nextX != session.cursorX || nextY != session.cursorY) {
            session.cursorX = nextX
            session.cursorY = nextY
            player.method_17356(ModSounds.VOLTORB_FLIP_SCROLL.get(), class_3419.field_15250, 0.7f, 1.0f)
        }
    }

    private fun changeWriteValue(player: class_3222, session: VoltorbFlipSession, delta: Int) {
        // writeValue 0 means reveal mode, and 1 to 4 choose which memo mark A toggles.
        val next = (session.writeValue + delta).coerceIn(0, 4)
        if (next != session.writeValue) {
            session.writeValue = next
            player.method_17356(ModSounds.VOLTORB_FLIP_SELECT.get(), class_3419.field_15250, 0.7f, 1.0f)
        }
    }

    private fun activate(player: class_3222, session: VoltorbFlipSession, requestedIndex: Int) {
        // A valid clicked index takes priority over the cursor, and the cursor follows it: index
        // 13 gives x 3, y 2.
        val index = if (requestedIndex in 0 until 25) requestedIndex else session.cursorY * 5 + session.cursorX
        session.cursorX = index % 5
        session.cursorY = index / 5
        // Revealed cells ignore both memos and reveals.
        if (session.shown[index]) return
        if (session.writeValue > 0) {
            // Toggle the memo bit for the selected marker
            session.notes[index] = session.notes[index] xor (1 shl (session.writeValue - 1))
            player.method_17356(ModSounds.VOLTORB_FLIP_NOTE.get(), class_3419.field_15250, 0.7f, 1.0f)
            return
        }
        session.shown[index] = true
        val card = session.values[index]
        if (card == VOLTORB) {
            // Banked winnings from earlier levels are wiped too, so a lost run pays nothing.
            session.bankedWinnings = 0
            session.boardWinnings = 0
            session.winnings = 0
            session.phase = PHASE_LOSE
            session.resultTicks = LOSS_RESULT_TICKS
            session.message = "LOSE"
            player.method_17356(ModSounds.VOLTORB_FLIP_EXPLOSION.get(), class_3419.field_15250, 0.8f, 1.0f)
            return
        }
        // The first reveal sets the value, and later 2s and 3s multiply it: revealing 1, then 3,
        // then 2 gives 1, 3, 6.
        session.boardWinnings = when {
            session.boardWinnings == 0 -> card
            card > 1 -> session.boardWinnings * card
            else -> session.boardWinnings
        }
        updateWinnings(session)
        player.method_17356(ModSounds.VOLTORB_FLIP_REVEAL.get(), class_3419.field_15250, 0.7f, 1.0f)
        // The level is cleared once no hidden 2 or 3 remains; the whole board is then revealed.
        if (session.values.indices.none { !session.shown[it] && session.values[it] > 1 }) {
            session.shown.replaceAll { true }
            // Banking the already capped total keeps bankedWinnings at or below MAX_WINNINGS.
            session.bankedWinnings = session.winnings
            session.boardWinnings = 0
            session.phase = PHASE_WIN
            session.resultTicks = WIN_RESULT_TICKS
            session.message = "WIN"
            MiniGamesArcade.LOGGER.info("Voltorb Flip level win: player=${player.method_5477().string}, level=${session.level}, winnings=${session.bankedWinnings}")
            player.method_17356(ModSounds.VOLTORB_FLIP_WIN.get(), class_3419.field_15250, 0.8f, 1.0f)
        }
    }

    private fun continueRun(session: VoltorbFlipSession) {
        // Levels stop at 8, the number of layout rows, so later boards reuse the level 8 layouts.
        session.level = (session.level + 1).coerceAtMost(8)
        session.boardWinnings = 0
        // The displayed winnings restart from the banked amount on the new board.
        session.winnings = session.bankedWinnings
        newBoard(session)
    }

    private fun endRun(player: class_3222, session: VoltorbFlipSession, payOut: Boolean) {
        // A loss or an ended run without payOut pays 0; otherwise the banked amount is clamped to
        // 0..9999.
        val payout = if (payOut) session.bankedWinnings.coerceIn(0, MAX_WINNINGS) else 0
        if (payout > 0) {
            CoinEconomy.giveArcadeCoins(player, payout)
            MiniGamesArcade.LOGGER.info("Voltorb Flip payout: player=${player.method_5477().string}, level=${session.level}, payout=$payout")
        }
        // QUIT is sent before reset, so the last packet still carries the run's level and
        // winnings.
        session.screenOpen = false
        SessionManager.deactivateGame(player, SessionManager.ArcadeGame.VOLTORB_FLIP)
        sendState(player, "QUIT")
        session.reset()
    }

    /**
     * Unlike endRun, the board and winnings stay in the session, so a later open() resumes the
     * same board.
     */
    private fun closeScreen(player: class_3222, session: VoltorbFlipSession) {
        session.screenOpen = false
        SessionManager.deactivateGame(player, SessionManager.ArcadeGame.VOLTORB_FLIP)
        sendState(player, "QUIT")
    }

    private fun updateWinnings(session: VoltorbFlipSession) {
        // For example, 50 banked plus 12 on the board shows 62, and totals above 9999 show 9999.
        session.winnings = (session.bankedWinnings + session.boardWinnings).coerceAtMost(MAX_WINNINGS)
    }

    private fun newBoard(session: VoltorbFlipSession) {
        // Every cell starts as 1; place only fills cells that are still 1, so Voltorbs, 2s and 3s
        // never overlap.
        session.values = MutableList(25) { 1 }
        session.shown = MutableList(25) { false }
        session.notes = MutableList(25) { 0 }
        // Level 1 may roll (3, 1, 6): 6 Voltorbs, 3 twos, 1 three and 15 ones. No layout exceeds
        // 20 special cells, so place always finds a free cell.
        val (twos, threes, bombs) = spawnCounts[(session.level - 1).coerceIn(0, spawnCounts.lastIndex)].random()
        place(session.values, VOLTORB, bombs)
        place(session.values, 2, twos)
        place(session.values, 3, threes)
        session.phase = PHASE_PLAYING
        session.resultTicks = 0
        session.message = "PLAY"
        session.cursorX = 2
        session.cursorY = 2
        session.writeValue = 0
        // Callers zero boardWinnings first, so this sets winnings to the banked amount.
        updateWinnings(session)
    }

    /**
     * Picks random cells until one still holds 1; this relies on count not exceeding the free
     * cells.
     */
    private fun place(values: MutableList<Int>, value: Int, count: Int) {
        repeat(count) {
            var index: Int
            do {
                index = Random.nextInt(25)
            } while (values[index] != 1)
            values[index] = value
        }
    }

    private fun getSession(player: class_3222): VoltorbFlipSession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE) { VoltorbFlipSession() }

    /**
     * Hidden cells go out as -1, but the line totals are computed from the full board. Without a
     * board, the cell and line lists are empty.
     */
    private fun sendState(player: class_3222, overrideMessage: String? = null) {
        val session = getSession(player)
        val hasBoard = session.values.size == 25
        val publicValues = if (hasBoard) session.values.indices.map { if (session.shown[it]) session.values[it] else -1 } else emptyList()
        NetworkManager.sendToPlayer(
            player, VoltorbFlipStatePacket(
                session.winnings,
                CoinEconomy.countArcadeCoins(player),
                entryCost(),
                session.level,
                session.phase,
                session.cursorX,
                session.cursorY,
                session.writeValue,
                session.winnings,
                session.tickCounter,
                session.resultTicks,
                publicValues,
                session.notes,
                if (hasBoard) (0..4).map { countValue(session.values, it, true) } else emptyList(),
                if (hasBoard) (0..4).map { countVoltorbs(session.values, it, true) } else emptyList(),
                if (hasBoard) (0..4).map { countValue(session.values, it, false) } else emptyList(),
                if (hasBoard) (0..4).map { countVoltorbs(session.values, it, false) } else emptyList(),
                overrideMessage ?: session.message
            )
        )
    }

    /**
     * For a row, the cells are line*5..line*5+4; for a column, the cells are line, line+5 and so
     * on. Voltorbs add 0.
     */
    private fun countValue(values: List<Int>, line: Int, row: Boolean): Int =
        (0..4).sumOf { other -> values[if (row) line * 5 + other else other * 5 + line].coerceAtLeast(0) }

    /**
     * Uses the same indexing as countValue, but counts Voltorbs instead of summing values.
     */
    private fun countVoltorbs(values: List<Int>, line: Int, row: Boolean): Int =
        (0..4).count { other -> values[if (row) line * 5 + other else other * 5 + line] == VOLTORB }

    /**
     * Read from config on each call, so a change applies to the next start and the next state
     * packet.
     */
    private fun entryCost(): Int = DefaultConfig.voltorbFlipCoinToPlay
}
