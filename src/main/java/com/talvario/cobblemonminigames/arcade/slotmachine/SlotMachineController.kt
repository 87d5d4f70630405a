package com.talvario.cobblemonminigames.arcade.slotmachine

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.SlotMachineConfig
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.networking.packets.slotmachine.OpenSlotMachinePacket
import com.talvario.cobblemonminigames.networking.packets.slotmachine.SlotMachineStatePacket
import dev.architectury.networking.NetworkManager
import kotlin.random.Random
import net.minecraft.class_3222
import net.minecraft.class_3419

/**
 * Server side of SlotMachineScreen. The machine is driven only by the player's actions; nothing
 * ticks it.
 */
object SlotMachineController {
    private val SESSION_TYPE = SlotMachineSession::class.simpleName ?: "SlotMachineSession"

    private const val ACTION_BET_ONE = 0
    private const val ACTION_BET_MAX = 1
    private const val ACTION_A = 2
    private const val ACTION_B = 3
    private const val ACTION_SELECT = 4
    // 5 and 6 are the screen's debug bolt buttons, switched off there, and are ignored here.
    private const val ACTION_REEL_TIME_COMPLETE = 7

    private const val MAX_BET = 3
    private const val MAX_EXTRA_TURNS = 4
    private const val MAX_PIKA_POWER_BOLTS = 16
    private const val NORMAL_SPEED_PIXELS = 8
    private const val REEL_TIME_SPEED_PIXELS = 4
    private const val BIG_PAYOUT = 300
    private const val REG_PAYOUT = 90

    /**
     * The strips the screen draws (symbol ids, see EmeraldSlotSymbol). A reel at position p shows
     * strip[p + 1], strip[p + 2] and strip[p + 3] in its top, middle and bottom rows.
     */
    private val REEL_STRIPS = arrayOf(
        intArrayOf(0, 4, 2, 6, 5, 3, 1, 3, 4, 5, 6, 2, 0, 5, 3, 6, 2, 1, 5, 3, 6),
        intArrayOf(0, 4, 6, 3, 2, 4, 6, 5, 5, 3, 1, 3, 6, 4, 2, 3, 6, 4, 3, 6, 4),
        intArrayOf(0, 5, 1, 6, 3, 2, 6, 3, 5, 2, 6, 3, 2, 5, 6, 3, 2, 5, 6, 3, 4),
    )

    /**
     * Reel-time trigger odds out of 256 by bolt count, as the screen lists them.
     */
    private val REEL_TIME_TRIGGER_ODDS = intArrayOf(0, 4, 8, 12, 16, 24, 32, 40, 52, 64, 80, 96, 112, 144, 176, 208, 256)

    /**
     * Pay lines as (lineMask bit, row on each reel), rows 0 top, 1 middle, 2 bottom. A bet of one
     * coin plays the first line, two coins the first three, three coins all five.
     */
    private val PAY_LINES = listOf(
        2 to intArrayOf(1, 1, 1),
        1 to intArrayOf(0, 0, 0),
        4 to intArrayOf(2, 2, 2),
        8 to intArrayOf(0, 1, 2),
        16 to intArrayOf(2, 1, 0),
    )

