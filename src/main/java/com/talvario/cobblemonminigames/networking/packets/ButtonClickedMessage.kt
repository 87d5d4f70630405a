/*
 * Carries one integer to the server, where handle logs it with the sending player's name and
 * echoes it back to that same player as a text message. The one sender shown, MinigameData.handle,
 * fills buttonId with the number of rewards it received, so the value is that count rather than a
 * button index.
 */
package com.talvario.cobblemonminigames.networking.packets

import com.talvario.cobblemonminigames.MiniGamesArcade
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9135
import net.minecraft.class_9139

class ButtonClickedMessage(val buttonId: Int) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // Server side: received C2S confirmation
        val player = context.player
        MiniGamesArcade.LOGGER.info(
            "Received C2S network test ack from ${player.method_5477().string}: buttonId=$buttonId"
        )
        // The echo goes to the same player who sent the packet.
        player.method_7353(class_2561.method_43470("Network C2S ack received: #$buttonId"), false)
    }

    companion object {
        val TYPE: class_8710.class_9154<ButtonClickedMessage> =
            class_8710.class_9154(
                class_2960.method_60655("cobblemonminigames", "button_clicked"),
            )

        /**
         * Serializes only buttonId through class_9135.field_48550 and rebuilds with the
         * constructor, so any new field needs a matching codec change.
         */
        val STREAM_CODEC: class_9139<class_9129, ButtonClickedMessage> =
            class_9139.method_56434(
                class_9135.field_48550, ButtonClickedMessage::buttonId,
                ::ButtonClickedMessage,
            )
    }
}
