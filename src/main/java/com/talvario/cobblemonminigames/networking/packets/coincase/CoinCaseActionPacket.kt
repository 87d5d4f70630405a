/*
 * Sends a coin case request from a client to the server as an action id and an amount. The codec
 * writes actionId and then amount, and reads them back in that order. handle drops the packet
 * unless the sender is a class_3222 with a coin case session active in SessionManager. It then
 * resolves actionId through CoinCaseAction.byId and passes the result, with amount, to
 * CoinCaseController.handleAction.
 */
package com.talvario.cobblemonminigames.networking.packets.coincase

import com.talvario.cobblemonminigames.arcade.CoinCaseAction
import com.talvario.cobblemonminigames.arcade.CoinCaseController
import com.talvario.cobblemonminigames.arcade.SessionManager
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class CoinCaseActionPacket(
    val actionId: Int,
    val amount: Int
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        if (!SessionManager.isCoinCaseActive(player)) return
        // The raw actionId from the wire is resolved only here. Whatever CoinCaseAction.byId
        // returns for an unknown id is what reaches the controller.
        CoinCaseController.handleAction(player, CoinCaseAction.byId(actionId), amount)
    }

    companion object {
        val TYPE: class_8710.class_9154<CoinCaseActionPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "coin_case_action"))

        val STREAM_CODEC: class_9139<class_9129, CoinCaseActionPacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10804(packet.actionId)
                buf.method_10804(packet.amount)
            },
            { buf -> CoinCaseActionPacket(buf.method_10816(), buf.method_10816()) }
        )
    }
}
