/*
 * Fabric main entrypoint that passes mod setup to MiniGamesArcade.init when the loader calls
 * onInitialize.
 */
package com.talvario.cobblemonminigames.fabric

import com.talvario.cobblemonminigames.MiniGamesArcade

import net.fabricmc.api.ModInitializer

class MiniGamesArcadeFabric : ModInitializer {
    override fun onInitialize() {
        MiniGamesArcade.init()
    }
}
