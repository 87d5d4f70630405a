/*
 * Forwards a roulette action code and an optional int value from a client to
 * RouletteController.handleAction. Packets are dropped before they reach the controller if the
 * sender is not a class_3222 or if the player's active game is not ROULETTE. The controller alone
 * decides what action and value mean.
 */
package com.talvario.cobblemonminigames.networking.packets.roulette

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.roulette.RouletteController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class RouletteActionPacket(val action: Int, val value: Int = 0) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.ROULETTE)) {
            return
        }
        RouletteController.handleAction(player, action, value)
    }

    companion object {
        val TYPE: class_8710.class_9154<RouletteActionPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "roulette_action"))
        val STREAM_CODEC: class_9139<class_9129, RouletteActionPacket> =
            class_9139.method_56437(
                { buf: class_9129, packet: RouletteActionPacket ->
                    buf.method_10804(packet.action)
                    // The decoder reads action first and then value, so swapping these writes
                    // would swap the two fields. value is written even when it holds the default
                    // 0.
                    buf.method_10804(packet.value)
                },
                { buf: class_9129 -> RouletteActionPacket(buf.method_10816(), buf.method_10816()) }
            )
    }
}
