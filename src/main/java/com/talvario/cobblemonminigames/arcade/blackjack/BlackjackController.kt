package com.talvario.cobblemonminigames.arcade.blackjack

import com.talvario.cobblemonminigames.MiniGamesArcade
import com.talvario.cobblemonminigames.arcade.CoinEconomy
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.mods.ModSounds
import com.talvario.cobblemonminigames.networking.packets.blackjack.BlackjackStatePacket
import com.talvario.cobblemonminigames.networking.packets.blackjack.OpenBlackjackPacket
import dev.architectury.networking.NetworkManager
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.server.MinecraftServer

object BlackjackController {
    const val PHASE_BET = 0
    const val PHASE_PLAYER = 1
    const val PHASE_DEALER = 2
    const val PHASE_RESULT = 3

    /**
     * Option modes as the screen draws them: the bet menu, hit and stand only, hit and stand with
     * double or with insurance, and no options while the dealer plays or a result shows.
     */
    const val MODE_BET = 0
    const val MODE_TWO = 1
    const val MODE_DOUBLE = 2
    const val MODE_INSURANCE = 3
    const val MODE_NONE = 4

    const val RESULT_NONE = 0
    const val RESULT_BLACKJACK = 1
    const val RESULT_WIN = 2
    const val RESULT_PUSH = 3
    const val RESULT_LOSE = 4
    const val RESULT_BUST = 5

    const val MIN_BET = 10
    const val BET_STEP = 10

    // Bet menu options, top to bottom
    const val OPTION_DEAL = 0
    const val OPTION_RAISE = 1
    const val OPTION_LOWER = 2

    // Player turn options, top to bottom
    const val OPTION_HIT = 0
    const val OPTION_STAND = 1
    const val OPTION_THIRD = 2

    private const val ACTION_CONFIRM = 0
    private const val ACTION_QUIT = 1
    private const val ACTION_UP = 2
    private const val ACTION_DOWN = 3
    private const val ACTION_PICK = 4

    private const val DEALER_STEP_TICKS = 20
    // As long as the screen shows a changed message
    private const val RESULT_TICKS = 60

    private val SESSION_TYPE: String = BlackjackSession::class.simpleName ?: "BlackjackSession"

    private val RESULT_MESSAGES = mapOf(
        RESULT_BLACKJACK to "BLACKJACK",
        RESULT_WIN to "WIN",
        RESULT_PUSH to "PUSH",
        RESULT_LOSE to "LOSE",
        RESULT_BUST to "BUST",
    )

    fun open(player: class_3222) {
        if (!SessionManager.isGameEnabled(SessionManager.ArcadeGame.BLACKJACK)) return
        val session = getSession(player)
        // A hand in progress is kept on reopen, so closing mid-round resumes it.
        session.screenOpen = true
        player.method_7346()
        NetworkManager.sendToPlayer(player, OpenBlackjackPacket())
        sendState(player)
    }

    fun handleAction(player: class_3222, action: Int, value: Int) {
        val session = getSession(player)
        if (!session.screenOpen) return
        if (action == ACTION_QUIT) {
            session.screenOpen = false
            SessionManager.deactivateGame(player, SessionManager.ArcadeGame.BLACKJACK)
            sendState(player, "QUIT")
            return
        }
        // Like the screen, input counts only while betting or on the player's turn.
        if (session.phase != PHASE_BET && session.phase != PHASE_PLAYER) return
        when (action) {
            ACTION_CONFIRM -> choose(player, session, session.selectedOption)
            ACTION_UP -> moveCursor(player, session, -1)
            ACTION_DOWN -> moveCursor(player, session, 1)
            ACTION_PICK -> if (value in 0 until optionCount(session)) {
                session.selectedOption = value
                choose(player, session, value)
            }
        }
        if (session.screenOpen) sendState(player)
    }

    fun tickAll(server: MinecraftServer) {
        for (player in server.method_3760().method_14571()) {
            val session = SessionManager.get(player.method_5667(), SESSION_TYPE) as? BlackjackSession ?: continue
            if (!session.screenOpen || !SessionManager.isGameActive(player, SessionManager.ArcadeGame.BLACKJACK)) continue
            // Betting and the player's turn wait on input; only the dealer's play and the result
            // run on ticks.
            if (session.phase != PHASE_DEALER && session.phase != PHASE_RESULT) continue
            tick(player, session)
            sendState(player)
        }
    }

    private fun tick(player: class_3222, session: BlackjackSession) {
        if (session.phase == PHASE_DEALER) {
            // One dealer step per DEALER_STEP_TICKS: the revealed hole card shows first, then
            // each drawn card.
            session.delay--
            if (session.delay > 0) return
            if (dealerDraws(session.dealerCards)) {
                session.dealerCards.add(draw(session))
                session.delay = DEALER_STEP_TICKS
            } else {
                settle(player, session)
            }
            return
        }
        session.resultTicks--
        if (session.resultTicks <= 0) nextRound(session)
    }

