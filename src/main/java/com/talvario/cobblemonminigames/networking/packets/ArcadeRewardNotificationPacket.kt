/*
 * Carries one reward to the client and, on arrival, hands it to
 * ArcadeNotificationManager.addReward. TYPE names the packet, and STREAM_CODEC writes and reads
 * only the reward, so the constructor, the reward property and the codec must stay in step.
 */
package com.talvario.cobblemonminigames.networking.packets

import com.talvario.cobblemonminigames.client.gui.ArcadeNotificationManager
import dev.architectury.networking.NetworkManager
import net.minecraft.class_1799
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * S→C packet that notifies the client an item reward was received,
 * so [com.talvario.cobblemonminigames.client.gui.ArcadeNotificationManager]
 * can queue a HUD notification.
 */
class ArcadeRewardNotificationPacket(
    val reward: class_1799,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // addReward is queued through execute on the class_310.method_1551 instance instead of
        // running inline, and the context argument is not used.
        class_310.method_1551().execute {
            ArcadeNotificationManager.addReward(reward)
        }
    }

    companion object {
        val TYPE: class_8710.class_9154<ArcadeRewardNotificationPacket> =
            class_8710.class_9154(
                class_2960.method_60655(
                    "cobblemonminigames",
                    "arcade_reward_notification",
                )
            )

        /**
         * Encodes the single field with class_1799.field_49268 via the reward getter, and decodes
         * by passing the read value to the constructor.
         */
        val STREAM_CODEC: class_9139<class_9129, ArcadeRewardNotificationPacket> =
            class_9139.method_56434(
                class_1799.field_49268, ArcadeRewardNotificationPacket::reward,
                ::ArcadeRewardNotificationPacket
            )
    }
}
