/*
 * Sends a snapshot of one Flappy Bird game to the client: eighteen integers plus a message string.
 * On arrival, handle passes the decoded packet straight to FlappyBirdClient.update. Fields travel
 * with no names or tags, so they are read back purely by position. The writer, the reader and the
 * constructor must therefore keep the same order. Adding, removing or reordering a field means
 * changing all three together.
 */
package com.talvario.cobblemonminigames.networking.packets.flappybird

import com.talvario.cobblemonminigames.client.FlappyBirdClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class FlappyBirdStatePacket(
	val coins: Int,
	val cost: Int,
	val score: Int,
	val payout: Int,
	val hiScore: Int,
	val state: Int,
	val posY: Int,
	val speedY: Int,
	val scrollFg: Int,
	val scrollBg: Int,
	val obstacle1: Int,
	val obstacle2: Int,
	val timer: Int,
	val timerDelay: Int,
	val tickCounter: Int,
	val trailY: Int,
	val damageY: Int,
	val damageRotation: Int,
	val message: String,
) : class_8710 {
	companion object {
		val TYPE: class_8710.class_9154<FlappyBirdStatePacket> = class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "flappybird_state"))

		val STREAM_CODEC: class_9139<class_9129, FlappyBirdStatePacket> = class_9139.method_56437(
			{ buf, packet ->
				buf.method_10804(packet.coins)
				buf.method_10804(packet.cost)
				buf.method_10804(packet.score)
				buf.method_10804(packet.payout)
				buf.method_10804(packet.hiScore)
				buf.method_10804(packet.state)
				buf.method_10804(packet.posY)
				buf.method_10804(packet.speedY)
				buf.method_10804(packet.scrollFg)
				buf.method_10804(packet.scrollBg)
				buf.method_10804(packet.obstacle1)
				buf.method_10804(packet.obstacle2)
				buf.method_10804(packet.timer)
				buf.method_10804(packet.timerDelay)
				buf.method_10804(packet.tickCounter)
				buf.method_10804(packet.trailY)
				buf.method_10804(packet.damageY)
				buf.method_10804(packet.damageRotation)
				buf.method_10814(packet.message)
			}
		) { buf ->
			FlappyBirdStatePacket(
				buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
				buf.method_10816(), buf.method_10816(), buf.method_10816(),
				buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
				buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
				buf.method_10816(), buf.method_19772()
			)
		}
	}

	override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

	fun handle(context: NetworkManager.PacketContext) {
		// The values are handed over exactly as decoded, with no check of range or game state on
		// this side.
		FlappyBirdClient.update(this)
	}
}
