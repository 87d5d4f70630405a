/*
 * Carries a complete snapshot of the roulette table from server to client and hands it, unchanged,
 * to RouletteClient.update when it arrives. The companion holds the payload id and a codec whose
 * encoder and decoder walk the same twenty-five fields in one fixed order, so the two halves of
 * STREAM_CODEC must be edited together. The one list, hitSquares, travels as a count followed by
 * that many values, and every other field is a single value.
 */
package com.talvario.cobblemonminigames.networking.packets.roulette

import com.talvario.cobblemonminigames.client.RouletteClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Full roulette table state sent server -> client; the client hands the
 * snapshot to [RouletteClient.update].
 */
class RouletteStatePacket(
    val coins: Int,
    val bet: Int,
    val leftBet: Int,
    val rightBet: Int,
    val specialMode: Boolean,
    val serviceDay: Boolean,
    val state: Int,
    val selectionId: Int,
    val hitSquares: List<Int>,
    val ballNum: Int,
    val wheelAngle: Int,
    val ballAngle: Int,
    val ballDistance: Int,
    val targetSlot: Int,
    val winningSquare: Int,
    val wonBet: Boolean,
    val multiplier: Int,
    val score: Int,
    val spinTicks: Int,
    val resultTicks: Int,
    val ballStuck: Boolean,
    val useTaillow: Boolean,
    val stuckSlot: Int,
    val unstickTicks: Int,
    val message: String,
) : class_8710 {

    /**
     * Returns the shared companion TYPE, so every instance of this payload reports the same id.
     */
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        // The decoded packet is passed on whole, so RouletteClient gets every field of one
        // snapshot together.
        RouletteClient.update(this)
    }

    companion object {
        /**
         * The id has namespace cobblemonminigames and path roulette_state, and it must stay
         * distinct from the other payload ids such as open_shop and shop_buy.
         */
        val TYPE: class_8710.class_9154<RouletteStatePacket> = class_8710.class_9154(
            class_2960.method_60655("cobblemonminigames", "roulette_state")
        )

        /**
         * Field order is the wire format: each write in the first lambda has a read of the same
         * kind at the same position in the second, and adding, dropping or reordering a field on
         * one side only shifts every later value.
         */
        val STREAM_CODEC: class_9139<class_9129, RouletteStatePacket> =
            class_9139.method_56437(
                { buf, packet ->
                    buf.method_10804(packet.coins)
                    buf.method_10804(packet.bet)
                    buf.method_10804(packet.leftBet)
                    buf.method_10804(packet.rightBet)
                    buf.method_52964(packet.specialMode)
                    buf.method_52964(packet.serviceDay)
                    buf.method_10804(packet.state)
                    buf.method_10804(packet.selectionId)
                    // The length goes first so the decoder knows how many entries follow; for
                    // example [3, 17] is written as 2, 3, 17, and an empty list as a single 0.
                    buf.method_10804(packet.hitSquares.size)
                    packet.hitSquares.forEach { buf.method_10804(it) }
                    buf.method_10804(packet.ballNum)
                    buf.method_10804(packet.wheelAngle)
                    buf.method_10804(packet.ballAngle)
                    buf.method_10804(packet.ballDistance)
                    buf.method_10804(packet.targetSlot)
                    buf.method_10804(packet.winningSquare)
                    buf.method_52964(packet.wonBet)
                    buf.method_10804(packet.multiplier)
                    buf.method_10804(packet.score)
                    buf.method_10804(packet.spinTicks)
                    buf.method_10804(packet.resultTicks)
                    buf.method_52964(packet.ballStuck)
                    buf.method_52964(packet.useTaillow)
                    buf.method_10804(packet.stuckSlot)
                    buf.method_10804(packet.unstickTicks)
                    buf.method_10814(packet.message)
                },
                { buf ->
                    val coins = buf.method_10816()
                    val bet = buf.method_10816()
                    val leftBet = buf.method_10816()
                    val rightBet = buf.method_10816()
                    val specialMode = buf.readBoolean()
                    val serviceDay = buf.readBoolean()
                    val state = buf.method_10816()
                    val selectionId = buf.method_10816()
                    // Reads the count, then exactly that many values, so 2, 3, 17 becomes [3, 17]
                    // and a count of 0 gives an empty list.
                    val hitSquares = List(buf.method_10816()) { buf.method_10816() }
                    // Kotlin evaluates named arguments in the order they are written at the call
                    // site, so the remaining reads run top to bottom here, and moving an argument
                    // line changes which value it receives.
                    RouletteStatePacket(
                        coins = coins,
                        bet = bet,
                        leftBet = leftBet,
                        rightBet = rightBet,
                        specialMode = specialMode,
                        serviceDay = serviceDay,
                        state = state,
                        selectionId = selectionId,
                        hitSquares = hitSquares,
                        ballNum = buf.method_10816(),
                        wheelAngle = buf.method_10816(),
                        ballAngle = buf.method_10816(),
                        ballDistance = buf.method_10816(),
                        targetSlot = buf.method_10816(),
                        winningSquare = buf.method_10816(),
                        wonBet = buf.readBoolean(),
                        multiplier = buf.method_10816(),
                        score = buf.method_10816(),
                        spinTicks = buf.method_10816(),
                        resultTicks = buf.method_10816(),
                        ballStuck = buf.readBoolean(),
                        useTaillow = buf.readBoolean(),
                        stuckSlot = buf.method_10816(),
                        unstickTicks = buf.method_10816(),
                        message = buf.method_19772()
                    )
                }
            )
    }
}
