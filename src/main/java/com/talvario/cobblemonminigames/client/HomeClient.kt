/*
 * Remembers the last enabled-game mask passed to open, so homeScreen can rebuild the home screen
 * later without a new mask.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.client.gui.HomeScreen
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object HomeClient {
    /**
     * Stays -1 until open is first called; homeScreen called before that passes -1 to HomeScreen.
     */
    private var lastEnabledGameMask: Int = -1

    fun open(enabledGameMask: Int) {
        // The mask is stored before the screen change is queued, so homeScreen already sees it
        // even if that change has not run yet.
        lastEnabledGameMask = enabledGameMask
        val client = class_310.method_1551()
        client.execute {
            client.method_1507(HomeScreen(enabledGameMask))
        }
    }

    fun homeScreen(): HomeScreen = HomeScreen(lastEnabledGameMask)
}
