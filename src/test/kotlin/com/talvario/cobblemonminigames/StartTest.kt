/*
 * Boot-level checks run against ArcadeHost: the mod's content and config files exist after start,
 * the arcade machine acts as one two-block unit, and a player's sessions end when they leave. Each
 * test first calls ArcadeHost.fresh, so it gets a new world and player. The host and its config
 * folder stay shared for the whole JVM.
 */
package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.DefaultConfig
import java.nio.file.Files
import net.minecraft.class_2960
import net.minecraft.class_7923
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    /**
     * Builds an id in the mod's namespace from a path; every lookup below uses it.
     */
    private fun id(path: String) = class_2960.method_60655("cobblemonminigames", path)

    @Test
    fun modLoadsItsContentAndConfigs() {
        ArcadeHost.fresh()
        // Looking the id up and mapping the result back must give the same id string, so the entry
        // exists under exactly that name.
        assertEquals("cobblemonminigames:arcade_block", class_7923.field_41175.method_10221(class_7923.field_41175.method_10223(id("arcade_block"))).toString())
        listOf("arcade_coin", "arcade_coin_case", "arcade_block").forEach {
            assertEquals(id(it), class_7923.field_41178.method_10221(class_7923.field_41178.method_10223(id(it))))
        }
        assertNotNull(class_7923.field_44687.method_10223(id("arcade_items")))
        assertNotNull(class_7923.field_41172.method_10223(id("slot_jackpot")))

        val dir = ArcadeHost.configRoot.resolve("cobblemonminigames")
        // The host deletes this folder before it boots, so these files exist only if the mod wrote
        // them. The shop file also shows that a subfolder is created.
        listOf("default_config.yml", "snake_config.yml", "keybinds.yml", "shop/cobblemon.yml").forEach {
            assertTrue(Files.exists(dir.resolve(it)), it)
        }
        // An edited value is read back when the config loads again, as on the next start.
        ArcadeHost.withConfig("default_config.yml", edit = ArcadeHost.set("voltorbFlipCoinToPlay" to 25)) {
            assertEquals(25, DefaultConfig.voltorbFlipCoinToPlay)
        }
    }

    @Test
    fun arcadeMachineStandsTwoTallAndBreaksAsOne() {
        ArcadeHost.fresh()
        val placed = ArcadeHost.run("hold cobblemonminigames:arcade_block", "place 0 1 0")
        assertTrue(placed.contains("[block] 0 1 0: cobblemonminigames:arcade_block[facing=south,half=lower]"), placed.toString())
        assertTrue(placed.contains("[block] 0 2 0: cobblemonminigames:arcade_block[facing=south,half=upper]"), placed.toString())

        // Breaks the upper half first, then places a new machine and breaks its lower half. Either
        // half must clear both blocks and give back exactly one item.
        for (half in listOf(2, 1)) {
            if (half == 1) ArcadeHost.run("hold cobblemonminigames:arcade_block", "place 0 1 0")
            val broken = ArcadeHost.run("break 0 $half 0")
            assertTrue(broken.contains("[block] 0 1 0: minecraft:air"), broken.toString())
            assertTrue(broken.contains("[block] 0 2 0: minecraft:air"), broken.toString())
            assertEquals(listOf("picked up 1 cobblemonminigames:arcade_block"), broken.filter { it.startsWith("picked up") })
        }
    }

    @Test
    fun leavingClearsThePlayersSessions() {
        val host = ArcadeHost.fresh()
        ArcadeHost.openHome()
        val player = host.player()
        assertTrue(SessionManager.isHomeActive(player))
        // Resetting makes the old player leave, which runs the mod's quit handler. The player
        // reference taken before the reset still answers the check.
        host.reset()
        assertFalse(SessionManager.isHomeActive(player))
    }
}
