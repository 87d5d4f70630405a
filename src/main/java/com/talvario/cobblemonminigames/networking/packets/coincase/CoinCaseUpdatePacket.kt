/*
 * Delivers three coin counts (stored, inventory and total) to the client, where handle passes them
 * to CoinCaseClient.update. The codec writes storedCoins, inventoryCoins and totalCoins in that
 * order. The reader hands its three reads to the constructor by position. Reordering either side
 * would swap the counts without raising any error.
 */
package com.talvario.cobblemonminigames.networking.packets.coincase

import com.talvario.cobblemonminigames.client.CoinCaseClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class CoinCaseUpdatePacket(
    val storedCoins: Int,
    val inventoryCoins: Int,
    val totalCoins: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        CoinCaseClient.update(storedCoins, inventoryCoins, totalCoins)
    }

    companion object {
        val TYPE: class_8710.class_9154<CoinCaseUpdatePacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "coin_case_update"))

        val STREAM_CODEC: class_9139<class_9129, CoinCaseUpdatePacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10804(packet.storedCoins)
                buf.method_10804(packet.inventoryCoins)
                buf.method_10804(packet.totalCoins)
            },
            { buf -> CoinCaseUpdatePacket(buf.method_10816(), buf.method_10816(), buf.method_10816()) }
        )
    }
}
