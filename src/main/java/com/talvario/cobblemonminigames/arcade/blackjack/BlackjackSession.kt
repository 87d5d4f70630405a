package com.talvario.cobblemonminigames.arcade.blackjack

import com.talvario.cobblemonminigames.arcade.Session

class BlackjackSession : Session() {
    var screenOpen: Boolean = false
    var phase: Int = 0
    /**
     * The bet chosen in the bet menu. It is kept from round to round; a double doubles the stake
     * of one round, not this value.
     */
    var wager: Int = 10
    var doubled: Boolean = false
    var insurance: Boolean = false
    var insuranceStake: Int = 0
    var selectedOption: Int = 0
    /**
     * Cards are 0..51, suit * 13 + rank. The deck is shuffled when the session is made and again
     * after every round, and cards are drawn from its front.
     */
    var deck: MutableList<Int> = (0 until 52).shuffled().toMutableList()
    var playerCards: MutableList<Int> = mutableListOf()
    /**
     * Index 0 is the up card and index 1 the hole card.
     */
    var dealerCards: MutableList<Int> = mutableListOf()
    var dealerHoleHidden: Boolean = false
    var result: Int = 0
    var payout: Int = 0
    var resultTicks: Int = 0
    var delay: Int = 0
    var message: String = "PLACE BET"

    /**
     * Restores every field to the same value as its declaration, so keep the two in step.
     */
    override fun reset() {
        screenOpen = false
        phase = 0
        wager = 10
        doubled = false
        insurance = false
        insuranceStake = 0
        selectedOption = 0
        deck = (0 until 52).shuffled().toMutableList()
        playerCards = mutableListOf()
        dealerCards = mutableListOf()
        dealerHoleHidden = false
        result = 0
        payout = 0
        resultTicks = 0
        delay = 0
        message = "PLACE BET"
    }
}
