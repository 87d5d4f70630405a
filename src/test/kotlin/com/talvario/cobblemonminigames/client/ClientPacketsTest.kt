package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.networking.packets.ArcadeRewardNotificationPacket
import com.talvario.cobblemonminigames.networking.packets.ReloadKeybindsPacket
import dev.architectury.networking.NetworkManager
import java.nio.file.Files
import net.minecraft.class_1799
import net.minecraft.class_1802
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lwjgl.glfw.GLFW

class ClientPacketsTest {
    private val startSound = "[sound] cobblemonminigames:snake_start"

    private fun reloadKeybinds(): List<String> {
        val before = ArcadeHost.launcher.clientPlayer().chat().size
        NetworkManager.sendToPlayer(ArcadeHost.launcher.player(), ReloadKeybindsPacket())
        return ArcadeHost.launcher.clientPlayer().chat().drop(before)
    }

    @Test
    fun reloadedKeyFileDrivesTheGameAndABrokenOneIsReported() {
        ArcadeHost.fresh()
        val file = ArcadeHost.configRoot.resolve("cobblemonminigames/keybinds.yml")
        val original = Files.readString(file)
        try {
            Files.writeString(file, "snake:\n  start: ${GLFW.GLFW_KEY_G}\n")
            assertEquals(listOf("Keybinds reloaded."), reloadKeybinds())
            ArcadeHost.openHome(coins = 10)
            ArcadeHost.click("Snake")
            assertFalse(ArcadeHost.run("key ${GLFW.GLFW_KEY_SPACE}").contains(startSound), "the old start key")
            assertTrue(ArcadeHost.run("key ${GLFW.GLFW_KEY_G}").contains(startSound), "the new start key")

            Files.writeString(file, "snake: [\n")
            val failed = reloadKeybinds()
            assertEquals(1, failed.size, failed.toString())
            assertTrue(failed[0].startsWith("Could not reload keybinds: keybinds.yml line "), failed[0])
        } finally {
            Files.writeString(file, original)
            KeybindsConfig.reload()
        }
    }

    @Test
    fun rewardNotificationShowsOnTheNextGameScreen() {
        val host = ArcadeHost.fresh()
        ArcadeHost.openHome()
        NetworkManager.sendToPlayer(host.player(), ArcadeRewardNotificationPacket(class_1799(class_1802.field_8477, 3)))
        ArcadeHost.click("Snake")
        val texts = ArcadeHost.screenTexts()
        assertTrue(texts.any { it.endsWith(": Diamond") }, texts.toString())
    }
}
