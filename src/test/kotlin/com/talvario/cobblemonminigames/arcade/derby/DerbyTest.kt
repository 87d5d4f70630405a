/*
 * Exercises the Derby screen end to end by sending keys, clicks and ticks through ArcadeHost. The
 * tests also read and rewrite the same DerbySession the game uses, which makes their outcomes
 * fixed. `field` replaces each racer's payout id to set the odds, and `race` runs the start phases
 * and then forces a chosen racer across the finish. Coin balances from CoinEconomy before and
 * after each step show what a bet takes and what a result pays.
 */
package com.talvario.cobblemonminigames.arcade.derby

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.SessionManager.ArcadeGame.DERBY
import com.talvario.cobblemonminigames.arcade.derby.DerbyController as C
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DerbyTest {
    private val player get() = ArcadeHost.launcher.player()
    /**
     * Each access goes back to SessionManager, so the test sees the session the screen is driving;
     * the lambda only supplies a DerbySession when getOrCreate needs one.
     */
    private val session get() = SessionManager.getOrCreate(player.method_5667(), "DerbySession") { DerbySession() }
    private fun coins() = CoinEconomy.countArcadeCoins(player)

    private fun open(coins: Int): List<String> {
        ArcadeHost.fresh()
        ArcadeHost.openHome(coins)
        return ArcadeHost.click("Derby")
    }

    /** Gives every racer a plain Ponyta's species and the payout ids listed. */
    private fun field(vararg payoutIds: Int) {
        // Ids are read by racer position, so callers pass one id per racer (six in these tests);
        // too few ids would throw here.
        session.racers = session.racers.mapIndexed { i, r -> r.copy(species = 0, payoutId = payoutIds[i]) }.toMutableList()
    }

    /** Runs the delay and countdown, then puts [winner] on the finish line for the next racing tick. */
    private fun race(winner: Int) {
        // 150 ticks cover the start delay and countdown; the assertion below fails if racing has
        // not begun by then.
        ArcadeHost.run("tick 150")
        assertEquals(C.PHASE_RACING, session.phase)
        // Placing the racer at RACE_FINISH_X lets the next single tick end the race with that
        // racer as winner.
        session.racers[winner].x = C.RACE_FINISH_X.toDouble()
        ArcadeHost.run("tick 1")
        assertEquals(C.PHASE_RESULT, session.phase)
    }

    @Test
    fun betOnTheWinnerAndCollect() {
        assertTrue(open(100).contains("[screen] DerbyScreen"))
        field(4, 5, 4, 4, 4, 4)
        // GLFW codes: right arrow (262) moves the pick from racer 0 to 1, then Z (90) confirms it
        // and opens betting.
        ArcadeHost.run("key 262", "key 90")
        assertEquals(C.PHASE_BET, session.phase)
        assertEquals(1, session.selectedRacer)
        // Bet up twice: the key, then the up arrow (logical 160,76 at scale 1.5375 from 55,12).
        ArcadeHost.run("key 265", "click 301 129")
        assertEquals(20, session.bet)
        ArcadeHost.run("key 90")
        // Confirming the 20 bet takes it at once: 100 - 20 = 80.
        assertEquals(80, coins())
        race(1)
        // Racer 1 has payout id 5, which pays 20 on a bet of 10 (see the list below), so a bet of
        // 20 returns 40: 80 + 40 = 120.
        assertEquals(120, coins())
        ArcadeHost.run("tick 102")
        assertEquals(C.PHASE_SELECT, session.phase)

        assertTrue(ArcadeHost.run("key 81").contains("[screen] closed"))
        assertFalse(SessionManager.isGameActive(player, DERBY))
    }

    @Test
    fun payoutsFollowTheOddsAndBetsStepByTenUpToTheBalance() {
        open(25)
        field(1, 2, 3, 4, 5, 6)
        // For each racer in turn: Z to bet, up arrow for 10, read potentialWin, then X and right
        // arrow to leave and move to the next racer.
        val wins = (0..5).map {
            ArcadeHost.run("key 90", "key 265")
            session.potentialWin.also { ArcadeHost.run("key 88", "key 262") }
        }
        // A bet of 10 on payout ids 1 to 6 in order.
        assertEquals(listOf(11, 12, 13, 15, 20, 30), wins)
        field(7, 1, 1, 1, 1, 1)
        ArcadeHost.run("key 90", "key 265")
        // Payout id 7 is checked against this exact value.
        assertEquals(99999999, session.potentialWin)

        // The balance is 25, so the step from 20 to 30 is refused: the bet stays 20 and the
        // no-coins dialog shows.
        ArcadeHost.run("key 265", "key 265")
        assertEquals(20, session.bet)
        assertTrue(ArcadeHost.screenTexts().any { it.endsWith("Not enough coins!") })
        // Three steps down from 20 stop at 0 instead of going negative.
        ArcadeHost.run("key 264", "key 264", "key 264")
        assertEquals(0, session.bet)
        ArcadeHost.run("key 90")
        assertEquals(C.PHASE_BET, session.phase)
        assertTrue(ArcadeHost.screenTexts().any { it.endsWith("No bet placed!") })
        assertEquals(25, coins())

        // A lost race keeps the bet and pays nothing.
        ArcadeHost.run("key 265", "key 90")
        race(3)
        assertEquals(0, session.lastWin)
        // The 10 staked stays taken: 25 - 10 = 15.
        assertEquals(15, coins())
    }
}