    private fun choose(player: class_3222, session: BlackjackSession, option: Int) {
        if (session.phase == PHASE_BET) {
            when (option) {
                OPTION_DEAL -> deal(player, session)
                OPTION_RAISE -> raise(player, session)
                OPTION_LOWER -> lower(player, session)
            }
            return
        }
        when (option) {
            OPTION_HIT -> hit(player, session)
            OPTION_STAND -> {
                player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                dealerTurn(session)
            }
            OPTION_THIRD -> when (optionMode(session)) {
                MODE_DOUBLE -> doubleDown(player, session)
                MODE_INSURANCE -> insure(player, session)
            }
        }
    }

    private fun moveCursor(player: class_3222, session: BlackjackSession, delta: Int) {
        val next = (session.selectedOption + delta).coerceIn(0, optionCount(session) - 1)
        if (next != session.selectedOption) {
            session.selectedOption = next
            player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
        }
    }

    private fun raise(player: class_3222, session: BlackjackSession) {
        // Only compared with the current balance here; the coins are taken when the hand is dealt.
        if (session.wager + BET_STEP > CoinEconomy.countArcadeCoins(player)) {
            refuse(player, session, "NO COINS")
            return
        }
        session.wager += BET_STEP
        session.message = "BETTING"
        player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
    }

    private fun lower(player: class_3222, session: BlackjackSession) {
        if (session.wager - BET_STEP < MIN_BET) {
            refuse(player, session, "MINIMUM BET")
            return
        }
        session.wager -= BET_STEP
        session.message = "BETTING"
        player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
    }

    private fun deal(player: class_3222, session: BlackjackSession) {
        if (session.wager < MIN_BET) {
            refuse(player, session, "MINIMUM BET")
            return
        }
        // All or nothing: on failure nothing is taken and the bet menu stays.
        if (!CoinEconomy.consumeArcadeCoins(player, session.wager)) {
            refuse(player, session, "NO COINS")
            return
        }
        // Dealt in turn, player first; the dealer's second card is the hidden hole card.
        session.playerCards = mutableListOf(draw(session))
        session.dealerCards = mutableListOf(draw(session))
        session.playerCards.add(draw(session))
        session.dealerCards.add(draw(session))
        session.dealerHoleHidden = true
        session.phase = PHASE_PLAYER
        session.selectedOption = OPTION_HIT
        session.message = "YOUR MOVE"
        player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
        MiniGamesArcade.LOGGER.info("Blackjack dealt: player=${player.method_5477().string}, wager=${session.wager}")
        // A natural ends the turn at once; the dealer only turns the hole card over.
        if (isBlackjack(session.playerCards)) settle(player, session)
    }

    private fun hit(player: class_3222, session: BlackjackSession) {
        session.playerCards.add(draw(session))
        player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
        val total = handValue(session.playerCards)
        when {
            total > 21 -> settle(player, session)
            // 21 cannot be improved, so the turn passes to the dealer.
            total == 21 -> dealerTurn(session)
            else -> {
                session.message = "YOUR MOVE"
                // The third option is gone after the first hit, so the cursor stays on hit or stand.
                session.selectedOption = session.selectedOption.coerceAtMost(optionCount(session) - 1)
            }
        }
    }

    private fun doubleDown(player: class_3222, session: BlackjackSession) {
        if (!CoinEconomy.consumeArcadeCoins(player, session.wager)) {
            refuse(player, session, "NO COINS")
            return
        }
        // The stake doubles and exactly one more card is drawn, then the turn ends.
        session.doubled = true
        session.playerCards.add(draw(session))
        player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
        if (handValue(session.playerCards) > 21) settle(player, session) else dealerTurn(session)
    }

    private fun insure(player: class_3222, session: BlackjackSession) {
        val cost = insuranceCost(session.wager)
        if (!CoinEconomy.consumeArcadeCoins(player, cost)) {
            refuse(player, session, "NO COINS")
            return
        }
        session.insurance = true
        session.insuranceStake = cost
        session.message = "INSURED"
        session.selectedOption = session.selectedOption.coerceAtMost(optionCount(session) - 1)
        player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
    }

