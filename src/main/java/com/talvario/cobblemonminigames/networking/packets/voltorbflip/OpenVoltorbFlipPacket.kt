/*
 * Signals the client to open the Voltorb Flip screen: the packet carries no data, and handling it
 * just calls VoltorbFlipClient.open().
 */
package com.talvario.cobblemonminigames.networking.packets.voltorbflip

import com.talvario.cobblemonminigames.client.VoltorbFlipClient

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenVoltorbFlipPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        VoltorbFlipClient.open()
    }

    companion object {
        val TYPE: class_8710.class_9154<OpenVoltorbFlipPacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "open_voltorb_flip")
        )

        /**
         * The encoder writes nothing and the decoder reads nothing, so each decode simply builds a
         * new empty packet.
         */
        val STREAM_CODEC: class_9139<class_9129, OpenVoltorbFlipPacket> = class_9139.method_56437(
            { _, _ -> },
            { OpenVoltorbFlipPacket() }
        )
    }
}
