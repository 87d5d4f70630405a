/*
 * Fabric entry point for dedicated servers; it only forwards server startup to
 * MiniGamesArcadeServer.init().
 */
package com.talvario.cobblemonminigames.fabric

import com.talvario.cobblemonminigames.MiniGamesArcadeServer
import net.fabricmc.api.DedicatedServerModInitializer

class MiniGamesArcadeServerFabric : DedicatedServerModInitializer {
    override fun onInitializeServer() {
        MiniGamesArcadeServer.init()
    }
}
