/*
 * Carries one snapshot of a slot machine game's values between network sides and passes it to
 * SlotMachineClient.update when it arrives. The companion pairs a fixed id with a codec. The
 * codec's encoder writes every field in a set order, and its decoder reads them back in that same
 * order into a new instance. handle is the only step after decoding, and it forwards the whole
 * packet rather than individual values.
 */
package com.talvario.cobblemonminigames.networking.packets.slotmachine

import com.talvario.cobblemonminigames.client.SlotMachineClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * The three lists may differ in length, because each is sent with its own size, so the codec keeps
 * them independent of one another.
 */
class SlotMachineStatePacket(
    val coins: Int,
    val cost: Int,
    val bet: Int,
    val score: Int,
    val spinning: Boolean,
    val infoOpen: Boolean,
    val stoppedMask: Int,
    val lineMask: Int,
    val pikaPowerBolts: Int,
    val reelTimeActive: Boolean,
    val reelTimeDraw: Int,
    val reelTimeSpinsLeft: Int,
    val reelTimeSceneTicks: Int,
    val reelSpeedPixels: Int,
    val reels: List<Int>,
    val reelPositions: List<Int>,
    val reelExtraTurns: List<Int>,
    val message: String,
) : class_8710 {
    companion object {
        val TYPE = class_8710.class_9154<SlotMachineStatePacket>(class_2960.method_60655("cobblemonminigames", "slot_machine_state"))
        /**
         * Nothing in the stream labels a field, so the decoder's reads must match the encoder's
         * writes one for one. Inserting or reordering a field on only one side shifts every later
         * value.
         */
        val STREAM_CODEC: class_9139<class_9129, SlotMachineStatePacket> = class_9139.method_56437<class_9129, SlotMachineStatePacket>(
            { buf, packet ->
                buf.method_10804(packet.coins)
                buf.method_10804(packet.cost)
                buf.method_10804(packet.bet)
                buf.method_10804(packet.score)
                buf.method_52964(packet.spinning)
                buf.method_52964(packet.infoOpen)
                buf.method_10804(packet.stoppedMask)
                buf.method_10804(packet.lineMask)
                buf.method_10804(packet.pikaPowerBolts)
                buf.method_52964(packet.reelTimeActive)
                buf.method_10804(packet.reelTimeDraw)
                buf.method_10804(packet.reelTimeSpinsLeft)
                buf.method_10804(packet.reelTimeSceneTicks)
                buf.method_10804(packet.reelSpeedPixels)
                // Each list goes out as its size followed by its elements, so reels [3, 1, 4]
                // becomes 3, 3, 1, 4. That tells the decoder how many values to read before the
                // next list, and an empty list is just a 0.
                buf.method_10804(packet.reels.size)
                packet.reels.forEach(buf::method_10804)
                buf.method_10804(packet.reelPositions.size)
                packet.reelPositions.forEach(buf::method_10804)
                buf.method_10804(packet.reelExtraTurns.size)
                packet.reelExtraTurns.forEach(buf::method_10804)
                buf.method_10814(packet.message)
            },
            { buf ->
                SlotMachineStatePacket(
                    coins = buf.method_10816(),
                    cost = buf.method_10816(),
                    bet = buf.method_10816(),
                    score = buf.method_10816(),
                    spinning = buf.readBoolean(),
                    infoOpen = buf.readBoolean(),
                    stoppedMask = buf.method_10816(),
                    lineMask = buf.method_10816(),
                    pikaPowerBolts = buf.method_10816(),
                    reelTimeActive = buf.readBoolean(),
                    reelTimeDraw = buf.method_10816(),
                    reelTimeSpinsLeft = buf.method_10816(),
                    reelTimeSceneTicks = buf.method_10816(),
                    reelSpeedPixels = buf.method_10816(),
                    reels = List(buf.method_10816()) { buf.method_10816() },
                    reelPositions = List(buf.method_10816()) { buf.method_10816() },
                    reelExtraTurns = List(buf.method_10816()) { buf.method_10816() },
                    message = buf.method_19772(),
                )
            },
        )
    }

    /**
     * Returns the shared TYPE, so every instance reports the slot_machine_state id in the
     * cobblemonminigames namespace.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        SlotMachineClient.update(this)
    }
}
