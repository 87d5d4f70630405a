/*
 * Runs one player's Higher or Lower arcade screen on two full-size layers: card, reward and streak
 * displays underneath, and clickable buttons plus the coin slot on top. Everything is drawn from a
 * HigherLowerSession that SessionManager holds for the player. startGame deals a card,
 * chooseHigher or chooseLower store the next number and the guess, and while the session is
 * REVEALING onTick counts ticks until processRevealTick settles RESULT_WIN, RESULT_PUSH or
 * RESULT_LOSE. From a win or push the player continues with the revealed card or cashes out the
 * streak, and losing or cashing out starts a cooldown that onTick counts down before resetting the
 * session. Each button is a snapshot of the state when it was built, so each action ends with
 * updateGUI and each action method re-checks the state itself.
 */
package com.talvario.cobblemonminigames.arcade.higherlower

import com.talvario.cobblemonminigames.arcade.ArcadeCoinSlot
import com.talvario.cobblemonminigames.arcade.ArcadeInfoButton
import com.talvario.cobblemonminigames.arcade.ArcadeModels
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.HigherLowerConfig
import com.talvario.cobblemonminigames.lib.sgui.api.ClickType
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementBuilder
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementInterface
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.Layer
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.LayeredGui
import com.talvario.cobblemonminigames.mods.ModItems
import com.talvario.cobblemonminigames.mods.ModSounds
import net.minecraft.class_124
import net.minecraft.class_1713
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3917

/**
 * Main GUI for Higher or Lower minigame.
 * Uses slot 10 as a unified coin slot.
 */
