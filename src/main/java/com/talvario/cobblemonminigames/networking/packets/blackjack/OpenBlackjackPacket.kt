/*
 * Signals that the blackjack view should open, with no fields of its own. handle calls
 * BlackjackClient.open. Because the payload carries no data, it is identified only by its TYPE id,
 * open_blackjack.
 */
package com.talvario.cobblemonminigames.networking.packets.blackjack

import com.talvario.cobblemonminigames.client.BlackjackClient

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenBlackjackPacket : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        BlackjackClient.open()
    }

    companion object {
        val TYPE = class_8710.class_9154<OpenBlackjackPacket>(
            class_2960.method_60655("cobblemonminigames", "open_blackjack")
        )

        val STREAM_CODEC: class_9139<class_9129, OpenBlackjackPacket> = class_9139.method_56437(
            { _, _ -> },
            { OpenBlackjackPacket() }
        )
    }
}
