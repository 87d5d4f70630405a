package com.talvario.cobblemonminigames.arcade.slotmachine

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.networking.packets.slotmachine.SlotMachineActionPacket
import dev.architectury.networking.NetworkManager
import net.minecraft.class_332
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class SlotMachineTest {
    private val player get() = ArcadeHost.launcher.player()
    private val session get() = SessionManager.get(player.method_5667(), "SlotMachineSession") as SlotMachineSession
    private val coins get() = CoinEconomy.countArcadeCoins(player)

    private fun key(code: Int) = ArcadeHost.run("key $code")

    /** Fresh world, [coins] arcade coins, home screen, then the slot machine opened from it. */
    private fun openMachine(coins: Int): List<String> {
        ArcadeHost.fresh()
        ArcadeHost.openHome(coins)
        return ArcadeHost.click("Slot Machine")
    }

    /** The screen's action packet (codes: 0 bet one, 1 bet max, 2 A, 3 B, 7 reel time over). */
    private fun act(action: Int, value: Int = 0) = NetworkManager.sendToServer(SlotMachineActionPacket(action, value))

    /**
     * Spins and stops the reels at [positions]. The spin is made a reel-time one, which stops
     * where pressed (no random slip); one more reel-time spin is left over unless [lastReelTimeSpin],
     * so a loss cannot start reel time by chance.
     */
    private fun spinTo(vararg positions: Int, lastReelTimeSpin: Boolean = false) {
        session.reelTimeSpinsLeft = if (lastReelTimeSpin) 1 else 2
        act(2)
        positions.forEach { act(2, it) }
    }

    private fun assertResult(message: String, score: Int, lineMask: Int, coins: Int) {
        assertEquals(listOf(message, score, lineMask, coins), listOf(session.message, session.score, session.lineMask, this.coins))
    }

    @Test
    fun playerBetsSpinsStopsTheReelsAndIsPaid() {
        assertTrue(openMachine(0).contains("[screen] SlotMachineScreen"))
        // Bet with no coins: the no-coins dialog, nothing taken.
        val refused = key(GLFW.GLFW_KEY_B)
        assertFalse(refused.contains("[sound] cobblemonminigames:slot_bet"), refused.toString())
        assertTrue(ArcadeHost.screenTexts().any { it.endsWith(": Not enough coins!") })
        assertEquals(0, session.bet)

        ArcadeHost.run("give cobblemonminigames:arcade_coin 10")
        key(GLFW.GLFW_KEY_I)
        assertTrue(ArcadeHost.screenTexts().any { it.endsWith(": How to play") })
        ArcadeHost.click("Back")
        assertFalse(ArcadeHost.screenTexts().any { it.endsWith(": How to play") })

        assertTrue(key(GLFW.GLFW_KEY_B).contains("[sound] cobblemonminigames:slot_bet"))
        assertEquals(9, coins)
        key(GLFW.GLFW_KEY_M)
        assertEquals(7 to 3, coins to session.bet)

        // A reel-time spin stops where the player presses: from 0 the reels pass one position
        // every 6 ticks (4 px a tick, 24 px a symbol), and a stopped reel shakes for 8 ticks.
        session.reelTimeSpinsLeft = 1
        key(GLFW.GLFW_KEY_Z)
        for (ticks in listOf(18, 8, 16)) ArcadeHost.run("tick $ticks", "key ${GLFW.GLFW_KEY_Z}")
        assertEquals(listOf(18, 17, 14), session.reelPositions.toList())
        // Top row: Lotad, Lotad, Lotad pays 6 on the top line (mask 1).
        assertResult("INSERT BET", 6, 1, 13)
        // Once the reels settle the screen counts the win up: its coin counter (digit textures,
        // drawn ones first) reads 0013.
        ArcadeHost.run("tick 30")
        val drawn = class_332().also { ArcadeHost.launcher.client().field_1755.method_25394(it, -1, -1, 0f) }
        val digits = drawn.textures().map { it.method_12832() }.filter { "/slot_machine/numbers/" in it }
        assertEquals("0013", digits.take(4).reversed().joinToString("") { it.substringAfterLast('/').take(1) })

        assertTrue(key(GLFW.GLFW_KEY_Q).contains("[screen] closed"))
        assertFalse(SessionManager.isGameActive(player, SessionManager.ArcadeGame.SLOT_MACHINE))
        act(0)
        assertEquals(13, coins)
    }

    @Test
    fun eachBetPlaysItsLinesAndCherriesPayOnlyOnTheLeftReel() {
        openMachine(10)
        // At 0, 12, 3 the rows read: top Cherry Cherry Lotad, middle Azurill x3, bottom
        // Replay Cherry Replay; diagonals Cherry Azurill Replay and Replay Azurill Lotad.
        act(0)
        spinTo(0, 12, 3)
        assertResult("INSERT BET", 12, 2, 21)
        repeat(2) { act(0) }
        spinTo(0, 12, 3)
        assertResult("INSERT BET", 14, 3, 33)
        act(1)
        spinTo(0, 12, 3)
        assertResult("INSERT BET", 16, 2 or 1 or 8, 46)
        assertEquals(0, session.bet)
    }

    @Test
    fun threeSevensPay300OfOneColourAnd90Mixed() {
        openMachine(4)
        for ((stops, pay) in listOf(listOf(4, 8, 0) to 300, listOf(4, 19, 19) to 90)) {
            val before = coins
            act(0)
            spinTo(*stops.toIntArray())
            assertResult("INSERT BET", pay, 2, before - 1 + pay)
        }
    }

    @Test
    fun replaysOnAPlayedLineKeepTheBetForAFreeSpin() {
        openMachine(10)
        // At 2, 1, 2 the top row is Replay x3 and the middle one pays nothing.
        act(0)
        spinTo(2, 1, 2)
        assertResult("LOSE", 0, 0, 9)
        assertEquals(0 to 1, session.bet to session.pikaPowerBolts)
        repeat(2) { act(0) }
        spinTo(2, 1, 2)
        assertResult("REPLAY", 0, 1, 7)
        assertEquals(2 to 1, session.bet to session.pikaPowerBolts)
        act(2)
        assertTrue(session.spinning)
        assertEquals(7, coins)
    }

    @Test
    fun aFullPikaPowerMeterStartsReelTimeWhichGrantsItsDraw() {
        openMachine(10)
        session.pikaPowerBolts = 15
        act(0)
        spinTo(2, 1, 2, lastReelTimeSpin = true)
        assertEquals("LOSE", session.message)
        assertTrue(session.reelTimeActive)
        assertEquals(0, session.pikaPowerBolts)
        val draw = session.reelTimeDraw
        assertTrue(draw in 0..5, "draw $draw")
        // Nothing but the end of the scene (or quit) is taken during reel time.
        act(0)
        assertEquals(9 to 0, coins to session.bet)
        act(7)
        assertFalse(session.reelTimeActive)
        assertEquals(draw, session.reelTimeSpinsLeft)
    }

    @Test
    fun maxBetWithTooFewCoinsTakesNothing() {
        openMachine(2)
        act(1)
        assertEquals(2 to 0, coins to session.bet)
        act(0)
        act(1)
        assertEquals(1 to 1, coins to session.bet)
        act(0)
        assertEquals(0 to 2, coins to session.bet)
    }
}
