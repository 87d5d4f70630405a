/*
 * Carries the same three coin counts as CoinCaseUpdatePacket, but handle calls CoinCaseClient.open
 * instead of update, so receiving it goes through the open path with those counts. Fields are
 * written as storedCoins, inventoryCoins and totalCoins, and read back by position in the same
 * order. The TYPE identifier is what tells this packet apart from the update packet.
 */
package com.talvario.cobblemonminigames.networking.packets.coincase

import com.talvario.cobblemonminigames.client.CoinCaseClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenCoinCasePacket(
    val storedCoins: Int,
    val inventoryCoins: Int,
    val totalCoins: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        CoinCaseClient.open(storedCoins, inventoryCoins, totalCoins)
    }

    companion object {
        val TYPE: class_8710.class_9154<OpenCoinCasePacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "open_coin_case"))

        val STREAM_CODEC: class_9139<class_9129, OpenCoinCasePacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10804(packet.storedCoins)
                buf.method_10804(packet.inventoryCoins)
                buf.method_10804(packet.totalCoins)
            },
            { buf -> OpenCoinCasePacket(buf.method_10816(), buf.method_10816(), buf.method_10816()) }
        )
    }
}
