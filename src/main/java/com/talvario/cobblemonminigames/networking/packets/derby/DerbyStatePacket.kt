package com.talvario.cobblemonminigames.networking.packets.derby

import com.talvario.cobblemonminigames.client.DerbyClient
import dev.architectury.networking.NetworkManager
import net.minecraft.class_2960
import net.minecraft.class_8710
import net.minecraft.class_9129
import net.minecraft.class_9139

/**
 * Full derby state sent server -> client; the client hands the snapshot to [DerbyClient.update].
 * DerbyController builds it under the constructor's names, and DerbyScreen reads the same values
 * under the property names below (coins, species, shiny, conditions, payoutIds, racerX, names,
 * placements). Racer lists hold one entry per racer, in field order; racerX is in hundredths of a
 * logical pixel.
 */
class DerbyStatePacket(
    arcadeCoins: Int,
    val phase: Int,
    val menuPosition: Int,
    val selectedRacer: Int,
    val bet: Int,
    val potentialWin: Int,
    val lastWin: Int,
    val countdownTicks: Int,
    val tickCounter: Int,
    racerSpecies: List<Int>,
    racerShiny: List<Boolean>,
    racerCondition: List<Int>,
    racerPayoutId: List<Int>,
    racerXHundredths: List<Int>,
    racerNames: List<String>,
    racerPlacement: List<Int>,
    val message: String,
) : class_8710 {
    val coins = arcadeCoins
    val species = racerSpecies
    val shiny = racerShiny
    val conditions = racerCondition
    val payoutIds = racerPayoutId
    val racerX = racerXHundredths
    val names = racerNames
    val placements = racerPlacement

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
                    buf.method_10804(packet.coins)
                    buf.method_10804(packet.phase)
                    buf.method_10804(packet.menuPosition)
                    buf.method_10804(packet.selectedRacer)
                    buf.method_10804(packet.bet)
                    buf.method_10804(packet.potentialWin)
                    buf.method_10804(packet.lastWin)
                    buf.method_10804(packet.countdownTicks)
                    buf.method_10804(packet.tickCounter)
                    writeInts(buf, packet.species)
                    buf.method_10804(packet.shiny.size)
                    packet.shiny.forEach { buf.method_52964(it) }
                    writeInts(buf, packet.conditions)
                    writeInts(buf, packet.payoutIds)
                    writeInts(buf, packet.racerX)
                    buf.method_10804(packet.names.size)
                    packet.names.forEach { buf.method_10814(it) }
                    writeInts(buf, packet.placements)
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

        private fun readInts(buf: class_9129): List<Int> = List(buf.method_10816()) { buf.method_10816() }
    }
}
