/*
 * Fabric client entrypoint, run by the loader on the client side, that hands client setup to
 * MiniGamesArcadeClient.init.
 */
package com.talvario.cobblemonminigames.fabric

import com.talvario.cobblemonminigames.MiniGamesArcadeClient

import net.fabricmc.api.ClientModInitializer

class MiniGamesArcadeClientFabric : ClientModInitializer {
    override fun onInitializeClient() {
        MiniGamesArcadeClient.init()
    }
}
