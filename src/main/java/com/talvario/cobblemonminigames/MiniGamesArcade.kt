package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.BlockStackerConfig
import com.talvario.cobblemonminigames.config.DefaultConfig
import com.talvario.cobblemonminigames.config.FlappyBirdConfig
import com.talvario.cobblemonminigames.config.HigherLowerConfig
import com.talvario.cobblemonminigames.config.MemoryMatchConfig
import com.talvario.cobblemonminigames.config.MysteryBoxConfig
import com.talvario.cobblemonminigames.config.RouletteConfig
import com.talvario.cobblemonminigames.config.SlotMachineConfig
import com.talvario.cobblemonminigames.config.SnakeConfig
import com.talvario.cobblemonminigames.mods.ModBlockEntities
import com.talvario.cobblemonminigames.mods.ModBlocks
import com.talvario.cobblemonminigames.mods.ModItemGroups
import com.talvario.cobblemonminigames.mods.ModItems
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.networking.ModNetwork
import com.talvario.cobblemonminigames.networking.packets.ReloadKeybindsPacket
import com.talvario.cobblemonminigames.shop.ShopConfig
import dev.architectury.event.events.common.CommandRegistrationEvent
import dev.architectury.event.events.common.PlayerEvent
import dev.architectury.networking.NetworkManager
import dev.architectury.platform.Platform
import java.nio.file.Files
import java.nio.file.Path
import net.minecraft.class_2170
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Common entry point, run on both the physical client and a dedicated server.
 */
object MiniGamesArcade {
    const val MOD_ID = "cobblemonminigames"

    val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)

    /**
     * Every YAML config of the mod lives here, as `<config folder>/cobblemonminigames`.
     */
    val configDir: Path
        get() = Platform.getConfigFolder().resolve(MOD_ID)

    fun init() {
        // Block entities and items look the block up, and the creative tab reads both, so this
        // order is required.
        ModBlocks.register()
        ModBlockEntities.register()
        ModItems.register()
        ModItemGroups.register()
        ModSounds.register()
        ModNetwork.register()
        SessionManager.registerEvents()
        PlayerEvent.PLAYER_QUIT.register { player -> SessionManager.removeAll(player.method_5667()) }
        // `/cobblemonminigames reloadkeybinds`: the player's client reloads its own keybinds.yml.
        CommandRegistrationEvent.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(
                class_2170.method_9247(MOD_ID).then(
                    class_2170.method_9247("reloadkeybinds").executes { context ->
                        NetworkManager.sendToPlayer(context.source.method_9207(), ReloadKeybindsPacket())
                        1
                    }
                )
            )
        }
        loadConfigs(configDir)
    }

    /**
     * Each config writes its defaults when its file is missing and reads the file back otherwise.
     */
    private fun loadConfigs(dir: Path) {
        Files.createDirectories(dir)
        DefaultConfig.loadConfig(dir)
        SnakeConfig.loadConfig(dir)
        FlappyBirdConfig.loadConfig(dir)
        BlockStackerConfig.loadConfig(dir)
        RouletteConfig.loadConfig(dir)
        SlotMachineConfig.loadConfig(dir)
        HigherLowerConfig.loadConfig(dir)
        MemoryMatchConfig.loadConfig(dir)
        MysteryBoxConfig.loadConfig(dir)
        ShopConfig.loadConfig(dir)
        // Parses the shop files, checking their item and species ids against the registries.
        ShopConfig.reloadRuntime()
    }
}
