package com.talvario.cobblemonminigames

import com.talvario.cobblemonminigames.networking.ModNetwork
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.SERVER)
object MiniGamesArcadeServer {
    /**
     * Dedicated-server entry point: registers the server-to-client payload types, which on a
     * client come with the client receivers.
     */
    fun init() {
        ModNetwork.registerS2CTypes()
    }
}
