/*
 * Opens the coin case and applies deposit or withdraw requests through CoinEconomy. After each
 * step it sends the player their stored, physical and total coin counts. open activates the case
 * in SessionManager and sends an open packet, while handleAction applies the change and then sends
 * an update packet.
 */
package com.talvario.cobblemonminigames.arcade

import com.talvario.cobblemonminigames.networking.packets.coincase.CoinCaseUpdatePacket
import com.talvario.cobblemonminigames.networking.packets.coincase.OpenCoinCasePacket

import dev.architectury.networking.NetworkManager

import net.minecraft.class_3222
import net.minecraft.class_8710

object CoinCaseController {
    fun open(player: class_3222) {
        SessionManager.activateCoinCase(player)
        sync(player, open = true)
    }

    fun handleAction(player: class_3222, action: CoinCaseAction, amount: Int) {
        // Negative requests become zero, so -5 moves no coins.
        val clamped = amount.coerceAtLeast(0)
        when (action) {
            CoinCaseAction.DEPOSIT -> CoinEconomy.depositCoins(player, clamped)
            CoinCaseAction.WITHDRAW -> CoinEconomy.withdrawCoins(player, clamped)
        }
        sync(player, open = false)
    }

    private fun sync(player: class_3222, open: Boolean) {
        // The counts are read after the action runs, so the client sees the result of the deposit
        // or withdrawal.
        val stored = CoinEconomy.countStoredArcadeCoins(player)
        val physical = CoinEconomy.countPhysicalArcadeCoins(player)
        val total = CoinEconomy.countArcadeCoins(player)
        val payload: class_8710 = if (open) {
            OpenCoinCasePacket(stored, physical, total)
        } else {
            CoinCaseUpdatePacket(stored, physical, total)
        }
        NetworkManager.sendToPlayer(player, payload)
    }
}