    private fun refuse(player: class_3222, session: BlackjackSession, message: String) {
        session.message = message
        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 0.8f, 1f)
    }

    private fun dealerTurn(session: BlackjackSession) {
        session.phase = PHASE_DEALER
        session.dealerHoleHidden = false
        session.delay = DEALER_STEP_TICKS
        session.message = "DEALER"
    }

    /**
     * Pays the round at once, so closing the screen during the result loses nothing.
     */
    private fun settle(player: class_3222, session: BlackjackSession) {
        session.dealerHoleHidden = false
        val stake = stake(session)
        session.result = outcome(session.playerCards, session.dealerCards)
        session.payout = payout(session.result, stake) +
            if (session.insurance) insurancePayout(session.dealerCards, session.insuranceStake) else 0
        if (session.payout > 0) CoinEconomy.giveArcadeCoins(player, session.payout)
        session.phase = PHASE_RESULT
        session.resultTicks = RESULT_TICKS
        session.message = RESULT_MESSAGES.getValue(session.result)
        if (session.result == RESULT_WIN || session.result == RESULT_BLACKJACK) {
            player.method_17356(ModSounds.SUCCESS_SOUND.get(), class_3419.field_15250, 1f, 1f)
        }
        MiniGamesArcade.LOGGER.info(
            "Blackjack finished: player=${player.method_5477().string}, result=${session.message}, stake=$stake, insurance=${session.insuranceStake}, payout=${session.payout}",
        )
    }

    /**
     * A new round keeps the chosen wager and the open screen; everything else, the deck included,
     * starts fresh.
     */
    private fun nextRound(session: BlackjackSession) {
        val wager = session.wager
        session.reset()
        session.wager = wager
        session.screenOpen = true
    }

    private fun draw(session: BlackjackSession): Int = session.deck.removeAt(0)

    private fun stake(session: BlackjackSession): Int = if (session.doubled) session.wager * 2 else session.wager

    fun optionMode(session: BlackjackSession): Int = when (session.phase) {
        PHASE_BET -> MODE_BET
        PHASE_PLAYER -> when {
            session.playerCards.size != 2 -> MODE_TWO
            // The third option is insurance while the dealer shows an ace, double otherwise.
            session.dealerCards[0] % 13 == 0 -> if (session.insurance) MODE_TWO else MODE_INSURANCE
            else -> MODE_DOUBLE
        }
        else -> MODE_NONE
    }

    private fun optionCount(session: BlackjackSession): Int = if (optionMode(session) == MODE_TWO) 2 else 3

    /**
     * Rank is card % 13: 0 is the ace, 1..9 are two to ten, 10..12 are the face cards worth 10.
     * One ace counts 11 when that does not pass 21, so ace and king give 21, and two aces and a
     * nine give 21 too.
     */
    fun handValue(cards: List<Int>): Int {
        var total = 0
        var hasAce = false
        for (card in cards) {
            val rank = card % 13
            if (rank == 0) hasAce = true
            total += if (rank >= 9) 10 else rank + 1
        }
        return if (hasAce && total + 10 <= 21) total + 10 else total
    }

    fun isBlackjack(cards: List<Int>): Boolean = cards.size == 2 && handValue(cards) == 21

    // The dealer draws below 17 and stands on every 17, soft 17 included
    fun dealerDraws(cards: List<Int>): Boolean = handValue(cards) < 17

    /**
     * The first matching rule wins: a bust player loses whatever the dealer holds, two naturals
     * push, a player natural beats any other dealer hand, and a dealer natural beats any other
     * player 21.
     */
    fun outcome(playerCards: List<Int>, dealerCards: List<Int>): Int {
        val playerTotal = handValue(playerCards)
        val dealerTotal = handValue(dealerCards)
        return when {
            playerTotal > 21 -> RESULT_BUST
            isBlackjack(playerCards) && isBlackjack(dealerCards) -> RESULT_PUSH
            isBlackjack(playerCards) -> RESULT_BLACKJACK
            isBlackjack(dealerCards) -> RESULT_LOSE
            dealerTotal > 21 || playerTotal > dealerTotal -> RESULT_WIN
            playerTotal == dealerTotal -> RESULT_PUSH
            else -> RESULT_LOSE
        }
    }

    /**
     * Coins handed back, stake included: blackjack pays 3:2 (10 returns 25), a win 1:1 (10
     * returns 20), a push returns the stake, and a loss or bust returns nothing.
     */
    fun payout(result: Int, stake: Int): Int = when (result) {
        RESULT_BLACKJACK -> stake + stake * 3 / 2
        RESULT_WIN -> stake * 2
        RESULT_PUSH -> stake
        else -> 0
    }

    // Insurance pays 2:1 when the dealer has a natural, so its stake comes back three times
    fun insurancePayout(dealerCards: List<Int>, insuranceStake: Int): Int =
        if (isBlackjack(dealerCards)) insuranceStake * 3 else 0

    /**
     * Half the wager, at least 1, as the screen prints it: 25 costs 12.
     */
    fun insuranceCost(wager: Int): Int = (wager / 2).coerceAtLeast(1)

    private fun getSession(player: class_3222): BlackjackSession =
        SessionManager.getOrCreate(player.method_5667(), SESSION_TYPE) { BlackjackSession() }

    private fun sendState(player: class_3222, messageOverride: String? = null) {
        val session = getSession(player)
        // While the hole card is hidden only the up card and its value are sent. The hands are
        // copied, since the packet may be encoded after the session changes again.
        val dealerShown = if (session.dealerHoleHidden) session.dealerCards.take(1) else session.dealerCards.toList()
        NetworkManager.sendToPlayer(
            player,
            BlackjackStatePacket(
                balance = CoinEconomy.countArcadeCoins(player),
                wager = stake(session),
                phase = session.phase,
                optionMode = optionMode(session),
                selectedOption = session.selectedOption,
                playerCards = session.playerCards.toList(),
                dealerCards = dealerShown,
                dealerHoleHidden = session.dealerHoleHidden,
                playerTotal = handValue(session.playerCards),
                dealerTotal = handValue(dealerShown),
                insurance = session.insurance,
                result = session.result,
                payout = session.payout,
                resultTicks = session.resultTicks,
                message = messageOverride ?: session.message,
            ),
        )
    }
}
