/*
 * Carries one snapshot of a snake game's values and hands it to SnakeClient.update once decoded.
 * The codec writes the scalar fields, then four integer lists through writeList, then tickCounter
 * and message. The decoder reads them back in the same order, using readList for the lists.
 * writeList and readList share one format, a size followed by that many values, so they must
 * change together.
 */
package com.talvario.cobblemonminigames.networking.packets.snake

import com.talvario.cobblemonminigames.client.SnakeClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class SnakeStatePacket(
    val coins: Int,
    val cost: Int,
    val score: Int,
    val payout: Int,
    val running: Boolean,
    val gameOver: Boolean,
    val direction: Int,
    val pendingDirection: Int,
    val moveProgress: Int,
    val berryX: Int,
    val berryY: Int,
    val berryVariant: Int,
    val snakeX: List<Int>,
    val snakeY: List<Int>,
    val segmentDirections: List<Int>,
    val bodyVariants: List<Int>,
    val tickCounter: Int,
    val message: String,
) : class_8710 {
    companion object {
        val TYPE = class_8710.class_9154<SnakeStatePacket>(class_2960.method_60655("cobblemonminigames", "snake_state"))
        /**
         * The four lists are separate and each carries its own size, and the codec doesn't check
         * that they match. For a two-segment snake at (4, 5) and (3, 5), snakeX goes out as 2, 4,
         * 3 and snakeY as 2, 5, 5.
         */
        val STREAM_CODEC: class_9139<class_9129, SnakeStatePacket> = class_9139.method_56437<class_9129, SnakeStatePacket>(
            { buf, packet ->
                buf.method_10804(packet.coins)
                buf.method_10804(packet.cost)
                buf.method_10804(packet.score)
                buf.method_10804(packet.payout)
                buf.method_52964(packet.running)
                buf.method_52964(packet.gameOver)
                buf.method_10804(packet.direction)
                buf.method_10804(packet.pendingDirection)
                buf.method_10804(packet.moveProgress)
                buf.method_10804(packet.berryX)
                buf.method_10804(packet.berryY)
                buf.method_10804(packet.berryVariant)
                writeList(buf, packet.snakeX)
                writeList(buf, packet.snakeY)
                writeList(buf, packet.segmentDirections)
                writeList(buf, packet.bodyVariants)
                // tickCounter follows the lists, so the decoder can only reach it after reading
                // every list element.
                buf.method_10804(packet.tickCounter)
                buf.method_10814(packet.message)
            },
            { buf ->
                SnakeStatePacket(
                    coins = buf.method_10816(),
                    cost = buf.method_10816(),
                    score = buf.method_10816(),
                    payout = buf.method_10816(),
                    running = buf.readBoolean(),
                    gameOver = buf.readBoolean(),
                    direction = buf.method_10816(),
                    pendingDirection = buf.method_10816(),
                    moveProgress = buf.method_10816(),
                    berryX = buf.method_10816(),
                    berryY = buf.method_10816(),
                    berryVariant = buf.method_10816(),
                    snakeX = readList(buf),
                    snakeY = readList(buf),
                    segmentDirections = readList(buf),
                    bodyVariants = readList(buf),
                    tickCounter = buf.method_10816(),
                    message = buf.method_19772(),
                )
            },
        )

        private fun writeList(buf: class_9129, values: List<Int>) {
            buf.method_10804(values.size)
            values.forEach(buf::method_10804)
        }

        /**
         * List(n) runs the lambda n times in index order, so values come back in the order they
         * were written. A size of 0 reads nothing more and yields an empty list.
         */
        private fun readList(buf: class_9129): List<Int> = List(buf.method_10816()) { buf.method_10816() }
    }

    /**
     * Returns the shared TYPE, so every instance reports the snake_state id.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        SnakeClient.update(this)
    }
}
