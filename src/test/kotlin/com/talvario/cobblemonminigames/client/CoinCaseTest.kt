/*
 * Checks the coin case screen, which opens when the case item is used. The screen shows stored,
 * carried and total coin counts. The Deposit all and Withdraw stack buttons move coins between the
 * case and the inventory. shown() reads the three numbers by matching each label with the other
 * text on the same screen row. A click whose last output line ends in "not handled" means the
 * button had nothing to move.
 */
package com.talvario.cobblemonminigames.client

import com.talvario.cobblemonminigames.ArcadeHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CoinCaseTest {
    /** Stored, carried and total as drawn: each number shares its row with its label. */
    private fun shown(): List<String> {
        val texts = ArcadeHost.screenTexts()
        return listOf("Stored", "Carried", "Total").map { label ->
            val row = texts.first { it.endsWith(": $label") }.substringBefore(": ").substringAfter(",")
            // The number is the first other text on that row, excluding the label's own line. With
            // "120,50: 36" on row 50, Stored reads "36".
            texts.first { it.substringBefore(": ").substringAfter(",") == row && !it.endsWith(": $label") }.substringAfter(": ")
        }
    }

    @Test
    fun depositAllAndWithdrawStackMoveCoinsAndShowTheServersCounts() {
        ArcadeHost.fresh()
        val opened = ArcadeHost.run("hold cobblemonminigames:arcade_coin_case", "give cobblemonminigames:arcade_coin 100", "useitem")
        assertTrue(opened.contains("[screen] CoinCaseScreen"), opened.toString())
        assertEquals(listOf("0", "100", "100"), shown())
        // Nothing is stored yet, so Withdraw stack is refused.
        assertTrue(ArcadeHost.click("Withdraw stack").last().endsWith("not handled"), "nothing stored to withdraw")

        ArcadeHost.click("Deposit all")
        assertEquals(listOf("100", "0", "100"), shown())
        assertTrue(ArcadeHost.click("Deposit all").last().endsWith("not handled"), "nothing carried to deposit")

        // Coins that reach the inventory while the screen is open show up with the next answer.
        ArcadeHost.run("give cobblemonminigames:arcade_coin 30")
        ArcadeHost.click("Withdraw stack")
        // Withdraw stack moves one stack of 64. Stored goes 100 → 36, carried goes 30 + 64 = 94,
        // and the total is 130.
        assertEquals(listOf("36", "94", "130"), shown())
        ArcadeHost.click("Withdraw stack")
        // The second withdraw moves the 36 that remain, so all 130 coins are carried.
        assertEquals(listOf("0", "130", "130"), shown())
        // The case keeps ArcadeCoins:0, and the 130 coins fill slots as 64 + 64 + 2.
        assertEquals(
            listOf(
                "slot 0: 1 cobblemonminigames:arcade_coin_case {minecraft:custom_data={ArcadeCoins:0}}",
                "slot 1: 64 cobblemonminigames:arcade_coin",
                "slot 2: 64 cobblemonminigames:arcade_coin",
                "slot 3: 2 cobblemonminigames:arcade_coin"
            ),
            ArcadeHost.run("inv")
        )
    }
}
