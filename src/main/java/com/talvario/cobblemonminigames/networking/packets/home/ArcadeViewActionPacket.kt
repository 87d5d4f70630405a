/*
 * Carries one int action from client to server that either closes the player's active arcade view
 * or moves from the shop back to the home screen. The handler acts only when the sender is a
 * class_3222. Values other than the two constants are decoded but then ignored.
 */
package com.talvario.cobblemonminigames.networking.packets.home

import com.talvario.cobblemonminigames.arcade.SessionManager
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class ArcadeViewActionPacket(val action: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        when (action) {
            ACTION_CLOSE -> SessionManager.closeActiveView(player)
            // The home screen opens only while SHOP is the active game for this player, so a
            // request sent from any other view does nothing.
            ACTION_SHOP_HOME -> if (SessionManager.isGameActive(player, SessionManager.ArcadeGame.SHOP)) {
                SessionManager.openHome(player)
            }
        }
    }

    companion object {
        const val ACTION_CLOSE = 0
        const val ACTION_SHOP_HOME = 1
        val TYPE: class_8710.class_9154<ArcadeViewActionPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "arcade_view_action"))
        val STREAM_CODEC: class_9139<class_9129, ArcadeViewActionPacket> =
            class_9139.method_56437(
                { buf: class_9129, packet: ArcadeViewActionPacket -> buf.method_10804(packet.action) },
                { buf: class_9129 -> ArcadeViewActionPacket(buf.method_10816()) }
            )
    }
}
