/*
 * Sends a buy request from client to server, naming a shop category by id plus a subcategory index
 * and an entry index. On the server, handle forwards it to ShopController.handleBuy only when the
 * sender is a class_3222 with an active SHOP arcade session, and otherwise drops the request with
 * no reply.
 */
package com.talvario.cobblemonminigames.networking.packets.shop

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.shop.ShopController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Client -> Server: buy the [entryIndex]-th item in the selected (category, subcategory). */
class ShopBuyPacket(
    val categoryId: String,
    val subcategoryIndex: Int,
    val entryIndex: Int,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // Any context whose player is not a class_3222 ends the handler here.
        val player = context.player as? class_3222 ?: return
        if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.SHOP)) return
        ShopController.handleBuy(player, categoryId, subcategoryIndex, entryIndex)
    }

    companion object {
        val TYPE: class_8710.class_9154<ShopBuyPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "shop_buy"))

        val STREAM_CODEC: class_9139<class_9129, ShopBuyPacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10814(packet.categoryId)
                buf.method_10804(packet.subcategoryIndex)
                buf.method_10804(packet.entryIndex)
            },
            { buf -> ShopBuyPacket(buf.method_19772(), buf.method_10816(), buf.method_10816()) }
        )
    }
}
