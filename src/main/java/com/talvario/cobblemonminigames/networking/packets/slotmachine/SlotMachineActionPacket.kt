package com.talvario.cobblemonminigames.networking.packets.slotmachine

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.slotmachine.SlotMachineController
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * An action from the slot machine screen. value is the reel position shown for a stop, the scene
 * ticks for a quit or reel-time completion, and 0 otherwise. SlotMachineController decides what
 * each action code means.
 */
class SlotMachineActionPacket(val action: Int, val value: Int = 0) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        val player = context.player as? class_3222 ?: return
        // Actions are ignored unless the slot machine is the player's active game.
        if (!SessionManager.isGameActive(player, SessionManager.ArcadeGame.SLOT_MACHINE)) {
            return
        }
        SlotMachineController.handleAction(player, action, value)
    }

    companion object {
        val TYPE: class_8710.class_9154<SlotMachineActionPacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "slot_machine_action"))
        val STREAM_CODEC: class_9139<class_9129, SlotMachineActionPacket> =
            class_9139.method_56437(
                { buf: class_9129, packet: SlotMachineActionPacket ->
                    buf.method_10804(packet.action)
                    buf.method_10804(packet.value)
                },
                { buf: class_9129 -> SlotMachineActionPacket(buf.method_10816(), buf.method_10816()) }
            )
    }
}
