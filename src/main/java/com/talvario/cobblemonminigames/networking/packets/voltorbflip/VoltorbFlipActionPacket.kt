/*
 * Sends a Voltorb Flip input as two ints, an action code and a value. On receipt it forwards them
 * to VoltorbFlipController.handleAction only when the sender is a class_3222 with an active
 * Voltorb Flip session.
 */
package com.talvario.cobblemonminigames.networking.packets.voltorbflip

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.voltorbflip.VoltorbFlipController

import dev.architectury.networking.NetworkManager

import net.minecraft.class_3222
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * When a caller omits value it is -1, and that -1 is still written, so every packet carries both
 * ints.
 */
class VoltorbFlipActionPacket(
    val action: Int,
    val value: Int = -1
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        // Input that arrives while no Voltorb Flip game is active for this player is dropped
        // without any reply.
        if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.VOLTORB_FLIP)) return
        VoltorbFlipController.handleAction(player, action, value)
    }

    companion object {
        val TYPE: class_8710.class_9154<VoltorbFlipActionPacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "voltorb_flip_action")
        )

        val STREAM_CODEC: class_9139<class_9129, VoltorbFlipActionPacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10804(packet.action)
                buf.method_10804(packet.value)
            },
            { buf ->
                VoltorbFlipActionPacket(buf.method_10816(), buf.method_10816())
            }
        )
    }
}
