/*
 * Runs one Memory Match arcade round on a 6x9 layered screen: a back layer shows the twelve cards,
 * the mistakes/matches panel and the result, and a front layer holds the coin, play, home and info
 * buttons. All game state lives in the session from SessionManager, and each change to it is
 * followed by rebuilding the affected slot elements from that state. A round goes like this: coins
 * are inserted while IDLE, then the play click takes the cost and starts a round. Card clicks move
 * the session between PLAYING, REVEALING_MISMATCH and RESULT. onTick times the mismatch reveal and
 * the post-result countdown that resets the session to IDLE.
 */
package com.talvario.cobblemonminigames.arcade.memorymatch

import com.talvario.cobblemonminigames.arcade.ArcadeCoinSlot
import com.talvario.cobblemonminigames.arcade.ArcadeInfoButton
import com.talvario.cobblemonminigames.arcade.ArcadeRewardDisplay
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.MemoryMatchConfig
import com.talvario.cobblemonminigames.lib.sgui.api.ClickType
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementBuilder
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementInterface
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.Layer
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.LayeredGui
import com.talvario.cobblemonminigames.mods.ModItems
import com.talvario.cobblemonminigames.mods.ModSounds

import net.minecraft.class_124
import net.minecraft.class_1713
import net.minecraft.class_1792
import net.minecraft.class_1799
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3917

/**
 * GUI for Memory Match arcade (6x9 inventory).
 *
 * Main board:
 * - Cards: Slots 12-15, 21-24, 30-33
 * - Info: Slot 16 (mistakes/matches)
 * - Result: Slot 34 (reward)
 *
 * Buttons:
 * - Coin slot: Slot 10
 * - Play button: Slot 28
 * - Home button: Slot 49
 * - Game info button: Slot 50
 */
class MemoryMatchGUI(serverPlayer: class_3222) : LayeredGui(class_3917.field_17327, serverPlayer, false) {

    /**
     * Shared game state for this player; every button and card element is rendered from it, and
     * all game logic below mutates it directly.
     */
    private val session: MemoryMatchSession
    /**
     * Set only by the home button; onClose reads it to decide whether the arcade should forget or
     * remember this game as the player's last one.
     */
    private var returningHome = false

    /**
     * Back layer (zIndex 0) with cards, info and result; the buttons layer (zIndex 1) sits above
     * it.
     */
    private val slotsLayer: Layer
    private val buttonsLayer: Layer

    companion object {
        // Card positions (12 cards in 3 rows of 4)
        val CARD_SLOTS = intArrayOf(
            12, 13, 14, 15,   // Row 1
            21, 22, 23, 24,   // Row 2
            30, 31, 32, 33    // Row 3
        )

        // Special slots
        const val INFO_SLOT = 16
        const val RESULT_SLOT = 34
        const val COIN_SLOT = 10
        const val PLAY_BUTTON = 28
        const val HOME_SLOT = 49
        const val GAME_INFO_SLOT = 50

        // Card item pairs (6 different items for 12 cards)
        val CARD_ITEMS: List<class_1792> = listOf(
            class_1802.field_8725,
            class_1802.field_8687,
            class_1802.field_8477,
            class_1802.field_27063,
            class_1802.field_8695,
            class_1802.field_8759
        )

        // Custom font identifier for Minecraft text formatting
        val CUSTOM_FONT: class_2960 = class_2960.method_60655("cobblemonminigames", "arcade_font")
    }

    init {
        // The title is an empty text that only carries CUSTOM_FONT as its style.
        title = class_2561.method_43470("").method_10862(class_2583.field_24360.method_27704(CUSTOM_FONT))
        // The session is looked up by the player's id with a fresh MemoryMatchSession as the
        // fallback, then cast, so a non-Memory-Match session stored under that player would throw
        // here.
        this.session = SessionManager.getOrCreate(serverPlayer.method_5667(), MemoryMatchSession()) as MemoryMatchSession

        // Create layers
        this.slotsLayer = Layer(6, 9)
        this.buttonsLayer = Layer(6, 9)

        // Buttons are placed before the layers are attached; updateGUI then rebuilds every slot
        // from the current session state.
        setupButtons()

        addLayer(this.slotsLayer, 0, 0).zIndex = 0
        addLayer(this.buttonsLayer, 0, 0).zIndex = 1

        updateGUI()
    }

