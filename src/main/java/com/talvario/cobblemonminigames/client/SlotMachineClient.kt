/*
 * Opens the slot machine screen and passes each slot machine state packet to it, with both steps
 * queued through the client's execute.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.client.gui.SlotMachineScreen
import com.talvario.cobblemonminigames.networking.packets.slotmachine.SlotMachineStatePacket
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_310

@Environment(EnvType.CLIENT)
object SlotMachineClient {
    fun open() {
        val client = class_310.method_1551()
        client.execute {
            client.method_1507(SlotMachineScreen())
        }
    }

    fun update(packet: SlotMachineStatePacket) {
        val client = class_310.method_1551()
        client.execute {
            val screen = client.field_1755
            // State is applied only when the current screen is a SlotMachineScreen; a packet
            // arriving under any other screen is dropped.
            if (screen is SlotMachineScreen) {
                screen.applyState(packet)
            }
        }
    }
}
