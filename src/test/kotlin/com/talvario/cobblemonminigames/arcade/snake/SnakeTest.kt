/*
 * Plays Snake through ArcadeHost. Berry placement is fixed by writing the berry cell into
 * SnakeSession just before the head moves, so score and length are known. One head move takes 8
 * ticks, which sets the tick counts the tests use to steer into walls or into the body. The tests
 * check that each start takes one coin and that the game-over pays score × snakeMultiplier once.
 * They also check that a start pressed during the game-over countdown is ignored, and that leaving
 * ends the active game.
 */
package com.talvario.cobblemonminigames.arcade.snake

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SnakeTest {
    private val host get() = ArcadeHost.launcher
    private fun coins() = CoinEconomy.countArcadeCoins(host.player())
    private fun session() = SessionManager.getOrCreate(host.player().method_5667(), "SnakeSession") { SnakeSession() }

    /** Berries appear at random: each is placed on the cell the head moves into next (one move is 8 ticks). */
    private fun eatBerryAt(x: Int, y: Int) {
        // Only the next cell the head enters is known, so the berry is set there right before the
        // 8-tick move.
        session().berryX = x
        session().berryY = y
        ArcadeHost.run("tick 8")
        // The berry is moved to (0,7), off the cells these tests steer the head through, so no
        // extra berry is eaten.
        session().berryX = 0
        session().berryY = 7
    }

    @Test
    fun snakeEatsBerriesAndPaysTheScoreOnceWhenItHitsTheWall() {
        ArcadeHost.fresh()
        ArcadeHost.openHome(5)
        ArcadeHost.click("Snake")
        // Enter (GLFW 257) starts a run, plays the start sound and takes one coin: 5 -> 4.
        assertTrue("[sound] cobblemonminigames:snake_start" in ArcadeHost.run("key $ENTER"))
        assertEquals(4, coins())

        // Moving down from (4,3) enters (4,4).
        eatBerryAt(4, 4) // the head starts at (4,3) heading down
        ArcadeHost.run("key $RIGHT")
        // After the right turn the next move enters (5,4).
        eatBerryAt(5, 4)
        assertEquals(2, session().score)
        // Two berries take the length to five.
        assertEquals(5, session().snakeX.size)

        // Moves at ticks 8, 16 and 24 reach (6,4), (7,4) and (8,4); the next move runs into the
        // wall.
        val hit = ArcadeHost.run("tick 25") // on to (8,4), then into the wall
        assertTrue("[sound] cobblemonminigames:snake_wall_hit" in hit, hit.toString())
        assertTrue(session().gameOver)
        // Score 2 at the default multiplier: 4 + 2.
        assertEquals(4 + 2, coins())
        ArcadeHost.run("tick 100")
        // The game-over countdown pays nothing more and leaves the message at READY.
        assertEquals(4 + 2, coins())
        assertEquals("READY", session().message)

        assertTrue("[screen] closed" in ArcadeHost.run("key $Q"))
        assertFalse(SessionManager.isGameActive(host.player(), SessionManager.ArcadeGame.SNAKE))
    }

    @Test
    fun eachRunIsChargedAndPaysScoreTimesMultiplierOnce() {
        ArcadeHost.fresh()
        ArcadeHost.withConfig("default_config.yml", edit = ArcadeHost.set("snakeMultiplier" to 1.5)) {
            ArcadeHost.openHome(2)
            ArcadeHost.click("Snake")
            ArcadeHost.run("key $ENTER")
            eatBerryAt(4, 4)
            // From (4,4): moves to (4,5), (4,6), (4,7), then into the wall.
            ArcadeHost.run("tick 32") // down to (4,7), then into the wall
            // 2 - 1 for the start = 1, then score 1 × 1.5 rounds to 2: 3.
            assertEquals(1 + 2, coins(), "1 x 1.5 rounds to 2")
            // A start during the game-over countdown neither charges nor restarts.
            ArcadeHost.run("key $ENTER")
            assertEquals(3, coins())
            assertTrue(session().gameOver)

            // Once the countdown is over, Enter starts a new run and takes a coin: 3 -> 2.
            ArcadeHost.run("tick 80", "key $ENTER")
            assertEquals(2, coins())
            eatBerryAt(4, 4)
            eatBerryAt(4, 5)
            // A tight turn runs the head of the five-long snake into its own body.
            ArcadeHost.run("key $RIGHT", "tick 8", "key $UP", "tick 8", "key $LEFT", "tick 1")
            assertTrue(session().gameOver)
            assertEquals(2 + 3, coins(), "2 x 1.5")
            // Escape after the game-over quits without taking or paying coins.
            ArcadeHost.run("tick 20", "key $ESC")
            assertEquals(5, coins())
            assertFalse(SessionManager.isGameActive(host.player(), SessionManager.ArcadeGame.SNAKE))
        }
    }

    @Test
    fun tooFewCoinsShowTheNoCoinsDialog() {
        ArcadeHost.fresh()
        ArcadeHost.openHome()
        ArcadeHost.click("Snake")
        ArcadeHost.run("key $ENTER")
        assertTrue(ArcadeHost.screenTexts().any { it.endsWith(": Not enough coins!") })
        // The refused start leaves the session not running.
        assertFalse(session().running)
    }

    private companion object {
        const val ENTER = 257
        const val ESC = 256
        const val Q = 81
        const val UP = 265
        const val LEFT = 263
        const val RIGHT = 262
    }
}
