/*
 * Carries a full snapshot of a blackjack table, with balance, wager, phase, menu selection, both
 * hands, totals and the round result. handle passes the whole packet to BlackjackClient.update
 * without checking any of its values. STREAM_CODEC writes the fields in a fixed order and its
 * decoder reads them in the same order, so any new field must go at the same position in both
 * lambdas. Each hand is sent by writeCards and read back by readCards as a count followed by that
 * many card values.
 */
package com.talvario.cobblemonminigames.networking.packets.blackjack

import com.talvario.cobblemonminigames.client.BlackjackClient

import dev.architectury.networking.NetworkManager

import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

class BlackjackStatePacket(
    val balance: Int,
    val wager: Int,
    val phase: Int,
    val optionMode: Int,
    val selectedOption: Int,
    val playerCards: List<Int>,
    val dealerCards: List<Int>,
    val dealerHoleHidden: Boolean,
    val playerTotal: Int,
    val dealerTotal: Int,
    val insurance: Boolean,
    val result: Int,
    val payout: Int,
    val resultTicks: Int,
    val message: String,
) : class_8710 {

    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        BlackjackClient.update(this)
    }

    companion object {
        val TYPE = class_8710.class_9154<BlackjackStatePacket>(
            class_2960.method_60655("cobblemonminigames", "blackjack_state")
        )

        // At most 9 cards per hand are sent.
        private fun writeCards(buf: class_9129, cards: List<Int>) {
            // The count is capped to match take(9) on the next line. For example, a 12-card hand
            // sends the count 9 followed by its first nine cards, so the reader never expects
            // values that were not written.
            buf.method_10804(cards.size.coerceAtMost(9))
            cards.take(9).forEach(buf::method_10804)
        }

        // Rejects oversized hands and clamps each card to a valid deck index.
        private fun readCards(buf: class_9129): List<Int> {
            val size = buf.method_10816()
            // A count outside 0..9 throws IllegalArgumentException and fails the whole decode
            // before any list is built.
            require(size in 0..9) { "Blackjack hand size out of bounds: $size" }
            // Out-of-range values are clamped instead of rejected: 60 reads as 51 and -3 reads as
            // 0.
            return List(size) { buf.method_10816().coerceIn(0, 51) }
        }

        val STREAM_CODEC: class_9139<class_9129, BlackjackStatePacket> = class_9139.method_56437(
            { buf, packet ->
                buf.method_10804(packet.balance)
                buf.method_10804(packet.wager)
                buf.method_10804(packet.phase)
                buf.method_10804(packet.optionMode)
                buf.method_10804(packet.selectedOption)
                // The player hand is written before the dealer hand, and the decoder reads them in
                // that order. Swapping these two lines alone would swap the hands on the receiving
                // side.
                writeCards(buf, packet.playerCards)
                writeCards(buf, packet.dealerCards)
                buf.method_52964(packet.dealerHoleHidden)
                buf.method_10804(packet.playerTotal)
                buf.method_10804(packet.dealerTotal)
                buf.method_52964(packet.insurance)
                buf.method_10804(packet.result)
                buf.method_10804(packet.payout)
                buf.method_10804(packet.resultTicks)
                // The 32 here must match the 32 passed to method_10800 at the end of the decoder,
                // so change both together.
                buf.method_10788(packet.message, 32)
            },
            { buf ->
                BlackjackStatePacket(
                    balance = buf.method_10816(),
                    wager = buf.method_10816(),
                    phase = buf.method_10816(),
                    optionMode = buf.method_10816(),
                    selectedOption = buf.method_10816(),
                    playerCards = readCards(buf),
                    dealerCards = readCards(buf),
                    dealerHoleHidden = buf.readBoolean(),
                    playerTotal = buf.method_10816(),
                    dealerTotal = buf.method_10816(),
                    insurance = buf.readBoolean(),
                    result = buf.method_10816(),
                    payout = buf.method_10816(),
                    resultTicks = buf.method_10816(),
                    message = buf.method_10800(32),
                )
            }
        )
    }
}
