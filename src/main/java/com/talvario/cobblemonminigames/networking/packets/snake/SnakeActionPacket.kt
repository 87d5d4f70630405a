/*
 * Carries an action code and a value, written and read in that order, and hands them to
 * SnakeController.handleAction on the receiving side. value defaults to 0 and is always sent, even
 * when the caller gives only an action.
 */
package com.talvario.cobblemonminigames.networking.packets.snake

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.snake.SnakeController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class SnakeActionPacket(
    val action: Int,
    val value: Int = 0,
) : class_8710 {
    companion object {
        val TYPE = class_8710.class_9154<SnakeActionPacket>(class_2960.method_60655("cobblemonminigames", "snake_action"))
        val STREAM_CODEC: class_9139<class_9129, SnakeActionPacket> = class_9139.method_56437<class_9129, SnakeActionPacket>(
            { buf, packet ->
                buf.method_10804(packet.action)
                buf.method_10804(packet.value)
            },
            {
                SnakeActionPacket(
                    action = it.method_10816(),
                    value = it.method_10816(),
                )
            },
        )
    }

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // The packet is dropped without a reply, before the controller sees it, if its player
        // isn't a class_3222 or has no active SNAKE game per SessionManager.
        val player = context.player as? class_3222 ?: return
        if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.SNAKE)) {
            return
        }
        SnakeController.handleAction(player, action, value)
    }
}
