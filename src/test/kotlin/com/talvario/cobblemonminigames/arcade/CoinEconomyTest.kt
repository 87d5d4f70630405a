/*
 * Checks the arcade coin rules. Coins stored in coin cases and loose coin items count together.
 * Spending is all-or-nothing and empties cases first. Giving fills cases before making item stacks
 * and stops at MAX_COINS. Score payouts round and pay zero for bad input.
 */
package com.talvario.cobblemonminigames.arcade

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.CoinEconomy.MAX_COINS
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CoinEconomyTest {
    /** A fresh player holding a coin case with [stored] coins and [loose] coin items. */
    private fun player(stored: Int, loose: Int) = ArcadeHost.fresh().player().also {
        ArcadeHost.run("hold cobblemonminigames:arcade_coin_case")
        CoinEconomy.giveArcadeCoins(it, stored)
        if (loose > 0) ArcadeHost.run("give cobblemonminigames:arcade_coin $loose")
    }

    private fun counts(player: net.minecraft.class_3222) =
        listOf(CoinEconomy.countStoredArcadeCoins(player), CoinEconomy.countPhysicalArcadeCoins(player))

    @Test
    fun consumeTakesAllOrNothingAndDrainsCasesFirst() {
        val player = player(stored = 30, loose = 50)
        // 81 is one more than the 30 + 50 held, so nothing is taken at all.
        assertFalse(CoinEconomy.consumeArcadeCoins(player, 81))
        assertEquals(listOf(30, 50), counts(player))
        assertTrue(CoinEconomy.consumeArcadeCoins(player, 0))
        // 40 takes the case's 30 first and then 10 loose coins, leaving 0 stored and 40 loose.
        assertTrue(CoinEconomy.consumeArcadeCoins(player, 40))
        assertEquals(listOf(0, 40), counts(player))
        assertTrue(CoinEconomy.consumeArcadeCoins(player, 40))
        assertEquals(listOf(0, 0), counts(player))
    }

    @Test
    fun giveFillsCasesThenStacksUpToTheCap() {
        val noCase = ArcadeHost.fresh().player()
        CoinEconomy.giveArcadeCoins(noCase, 150)
        // Without a case, 150 coins become stacks of 64, 64 and 22.
        assertEquals(listOf("slot 0: 64 cobblemonminigames:arcade_coin", "slot 1: 64 cobblemonminigames:arcade_coin", "slot 2: 22 cobblemonminigames:arcade_coin"), ArcadeHost.run("inv"))

        val player = player(stored = 0, loose = 10)
        CoinEconomy.giveArcadeCoins(player, 150)
        assertEquals(listOf(150, 10), counts(player))
        // Int.MAX_VALUE is clamped so that stored plus loose equals MAX_COINS. The 10 loose coins
        // stay, and the case takes the rest.
        CoinEconomy.giveArcadeCoins(player, Int.MAX_VALUE)
        assertEquals(listOf(MAX_COINS - 10, 10), counts(player))
        // The player is already at the cap, so the extra 50 add nothing.
        CoinEconomy.giveArcadeCoins(player, 50)
        assertEquals(MAX_COINS, CoinEconomy.countArcadeCoins(player))
        assertTrue(CoinEconomy.consumeArcadeCoins(player, MAX_COINS))
        assertEquals(listOf(0, 0), counts(player))
    }

    @Test
    fun scorePayoutRoundsAndPaysNothingForBadInput() {
        // The payout is points times multiplier, rounded: 150 × 1.5 = 225, 3 × 0.5 = 1.5 gives 2,
        // and 1 × 0.4 = 0.4 gives 0.
        assertEquals(225, CoinEconomy.scorePayout(150, 1.5))
        assertEquals(2, CoinEconomy.scorePayout(3, 0.5))
        assertEquals(0, CoinEconomy.scorePayout(1, 0.4))
        // A product far past the cap is clamped to MAX_COINS.
        assertEquals(MAX_COINS, CoinEconomy.scorePayout(Int.MAX_VALUE, 100.0))
        for ((points, multiplier) in listOf(0 to 2.0, 10 to 0.0, 10 to Double.NaN)) {
            assertEquals(0, CoinEconomy.scorePayout(points, multiplier), "$points x $multiplier")
        }
    }
}
