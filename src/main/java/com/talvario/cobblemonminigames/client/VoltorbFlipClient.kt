/*
 * Opens the Voltorb Flip screen and applies state packets to it, with both steps queued through
 * the client's execute.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.client.gui.VoltorbFlipScreen
import com.talvario.cobblemonminigames.networking.packets.voltorbflip.VoltorbFlipStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object VoltorbFlipClient {
    fun open() {
        class_310.method_1551().execute {
            class_310.method_1551().method_1507(VoltorbFlipScreen())
        }
    }

    fun update(packet: VoltorbFlipStatePacket) {
        // The client instance is fetched again inside the task; the packet is dropped unless a
        // VoltorbFlipScreen is current.
        class_310.method_1551().execute {
            (class_310.method_1551().field_1755 as? VoltorbFlipScreen)?.applyState(packet)
        }
    }
}
