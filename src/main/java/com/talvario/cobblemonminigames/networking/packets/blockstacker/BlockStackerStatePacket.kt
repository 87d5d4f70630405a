/*
 * Carries a full snapshot of block stacker state from the server to the client, where handle
 * passes the whole packet to BlockStackerClient.update. STREAM_CODEC writes ten integer fields,
 * the rowMasks list and the message in declaration order. The reader must consume them in exactly
 * that order, because the buffer holds no field markers and any mismatch shifts every later value.
 */
package com.talvario.cobblemonminigames.networking.packets.blockstacker

import com.talvario.cobblemonminigames.client.BlockStackerClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class BlockStackerStatePacket(
    val coins: Int,
    val cost: Int,
    val state: Int,
    val currentRow: Int,
    val blocksLeft: Int,
    val currentMask: Int,
    val droppedMask: Int,
    val rowMasks: List<Int>,
    val payout: Int,
    val promptSelection: Int,
    val tickCounter: Int,
    val message: String
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        BlockStackerClient.update(this)
    }

    companion object {
        val TYPE: class_8710.class_9154<BlockStackerStatePacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "block_stacker_state"))

        val STREAM_CODEC: class_9139<class_9129, BlockStackerStatePacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10804(packet.coins)
                buf.method_10804(packet.cost)
                buf.method_10804(packet.state)
                buf.method_10804(packet.currentRow)
                buf.method_10804(packet.blocksLeft)
                buf.method_10804(packet.currentMask)
                buf.method_10804(packet.droppedMask)
                // rowMasks sits between droppedMask and payout, and readList is called at the
                // matching position in the reader below.
                writeList(buf, packet.rowMasks)
                buf.method_10804(packet.payout)
                buf.method_10804(packet.promptSelection)
                buf.method_10804(packet.tickCounter)
                // The message is written last, so the reader takes it with method_19772 after
                // reading tickCounter.
                buf.method_10814(packet.message)
            },
            { buf ->
                BlockStackerStatePacket(
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    readList(buf),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_10816(),
                    buf.method_19772()
                )
            }
        )

        // Size-prefixed list of var ints
        private fun writeList(buf: class_9129, values: List<Int>) {
            // The count comes first so the reader knows how many values follow. For example,
            // rowMasks [3, 7] is written as 2, 3, 7, and an empty list writes only 0.
            buf.method_10804(values.size)
            values.forEach(buf::method_10804)
        }

        private fun readList(buf: class_9129): List<Int> {
            // This count decides how many further values are consumed, so it has to be the size
            // that writeList wrote. A count of 0 yields an empty list.
            val size = buf.method_10816()
            return List(size) { buf.method_10816() }
        }
    }
}