    fun open(player: class_3222) {
        if (!SessionManager.isGameEnabled(SessionManager.ArcadeGame.SLOT_MACHINE)) return
        val session = getSession(player)
        // A bet, a spin or a reel-time scene left by a quit is kept and resumes on reopen.
        session.screenOpen = true
        session.infoOpen = false
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenSlotMachinePacket())
        sendState(player)
    }

    fun handleAction(player: class_3222, action: Int, value: Int) {
        val session = getSession(player)
        if (!session.screenOpen) return
        if (action == ACTION_B) {
            // B leaves the info page; anywhere else it quits. During reel time it carries the
            // scene ticks, kept so a reopened screen resumes the scene there.
            if (session.infoOpen) {
                session.infoOpen = false
                sendState(player)
                return
            }
            if (session.reelTimeActive) session.reelTimeSceneTicks = value.coerceAtLeast(0)
            session.screenOpen = false
            SessionManager.deactivateGame(player, SessionManager.ArcadeGame.SLOT_MACHINE)
            sendState(player, "QUIT")
            return
        }
        when {
            session.reelTimeActive -> if (action == ACTION_REEL_TIME_COMPLETE) completeReelTime(session)
            session.infoOpen -> if (action == ACTION_SELECT) session.infoOpen = false
            else -> when (action) {
                ACTION_BET_ONE -> if (!session.spinning) addBet(player, session, 1)
                ACTION_BET_MAX -> if (!session.spinning) addBet(player, session, MAX_BET)
                ACTION_A -> if (session.spinning) stopReel(player, session, value) else startSpin(session)
                ACTION_SELECT -> if (!session.spinning) session.infoOpen = true
            }
        }
        sendState(player)
    }

    /**
     * Adds up to maxCoins to the bet, which stops at MAX_BET, at cost coins each. The coins are
     * taken all at once: when the player has too few, nothing is taken and nothing changes.
     */
    private fun addBet(player: class_3222, session: SlotMachineSession, maxCoins: Int) {
        val coins = minOf(maxCoins, MAX_BET - session.bet)
        if (!CoinEconomy.consumeArcadeCoins(player, coins * SlotMachineConfig.getCoinToPlay())) return
        clearResult(session)
        if (coins <= 0) return
        session.bet += coins
        player.method_17356(ModSounds.SLOT_BET.get(), class_3419.field_15250, 1f, 1f)
    }

    private fun startSpin(session: SlotMachineSession) {
        if (session.bet <= 0) return
        clearResult(session)
        session.spinning = true
        session.stoppedMask = 0
        session.reelExtraTurns = IntArray(3)
        // Spins won in reel time run at half speed and stop exactly where the player pressed.
        session.reelSpeedPixels = if (session.reelTimeSpinsLeft > 0) REEL_TIME_SPEED_PIXELS else NORMAL_SPEED_PIXELS
        if (session.reelTimeSpinsLeft > 0) session.reelTimeSpinsLeft--
    }

    /**
     * Stops the leftmost spinning reel at the position the player saw, slipped on by 0..4 random
     * extra symbols (none in reel time). The screen fixes neither rule; the random slip is the
     * plain choice, so a press is not an exact pick.
     */
    private fun stopReel(player: class_3222, session: SlotMachineSession, value: Int) {
        val reel = (0 until 3).firstOrNull { session.stoppedMask and (1 shl it) == 0 } ?: return
        val extraTurns = if (session.reelSpeedPixels < NORMAL_SPEED_PIXELS) 0 else Random.nextInt(MAX_EXTRA_TURNS + 1)
        session.reelExtraTurns[reel] = extraTurns
        // The reels scroll towards lower positions, so each extra turn takes one off.
        session.reelPositions[reel] = Math.floorMod(value - extraTurns, REEL_STRIPS[reel].size)
        session.stoppedMask = session.stoppedMask or (1 shl reel)
        if (session.stoppedMask == 7) resolve(player, session)
    }

    /**
     * Pays every active line, in arcade coins, and sets the result message. Three REPLAY symbols
     * keep the bet for a free spin; a spin that pays nothing and is no replay loses the bet, adds
     * a Pika Power bolt and may start reel time.
     */
    private fun resolve(player: class_3222, session: SlotMachineSession) {
        session.spinning = false
        var payout = 0
        var mask = 0
        var replay = false
        for ((bit, rows) in PAY_LINES.take(lineCount(session.bet))) {
            val symbols = (0 until 3).map { reel -> symbolAt(session, reel, rows[reel]) }
            if (symbols.all { it == EmeraldSlotSymbol.REPLAY }) {
                replay = true
                mask = mask or bit
                continue
            }
            val linePayout = linePayout(symbols)
            if (linePayout > 0) {
                payout += linePayout
                mask = mask or bit
            }
        }
        session.lineMask = mask
        session.score = payout
        if (payout > 0) {
            CoinEconomy.giveArcadeCoins(player, payout)
            MiniGamesArcade.LOGGER.info("Slot machine payout: player=${player.method_5477().string}, bet=${session.bet}, payout=$payout")
        }
        if (!replay) session.bet = 0
        session.message = when {
            replay -> "REPLAY"
            payout > 0 -> "INSERT BET"
            else -> "LOSE"
        }
        if (payout == 0 && !replay) chargePikaPower(session)
    }

    /**
     * Line payouts, fixed by nothing on the screen except the 90 (REG) and 300 (BIG) marks it
     * shows: three sevens of one colour 300, mixed sevens 90, three AZURILL 12, three LOTAD 6,
     * three POWER 3, and a CHERRY on the left reel 2 whatever follows it.
     */
    private fun linePayout(symbols: List<EmeraldSlotSymbol>): Int {
        val sevens = symbols.all { it == EmeraldSlotSymbol.RED_SEVEN || it == EmeraldSlotSymbol.BLUE_SEVEN }
        return when {
            sevens && symbols.all { it == symbols[0] } -> BIG_PAYOUT
            sevens -> REG_PAYOUT
            symbols[0] == EmeraldSlotSymbol.CHERRY -> 2
            symbols.any { it != symbols[0] } -> 0
            symbols[0] == EmeraldSlotSymbol.AZURILL -> 12
            symbols[0] == EmeraldSlotSymbol.LOTAD -> 6
            symbols[0] == EmeraldSlotSymbol.POWER -> 3
            else -> 0
        }
    }

    /**
     * Each losing spin adds a bolt (up to 16), then reel time starts with the screen's odds for the
     * bolt count, unless reel-time spins are still to be played. The screen does not say what
     * fills the meter; losses are the plain choice. Reel time empties the meter and draws 0..5
     * reel-time spins, 0 being the failed draw.
     */
    private fun chargePikaPower(session: SlotMachineSession) {
        session.pikaPowerBolts = (session.pikaPowerBolts + 1).coerceAtMost(MAX_PIKA_POWER_BOLTS)
        if (session.reelTimeSpinsLeft > 0) return
        if (Random.nextInt(256) >= REEL_TIME_TRIGGER_ODDS[session.pikaPowerBolts]) return
        session.pikaPowerBolts = 0
        session.reelTimeActive = true
        session.reelTimeDraw = Random.nextInt(6)
        session.reelTimeSceneTicks = 0
    }

    private fun completeReelTime(session: SlotMachineSession) {
        session.reelTimeActive = false
        session.reelTimeSpinsLeft = session.reelTimeDraw
        session.reelTimeDraw = 0
        session.reelTimeSceneTicks = 0
    }

    /**
     * A new bet or spin clears the last result from the display.
     */
    private fun clearResult(session: SlotMachineSession) {
        session.score = 0
        session.lineMask = 0
        session.message = "INSERT BET"
    }

    private fun lineCount(bet: Int): Int = when {
        bet >= 3 -> 5
        bet == 2 -> 3
        bet == 1 -> 1
        else -> 0
    }

    private fun symbolAt(session: SlotMachineSession, reel: Int, row: Int): EmeraldSlotSymbol {
        val strip = REEL_STRIPS[reel]
        return EmeraldSlotSymbol.fromId(strip[Math.floorMod(session.reelPositions[reel] + 1 + row, strip.size)])
    }

    private fun getSession(player: class_3222): SlotMachineSession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE) { SlotMachineSession() }

    private fun sendState(player: class_3222, overrideMessage: String? = null) {
        val session = getSession(player)
        NetworkManager.sendToPlayer(
            player, SlotMachineStatePacket(
                coins = CoinEconomy.countArcadeCoins(player),
                cost = SlotMachineConfig.getCoinToPlay(),
                bet = session.bet,
                score = session.score,
                spinning = session.spinning,
                infoOpen = session.infoOpen,
                stoppedMask = session.stoppedMask,
                lineMask = session.lineMask,
                pikaPowerBolts = session.pikaPowerBolts,
                reelTimeActive = session.reelTimeActive,
                reelTimeDraw = session.reelTimeDraw,
                reelTimeSpinsLeft = session.reelTimeSpinsLeft,
                reelTimeSceneTicks = session.reelTimeSceneTicks,
                reelSpeedPixels = session.reelSpeedPixels,
                // The middle row of each reel.
                reels = (0 until 3).map { symbolAt(session, it, 1).ordinal },
                reelPositions = session.reelPositions.toList(),
                reelExtraTurns = session.reelExtraTurns.toList(),
                message = overrideMessage ?: session.message,
            )
        )
    }
}
