/*
 * Reports the outcome of a buy attempt from server to client as a success flag, a coins count and
 * a rarity string. They are written in that order and read back in the same order. On arrival,
 * handle passes the three values straight to ShopClient.applyBuyResult.
 */
package com.talvario.cobblemonminigames.networking.packets.shop

import com.talvario.cobblemonminigames.client.ShopClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Server -> Client: result of a buy attempt. */
class ShopBuyResultPacket(
    val success: Boolean,
    val coins: Int,
    val rarity: String,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        ShopClient.applyBuyResult(success, coins, rarity)
    }

    companion object {
        val TYPE: class_8710.class_9154<ShopBuyResultPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "shop_buy_result"))

        val STREAM_CODEC: class_9139<class_9129, ShopBuyResultPacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_52964(packet.success)
                buf.method_10804(packet.coins)
                buf.method_10814(packet.rarity)
            },
            { buf -> ShopBuyResultPacket(buf.readBoolean(), buf.method_10816(), buf.method_19772()) }
        )
    }
}
