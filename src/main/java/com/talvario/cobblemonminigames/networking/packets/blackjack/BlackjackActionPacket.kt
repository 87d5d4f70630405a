/*
 * Carries one blackjack action code and an optional numeric value to the game logic. handle drops
 * the packet unless the sender is a class_3222 whose SessionManager session has BLACKJACK active,
 * and only then passes both numbers to BlackjackController.handleAction. STREAM_CODEC writes
 * action and then value, and its decoder reads them back in that same order.
 */
package com.talvario.cobblemonminigames.networking.packets.blackjack

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class BlackjackActionPacket(val action: Int, val value: Int = 0) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        // Actions that arrive after the session ends, or while another arcade game is active, are
        // dropped silently without a reply.
        if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.BLACKJACK)) return
        BlackjackController.handleAction(player, action, value)
    }

    companion object {
        val TYPE = class_8710.class_9154<BlackjackActionPacket>(
            class_2960.method_60655("cobblemonminigames", "blackjack_action")
        )

        val STREAM_CODEC: class_9139<class_9129, BlackjackActionPacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10804(packet.action)
                // The decoder below reads the first number as action and the second as value, so
                // these two writes must keep this order.
                buf.method_10804(packet.value)
            },
            { buf -> BlackjackActionPacket(buf.method_10816(), buf.method_10816()) }
        )
    }
}
