/*
 * Opens the blackjack screen and passes server state packets to it, running both steps through the
 * client's execute so the screen work happens on the client thread.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.client.gui.BlackjackScreen
import com.talvario.cobblemonminigames.networking.packets.blackjack.BlackjackStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object BlackjackClient {
    fun open() {
        val client = class_310.method_1551()
        client.execute {
            client.method_1507(BlackjackScreen())
        }
    }

    fun update(packet: BlackjackStatePacket) {
        val client = class_310.method_1551()
        client.execute {
            // If the current screen is not a BlackjackScreen, the packet is dropped; update never
            // opens the screen itself.
            val screen = client.field_1755 as? BlackjackScreen
            screen?.applyState(packet)
        }
    }
}
