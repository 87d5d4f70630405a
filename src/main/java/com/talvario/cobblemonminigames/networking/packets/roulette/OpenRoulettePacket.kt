/*
 * Empty signal that makes the receiving client open the roulette screen through
 * RouletteClient.open.
 */
package com.talvario.cobblemonminigames.networking.packets.roulette

import com.talvario.cobblemonminigames.client.RouletteClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenRoulettePacket : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    /**
     * The context is unused, so the handler checks no sender or state, and every received packet
     * opens the screen.
     */
    fun handle(context: NetworkManager.PacketContext) {
        RouletteClient.open()
    }

    companion object {
        /**
         * The id must match on both sides for this payload to be routed to its codec and handler.
         */
        val TYPE: class_8710.class_9154<OpenRoulettePacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "open_roulette"))

        // The packet carries no data; each decode yields a fresh instance.
        val STREAM_CODEC: class_9139<class_9129, OpenRoulettePacket> =
            class_9139.method_56437(
                { _: class_9129, _: OpenRoulettePacket -> },
                { _: class_9129 -> OpenRoulettePacket() }
            )
    }
}
