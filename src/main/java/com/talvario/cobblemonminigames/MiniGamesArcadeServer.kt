package com.talvario.cobblemonminigames

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

@Environment(EnvType.SERVER)
object MiniGamesArcadeServer {
    /**
     * Server-side entry point; this init does no work.
     */
    fun init() {}
}
