package com.talvario.cobblemonminigames.networking.packets.derby

import com.talvario.cobblemonminigames.client.DerbyClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * A signal with no fields: receiving it is enough to open the derby screen.
 */
class OpenDerbyPacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        DerbyClient.open()
    }

    companion object {
        val TYPE: class_8710.class_9154<OpenDerbyPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "open_derby"))

        // The packet carries no data; each decode yields a fresh instance.
        val STREAM_CODEC: class_9139<class_9129, OpenDerbyPacket> =
            class_9139.method_56437(
                { _: class_9129, _: OpenDerbyPacket -> },
                { _: class_9129 -> OpenDerbyPacket() }
            )
    }
}