    private fun setupButtons() {
        buttonsLayer.setSlot(COIN_SLOT, createCoinButton())
        buttonsLayer.setSlot(PLAY_BUTTON, createPlayButton())
        buttonsLayer.setSlot(HOME_SLOT, createHomeButton())
        buttonsLayer.setSlot(GAME_INFO_SLOT, createGameInfoButton())
    }

    private fun createCoinButton(): GuiElementBuilder {
        return ArcadeCoinSlot.createButton(session)
    }

    /**
     * The play button has three looks: enabled when IDLE with enough coins, greyed with an
     * insert-coins hint when IDLE without enough, and plain greyed in any other state.
     */
    private fun createPlayButton(): GuiElementBuilder {
        val play = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
            .setCustomModelData(21)

        when (session.state) {
            MemoryMatchSession.GameState.IDLE -> {
                val coinToPlay = MemoryMatchConfig.coinToPlay
                // Example: with coinToPlay 2 and coinCount 1 the greyed branch is taken and a left
                // click only plays the disabled sound.
                if (session.coinCount >= coinToPlay) {
                    play.setName(class_2561.method_43471("text.cobblemonminigames.mm.play")
                        .method_27695(class_124.field_1060, class_124.field_1067))
                    play.addLoreLine(class_2561.method_43470(""))
                    play.addLoreLine(class_2561.method_43469("text.cobblemonminigames.mm.cost_coin", coinToPlay)
                        .method_27692(class_124.field_1065))
                    play.addLoreLine(class_2561.method_43470(""))
                    play.addLoreLine(class_2561.method_43471("text.cobblemonminigames.mm.click_to_play")
                        .method_27692(class_124.field_1060))

                    // This callback reflects the state at the last rebuild, so startGame repeats
                    // its own checks before doing anything.
                    play.setCallback { _, clickType, _ ->
                        if (clickType == ClickType.MOUSE_LEFT) {
                            startGame()
                        }
                    }
                } else {
                    play.setName(class_2561.method_43471("text.cobblemonminigames.mm.play")
                        .method_27692(class_124.field_1063))
                    play.addLoreLine(class_2561.method_43470(""))
                    play.addLoreLine(class_2561.method_43471("text.cobblemonminigames.mm.insert_to_play")
                        .method_27692(class_124.field_1080))
                    play.setCallback { _, clickType, _ ->
                        if (clickType == ClickType.MOUSE_LEFT) {
                            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1.0f, 1.0f)
                        }
                    }
                }
            }

            else -> {
                // During PLAYING, REVEALING_MISMATCH and RESULT the button is inert apart from the
                // disabled sound.
                play.setName(class_2561.method_43471("text.cobblemonminigames.mm.play")
                    .method_27692(class_124.field_1063))
                play.setCallback { _, clickType, _ ->
                    if (clickType == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1.0f, 1.0f)
                    }
                }
            }
        }

        return play
    }

    private fun createHomeButton(): GuiElementBuilder {
        return GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
            .setCustomModelData(8)
            .setName(class_2561.method_43471("text.cobblemonminigames.home").method_27692(class_124.field_1060))
            .setCallback { _, clickType, _ ->
                if (clickType == ClickType.MOUSE_LEFT) {
                    // Leaving is allowed only while IDLE, so a round in progress or a result being
                    // shown cannot be abandoned through this button.
                    if (session.state == MemoryMatchSession.GameState.IDLE) {
                        player.method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1.0f, 1.0f)
                        // Set before openHomeAfterClick so that onClose, if that call closes this
                        // screen, already sees the flag.
                        returningHome = true
                        SessionManager.openHomeAfterClick(player)
                    } else {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1.0f, 1.0f)
                    }
                }
            }
    }

    private fun createGameInfoButton(): GuiElementBuilder {
        return ArcadeInfoButton.create(
            "text.cobblemonminigames.mm.title",
            listOf(
                class_2561.method_43469("text.cobblemonminigames.mm.info.1", MemoryMatchConfig.coinToPlay),
                class_2561.method_43471("text.cobblemonminigames.mm.info.2"),
                class_2561.method_43469("text.cobblemonminigames.mm.info.3", MemoryMatchConfig.getMaxConfiguredMistakes()),
                class_2561.method_43471("text.cobblemonminigames.mm.info.4")
            )
        )
    }

    /**
     * Buttons are rebuilt first, then the cards, info panel and result slot.
     */
    private fun updateGUI() {
        updateButtons()
        updateSlots()
    }

    /**
     * All four buttons are rebuilt because the coin slot and play button depend on coin count and
     * game state.
     */
    private fun updateButtons() {
        // Button row
        buttonsLayer.setSlot(COIN_SLOT, createCoinButton())
        buttonsLayer.setSlot(PLAY_BUTTON, createPlayButton())
        buttonsLayer.setSlot(HOME_SLOT, createHomeButton())
        buttonsLayer.setSlot(GAME_INFO_SLOT, createGameInfoButton())
    }

    private fun updateSlots() {
        // Card slots
        for (i in CARD_SLOTS.indices) {
            slotsLayer.setSlot(CARD_SLOTS[i], createCardElement(i))
        }

        // Info panel
        updateInfoDisplay()

        // Result slot
        updateResultDisplay()
    }

    private fun createCardElement(cardIndex: Int): GuiElementBuilder {
        // While IDLE, or if the card list does not hold exactly CARD_COUNT entries, every card is
        // shown face-down with no callback, which also keeps session.cards[cardIndex] from being
        // read out of range.
        if (session.state == MemoryMatchSession.GameState.IDLE || session.cards.size != MemoryMatchEngine.CARD_COUNT) {
            return GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
                .setCustomModelData(25)
                .setName(class_2561.method_43471("text.cobblemonminigames.mm.hidden_card").method_27692(class_124.field_1063))
        }

        val pairId = session.cards[cardIndex]
        val isRevealed = session.isRevealed(cardIndex)

        val cardItem: class_1792
        // Revealed cards show the pair's item from CARD_ITEMS; hidden cards show the shared
        // card-back model.
        val element = if (isRevealed) {
            cardItem = CARD_ITEMS[pairId]
            GuiElementBuilder(cardItem)
        } else {
            cardItem = ModItems.ARCADE_BLOCK_ITEM.get()
            GuiElementBuilder(cardItem).setCustomModelData(25) // Back of card
        }

        if (isRevealed) {
            val isMatched = session.matched[cardIndex]
            element.setName(class_2561.method_43469("text.cobblemonminigames.mm.card", pairId + 1)
                .method_27695(if (isMatched) class_124.field_1060 else class_124.field_1054, class_124.field_1067))
            // The stack count shows the 1-based pair number, e.g. pair id 0 shows 1 and pair id 5
            // shows 6.
            element.setCount(pairId + 1) // Shows pair number in stack
        } else {
            element.setName(class_2561.method_43471("text.cobblemonminigames.mm.hidden_card").method_27692(class_124.field_1080))
            element.addLoreLine(class_2561.method_43470(""))
            element.addLoreLine(class_2561.method_43471("text.cobblemonminigames.mm.click_card").method_27692(class_124.field_1060))

            // Only hidden cards get a callback, and only in PLAYING, so revealed or matched cards
            // and all cards during a mismatch reveal ignore clicks.
            if (session.state == MemoryMatchSession.GameState.PLAYING) {
                element.setCallback { _, clickType, _ ->
                    if (clickType == ClickType.MOUSE_LEFT) {
                        selectCard(cardIndex)
                    }
                }
            }
        }

        return element
    }

    private fun updateInfoDisplay() {
        val info = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
            .setCustomModelData(19)
            .setName(class_2561.method_43469("text.cobblemonminigames.mm.mistakes", session.mistakes).method_27695(class_124.field_1075, class_124.field_1067))
            .addLoreLine(class_2561.method_43470(""))
            .addLoreLine(class_2561.method_43469("text.cobblemonminigames.mm.matches", session.matches, MemoryMatchEngine.PAIR_COUNT).method_27692(class_124.field_1080))

        slotsLayer.setSlot(INFO_SLOT, info)
    }

    private fun updateResultDisplay() {
        // Rarity is computed from the mistake count on every rebuild but only used when a reward
        // is shown.
        val rarity = MemoryMatchEngine.getRarityForMistakes(session.mistakes)
        // A reward is displayed only in RESULT, with a non-empty reward stack and a rarity tier
        // for the current mistake count; otherwise a placeholder is shown.
        val hasReward = session.state == MemoryMatchSession.GameState.RESULT && !session.reward.method_7960() && rarity != null

        val builder = if (hasReward) {
            ArcadeRewardDisplay.createRewardBuilder(session.reward, true)
        } else {
            GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get()).setCustomModelData(1)
        }

        if (hasReward) {
            // Non-null here because hasReward requires rarity != null.
            val nonNullRarity = rarity!!
            builder.setName(class_2561.method_43471("text.cobblemonminigames.mm.reward")
                .method_27695(nonNullRarity.chatColor, class_124.field_1067))
            builder.addLoreLine(class_2561.method_43470(""))
            builder.addLoreLine(class_2561.method_43471("text.cobblemonminigames.mm.rarity")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(nonNullRarity.rarityName).method_27695(nonNullRarity.chatColor, class_124.field_1067)))
        } else {
            // In RESULT without a reward the name gives the configured maximum mistakes; outside
            // RESULT it is a plain greyed reward label.
            builder.setName(if (session.state == MemoryMatchSession.GameState.RESULT) {
                class_2561.method_43469("text.cobblemonminigames.mm.no_reward", MemoryMatchConfig.getMaxConfiguredMistakes())
                    .method_27692(class_124.field_1063)
            } else {
                class_2561.method_43471("text.cobblemonminigames.mm.reward").method_27692(class_124.field_1063)
            })
        }

        slotsLayer.setSlot(RESULT_SLOT, builder)
    }

    // === GAME LOGIC ===

    private fun startGame() {
        // Re-checks state, the post-result countdown and the coin count at click time, since the
        // clicked element may have been built from older state.
        if (session.state != MemoryMatchSession.GameState.IDLE) return
        if (session.cooldownToClear > 0) return

        val coinToPlay = MemoryMatchConfig.coinToPlay
        if (session.coinCount < coinToPlay) return

        // Take the play cost from the coin slot
        session.coinCount -= coinToPlay
        // Once the coins are used up the stored coin item is cleared too.
        if (session.coinCount == 0) {
            session.coinItem = null
        }

        // Start new game
        session.startRound(MemoryMatchEngine.generateCards(player.method_51469()))
        player.method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1.0f, 1.0f)
        updateGUI()
    }

    private fun selectCard(index: Int) {
        if (session.state != MemoryMatchSession.GameState.PLAYING) return
        // Clicks on matched cards, or on the card already picked first, are ignored.
        if (session.matched[index] || session.firstSelection == index) return

        // -1 means no card is currently picked, so this click becomes the first pick.
        if (session.firstSelection == -1) {
            // First card selection
            session.firstSelection = index
            player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1.0f, 1.2f)
            // Only the slots change on a first pick, so the buttons are not rebuilt.
            updateSlots()
        } else {
            // Second card selection — compare the pair
            session.secondSelection = index
            val first = session.firstSelection
            val second = session.secondSelection

            // Two cards match when they hold the same pair id.
            if (session.cards[first] == session.cards[second]) {
                // Match!
                session.matched[first] = true
                session.matched[second] = true
                session.matches++
                session.firstSelection = -1
                session.secondSelection = -1

                player.method_17356(ModSounds.SUCCESS_SOUND.get(), class_3419.field_15250, 1.0f, 1.0f)

                // Check for game completion
                if (session.matches >= MemoryMatchEngine.PAIR_COUNT) {
                    session.state = MemoryMatchSession.GameState.RESULT
                    // Generate reward. If no reward, show message.
                    val reward = MemoryMatchEngine.generateReward(player, player.method_51469(), session.mistakes)
                    // A copy is kept in the session for the result slot, while the generated stack
                    // itself goes to the player.
                    session.reward = reward.method_7972()

                    if (reward.method_7960()) {
                        player.method_7353(class_2561.method_43469("text.cobblemonminigames.mm.no_reward", MemoryMatchConfig.getMaxConfiguredMistakes()).method_27692(class_124.field_1080), false)
                    } else {
                        MemoryMatchEngine.giveRewardToPlayer(player, reward)
                    }

                    // A non-zero cooldownToClear makes onTick count down and then reset the
                    // session to IDLE.
                    session.cooldownToClear = MemoryMatchEngine.RESULT_REWARD_DISPLAY_DURATION // 3 second cooldown
                }
            } else {
                // Each mismatched pair counts as one mistake before the limit is checked.
                session.mistakes++

                // Check if game over due to too many mistakes
                if (MemoryMatchEngine.isOverMistakeLimit(session.mistakes)) {
                    // Game over due to mistakes
                    session.firstSelection = -1
                    session.secondSelection = -1
                    // An empty reward makes updateResultDisplay fall back to the no-reward
                    // message.
                    session.reward = class_1799.field_8037
                    session.state = MemoryMatchSession.GameState.RESULT
                    // The countdown starts here as well, so a lost round also returns to IDLE on
                    // its own.
                    session.cooldownToClear = 60 // 3 second cooldown

                    player.method_7353(
                        class_2561.method_43469("text.cobblemonminigames.mm.no_reward", MemoryMatchConfig.getMaxConfiguredMistakes())
                            .method_27692(class_124.field_1080),
                        false
                    )
                    player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1.0f, 1.0f)
                } else {
                    // Keep both cards face-up. onTick() clears the selection and
                    // returns to PLAYING after 20 ticks.
                    session.mismatchTicks = 0
                    session.state = MemoryMatchSession.GameState.REVEALING_MISMATCH
                    player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1.0f, 0.6f)
                }
            }

            // One rebuild covers every outcome of the second pick: match, finished round,
            // mistake-limit loss or mismatch reveal.
            updateGUI()
        }
    }

    /** Advances a pending mismatch comparison once per tick. */
    private fun processMismatchTick() {
        // Example: if MISMATCH_REVEAL_DURATION were 20, the twentieth call would end the reveal.
        session.mismatchTicks++
        if (session.mismatchTicks >= MemoryMatchEngine.MISMATCH_REVEAL_DURATION) {
            // Flip both cards back over and open the next turn.
            session.firstSelection = -1
            session.secondSelection = -1
            session.mismatchTicks = 0
            session.state = MemoryMatchSession.GameState.PLAYING
            updateGUI()
        }
    }

    // === TICK HANDLING ===

    override fun onTick() {
        super.onTick()
        // A mismatch reveal is handled before the countdown, and the else-if keeps the countdown
        // paused while a reveal is running.
        if (session.state == MemoryMatchSession.GameState.REVEALING_MISMATCH) {
            processMismatchTick()
        } else if (session.cooldownToClear > 0) {
            // Example: with cooldownToClear 60, the session is reset on the 60th tick after the
            // result.
            session.cooldownToClear--
            if (session.cooldownToClear == 0) {
                // Reset for next round
                session.reset()
                updateGUI()
            }
        }
    }

    // === INPUT HANDLING ===

    override fun onAnyClick(index: Int, type: ClickType, action: class_1713?): Boolean {
        // Coins can only be added while no round is in progress or being shown.
        val canInsertCoins = session.state == MemoryMatchSession.GameState.IDLE

        // Handle shift-click from player inventory
        if (ArcadeCoinSlot.handleInventoryShiftClick(player, session, index, this.size, type, canInsertCoins) {
            updateButtons()
        }) {
            return true
        }

        return super.onAnyClick(index, type, action)
    }

    override fun onClick(index: Int, type: ClickType, action: class_1713?, element: GuiElementInterface?): Boolean {
        // Only the coin slot gets custom click handling; every other slot uses the layered GUI's
        // normal element callbacks.
        if (index != COIN_SLOT) {
            return super.onClick(index, type, action, element)
        }

        // Coin insertion and removal is delegated to ArcadeCoinSlot, which refreshes the buttons
        // through the lambda.
        return ArcadeCoinSlot.handleCoinSlotClick(player, session, type, action) {
            updateButtons()
        }
    }

    override fun onClose() {
        // Marks the session closed without ending it, so an unfinished round stays in the session.
        session.closed = true

        // Leaving through the home button clears the last-game record; any other close records
        // Memory Match as the last game.
        if (returningHome) {
            SessionManager.clearLastGame(player.method_5667());
        } else {
            SessionManager.rememberLastGame(player.method_5667(), SessionManager.ArcadeGame.MEMORY_MATCH);
        }

        super.onClose()
    }
}
