/*
 * Opens the Flappy Bird screen and hands it each state packet from the server, queuing both
 * actions through the client's execute.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.client.gui.FlappyBirdScreen
import com.talvario.cobblemonminigames.networking.packets.flappybird.FlappyBirdStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object FlappyBirdClient {
    /**
     * open always replaces the current screen with a new FlappyBirdScreen, even when one is
     * already showing.
     */
    fun open() {
        val client = class_310.method_1551()
        client.execute {
            client.method_1507(FlappyBirdScreen())
        }
    }

    fun update(packet: FlappyBirdStatePacket) {
        val client = class_310.method_1551()
        client.execute {
            // State packets are applied only when the current screen is a FlappyBirdScreen; any
            // other case drops them.
            val screen = client.field_1755
            if (screen is FlappyBirdScreen) {
                screen.applyState(packet)
            }
        }
    }
}
