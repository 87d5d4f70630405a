/*
 * Carries one derby input from client to server. The input reaches DerbyController only when the
 * sender is a server player whose active arcade game is derby.
 */
package com.talvario.cobblemonminigames.networking.packets.derby

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.derby.DerbyController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * value defaults to 0 for actions that need no argument. DerbyController decides what each action
 * code means.
 */
class DerbyActionPacket(val action: Int, val value: Int = 0) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // A context whose player is not a server player ends the handler silently, with no reply.
        val player = context.player as? class_3222 ?: return
        // Actions are ignored unless derby is the player's active game.
        if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.DERBY)) {
            return
        }
        DerbyController.handleAction(player, action, value)
    }

    companion object {
        val TYPE: class_8710.class_9154<DerbyActionPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "derby_action"))
        val STREAM_CODEC: class_9139<class_9129, DerbyActionPacket> =
            class_9139.method_56437(
                { buf: class_9129, packet: DerbyActionPacket ->
                    buf.method_10804(packet.action)
                    // The fields are written action first, then value, and the decoder's two
                    // arguments read them in that same left-to-right order. Swapping either side
                    // would swap action and value.
                    buf.method_10804(packet.value)
                },
                { buf: class_9129 -> DerbyActionPacket(buf.method_10816(), buf.method_10816()) }
            )
    }
}
