/*
 * Carries a full snapshot of a Voltorb Flip game and hands it to VoltorbFlipClient.update when
 * handled. The snapshot holds coin totals, cost, level, phase, cursor, result timing, the per-cell
 * values and notes, the row and column hint totals, and a message. The codec writes eleven ints,
 * then six length-prefixed int lists, then a string. The decoder reads them back by position in
 * the same order, so the encoder, the decoder and the constructor's parameter order must all
 * change together.
 */
package com.talvario.cobblemonminigames.networking.packets.voltorbflip

import com.talvario.cobblemonminigames.client.VoltorbFlipClient

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class VoltorbFlipStatePacket(
    val coins: Int,
    val balance: Int,
    val cost: Int,
    val level: Int,
    val phase: Int,
    val cursorX: Int,
    val cursorY: Int,
    val writeValue: Int,
    val winnings: Int,
    val tickCounter: Int,
    val resultTicks: Int,
    val values: List<Int>,
    val notes: List<Int>,
    val rowValues: List<Int>,
    val rowVoltorbs: List<Int>,
    val columnValues: List<Int>,
    val columnVoltorbs: List<Int>,
    val message: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        VoltorbFlipClient.update(this)
    }

    companion object {
        val TYPE: class_8710.class_9154<VoltorbFlipStatePacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "voltorb_flip_state")
        )

        val STREAM_CODEC: class_9139<class_9129, VoltorbFlipStatePacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10804(packet.coins)
                buf.method_10804(packet.balance)
                buf.method_10804(packet.cost)
                buf.method_10804(packet.level)
                buf.method_10804(packet.phase)
                buf.method_10804(packet.cursorX)
                buf.method_10804(packet.cursorY)
                buf.method_10804(packet.writeValue)
                buf.method_10804(packet.winnings)
                buf.method_10804(packet.tickCounter)
                buf.method_10804(packet.resultTicks)
                // Lists come after all scalar fields, and each one is prefixed with its size so
                // the reader knows where it ends. For example, [1, 0, 3] goes out as 3, 1, 0, 3.
                writeList(buf, packet.values)
                writeList(buf, packet.notes)
                writeList(buf, packet.rowValues)
                writeList(buf, packet.rowVoltorbs)
                writeList(buf, packet.columnValues)
                writeList(buf, packet.columnVoltorbs)
                // The message string is written last with method_10814 and read back last with
                // method_19772.
                buf.method_10814(packet.message)
            },
            { buf ->
                VoltorbFlipStatePacket(
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    readList(buf),
                    readList(buf),
                    readList(buf),
                    readList(buf),
                    readList(buf),
                    readList(buf),
                    buf.method_19772()
                )
            }
        )

        /**
         * Writes the size and then each element in order, so an empty list costs a single 0 and
         * reads back as an empty list.
         */
        private fun writeList(buf: class_9129, values: List<Int>) {
            buf.method_10804(values.size)
            values.forEach { buf.method_10804(it) }
        }

        /**
         * Builds a list of exactly the size read, running the initializer once per index in
         * ascending order, so elements come off the buffer in the order writeList wrote them. A
         * negative size makes MutableList throw.
         */
        private fun readList(buf: class_9129): List<Int> {
            val size = buf.method_10816()
            return MutableList(size) { buf.method_10816() }
        }
    }
}
