/*
 * Server-to-client trigger for the slot machine screen. The codec writes nothing, and decoding
 * builds a new empty instance, so the packet's type alone tells the client to call
 * SlotMachineClient.open.
 */
package com.talvario.cobblemonminigames.networking.packets.slotmachine

import com.talvario.cobblemonminigames.client.SlotMachineClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * A signal with no fields: receiving it is enough to open the slot machine screen.
 */
class OpenSlotMachinePacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        SlotMachineClient.open()
    }

    companion object {
        val TYPE: class_8710.class_9154<OpenSlotMachinePacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "open_slot_machine"))

        /**
         * Neither lambda touches the buffer: nothing is written, so nothing must be read back.
         */
        val STREAM_CODEC: class_9139<class_9129, OpenSlotMachinePacket> =
            class_9139.method_56437(
                { _: class_9129, _: OpenSlotMachinePacket -> },
                { _: class_9129 -> OpenSlotMachinePacket() }
            )
    }
}
