/*
 * Carries one integer action from a client to the server. On arrival, handle forwards the action
 * to FlappyBirdController only when the sender has an active Flappy Bird session. The codec writes
 * and reads just that integer.
 */
package com.talvario.cobblemonminigames.networking.packets.flappybird

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.flappybird.FlappyBirdController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class FlappyBirdActionPacket(val action: Int) : class_8710 {
	companion object {
		val TYPE: class_8710.class_9154<FlappyBirdActionPacket> = class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "flappybird_action"))

		val STREAM_CODEC: class_9139<class_9129, FlappyBirdActionPacket> = class_9139.method_56437(
			{ buf, packet -> buf.method_10804(packet.action) }
		) { buf -> FlappyBirdActionPacket(buf.method_10816()) }
	}

	override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

	fun handle(context: NetworkManager.PacketContext) {
		// Packets whose context player is not a class_3222 are dropped silently, with no reply
		// sent.
		val player = context.player as? class_3222 ?: return
		if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.FLAPPY_BIRD)) return
		FlappyBirdController.handleAction(player, action)
	}
}
