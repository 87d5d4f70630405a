/*
 * Tells the client to call FlappyBirdClient.open. The packet has no fields, so its codec writes
 * nothing and builds a fresh instance on decode.
 */
package com.talvario.cobblemonminigames.networking.packets.flappybird

import com.talvario.cobblemonminigames.client.FlappyBirdClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class OpenFlappyBirdPacket : class_8710 {
	companion object {
		val TYPE: class_8710.class_9154<OpenFlappyBirdPacket> = class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "open_flappybird"))

		// The packet carries no data.
		val STREAM_CODEC: class_9139<class_9129, OpenFlappyBirdPacket> = class_9139.method_56437(
			{ _, _ -> },
			{ OpenFlappyBirdPacket() }
		)
	}

	override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

	/**
	 * The context is not used here; receiving the packet is enough to trigger the call.
	 */
	fun handle(context: NetworkManager.PacketContext) {
		FlappyBirdClient.open()
	}
}
