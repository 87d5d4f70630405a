/*
 * Tells the client to open the shop screen: the payload carries no data, so the codec writes
 * nothing and decodes to a fresh empty instance, and the arrival of the open_shop id alone
 * triggers ShopClient.open.
 */
package com.talvario.cobblemonminigames.networking.packets.shop

import com.talvario.cobblemonminigames.client.ShopClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/** Server -> Client: open the player-facing shop screen. */
class OpenShopPacket() : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        ShopClient.open()
    }

    companion object {
        val TYPE: class_8710.class_9154<OpenShopPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "open_shop"))

        val STREAM_CODEC: class_9139<class_9129, OpenShopPacket> = class_9139.method_56437(
            { _, _ -> },
            { _ -> OpenShopPacket() }
        )
    }
}
