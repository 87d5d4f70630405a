/*
 * Acts as a signal with no data: its codec writes nothing and decodes to a fresh instance, and
 * receiving it only calls SnakeClient.open(). The open_snake id in TYPE is all that tells it apart
 * from other packets.
 */
package com.talvario.cobblemonminigames.networking.packets.snake

import com.talvario.cobblemonminigames.client.SnakeClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenSnakePacket : class_8710 {
    companion object {
        val TYPE = class_8710.class_9154<OpenSnakePacket>(class_2960.method_60655("cobblemonminigames", "open_snake"))
        val STREAM_CODEC: class_9139<class_9129, OpenSnakePacket> = class_9139.method_56437<class_9129, OpenSnakePacket>(
            { _, _ -> },
            { OpenSnakePacket() },
        )
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        SnakeClient.open()
    }
}
