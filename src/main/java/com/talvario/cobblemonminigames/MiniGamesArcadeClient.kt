package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.config.KeybindsConfig
import com.talvario.cobblemonminigames.networking.ModNetwork
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.CLIENT)
object MiniGamesArcadeClient {
    /**
     * Client entry point. It runs after MiniGamesArcade.init, so the config folder already exists.
     */
    fun init() {
        ModNetwork.registerClientReceivers()
        KeybindsConfig.loadConfig(MiniGamesArcade.configDir)
    }
}
