/*
 * Opens the derby screen and forwards derby state packets to it, with both steps queued through
 * the client's execute.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.client.gui.DerbyScreen
import com.talvario.cobblemonminigames.networking.packets.derby.DerbyStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object DerbyClient {
    fun open() {
        val client = class_310.method_1551()
        client.execute {
            client.method_1507(DerbyScreen())
        }
    }

    fun update(packet: DerbyStatePacket) {
        val client = class_310.method_1551()
        client.execute {
            // A packet that arrives while another screen, or none, is current is ignored, so an
            // open derby screen only sees packets received after it became current.
            val screen = client.field_1755
            if (screen is DerbyScreen) {
                screen.applyState(packet)
            }
        }
    }
}