class HigherLowerGUI(serverPlayer: class_3222) : LayeredGui(
    class_3917.field_17327, serverPlayer, false
) {
    /**
     * Held by SessionManager rather than by this screen; every button and display reads it when it
     * is built, and the action methods change it directly.
     */
    private val session: HigherLowerSession

    // Layers
    private val slotsLayer: Layer // Card, reward and streak displays
    /**
     * A separate layer, so updateButtons can replace every button without touching the card,
     * reward and streak items that updateSlots writes to slotsLayer.
     */
    private val buttonsLayer: Layer // Buttons and coin slot

    // Flag to track if player is returning to home (decides what onClose remembers)
    private var returningHome = false

    companion object {
        // Slot layout: Modifiable elements (slots) and buttons
        // Current card at 14, Next card below at 32
        const val CURRENT_CARD_SLOT = 14
        /**
         * Indices run left to right in rows of nine, so 32 = 3*9+5 sits two rows directly below
         * the current card at 14 = 1*9+5.
         */
        const val NEXT_CARD_SLOT = 32
        /**
         * 25 = 16 + 9, so the streak display sits directly under the reward display.
         */
        const val REWARD_SLOT = 16
        const val STREAK_SLOT = 25

        // Unified coin slot
        const val COIN_SLOT = 10

        // Action buttons
        const val HIGHER_BUTTON = 12
        /**
         * No button index equals a display index (14, 16, 25, 32), so the top layer never covers a
         * card, reward or streak item.
         */
        const val START_BUTTON = 28
        const val LOWER_BUTTON = 21
        const val CASHOUT_BUTTON = 30

        // Navigation and info buttons
        const val HOME_SLOT = 49
        const val INFO_SLOT = 50

        /**
         * Identifier cobblemonminigames:arcade_font, used only for the title style set in init.
         */
        val CUSTOM_FONT: class_2960 = class_2960.method_60655("cobblemonminigames", "arcade_font")
    }

    /**
     * Order matters here: session must be assigned before setupButtons, because every create
     * method reads session.state. Both layers must exist before setupButtons writes to
     * buttonsLayer. The HigherLowerSession argument is constructed on every call, even when one
     * already exists, and the cast throws ClassCastException if SessionManager returns a session
     * of another type.
     */
    init {
        // Set custom arcade font for title
        title = class_2561.method_43470("").method_10862(class_2583.field_24360.method_27704(CUSTOM_FONT))

        // Get or create session
        session = SessionManager.getOrCreate(serverPlayer.method_5667(), HigherLowerSession()) as HigherLowerSession

        // Create full-size layers
        slotsLayer = Layer(6, 9)
        // Both layers cover the whole 6 by 9 grid at offset 0,0, so a layer slot index is the same
        // as the GUI slot index in the constants.
        buttonsLayer = Layer(6, 9)

        // Setup buttons and coin slots on buttonsLayer
        setupButtons()

        // Add layers (slots on bottom, buttons on top)
        addLayer(slotsLayer, 0, 0).zIndex = 0
        // zIndex 1 puts buttons above the displays; this ordering would only matter if a button
        // and a display were given the same index.
        addLayer(buttonsLayer, 0, 0).zIndex = 1

        // Initial update
        updateGUI()
    }

    /**
     * Fills the button layer once during init. updateButtons later overwrites the same seven
     * slots, so a button added here must also be added there, or it keeps its first state forever.
     */
    private fun setupButtons() {
        // Unified coin slot
        buttonsLayer.setSlot(COIN_SLOT, createCoinButton())

        // Action buttons (arcade style)
        buttonsLayer.setSlot(HIGHER_BUTTON, createHigherButton())
        buttonsLayer.setSlot(START_BUTTON, createStartButton())
        buttonsLayer.setSlot(LOWER_BUTTON, createLowerButton())
        buttonsLayer.setSlot(CASHOUT_BUTTON, createCashoutButton())
        buttonsLayer.setSlot(HOME_SLOT, createHomeButton())

        // Info button
        buttonsLayer.setSlot(INFO_SLOT, createInfoButton())
    }

    /**
     * Create the coin slot button using shared ArcadeCoinSlot utility.
     */
    private fun createCoinButton(): GuiElementBuilder {
        return ArcadeCoinSlot.createButton(session)
    }

    /**
     * Create the START button (arcade style).
     * Shows coin requirements and handles insufficient coins feedback.
     */
    private fun createStartButton(): GuiElementBuilder {
        // Name, lore and callback are fixed at build time from session.state and coinCount, so
        // this must be rebuilt after any change to either. Only IDLE, RESULT_WIN and RESULT_PUSH
        // can produce a callback that does more than play the disabled sound.
        val btn = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        btn.setCustomModelData(21)

        // With getCoinToPlay() returning 2, a coinCount of 1 gives the insert-coins lore and the
        // disabled sound. A coinCount of 2 or more gives the play button that calls startGame.
        when (session.state) {
            HigherLowerSession.GameState.IDLE -> {
                val coinRequired = HigherLowerConfig.getCoinToPlay()
                if (session.coinCount >= coinRequired) {
                    btn.setName(
                        class_2561.method_43471("text.cobblemonminigames.hl.play")
                            .method_27695(class_124.field_1060, class_124.field_1067)
                    )
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43469("text.cobblemonminigames.hl.cost_coin", coinRequired).method_27692(class_124.field_1065))
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.click_to_play").method_27692(class_124.field_1060))
                    // Only a left click acts. startGame checks state, cooldown and coins again,
                    // because this button may be older than the session state.
                    btn.setCallback { _, type, _ ->
                        if (type == ClickType.MOUSE_LEFT) {
                            startGame()
                        }
                    }
                } else {
                    btn.setName(
                        class_2561.method_43471("text.cobblemonminigames.hl.play")
                            .method_27692(class_124.field_1063)
                    )
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.insert_to_play").method_27692(class_124.field_1080))

                    // Play error sound on click
                    btn.setCallback { _, type, _ ->
                        if (type == ClickType.MOUSE_LEFT) {
                            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                        }
                    }
                }
            }
            // A push can continue with no coins, but a win needs coinToPlay again. For example, at
            // a cost of 2 and coinCount 1, RESULT_WIN shows the no-coins lore while RESULT_PUSH
            // still offers continue.
            HigherLowerSession.GameState.RESULT_WIN, HigherLowerSession.GameState.RESULT_PUSH -> {
                // Continuing after a push is free - no coins needed
                val coinRequired = HigherLowerConfig.getCoinToPlay()
                val canContinue = session.state == HigherLowerSession.GameState.RESULT_PUSH
                        || session.coinCount >= coinRequired

                if (canContinue) {
                    btn.setName(
                        class_2561.method_43471("text.cobblemonminigames.hl.continue_game")
                            .method_27695(class_124.field_1060, class_124.field_1067)
                    )
                    // Show coin cost only on WIN
                    if (session.state == HigherLowerSession.GameState.RESULT_WIN) {
                        btn.addLoreLine(class_2561.method_43470(""))
                        btn.addLoreLine(class_2561.method_43469("text.cobblemonminigames.hl.cost_coin", coinRequired).method_27692(class_124.field_1065))
                    }
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.click_to_continue").method_27692(class_124.field_1060))
                    // continueGame repeats the coin check for a win, so a click that arrives after
                    // coins were taken out does nothing.
                    btn.setCallback { _, type, _ ->
                        if (type == ClickType.MOUSE_LEFT) {
                            continueGame()
                        }
                    }
                } else {
                    btn.setName(
                        class_2561.method_43471("text.cobblemonminigames.hl.continue_game")
                            .method_27692(class_124.field_1063)
                    )
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.no_coins_continue").method_27692(class_124.field_1061))

                    // Play error sound on click
                    btn.setCallback { _, type, _ ->
                        if (type == ClickType.MOUSE_LEFT) {
                            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                        }
                    }
                }
            }
            // While a guess is pending, the play button is inert and its lore points the player to
            // HIGHER or LOWER.
            HigherLowerSession.GameState.PLAYING -> {
                btn.setName(
                    class_2561.method_43471("text.cobblemonminigames.hl.play")
                        .method_27692(class_124.field_1063)
                )
                btn.addLoreLine(class_2561.method_43470(""))
                btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.choose_higher_lower").method_27692(class_124.field_1080))

                // Play error sound on click
                btn.setCallback { _, type, _ ->
                    if (type == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
            else -> {
                // The remaining states, which include REVEALING and RESULT_LOSE, get a disabled
                // play button with no lore.
                btn.setName(
                    class_2561.method_43471("text.cobblemonminigames.hl.play")
                        .method_27692(class_124.field_1063)
                )
                btn.setCallback { _, type, _ ->
                    if (type == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
        }
        return btn
    }

    /**
     * Create the HIGHER button (arcade style).
     */
    private fun createHigherButton(): GuiElementBuilder {
        // Active only in PLAYING and only when session.isHigherPossible() is true; every other
        // case just plays the disabled sound, so chooseHigher is reachable from here only then.
        val btn = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        btn.setCustomModelData(17)

        when (session.state) {
            HigherLowerSession.GameState.PLAYING -> {
                // When the current card rules out a higher number, the button shows the
                // already-max lore instead of accepting the guess.
                if (!session.isHigherPossible()) {
                    btn.setName(
                        class_2561.method_43471("text.cobblemonminigames.hl.higher")
                            .method_27692(class_124.field_1063)
                    )
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.already_max").method_27692(class_124.field_1080))
                    btn.setCallback { _, type, _ ->
                        if (type == ClickType.MOUSE_LEFT) {
                            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                        }
                    }
                } else {
                    btn.setName(
                        class_2561.method_43471("text.cobblemonminigames.hl.higher")
                            .method_27695(class_124.field_1060, class_124.field_1067)
                    )
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.click_higher").method_27692(class_124.field_1060))
                    btn.setCallback { _, type, _ ->
                        if (type == ClickType.MOUSE_LEFT) {
                            chooseHigher()
                        }
                    }
                }
            }
            else -> {
                btn.setName(
                    class_2561.method_43471("text.cobblemonminigames.hl.higher")
                        .method_27692(class_124.field_1063)
                )
                btn.setCallback { _, type, _ ->
                    if (type == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
        }
        return btn
    }

    /**
     * Create the LOWER button (arcade style).
     */
    private fun createLowerButton(): GuiElementBuilder {
        // Mirrors the HIGHER button using session.isLowerPossible() and the already-min lore, and
        // calls chooseLower only when that check passes in PLAYING.
        val btn = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        btn.setCustomModelData(18)

        when (session.state) {
            HigherLowerSession.GameState.PLAYING -> {
                if (!session.isLowerPossible()) {
                    btn.setName(
                        class_2561.method_43471("text.cobblemonminigames.hl.lower")
                            .method_27692(class_124.field_1063)
                    )
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.already_min").method_27692(class_124.field_1080))
                    btn.setCallback { _, type, _ ->
                        if (type == ClickType.MOUSE_LEFT) {
                            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                        }
                    }
                } else {
                    btn.setName(
                        class_2561.method_43471("text.cobblemonminigames.hl.lower")
                            .method_27695(class_124.field_1061, class_124.field_1067)
                    )
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.click_lower").method_27692(class_124.field_1061))
                    btn.setCallback { _, type, _ ->
                        if (type == ClickType.MOUSE_LEFT) {
                            chooseLower()
                        }
                    }
                }
            }
            else -> {
                btn.setName(
                    class_2561.method_43471("text.cobblemonminigames.hl.lower")
                        .method_27692(class_124.field_1063)
                )
                btn.setCallback { _, type, _ ->
                    if (type == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
        }
        return btn
    }

    /**
     * Create the CASHOUT button (arcade style).
     */
    private fun createCashoutButton(): GuiElementBuilder {
        // Cashout is only offered from RESULT_WIN or RESULT_PUSH. The rarity in its lore comes
        // from HigherLowerEngine.getRarityForStreak for the current streak, the same lookup
        // updateRewardDisplay uses.
        val btn = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        btn.setCustomModelData(24)

        when (session.state) {
            HigherLowerSession.GameState.RESULT_WIN, HigherLowerSession.GameState.RESULT_PUSH -> {
                // A push on the very first guess leaves streak at 0, since startGame zeroed it and
                // a push does not raise it, so this check can fail even in a result state.
                if (session.streak > 0) {
                    // Enabled
                    val rarity = HigherLowerEngine.getRarityForStreak(session.streak)
                    btn.setName(
                        class_2561.method_43471("text.cobblemonminigames.hl.cashout")
                            .method_27695(class_124.field_1065, class_124.field_1067)
                    )
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.reward_rarity").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43470(rarity.rarityName).method_27695(rarity.chatColor, class_124.field_1067)))
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.click_cashout").method_27692(class_124.field_1060))
                } else {
                    // Disabled - no reward yet
                    btn.setName(
                        class_2561.method_43471("text.cobblemonminigames.hl.cashout")
                            .method_27692(class_124.field_1080)
                    )
                    btn.addLoreLine(class_2561.method_43470(""))
                    btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.no_reward_yet").method_27692(class_124.field_1063))
                }
                // The streak is read again at click time, not build time, so the callback falls
                // back to the disabled sound if the streak is zero when clicked.
                btn.setCallback { _, type, _ ->
                    if (type == ClickType.MOUSE_LEFT) {
                        if (session.streak > 0) {
                            cashout()
                        } else {
                            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                        }
                    }
                }
            }
            // During a pending guess, cashout is shown as disabled with the make-choice-first
            // lore.
            HigherLowerSession.GameState.PLAYING -> {
                btn.setName(
                    class_2561.method_43471("text.cobblemonminigames.hl.cashout")
                        .method_27692(class_124.field_1080)
                )
                btn.addLoreLine(class_2561.method_43470(""))
                btn.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.make_choice_first").method_27692(class_124.field_1063))
                btn.setCallback { _, type, _ ->
                    if (type == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
            else -> {
                btn.setName(
                    class_2561.method_43471("text.cobblemonminigames.hl.cashout")
                        .method_27692(class_124.field_1063)
                )
                btn.setCallback { _, type, _ ->
                    if (type == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
        }

        return btn
    }

    /**
     * Create the Home button.
     */
    private fun createHomeButton(): GuiElementBuilder {
        // The home button is the only place that sets returningHome, which onClose uses to choose
        // between clearing and remembering this game.
        val btn = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        btn.setCustomModelData(8)
        btn.setName(class_2561.method_43471("text.cobblemonminigames.home").method_27692(class_124.field_1060))

        // returningHome is set before SessionManager.openHomeAfterClick is called, so it is
        // already true by the time onClose runs afterwards.
        btn.setCallback { _, type, _ ->
            if (type == ClickType.MOUSE_LEFT) {
                // Leaving is allowed only from IDLE. In every other state, including RESULT_LOSE
                // during its cooldown, the click only plays the disabled sound and this button
                // never leaves the game.
                if (session.state == HigherLowerSession.GameState.IDLE) {
                    // Only allow leaving when not actively playing - use enabled sound
                    player.method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    // Set flag so onClose doesn't re-register as last game
                    returningHome = true
                    // Return to home screen
                    SessionManager.openHomeAfterClick(player)
                } else {
                    // During gameplay - play disabled sound
                    player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                }
            }
        }

        return btn
    }

    /**
     * Create the Info button using shared ArcadeInfoButton utility.
     */
    private fun createInfoButton(): GuiElementBuilder {
        // Built from config on every call, so the coin cost in the first info line follows
        // HigherLowerConfig.getCoinToPlay() each time updateButtons runs.
        return ArcadeInfoButton.create(
            "text.cobblemonminigames.hl.title",
            listOf(
                class_2561.method_43469("text.cobblemonminigames.hl.info.1", HigherLowerConfig.getCoinToPlay()),
                class_2561.method_43471("text.cobblemonminigames.hl.info.2"),
                class_2561.method_43471("text.cobblemonminigames.hl.info.3"),
                class_2561.method_43471("text.cobblemonminigames.hl.info.4")
            )
        )
    }

    // ========================================
    // Update Methods
    // ========================================

    private fun updateGUI() {
        // Rebuilds all seven buttons and all four displays from the session. Every action method
        // calls this after changing the session.
        updateButtons()
        updateSlots()
    }

    /**
     * Public method to update just the buttons (for coin insertion).
     */
    fun updateButtons() {
        // Unified coin slot
        buttonsLayer.setSlot(COIN_SLOT, createCoinButton())

        // Update all action buttons
        buttonsLayer.setSlot(HIGHER_BUTTON, createHigherButton())
        // Replaces each button with a fresh one built from the current state. onAnyClick and
        // onClick call only this after coin changes, since no display reads coinCount.
        buttonsLayer.setSlot(START_BUTTON, createStartButton())
        buttonsLayer.setSlot(LOWER_BUTTON, createLowerButton())
        buttonsLayer.setSlot(CASHOUT_BUTTON, createCashoutButton())
        buttonsLayer.setSlot(HOME_SLOT, createHomeButton())
        buttonsLayer.setSlot(INFO_SLOT, createInfoButton())
    }

    /**
     * Also called directly by onTick on every REVEALING tick, so the next-card display picks up a
     * result state as soon as processRevealTick sets it.
     */
    private fun updateSlots() {
        updateCurrentCard()
        updateNextCard()
        updateRewardDisplay()
        updateStreakDisplay()
    }

    /**
     * A currentNumber of 0 or less is treated as no card dealt and shows model 25 with the no-card
     * name. Model 1 is set first as the fallback that setCardModel keeps when the number is
     * outside 1..12.
     */
    private fun updateCurrentCard() {
        val item = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        item.setCustomModelData(1)

        if (session.currentNumber > 0) {
            // Set numbered card model
            setCardModel(item, session.currentNumber)
            item.setName(class_2561.method_43470("${session.currentNumber}")
                .method_27695(class_124.field_1068, class_124.field_1067))
            item.addLoreLine(class_2561.method_43470(""))
            item.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.current_number").method_27692(class_124.field_1080))
        } else {
            item.setCustomModelData(25)
            item.setName(class_2561.method_43471("text.cobblemonminigames.hl.no_card").method_27692(class_124.field_1063))
        }

        slotsLayer.setSlot(CURRENT_CARD_SLOT, item)
    }

    private fun updateNextCard() {
        val item = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        item.setCustomModelData(25) // Default to hidden

        // The next card is face up in REVEALING and in every result state, each with its own name
        // style and result lore. In PLAYING it shows only when nextNumber is above 0; continueGame
        // sets it to 0, so a continued round starts with the card hidden.
        when (session.state) {
            HigherLowerSession.GameState.REVEALING -> {
                setCardModel(item, session.nextNumber)
                item.setName(class_2561.method_43470("${session.nextNumber}")
                    .method_27695(class_124.field_1054, class_124.field_1067))
            }
            HigherLowerSession.GameState.RESULT_WIN -> {
                setCardModel(item, session.nextNumber)
                item.setName(class_2561.method_43470("${session.nextNumber}")
                    .method_27695(class_124.field_1060, class_124.field_1067))
                item.addLoreLine(class_2561.method_43470(""))
                item.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.correct").method_27692(class_124.field_1060))
            }
            // After a loss the wrong card stays shown with its lore until the cooldown in onTick
            // runs out and resets the session.
            HigherLowerSession.GameState.RESULT_LOSE -> {
                setCardModel(item, session.nextNumber)
                item.setName(class_2561.method_43470("${session.nextNumber}")
                    .method_27695(class_124.field_1061, class_124.field_1067))
                item.addLoreLine(class_2561.method_43470(""))
                item.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.wrong").method_27692(class_124.field_1061))
            }
            HigherLowerSession.GameState.RESULT_PUSH -> {
                setCardModel(item, session.nextNumber)
                item.setName(class_2561.method_43470("${session.nextNumber}")
                    .method_27695(class_124.field_1054, class_124.field_1067))
                item.addLoreLine(class_2561.method_43470(""))
                item.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.same_number").method_27692(class_124.field_1054))
            }
            HigherLowerSession.GameState.PLAYING -> {
                if (session.nextNumber > 0) {
                    setCardModel(item, session.nextNumber)
                    item.setName(class_2561.method_43470("${session.nextNumber}")
                        .method_27695(class_124.field_1068, class_124.field_1067))
                } else {
                    // Hidden card
                    item.setName(class_2561.method_43470("").method_27695(class_124.field_1054, class_124.field_1067))
                    item.addLoreLine(class_2561.method_43470(""))
                    item.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.next_hidden").method_27692(class_124.field_1063))
                }
            }
            else -> {
                item.setName(class_2561.method_43470("").method_27692(class_124.field_1063))
            }
        }

        slotsLayer.setSlot(NEXT_CARD_SLOT, item)
    }

    /**
     * Only numbers 1 through 12 get a model from ArcadeModels.Card.numbered. For 0, 13 or a
     * negative value, the item keeps the model data its caller set: 1 for the current card, 25 for
     * the next.
     */
    private fun setCardModel(item: GuiElementBuilder, number: Int) {
        if (number in 1..12) {
            item.setCustomModelData(ArcadeModels.Card.numbered(number))
        }
    }

    private fun updateRewardDisplay() {
        val item = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        item.setCustomModelData(19)

        // The rarity is looked up from the streak on every refresh, so the name colour and tier
        // text follow each win without any stored tier.
        if (session.streak > 0) {
            val rarity = HigherLowerEngine.getRarityForStreak(session.streak)
            item.setName(
                class_2561.method_43471("text.cobblemonminigames.hl.reward")
                    .method_27695(rarity.chatColor, class_124.field_1067)
            )
            item.addLoreLine(class_2561.method_43470(""))
            item.addLoreLine(
                class_2561.method_43469("text.cobblemonminigames.hl.reward_tier", rarity.rarityName)
                    .method_27692(rarity.chatColor)
            )
        } else {
            item.setName(class_2561.method_43471("text.cobblemonminigames.hl.reward").method_27692(class_124.field_1063))
            item.addLoreLine(class_2561.method_43470(""))
            item.addLoreLine(class_2561.method_43471("text.cobblemonminigames.hl.no_reward_yet").method_27692(class_124.field_1063))
        }

        slotsLayer.setSlot(REWARD_SLOT, item)
    }

    /**
     * A streak of 70 shows a stack of 64 while the name still reads 70, because only the item
     * count is capped.
     */
    private fun updateStreakDisplay() {
        val item = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        item.setCustomModelData(23)

        if (session.streak > 0) {
            // Stack size scales with streak: streak 1 = 1 item, streak 2 = 2 items, etc. Capped at 64.
            item.setCount(minOf(session.streak, 64))
            item.setName(
                class_2561.method_43469("text.cobblemonminigames.hl.streak", session.streak)
                    .method_27695(class_124.field_1075, class_124.field_1067)
            )
        } else {
            item.setName(class_2561.method_43469("text.cobblemonminigames.hl.streak", 0).method_27692(class_124.field_1063))
        }

        slotsLayer.setSlot(STREAK_SLOT, item)
    }

    // ========================================
    // Game Actions
    // ========================================

    private fun startGame() {
        // Guards run in order: wrong state, an active cooldown, then too few coins. Any of them
        // returns before coins are taken, so a click on an outdated start button costs nothing.
        if (session.state != HigherLowerSession.GameState.IDLE) return

        // Cooldown check
        if (session.cooldownToClear > 0) return

        // Check coin requirements
        val coinRequired = HigherLowerConfig.getCoinToPlay()
        if (session.coinCount < coinRequired) return

        // Consume coins
        session.coinCount -= coinRequired
        // coinItem is cleared once the count reaches 0, so the stored item and the count both
        // describe an empty coin slot. At a cost of 2 with coinCount 3, one coin stays and
        // coinItem is kept.
        if (session.coinCount == 0) {
            session.coinItem = null
        }

        // Each new game counts its streak from zero before the first card is dealt.
        session.streak = 0

        val world = player.method_51469()
        // The first number is drawn by HigherLowerEngine from the player's world and handed to
        // session.startRound as the current card.
        val firstNumber = HigherLowerEngine.generateNumber(world)
        session.startRound(firstNumber)

        player.method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
        updateGUI()
    }

    private fun chooseHigher() {
        // Both checks repeat the button's own conditions, so an outdated button cannot make a
        // guess the current card rules out. The next number is drawn now and stored with the
        // choice, but the result is judged later in processRevealTick.
        if (session.state != HigherLowerSession.GameState.PLAYING) return
        if (!session.isHigherPossible()) return

        val world = player.method_51469()
        val nextNumber = HigherLowerEngine.generateNumber(world)
        session.prepareNext(nextNumber, HigherLowerSession.Choice.HIGHER)

        player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
        updateGUI()
    }

    private fun chooseLower() {
        if (session.state != HigherLowerSession.GameState.PLAYING) return
        if (!session.isLowerPossible()) return

        val world = player.method_51469()
        val nextNumber = HigherLowerEngine.generateNumber(world)
        session.prepareNext(nextNumber, HigherLowerSession.Choice.LOWER)

        player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
        updateGUI()
    }

    /**
     * Runs once per tick while REVEALING. revealTicks grows by one each call, and only when it
     * reaches HigherLowerEngine.REVEAL_DURATION is the guess judged, so the next card keeps its
     * REVEALING style for that many ticks.
     */
    private fun processRevealTick() {
        session.revealTicks++

        if (session.revealTicks >= HigherLowerEngine.REVEAL_DURATION) {
            val current = session.currentNumber
            val next = session.nextNumber
            val choice = session.choice

            // Tie = PUSH (neither win nor lose)
            if (next == current) {
                // Equal numbers are judged before the choice: whichever way the player guessed, a
                // 7 after a 7 is a push. The streak is unchanged and no cooldown starts.
                session.state = HigherLowerSession.GameState.RESULT_PUSH
                HigherLowerEngine.sendPushMessage(player)
                // Play a neutral sound for push
                player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1.5f)
            } else {
                // With current 5, HIGHER wins on 6 or more and loses on 4 or less, and LOWER is
                // the reverse. Any other choice value counts as a loss.
                val isWin = when (choice) {
                    HigherLowerSession.Choice.HIGHER -> next > current
                    HigherLowerSession.Choice.LOWER -> next < current
                    else -> false
                }

                if (isWin) {
                    // Only a win raises the streak, so it equals the number of correct guesses
                    // since startGame zeroed it, pushes excluded.
                    session.streak++
                    session.state = HigherLowerSession.GameState.RESULT_WIN
                    player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                } else {
                    session.state = HigherLowerSession.GameState.RESULT_LOSE
                    HigherLowerEngine.sendLoseMessage(player)
                    // Play lose sound
                    player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 0.5f)
                    // A loss does not reset at once: onTick counts this cooldown down over 40
                    // non-REVEALING ticks and then resets. startGame, continueGame and cashout all
                    // refuse to act while it is above zero.
                    session.cooldownToClear = 40
                }
            }

            updateGUI()
        }
    }

    /**
     * Continue to the next round after WIN or PUSH.
     * Costs coins after WIN, free after PUSH.
     */
    private fun continueGame() {
        // Continuing needs RESULT_WIN or RESULT_PUSH and no cooldown. After a cashout the state
        // stays a result state, but the cooldown blocks this path.
        if (session.state != HigherLowerSession.GameState.RESULT_WIN
            && session.state != HigherLowerSession.GameState.RESULT_PUSH) return
        if (session.cooldownToClear > 0) return

        // Only consume coins on WIN continue (not PUSH)
        if (session.state == HigherLowerSession.GameState.RESULT_WIN) {
            // At a cost of 2, starting and then continuing after two wins costs 6 coins in total,
            // while continuing after a push adds nothing.
            val coinRequired = HigherLowerConfig.getCoinToPlay()
            if (session.coinCount < coinRequired) return

            // Consume coins
            session.coinCount -= coinRequired
            if (session.coinCount == 0) {
                session.coinItem = null
            }
        }

        // Move next number to current
        session.currentNumber = session.nextNumber
        // The revealed card has just become the current one. Resetting nextNumber to 0 makes
        // updateNextCard show the hidden card in PLAYING, and the streak carries over so the
        // reward keeps growing across rounds.
        session.nextNumber = 0
        session.state = HigherLowerSession.GameState.PLAYING

        player.method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
        updateGUI()
    }

    /**
     * Cashout and collect reward after WIN or PUSH.
     */
    private fun cashout() {
        // Same state and cooldown guards as continueGame, plus a streak check, since a push on the
        // first guess leaves nothing to pay.
        if (session.state != HigherLowerSession.GameState.RESULT_WIN
            && session.state != HigherLowerSession.GameState.RESULT_PUSH) return
        if (session.cooldownToClear > 0) return
        if (session.streak <= 0) return

        val world = player.method_51469()
        player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)

        // The reward is paid for the streak before it is zeroed. The session then stays in its
        // result state with nothing to collect until the 40-tick cooldown ends and onTick resets
        // it.
        HigherLowerEngine.giveRewardToPlayer(player, world, session.streak)
        session.streak = 0
        session.cooldownToClear = 40

        updateGUI()
    }

    // ========================================
    // Tick Handling
    // ========================================

    override fun onTick() {
        // At most one branch runs per tick after super.onTick, so the cooldown never counts down
        // while a card is REVEALING.
        super.onTick()

        if (session.state == HigherLowerSession.GameState.REVEALING) {
            processRevealTick()
            updateSlots()
        } else if (session.cooldownToClear > 0) {
            // With cooldownToClear at 40, the reset comes on the 40th counted tick.
            // session.reset() is followed by updateGUI, so every button and display is redrawn
            // from the reset session.
            session.cooldownToClear--
            if (session.cooldownToClear == 0) {
                session.reset()
                updateGUI()
            }
        }
    }

    // ========================================
    // Click Handling
    // ========================================

    override fun onAnyClick(index: Int, type: ClickType, action: class_1713?): Boolean {
        // Shift-click insertion of coins is allowed only in IDLE. ArcadeCoinSlot receives the GUI
        // size and updateButtons as its callback, and a true result ends the click here without
        // passing it to the base class.
        val allowInsert = session.state == HigherLowerSession.GameState.IDLE

        if (ArcadeCoinSlot.handleInventoryShiftClick(
                player, session, index, size, type, allowInsert
            ) { updateButtons() }
        ) {
            return true
        }

        return super.onAnyClick(index, type, action)
    }

    /**
     * Only the coin slot is handled here, and it redraws the buttons after a change; any other
     * index goes to the base class, where the button callbacks built above apply.
     */
    override fun onClick(index: Int, type: ClickType, action: class_1713?, element: GuiElementInterface?): Boolean {
        if (index != COIN_SLOT) return super.onClick(index, type, action, element)
        return ArcadeCoinSlot.handleCoinSlotClick(player, session, type, action) { updateButtons() }
    }

    // ========================================
    // Lifecycle
    // ========================================

    override fun onClose() {
        // closed is set first. returningHome, set only by the home button, then decides the
        // bookkeeping, so closing by any other means records HIGHER_LOWER as the last game.
        session.closed = true
        if (returningHome) {
            // Player went home via button - clear last game
            SessionManager.clearLastGame(player.method_5667())
        } else {
            // Player closed the screen otherwise - remember this game
            SessionManager.rememberLastGame(player.method_5667(), SessionManager.ArcadeGame.HIGHER_LOWER)
        }
        super.onClose()
    }
}
