/*
 * Tells the client to run BlockStackerClient.open and carries no data. Its codec writes nothing,
 * and the reader builds a fresh instance without touching the buffer. Only the TYPE identifier
 * separates it from the other packets on the wire.
 */
package com.talvario.cobblemonminigames.networking.packets.blockstacker

import com.talvario.cobblemonminigames.client.BlockStackerClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenBlockStackerPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        BlockStackerClient.open()
    }

    companion object {
        val TYPE: class_8710.class_9154<OpenBlockStackerPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "open_block_stacker"))

        val STREAM_CODEC: class_9139<class_9129, OpenBlockStackerPacket> = class_9139.method_56437(
            { _, _ -> },
            { OpenBlockStackerPacket() }
        )
    }
}
