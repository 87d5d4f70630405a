/*
 * Tells the client to open the home screen and passes a bitmask of the enabled games. The default
 * mask is taken from SessionManager.enabledGameMask() when the packet is built. Decoding passes
 * the received value in explicitly, so the client does not recompute the mask.
 */
package com.talvario.cobblemonminigames.networking.packets.home

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.client.HomeClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenHomePacket(val enabledGameMask: Int = SessionManager.enabledGameMask()) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // The mask is forwarded unchanged, and HomeClient.open decides what its bits mean.
        HomeClient.open(enabledGameMask)
    }

    companion object {
        val TYPE: class_8710.class_9154<OpenHomePacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "open_home"))
        val STREAM_CODEC: class_9139<class_9129, OpenHomePacket> =
            class_9139.method_56437(
                { buf: class_9129, packet: OpenHomePacket -> buf.method_10804(packet.enabledGameMask) },
                { buf: class_9129 -> OpenHomePacket(buf.method_10816()) }
            )
    }
}
