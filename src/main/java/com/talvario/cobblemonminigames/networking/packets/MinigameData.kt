/*
 * Bundles a game id, a list of positions, a list of rewards, a remaining time and an active flag
 * into one packet, with a hand-written codec whose writer and reader handle the five fields in one
 * fixed order. On receipt, handle only logs a summary and replies with a ButtonClickedMessage
 * carrying the reward count; for example, three rewards produce buttonId 3, which the server then
 * logs and echoes.
 */
package com.talvario.cobblemonminigames.networking.packets

import com.talvario.cobblemonminigames.MiniGamesArcade
import dev.architectury.networking.NetworkManager
import net.minecraft.class_1799
import net.minecraft.class_2338
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class MinigameData(
    val gameId: class_2960,
    val positions: List<class_2338>,
    val rewards: List<class_1799>,
    val timeRemaining: Int,
    val isActive: Boolean,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // Client side: called when S→C minigame data arrives
        MiniGamesArcade.LOGGER.info(
            "Received S2C minigame data: gameId=$gameId positions=${positions.size} rewards=${rewards.size} timeRemaining=$timeRemaining isActive=$isActive"
        )

        // Ask the server to acknowledge back to us
        NetworkManager.sendToServer(ButtonClickedMessage(rewards.size))
    }

    companion object {
        val TYPE: class_8710.class_9154<MinigameData> =
            class_8710.class_9154(
                class_2960.method_60655("cobblemonminigames", "minigame_data"),
            )

        val STREAM_CODEC: class_9139<class_9129, MinigameData> =
            class_9139.method_56437(
                { buf, packet ->
                    buf.method_10812(packet.gameId)
                    // Each position goes through the given lambda, and the reader mirrors this
                    // with method_34066 and method_10811 at the same point.
                    buf.method_34062(packet.positions) { b, pos -> b.method_10807(pos) }
                    // Rewards use the list codec class_1799.field_49269, so decode must call that
                    // same codec right after the positions.
                    class_1799.field_49269.encode(buf, packet.rewards)
                    // Reordering any write without the same change in the reader shifts every
                    // later field and breaks decoding.
                    buf.method_10804(packet.timeRemaining)
                    buf.method_52964(packet.isActive)
                },
                { buf ->
                    val gameId = buf.method_10810()
                    val positions = buf.method_34066 { it.method_10811() }
                    val rewards = class_1799.field_49269.decode(buf)
                    // Kotlin evaluates arguments left to right, so the int is read before the
                    // boolean, matching the write order.
                    MinigameData(gameId, positions, rewards, buf.method_10816(), buf.readBoolean())
                },
            )
    }
}
