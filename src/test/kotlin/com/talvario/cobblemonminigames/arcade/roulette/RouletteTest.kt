/*
 * Plays Roulette through ArcadeHost: pick a table, move the cursor over the betting board,
 * confirm, and let ticks roll the ball. The ball's landing is fixed by seeding RouletteSession
 * directly. `stageLastBall` fills five of the six wheel slots and sets debugForceStuck, so the
 * next ball lands on a known square. `playLastBall` wraps table choice, staging, cursor keys and
 * Enter, and returns only the coins won after the stake. The second test also advances world time
 * into the service day to check the right table, and restores the day in a finally block.
 */
package com.talvario.cobblemonminigames.arcade.roulette

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.DefaultConfig
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RouletteTest {
    private val host get() = ArcadeHost.launcher
    private fun coins() = CoinEconomy.countArcadeCoins(host.player())
    private fun session() = SessionManager.getOrCreate(host.player().method_5667(), "RouletteSession") { RouletteSession() }

    /**
     * Sends every code as one ArcadeHost.run call, in order.
     */
    private fun keys(vararg codes: Int) = ArcadeHost.run(*codes.map { "key $it" }.toTypedArray())
    /**
     * Drops everything up to the first ": " so assertions compare bare texts; a line without ": "
     * is kept whole.
     */
    private fun texts() = ArcadeHost.screenTexts().map { it.substringAfter(": ") }

    /**
     * Five balls on the board (wheel slots 0..4) and the next ball stuck: at the standard table it
     * can only roll on to slot 5, the purple Azurill square (17).
     */
    private fun stageLastBall() = session().apply {
        // Slots 0..4 hold earlier results and slot 5 is still 0, the one ballNum 5 fills.
        hitSquares = mutableListOf(6, 12, 18, 9, 11, 0)
        ballNum = 5
        debugForceStuck = true
    }

    /** Sits at the standard table, stages the last ball, moves the cursor, spins; returns coins won. */
    private fun playLastBall(vararg cursorKeys: Int): Int {
        // The button label is built from the configured standard-table bet, so it follows config
        // edits.
        ArcadeHost.click("${DefaultConfig.rouletteLeftTableBet} coins per ball")
        stageLastBall()
        keys(*cursorKeys)
        keys(ENTER)
        // Read after Enter, so the stake is excluded: a hit returns the payout and a miss returns
        // 0.
        val afterBet = coins()
        // 340 ticks cover landing (tick 260 in the first test) and the 80-tick board clear that
        // follows.
        ArcadeHost.run("tick 340")
        return coins() - afterBet
    }

    @Test
    fun rouletteTakesTheBetLandsTheBallAndPaysAHit() {
        ArcadeHost.fresh()
        ArcadeHost.openHome(20)
        ArcadeHost.click("Roulette")
        // W switches to the high table at 3 per ball; S returns to 1.
        keys(W)
        assertTrue(texts().containsAll(listOf("Bet: 3", "High Table")), texts().toString())
        keys(S)
        assertTrue("Bet: 1" in texts())
        ArcadeHost.click("1 coins per ball")
        stageLastBall()
        // From the cursor's starting square, down, down, right reaches selection 17.
        keys(DOWN, DOWN, RIGHT)
        assertEquals(17, session().selectionId)

        keys(ENTER)
        assertEquals(19, coins())
        // One tick short of landing: nothing paid yet.
        ArcadeHost.run("tick 259")
        assertEquals(19, coins(), "the ball is still rolling")
        val landed = ArcadeHost.run("tick 1")
        assertTrue("[sound] cobblemonminigames:roulette_ball_land" in landed, landed.toString())
        // 19 + 1 × 12 = 31.
        assertEquals(19 + 12, coins(), "a hit on an open square pays bet x 12")
        assertEquals(listOf(6, 12, 18, 9, 11, 17), session().hitSquares)

        ArcadeHost.run("tick 80")
        // With all six slots filled, the board resets to zeros and the table choice returns.
        assertEquals(List(6) { 0 }, session().hitSquares, "six balls clear the board")
        assertTrue("Choose a table" in texts())

        assertTrue("[screen] closed" in keys(ESC))
        assertFalse(SessionManager.isGameActive(host.player(), SessionManager.ArcadeGame.ROULETTE))
    }

    @Test
    fun hitsPayBetTimesTheSelectionsMultiplierAndServiceDayRaisesTheRightTable() {
        ArcadeHost.fresh()
        // Standard-table bet 2 for this block.
        ArcadeHost.withConfig("default_config.yml", edit = ArcadeHost.set("rouletteLeftTableBet" to 2)) {
            ArcadeHost.openHome(40)
            ArcadeHost.click("Roulette")
            // Azurill column with one square hit: x6; purple row with one hit: x4.
            assertEquals(2 * 6, playLastBall(UP, RIGHT))
            assertEquals(2 * 4, playLastBall(LEFT, UP))
            // A square already hit cannot be bet on: nothing is taken. Another square misses.
            ArcadeHost.click("2 coins per ball")
            // Restages without moving the cursor, so Enter targets the square left from the
            // previous bet.
            stageLastBall()
            val before = coins()
            assertTrue("[sound] cobblemonminigames:roulette_boo" in keys(ENTER))
            assertEquals(before, coins())
            // Right moves to a square the stuck ball does not land on, so the 2 staked is lost.
            keys(RIGHT, ENTER)
            ArcadeHost.run("tick 340")
            assertEquals(before - 2, coins())
            // Q leaves the table for the next part.
            keys(Q)
        }

        // Every seventh in-game day the right table becomes the service-day table.
        val world = host.server().method_30002()
        // Whole days elapsed; e.g. time 50000 gives day 2.
        val day = world.method_8532() / DAY
        // Ticks up to the start of the next day whose index is 6 mod 7: day 2 gives floorMod(4, 7)
        // = 4, target day 6, so 144000 - 50000 = 94000 ticks; already on such a day, the negative
        // result is clamped to 0.
        ArcadeHost.run("tick ${((day + Math.floorMod(6 - day, 7)) * DAY - world.method_8532()).coerceAtLeast(0)}")
        try {
            // The use command brings back the home screen that holds the Roulette button.
            ArcadeHost.run("use 0 1 0")
            ArcadeHost.click("Roulette")
            assertTrue(texts().containsAll(listOf("It's service day!", "Service Day Table", "6 coins per ball")), texts().toString())
            val before = coins()
            ArcadeHost.click("6 coins per ball")
            keys(ENTER)
            // The service-day table takes 6 per ball on Enter.
            assertEquals(before - 6, coins())
            keys(Q)
        } finally {
            // Runs even if an assertion fails, moving to the next day boundary: time 150000 leaves
            // 24000 - 6000 = 18000 ticks, ending at day 7.
            ArcadeHost.run("tick ${DAY - world.method_8532() % DAY}")
        }
    }

    /** Too few coins for a table shows the no-coins dialog and takes nothing. */
    @Test
    fun tooFewCoinsShowTheNoCoinsDialog() {
        ArcadeHost.fresh()
        ArcadeHost.openHome(2)
        ArcadeHost.click("Roulette")
        // The 3-per-ball table with only 2 coins.
        ArcadeHost.click("3 coins per ball")
        assertTrue("Not enough coins!" in texts())
        assertEquals(2, coins())
        assertTrue("[screen] closed" in keys(Q))
        assertFalse(SessionManager.isGameActive(host.player(), SessionManager.ArcadeGame.ROULETTE))
    }

    private companion object {
        /**
         * Ticks per in-game day, then GLFW key codes.
         */
        const val DAY = 24000L
        const val ENTER = 257
        const val ESC = 256
        const val Q = 81
        const val W = 87
        const val S = 83
        const val UP = 265
        const val DOWN = 264
        const val LEFT = 263
        const val RIGHT = 262
    }
}
