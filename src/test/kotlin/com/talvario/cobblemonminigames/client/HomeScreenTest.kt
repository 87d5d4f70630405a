/*
 * Checks the home screen opened by using a placed arcade block. With snakeEnabled set to false
 * through withConfig, the listed labels must leave out Snake. Clicking a game must open its screen
 * and mark that game active in SessionManager. The second test closes home both with the close
 * button and with GLFW key 256 (Escape), and checks that the server no longer counts home as
 * active.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.SessionManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HomeScreenTest {
    @Test
    fun homeListsTheEnabledGamesAndOpensTheClickedOne() {
        val host = ArcadeHost.fresh()
        ArcadeHost.withConfig("default_config.yml", edit = ArcadeHost.set("snakeEnabled" to false)) {
            val opened = ArcadeHost.run("hold cobblemonminigames:arcade_block", "place 0 1 0", "use 0 2 0")
            assertTrue(opened.contains("[screen] HomeScreen"), opened.toString())
            // Labels drop the "x,y: " prefix. Comparing as a set ignores their order on screen.
            val labels = ArcadeHost.screenTexts().map { it.substringAfter(": ") }.toSet()
            assertEquals(
                setOf("Arcade", "Prize Shop", "Roulette", "Slot Machine", "Derby", "Voltorb Flip", "Blackjack", "Flappy Bird", "Block Stacker"),
                labels
            )

            // Clicking changes the client screen and must also start the Derby session on the
            // server side.
            val clicked = ArcadeHost.click("Derby")
            assertTrue(clicked.contains("[screen] DerbyScreen"), clicked.toString())
            assertTrue(SessionManager.isGameActive(host.player(), SessionManager.ArcadeGame.DERBY))
        }
    }

    @Test
    fun closeButtonAndEscapeCloseHomeAndClearTheServerView() {
        // The close button is centred on the window's top-right corner: logical (296, 12) in the 304x212
        // canvas, which sits unscaled at (88, 29) in the 480x270 window.
        for ((half, close) in listOf(1 to "click 384 41", 2 to "key 256")) {
            val host = ArcadeHost.fresh()
            ArcadeHost.run("hold cobblemonminigames:arcade_block", "place 0 1 0", "use 0 $half 0")
            assertTrue(SessionManager.isHomeActive(host.player()))
            // The host reports "[screen] closed" on the client. isHomeActive then confirms the
            // server side was cleared too.
            val closed = ArcadeHost.run(close)
            assertTrue(closed.contains("[screen] closed"), "$close: $closed")
            assertFalse(SessionManager.isHomeActive(host.player()), close)
        }
    }
}
