/*
 * Lets a client on the home screen pick a game by sending an int that indexes
 * SessionManager.ArcadeGame.entries, after which the server opens that game. Requests are dropped
 * unless the sender is a class_3222 whose home view is active.
 */
package com.talvario.cobblemonminigames.networking.packets.home

import com.talvario.cobblemonminigames.arcade.SessionManager
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class HomeActionPacket(val game: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        if (!SessionManager.isHomeActive(player)) {
            return
        }

        // getOrNull turns a negative or out-of-range index into null, so game = 99 with fewer
        // entries just returns, and reordering the enum changes which game each index picks.
        val selected = SessionManager.ArcadeGame.entries.getOrNull(game) ?: return
        SessionManager.openGame(player, selected)
    }

    companion object {
        val TYPE: class_8710.class_9154<HomeActionPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "home_action"))
        val STREAM_CODEC: class_9139<class_9129, HomeActionPacket> =
            class_9139.method_56437(
                { buf: class_9129, packet: HomeActionPacket -> buf.method_10804(packet.game) },
                { buf: class_9129 -> HomeActionPacket(buf.method_10816()) }
            )
    }
}
