/*
 * Opens the roulette screen and forwards roulette state packets to it, queuing both through the
 * client's execute.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.client.gui.RouletteScreen
import com.talvario.cobblemonminigames.networking.packets.roulette.RouletteStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object RouletteClient {
    fun open() {
        val client = class_310.method_1551()
        client.execute {
            client.method_1507(RouletteScreen())
        }
    }

    /**
     * Packets are applied only to a RouletteScreen that is current when the queued task runs;
     * otherwise they are dropped without opening anything.
     */
    fun update(packet: RouletteStatePacket) {
        val client = class_310.method_1551()
        client.execute {
            val screen = client.field_1755
            if (screen is RouletteScreen) {
                screen.applyState(packet)
            }
        }
    }
}
