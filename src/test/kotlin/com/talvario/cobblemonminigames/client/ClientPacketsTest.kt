/*
 * Checks the keybind reload command and the game screen's reward text through ArcadeHost, which
 * runs text commands and answers with output lines tagged "[chat]", "[sound]", "[screen]" and so
 * on. The first test edits keybinds.yml on disk, reloads it, then breaks it and expects a parse
 * error. It then confirms that the key from the last file that loaded still starts Snake. Its
 * finally block rewrites and reloads the file so later tests get the original keys. The second
 * test gives a reward through the engine and looks for it on the Snake screen.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.ArcadeRewardEngine
import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.config.KeybindsConfig
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class ClientPacketsTest {
    /**
     * Whether a key's output contains this line shows whether that key started Snake.
     */
    private val startSound = "[sound] cobblemonminigames:snake_start"

    /** The chat lines the reload command shows. */
    private fun reloadKeybinds(): List<String> = ArcadeHost.run("command cobblemonminigames reloadkeybinds")
        .filter { it.startsWith("[chat] ") }.map { it.removePrefix("[chat] ") }

    @Test
    fun reloadCommandLoadsTheKeyFileAndABrokenOneIsReported() {
        ArcadeHost.fresh()
        val file = ArcadeHost.configRoot.resolve("cobblemonminigames/keybinds.yml")
        val original = Files.readString(file)
        try {
            Files.writeString(file, "snake:\n  start: ${GLFW.GLFW_KEY_G}\n")
            assertEquals(listOf("Keybinds reloaded."), reloadKeybinds())
            // An unclosed flow sequence makes the YAML fail to parse. The error must name the file
            // and a line, and must not replace the keys already loaded.
            Files.writeString(file, "snake: [\n")
            val failed = reloadKeybinds()
            assertEquals(1, failed.size, failed.toString())
            assertTrue(failed[0].startsWith("Could not reload keybinds: keybinds.yml line "), failed[0])
            // An unknown subcommand is refused with a single output line.
            val refused = ArcadeHost.run("command cobblemonminigames nosuch")
            assertTrue(refused.single().startsWith("command refused: Incorrect argument"), refused.toString())

            // The last good file's key drives the game.
            ArcadeHost.openHome(coins = 10)
            ArcadeHost.click("Snake")
            // The reload that failed kept G from the earlier good file, so Space must not start
            // the game and G must.
            assertFalse(ArcadeHost.run("key ${GLFW.GLFW_KEY_SPACE}").contains(startSound), "the old start key")
            assertTrue(ArcadeHost.run("key ${GLFW.GLFW_KEY_G}").contains(startSound), "the new start key")
        } finally {
            // Restoring the text is not enough on its own, because the keys already loaded stay in
            // force. The reload puts the original bindings back.
            Files.writeString(file, original)
            KeybindsConfig.reload()
        }
    }

    @Test
    fun rewardGivenThroughTheEngineShowsOnTheNextGameScreen() {
        val host = ArcadeHost.fresh()
        ArcadeHost.openHome()
        assertTrue(ArcadeRewardEngine.giveItemReward(host.player(), host.world(), RewardRarity.COMMON))
        // The reward is read back from the inventory, so the check works for whichever item the
        // COMMON roll gave.
        val reward = host.player().method_31548().field_7547.first { !it.method_7960() }.method_7964().string
        ArcadeHost.click("Snake")
        val texts = ArcadeHost.screenTexts()
        // Screen texts look like "x,y: text", so the reward must end a line after ": ".
        assertTrue(texts.any { it.endsWith(": $reward") }, texts.toString())
    }
}
