/*
 * Plays Flappy Bird through ArcadeHost and checks the coin flow: one coin is taken on start, and
 * score × flappyBirdMultiplier is paid once when the bird crashes. `flyUntilScore` is a small
 * autopilot. Each tick it reads the session's scroll, obstacle, position and speed fields and
 * decides whether to send a flap key before advancing the game by one tick. The tests also check
 * the countdown sounds and hi-score behaviour across runs, and that quitting ends the game's
 * active state in SessionManager.
 */
package com.talvario.cobblemonminigames.arcade.flappybird

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class FlappyBirdTest {
    private val host get() = ArcadeHost.launcher
    private fun coins() = CoinEconomy.countArcadeCoins(host.player())
    /**
     * The same session object the screen updates, so position and score reads are live.
     */
    private fun session() = SessionManager.getOrCreate(host.player().method_5667(), "FlappyBirdSession") { FlappyBirdSession() }

    /** Plays as a player watching the screen: flaps whenever the bird sinks below the middle of the next gap. */
    private fun flyUntilScore(score: Int) {
        val s = session()
        // Caps the flight at 1000 ticks; reaching the score returns early, otherwise the assertion
        // below reports the failure.
        repeat(1000) {
            if (s.score >= score) return
            // While scrollFg is within 97..223 the second obstacle is the one ahead, otherwise the
            // first.
            val next = if (s.scrollFg in 97..223) s.obstacle2 else s.obstacle1
            // E.g. next = 2 gives 10 + 8 * 3 + 21 = 55; values outside 1..5 fall back to 75.
            val middle = if (next in 1..5) 10 + 8 * (next + 1) + 21 else 75
            // A non-negative speedY is also required, so no second flap is sent while the bird is
            // still moving up from the last one.
            if (s.posY > middle && s.speedY >= 0) ArcadeHost.run("key $SPACE")
            ArcadeHost.run("tick 1")
        }
        assertEquals(score, s.score, "the bird did not get through")
    }

    @Test
    fun flappyBirdCountsDownFliesThroughGapsAndPaysOnceOnTheCrash() {
        ArcadeHost.fresh()
        ArcadeHost.openHome(5)
        ArcadeHost.click("Flappy Bird")
        // Space (GLFW 32) starts a run and takes one coin: 5 -> 4.
        ArcadeHost.run("key $SPACE")
        assertEquals(4, coins())
        // 80 ticks are enough for three countdown sounds and the start sound.
        val countdown = ArcadeHost.run("tick 80")
        assertEquals(3, countdown.count { it == "[sound] cobblemonminigames:flappy_countdown" })
        assertTrue("[sound] cobblemonminigames:flappy_start" in countdown)
        assertEquals(FlappyBirdController.STATE_PLAYING, session().state)

        flyUntilScore(2)
        // Without more flaps the bird crashes within 60 ticks.
        assertTrue("[sound] cobblemonminigames:flappy_hit" in ArcadeHost.run("tick 60"))
        // Score 2 paid once at the default multiplier.
        assertEquals(4 + 2, coins())
        ArcadeHost.run("tick 400") // fall, game over and hi-score screens
        assertEquals(FlappyBirdController.STATE_READY, session().state)
        // The crash screens that follow pay nothing more.
        assertEquals(4 + 2, coins())

        // A new start takes another coin: 6 - 1 = 5.
        ArcadeHost.run("key $SPACE")
        assertEquals(5, coins())
        assertEquals(2, session().hiScore, "the hi-score stays for the next run")
        assertTrue("[screen] closed" in ArcadeHost.run("key $ESC"))
        assertFalse(SessionManager.isGameActive(host.player(), SessionManager.ArcadeGame.FLAPPY_BIRD))
    }

    @Test
    fun crashPaysScoreTimesMultiplierOnceAndOnlyABetterScoreSetsTheHiScore() {
        ArcadeHost.fresh()
        // The multiplier of 1.5 applies only inside this block.
        ArcadeHost.withConfig("default_config.yml", edit = ArcadeHost.set("flappyBirdMultiplier" to 1.5)) {
            ArcadeHost.openHome(3)
            ArcadeHost.click("Flappy Bird")
            ArcadeHost.run("key $SPACE", "tick 80")
            flyUntilScore(1)
            ArcadeHost.run("tick 60")
            // 3 - 1 for the start = 2, then 1 × 1.5 rounds to 2, giving 4.
            assertEquals(2 + 2, coins(), "1 x 1.5 rounds to 2")
            // A start during the crash neither charges nor restarts.
            ArcadeHost.run("key $SPACE")
            assertEquals(4, coins())
            ArcadeHost.run("tick 400")
            assertEquals(1, session().hiScore)

            // Start takes a coin (4 -> 3); after 140 ticks with no flaps the state is ROTATION.
            ArcadeHost.run("key $SPACE", "tick 140") // no flaps: it falls and crashes with 0
            assertEquals(FlappyBirdController.STATE_ROTATION, session().state)
            // Quitting here pays nothing for score 0, leaves the hi-score at 1, resets the state
            // to READY and ends the active game.
            ArcadeHost.run("key $Q")
            assertEquals(3, coins())
            assertEquals(1, session().hiScore)
            assertEquals(FlappyBirdController.STATE_READY, session().state)
            assertFalse(SessionManager.isGameActive(host.player(), SessionManager.ArcadeGame.FLAPPY_BIRD))
        }
    }

    @Test
    fun tooFewCoinsShowTheNoCoinsDialog() {
        ArcadeHost.fresh()
        // openHome gets no coin count here, and the start below is refused.
        ArcadeHost.openHome()
        ArcadeHost.click("Flappy Bird")
        ArcadeHost.run("key $SPACE")
        assertTrue(ArcadeHost.screenTexts().any { it.endsWith(": Not enough coins!") })
        assertEquals(FlappyBirdController.STATE_READY, session().state)
    }

    /**
     * GLFW key codes: space, escape and Q.
     */
    private companion object {
        const val SPACE = 32
        const val ESC = 256
        const val Q = 81
    }
}
