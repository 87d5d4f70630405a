package com.talvario.cobblemonminigames.arcade.blackjack

import com.talvario.cobblemonminigames.ArcadeHost
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController.RESULT_BLACKJACK
import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController.RESULT_BUST
import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController.RESULT_LOSE
import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController.RESULT_PUSH
import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController.RESULT_WIN
import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController.dealerDraws
import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController.handValue
import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController.isBlackjack
import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController.outcome
import com.talvario.cobblemonminigames.arcade.blackjack.BlackjackController.payout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BlackjackTest {
    private val player get() = ArcadeHost.launcher.player()

    private fun coins() = CoinEconomy.countArcadeCoins(player)

    /** Cards by rank, 1 the ace to 13 the king (card = rank - 1, the first suit). */
    private fun hand(vararg ranks: Int) = ranks.map { it - 1 }

    /** Opens blackjack from the home screen with [coins] and stacks the deck: player, dealer, player, dealer, then draws. */
    private fun table(coins: Int, vararg ranks: Int) {
        ArcadeHost.fresh()
        ArcadeHost.openHome(coins)
        assertTrue(ArcadeHost.click("Blackjack").contains("[screen] BlackjackScreen"))
        stack(*ranks)
    }

    private fun stack(vararg ranks: Int) {
        val session = SessionManager.get(player.method_5667(), "BlackjackSession") as BlackjackSession
        session.deck = (hand(*ranks) + (0 until 52)).toMutableList()
    }

    /** What the client holds: a field of the open BlackjackScreen. */
    private fun seen(field: String): Any? = ArcadeHost.launcher.client().field_1755!!.let { screen ->
        screen.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(screen)
    }

    @Suppress("UNCHECKED_CAST")
    private fun seenRanks(field: String) = (seen(field) as List<Int>).map { it % 13 + 1 }

    private fun shows(text: String) = ArcadeHost.screenTexts().any { it.substringAfter(": ") == text }

    /**
     * Clicks option [i] (0 top) at its centre: logical (215, 42 + 16 i) on the 240x160 canvas, which the 480x270
     * window scales by min(456 / 240, 246 / 160) = 1.5375 from the origin 55,12.
     */
    private fun option(i: Int) = ArcadeHost.run("click 386 ${12 + ((42 + 16 * i) * 1.5375).toInt()}")

    @Test
    fun playsRoundsFromTheHomeScreenAndPays() {
        table(5)
        // Too few coins: the dialog shows and nothing is taken.
        ArcadeHost.run("key $ENTER")
        assertTrue(shows("Not enough coins!") && shows("Cost: 10 coins"))
        assertEquals(5, coins())
        ArcadeHost.run("give cobblemonminigames:arcade_coin 95", "tick 80")

        // +10 clicked, then up to DEAL and confirm: the bet of 20 is taken.
        option(1)
        assertTrue(shows("Bet: 20"))
        stack(5, 10, 6, 6, 8, 9)
        ArcadeHost.run("key $UP", "key $ENTER")
        assertEquals(80, coins())
        assertTrue(shows("Your move"))
        assertEquals(listOf(10), seenRanks("dealerCards"))
        assertEquals(true, seen("dealerHoleHidden"))
        // Hit (an 8: 19), stand; the dealer turns the hole card (16), draws a 9 and busts: the win pays 40.
        option(0)
        option(1)
        assertTrue(shows("Dealer's turn"))
        ArcadeHost.run("tick 45")
        assertEquals(listOf(10, 6, 9), seenRanks("dealerCards"))
        assertTrue(shows("You win! You get 40 coins"))
        assertEquals(120, coins())

        // The next round keeps the bet. Doubling on 11 takes 20 more and draws one 10; 21 beats the dealer's 17.
        ArcadeHost.run("tick 60")
        stack(5, 10, 6, 7, 10)
        ArcadeHost.run("key $ENTER")
        option(2)
        assertEquals(80, coins())
        assertEquals(listOf(5, 6, 10), seenRanks("playerCards"))
        ArcadeHost.run("tick 25")
        assertTrue(shows("You win! You get 80 coins"))
        assertEquals(160, coins())

        // Quit closes the screen and ends the game on the server.
        assertTrue(ArcadeHost.run("key $QUIT").contains("[screen] closed"))
        assertFalse(SessionManager.isGameActive(player, SessionManager.ArcadeGame.BLACKJACK))
    }

    @Test
    fun handValuesCountOneAceAsElevenUnlessItBusts() {
        assertEquals(21, handValue(hand(1, 13)))
        assertEquals(21, handValue(listOf(13, 38))) // ace and king of other suits
        assertEquals(20, handValue(hand(10, 11)))
        assertEquals(12, handValue(hand(1, 1)))
        assertEquals(17, handValue(hand(1, 6, 13)))
        assertTrue(isBlackjack(hand(1, 12)))
        assertFalse(isBlackjack(hand(1, 5, 5)))
        // The dealer draws below 17 and stands on 17, soft or hard.
        assertTrue(dealerDraws(hand(10, 6)))
        assertFalse(dealerDraws(hand(1, 6)))
    }

    @Test
    fun outcomeTakesTheFirstMatchingRule() {
        assertEquals(RESULT_BUST, outcome(hand(10, 6, 10), hand(10, 6, 10)))
        assertEquals(RESULT_PUSH, outcome(hand(1, 13), hand(1, 12)))
        assertEquals(RESULT_BLACKJACK, outcome(hand(1, 13), hand(5, 6, 10)))
        assertEquals(RESULT_LOSE, outcome(hand(5, 6, 10), hand(1, 13)))
        assertEquals(RESULT_WIN, outcome(hand(10, 8), hand(10, 6, 9)))
        assertEquals(RESULT_WIN, outcome(hand(10, 9), hand(10, 8)))
        assertEquals(RESULT_PUSH, outcome(hand(10, 8), hand(9, 9)))
        assertEquals(RESULT_LOSE, outcome(hand(10, 7), hand(10, 8)))
    }

    @Test
    fun payoutsIncludeTheStakeAndANaturalPaysAtOnce() {
        assertEquals(listOf(25, 20, 10, 0, 0), listOf(RESULT_BLACKJACK, RESULT_WIN, RESULT_PUSH, RESULT_LOSE, RESULT_BUST).map { payout(it, 10) })
        // A dealt natural settles without the player's turn: the hole card turns and 3:2 is paid.
        table(10, 1, 10, 13, 7)
        ArcadeHost.run("key $ENTER")
        assertTrue(shows("Blackjack! You get 25 coins"))
        assertEquals(false, seen("dealerHoleHidden"))
        assertEquals(listOf(10, 7), seenRanks("dealerCards"))
        assertEquals(25, coins())
    }

    @Test
    fun doubleCostsTheBetDrawsOneCardAndNeedsTwoCards() {
        table(20, 10, 10, 6, 7, 10)
        ArcadeHost.run("key $ENTER")
        assertEquals(10, coins())
        // One card (10) busts 26 and loses the doubled stake; the dealer draws nothing.
        option(2)
        assertEquals(listOf(10, 6, 10), seenRanks("playerCards"))
        assertTrue(shows("Bust!"))
        assertEquals(listOf(10, 7), seenRanks("dealerCards"))
        assertEquals(0, coins())
        // After a hit the third option is gone.
        ArcadeHost.run("give cobblemonminigames:arcade_coin 10", "tick 60")
        stack(10, 10, 2, 7, 3)
        ArcadeHost.run("key $ENTER")
        option(0)
        assertEquals(BlackjackController.MODE_TWO, seen("optionMode"))
        assertTrue(option(2).any { it.endsWith("not handled") })
        assertEquals(listOf(10, 2, 3), seenRanks("playerCards"))
    }

    @Test
    fun insuranceCostsHalfTheBetAndPaysTwoToOneOnADealerNatural() {
        table(30, 10, 1, 9, 13)
        option(1)
        option(0)
        assertEquals(10, coins())
        assertEquals(BlackjackController.MODE_INSURANCE, seen("optionMode"))
        option(2)
        assertTrue(shows("Insurance taken"))
        assertEquals(0, coins())
        assertEquals(BlackjackController.MODE_TWO, seen("optionMode"))
        // Stand: the dealer's natural beats 19, the insurance of 10 returns 30.
        option(1)
        ArcadeHost.run("tick 25")
        assertTrue(shows("You lose."))
        assertEquals(30, coins())
        // No natural (ace and 7 stands on 18): the insurance is lost and 19 wins 40.
        ArcadeHost.run("tick 60")
        stack(10, 1, 9, 7)
        option(0)
        option(2)
        option(1)
        ArcadeHost.run("tick 25")
        assertTrue(shows("You win! You get 40 coins"))
        assertEquals(40, coins())
    }

    private companion object {
        const val ENTER = 257
        const val UP = 265
        const val QUIT = 81
    }
}
