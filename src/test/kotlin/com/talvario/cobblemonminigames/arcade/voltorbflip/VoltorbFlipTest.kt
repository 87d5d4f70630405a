/*
 * Plays Voltorb Flip by clicking cards and reading the shared VoltorbFlipSession. After each level
 * starts, `deal` overwrites the dealt values with a known board. `flip` turns a card index into
 * screen coordinates using the screen's cell size and scale. The tests show the entry charge and
 * how a level's winnings grow as card values multiply. They also show that cleared levels bank
 * their winnings, that cashing out or escaping pays the bank, and that a Voltorb loses the run's
 * winnings.
 */
package com.talvario.cobblemonminigames.arcade.voltorbflip

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.SessionManager.ArcadeGame.VOLTORB_FLIP
import com.talvario.cobblemonminigames.arcade.voltorbflip.VoltorbFlipController as C
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VoltorbFlipTest {
    private val player get() = ArcadeHost.launcher.player()
    private val session get() = SessionManager.getOrCreate(player.method_5667(), "VoltorbFlipSession") { VoltorbFlipSession() }
    private fun coins() = CoinEconomy.countArcadeCoins(player)

    private fun open(coins: Int = 0): List<String> {
        // Coins are only given when asked; the use command then opens the home screen with the
        // Voltorb Flip button.
        if (coins > 0) ArcadeHost.run("give cobblemonminigames:arcade_coin $coins")
        ArcadeHost.run("use 0 1 0")
        return ArcadeHost.click("Voltorb Flip")
    }

    /** Replaces the dealt board: 1s everywhere but the given cells. */
    private fun deal(vararg cells: Pair<Int, Int>) {
        // 25 cards indexed row by row on a 5 by 5 board; a 0 card is the one whose flip ends the
        // run in the losing test.
        session.values = MutableList(25) { 1 }.also { v -> cells.forEach { (i, value) -> v[i] = value } }
    }

    /** Clicks card [index]: cells are 24 wide from logical 24,8, drawn at scale 1.5375 from 55,12. */
    private fun flip(index: Int) {
        // Column index % 5, offset 36 = cell start 24 + half of 24; e.g. index 1: 55 + 60 × 1.5375
        // = 147.25, clicked at 147.
        val x = 55 + (36 + index % 5 * 24) * 1.5375
        // Row index / 5, offset 20 = 8 + 12; e.g. row 0: 12 + 20 × 1.5375 = 42.75, clicked at 42.
        val y = 12 + (20 + index / 5 * 24) * 1.5375
        ArcadeHost.run("click ${x.toInt()} ${y.toInt()}")
    }

    @Test
    fun flipToClearTheLevelAndCashOut() {
        ArcadeHost.fresh()
        ArcadeHost.openHome()
        // open(30) adds 30 coins, so the starting balance is 30.
        assertTrue(open(30).contains("[screen] VoltorbFlipScreen"))
        ArcadeHost.run("key 90")
        // Starting a level with Z takes 10: 30 -> 20.
        assertEquals(20, coins())
        assertEquals(C.PHASE_PLAYING, session.phase)
        deal(0 to 2, 1 to 3, 24 to 0)

        // Memo 1 on the cursor card, then back to flipping.
        ArcadeHost.run("key 68", "key 90", "key 65")
        assertEquals(1, session.notes[12])
        assertFalse(session.shown[12])

        flip(0)
        assertEquals(2, session.winnings)
        // 2 × 3 = 6; with both cards above 1 shown the level is won, even though the 0 at 24 stays
        // face down.
        flip(1)
        assertEquals(C.PHASE_WIN, session.phase)
        assertTrue(ArcadeHost.screenTexts().any { it.endsWith("You have 6") })
        assertTrue(ArcadeHost.click("Cash out").contains("[screen] closed"))
        // Cashing out pays the 6: 20 + 6.
        assertEquals(26, coins())
        assertFalse(SessionManager.isGameActive(player, VOLTORB_FLIP))
    }

    @Test
    fun clearedLevelsBankTheirWinningsAndAVoltorbLosesThem() {
        ArcadeHost.fresh()
        ArcadeHost.openHome(20)
        open()
        ArcadeHost.run("key 90")
        deal(0 to 2)
        flip(0)
        // The lone 2 clears level 1, and its 2 goes to the bank.
        assertEquals(2, session.bankedWinnings)
        // Next level: the new board's cards multiply among themselves and add to the bank.
        ArcadeHost.run("key 90")
        assertEquals(2, session.level)
        deal(0 to 3, 1 to 2, 2 to 0)
        flip(0)
        flip(1)
        // 3 × 2 = 6 added to the banked 2.
        assertEquals(8, session.bankedWinnings)
        ArcadeHost.run("key 256")
        // Escape pays the bank: 20 - 10 entry + 8 = 18, so level 2 took no further charge.
        assertEquals(18, coins())

        open()
        ArcadeHost.run("key 90")
        deal(0 to 2)
        flip(0)
        ArcadeHost.run("key 90")
        deal(0 to 0, 1 to 3)
        // Flipping the 0 on level 2 loses both the level's winnings and the bank.
        flip(0)
        assertEquals(C.PHASE_LOSE, session.phase)
        assertEquals(0, session.winnings)
        assertTrue(ArcadeHost.screenTexts().any { it.endsWith("Voltorb! You lose.") })
        assertTrue(ArcadeHost.run("tick 14").contains("[screen] closed"))
        // 18 - 10 for the entry, with nothing paid back.
        assertEquals(8, coins())
    }

    @Test
    fun tooFewCoinsShowsTheDialogAndQuitKeyEndsTheGame() {
        ArcadeHost.fresh()
        ArcadeHost.openHome(5)
        open()
        ArcadeHost.run("key 90")
        // 5 coins are below the 10 a level takes, so the start is refused and the phase stays
        // READY.
        assertTrue(ArcadeHost.screenTexts().any { it.endsWith("Not enough coins!") })
        assertEquals(5, coins())
        assertEquals(C.PHASE_READY, session.phase)
        assertTrue(ArcadeHost.run("key 81").contains("[screen] closed"))
        assertFalse(SessionManager.isGameActive(player, VOLTORB_FLIP))
    }
}
