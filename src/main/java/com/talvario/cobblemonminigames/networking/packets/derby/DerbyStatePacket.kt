/*
 * Ships a complete derby snapshot from server to client in one packet: nine int fields first, then
 * seven per-racer lists, then a message. The stream carries no field tags, so the encoder and
 * decoder must keep exactly the same order. writeInts and readInts handle the int lists, while the
 * boolean and string lists use inline loops of the same shape. Handling passes the whole packet to
 * DerbyClient, with no check or merge on this side.
 */
package com.talvario.cobblemonminigames.networking.packets.derby

import com.talvario.cobblemonminigames.client.DerbyClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Full derby state sent server -> client; the client hands the snapshot to [DerbyClient.update].
 * Racer lists hold one entry per racer, in field order; racerXHundredths is in hundredths of a
 * logical pixel.
 */
class DerbyStatePacket(
    val arcadeCoins: Int,
    val phase: Int,
    val menuPosition: Int,
    val selectedRacer: Int,
    val bet: Int,
    val potentialWin: Int,
    val lastWin: Int,
    val countdownTicks: Int,
    val tickCounter: Int,
    val racerSpecies: List<Int>,
    val racerShiny: List<Boolean>,
    val racerCondition: List<Int>,
    val racerPayoutId: List<Int>,
    val racerXHundredths: List<Int>,
    val racerNames: List<String>,
    val racerPlacement: List<Int>,
    val message: String,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = TYPE

    fun handle(context: NetworkManager.PacketContext) {
        DerbyClient.update(this)
    }

    companion object {
        val TYPE: class_8710.class_9154<DerbyStatePacket> =
            class_8710.class_9154(class_2960.method_60655("cobblemonminigames", "derby_state"))

        /**
         * Every list goes out as its size followed by its entries. The decoder's named arguments
         * are evaluated in the order written, which is the write order here.
         */
        val STREAM_CODEC: class_9139<class_9129, DerbyStatePacket> =
            class_9139.method_56437(
                { buf, packet ->
                    buf.method_10804(packet.arcadeCoins)
                    buf.method_10804(packet.phase)
                    buf.method_10804(packet.menuPosition)
                    buf.method_10804(packet.selectedRacer)
                    buf.method_10804(packet.bet)
                    buf.method_10804(packet.potentialWin)
                    buf.method_10804(packet.lastWin)
                    buf.method_10804(packet.countdownTicks)
                    buf.method_10804(packet.tickCounter)
                    // Each per-racer list carries its own size, so nothing in the codec forces the
                    // lists to the same length.
                    writeInts(buf, packet.racerSpecies)
                    // racerShiny and racerNames use their own loops because writeInts takes only
                    // Int lists. The decoder reads the count, then that many booleans or strings.
                    buf.method_10804(packet.racerShiny.size)
                    packet.racerShiny.forEach { buf.method_52964(it) }
                    writeInts(buf, packet.racerCondition)
                    writeInts(buf, packet.racerPayoutId)
                    // Fractional positions travel as ints: a racer 12.34 logical pixels along is
                    // sent as 1234.
                    writeInts(buf, packet.racerXHundredths)
                    buf.method_10804(packet.racerNames.size)
                    packet.racerNames.forEach { buf.method_10814(it) }
                    writeInts(buf, packet.racerPlacement)
                    // message is the final field, and the decoder reads it last, after
                    // racerPlacement.
                    buf.method_10814(packet.message)
                },
                { buf ->
                    DerbyStatePacket(
                        arcadeCoins = buf.method_10816(),
                        phase = buf.method_10816(),
                        menuPosition = buf.method_10816(),
                        selectedRacer = buf.method_10816(),
                        bet = buf.method_10816(),
                        potentialWin = buf.method_10816(),
                        lastWin = buf.method_10816(),
                        countdownTicks = buf.method_10816(),
                        tickCounter = buf.method_10816(),
                        racerSpecies = readInts(buf),
                        racerShiny = List(buf.method_10816()) { buf.readBoolean() },
                        racerCondition = readInts(buf),
                        racerPayoutId = readInts(buf),
                        racerXHundredths = readInts(buf),
                        racerNames = List(buf.method_10816()) { buf.method_19772() },
                        racerPlacement = readInts(buf),
                        message = buf.method_19772(),
                    )
                }
            )

        private fun writeInts(buf: class_9129, values: List<Int>) {
            buf.method_10804(values.size)
            values.forEach { buf.method_10804(it) }
        }

        /**
         * List(n) runs its lambda n times in index order, so the entries come back in the order
         * writeInts wrote them. A count of 0 gives an empty list and reads nothing more.
         */
        private fun readInts(buf: class_9129): List<Int> = List(buf.method_10816()) { buf.method_10816() }
    }
}
