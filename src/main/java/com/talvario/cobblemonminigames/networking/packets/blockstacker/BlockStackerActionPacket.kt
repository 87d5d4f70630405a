/*
 * Carries one integer action code from a client to the server for the block stacker game.
 * STREAM_CODEC moves the action into and out of the buffer. handle forwards it to
 * BlockStackerController.handleAction only after two checks: the sender must be a class_3222, and
 * SessionManager must report the block stacker as that player's active game.
 */
package com.talvario.cobblemonminigames.networking.packets.blockstacker

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.blockstacker.BlockStackerController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class BlockStackerActionPacket(val action: Int) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // A player of any other type ends handling here without a response, so no action is
        // applied.
        val player = context.player as? class_3222 ?: return
        if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.BLOCK_STACKER)) return
        BlockStackerController.handleAction(player, action)
    }

    companion object {
        val TYPE: class_8710.class_9154<BlockStackerActionPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "block_stacker_action"))

        val STREAM_CODEC: class_9139<class_9129, BlockStackerActionPacket> = class_9139.method_56437(
            { buf, packet -> buf.method_10804(packet.action) },
            { buf -> BlockStackerActionPacket(buf.method_10816()) }
        )
    }
}
