/*
 * Runs the Mystery Box arcade screen: a chest-sized GUI that shows fifteen boxes, takes coins,
 * starts a round and walks the player's stored session through choosing, revealing and displaying
 * results. Every visible element is rebuilt from the session's state rather than kept as GUI
 * state, so updateGUI (buttons plus boxes) is called after each state change. Clicks drive the
 * IDLE-to-CHOOSING start and the box pick, while onTick advances REVEALING, then SELECTED_RESULT,
 * then RESULT, and finally reset, using revealTicks and cooldownToClear as countdowns. The session
 * comes from SessionManager, keyed by the player's UUID, and is marked closed when the screen
 * closes.
 */
package com.talvario.cobblemonminigames.arcade.mysterybox

import com.talvario.cobblemonminigames.arcade.ArcadeCoinSlot
import com.talvario.cobblemonminigames.arcade.ArcadeInfoButton
import com.talvario.cobblemonminigames.arcade.ArcadeRewardDisplay
import com.talvario.cobblemonminigames.arcade.RewardRarity
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.MysteryBoxConfig
import com.talvario.cobblemonminigames.lib.sgui.api.ClickType
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementBuilder
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementInterface
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.Layer
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.LayeredGui
import com.talvario.cobblemonminigames.mods.ModItems
import com.talvario.cobblemonminigames.mods.ModSounds
import net.minecraft.class_124
import net.minecraft.class_1713
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3917
import net.minecraft.class_9334

/**
 * Mystery Box machine GUI in a 9x6 chest layout.
 */
class MysteryBoxGUI(serverPlayer: class_3222) :
    LayeredGui(class_3917.field_17327, serverPlayer, false) {

    /**
     * Shared with SessionManager under the player's UUID, so a reopened screen picks up the same
     * coins and round state rather than starting fresh.
     */
    private val session: MysteryBoxSession
    /**
     * Set only by the home button so onClose can tell a deliberate return home from any other
     * close.
     */
    private var returningHome = false
    /**
     * Both layers match the 6-row by 9-column chest grid, so a layer slot index equals the screen
     * slot index; buttons sit on the higher z-index layer over the box layer.
     */
    private val slotsLayer = Layer(6, 9)
    private val buttonsLayer = Layer(6, 9)

    companion object {
        val CUSTOM_FONT: class_2960 = class_2960.method_60655("cobblemonminigames", "arcade_font")

        const val COIN_SLOT = 10
        const val PLAY_BUTTON = 28
        const val HOME_SLOT = 49
        const val INFO_SLOT = 50

        // Fifteen slots, three rows of five: box index i is drawn in BOX_SLOTS[i] and labelled i +
        // 1, so index 0 is slot 12 and shows as box 1.
        val BOX_SLOTS = intArrayOf(
            12, 13, 14, 15, 16,
            21, 22, 23, 24, 25,
            30, 31, 32, 33, 34
        )
    }

    init {
        // The title is an empty text styled with the arcade font.
        title = class_2561.method_43470("").method_10862(class_2583.field_24360.method_27704(CUSTOM_FONT))

        // Must run before setupButtons, because every button builder reads session state.
        session = SessionManager.getOrCreate(serverPlayer.method_5667(), MysteryBoxSession()) as MysteryBoxSession

        setupButtons()

        // Layers are added only after their slots are filled; updateGUI then rebuilds everything
        // against the loaded session.
        addLayer(slotsLayer, 0, 0).setZIndex(0)
        addLayer(buttonsLayer, 0, 0).setZIndex(1)

        updateGUI()
    }

    private fun setupButtons() {
        buttonsLayer.setSlot(COIN_SLOT, createCoinButton())
        buttonsLayer.setSlot(PLAY_BUTTON, createPlayButton())
        buttonsLayer.setSlot(HOME_SLOT, createHomeButton())
        buttonsLayer.setSlot(INFO_SLOT, createInfoButton())
    }

    private fun createCoinButton(): GuiElementBuilder {
        return ArcadeCoinSlot.createButton(session)
    }

    private fun createPlayButton(): GuiElementBuilder {
        val builder = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        builder.setCustomModelData(21)

        // Only an IDLE session with at least coinToPlay coins gets a working play callback; every
        // other case only plays the disabled sound, so a round can't be started from this button
        // mid-round.
        when (session.state) {
            MysteryBoxSession.GameState.IDLE -> {
                val coinsNeeded = MysteryBoxConfig.coinToPlay
                if (session.coinCount >= coinsNeeded) {
                    builder.setName(class_2561.method_43471("text.cobblemonminigames.mb.play")
                        .method_27695(class_124.field_1060, class_124.field_1067))
                    builder.addLoreLine(class_2561.method_43470(""))
                    builder.addLoreLine(class_2561.method_43469("text.cobblemonminigames.mb.cost_coin", coinsNeeded)
                        .method_27692(class_124.field_1065))
                    builder.addLoreLine(class_2561.method_43470(""))
                    builder.addLoreLine(class_2561.method_43471("text.cobblemonminigames.mb.click_to_play")
                        .method_27692(class_124.field_1060))
                    // startGame checks state, cooldown and coins again, because this element may
                    // be out of date when it is clicked.
                    builder.setCallback { _, type, _ ->
                        if (type == ClickType.MOUSE_LEFT) {
                            startGame()
                        }
                    }
                } else {
                    builder.setName(class_2561.method_43471("text.cobblemonminigames.mb.play").method_27692(class_124.field_1063))
                    builder.addLoreLine(class_2561.method_43470(""))
                    builder.addLoreLine(class_2561.method_43471("text.cobblemonminigames.mb.insert_to_play")
                        .method_27692(class_124.field_1080))
                    builder.setCallback { _, type, _ ->
                        if (type == ClickType.MOUSE_LEFT) {
                            player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                        }
                    }
                }
            }
            else -> {
                builder.setName(class_2561.method_43471("text.cobblemonminigames.mb.play").method_27692(class_124.field_1063))
                builder.setCallback { _, type, _ ->
                    if (type == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
        }

        return builder
    }

    private fun createHomeButton(): GuiElementBuilder {
        val builder = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        builder.setCustomModelData(8)
        builder.setName(class_2561.method_43471("text.cobblemonminigames.home").method_27692(class_124.field_1060))
        builder.setCallback { _, type, _ ->
            if (type == ClickType.MOUSE_LEFT) {
                // Leaving is allowed only while IDLE, so a player can't navigate away in the
                // middle of choosing or revealing.
                when (session.state) {
                    MysteryBoxSession.GameState.IDLE -> {
                        player.method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                        // Set before openHomeAfterClick so that, if the screen closes as part of
                        // that navigation, onClose already sees a return home.
                        returningHome = true
                        SessionManager.openHomeAfterClick(player)
                    }
                    else -> {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
        }
        return builder
    }

    private fun updateGUI() {
        updateButtons()
        updateBoxes()
    }

    /**
     * Rebuilt after every coin change (from the coin-slot callbacks) as well as every state
     * change, since the play button's text and callback depend on both coinCount and state.
     */
    internal fun updateButtons() {
        buttonsLayer.setSlot(COIN_SLOT, createCoinButton())
        buttonsLayer.setSlot(PLAY_BUTTON, createPlayButton())
        buttonsLayer.setSlot(HOME_SLOT, createHomeButton())
        buttonsLayer.setSlot(INFO_SLOT, createInfoButton())
    }

    private fun createInfoButton(): GuiElementBuilder {
        // Read on each rebuild, so the info text follows the current configured cost.
        val coinsNeeded = MysteryBoxConfig.coinToPlay
        return ArcadeInfoButton.create(
            "text.cobblemonminigames.mb.title",
            listOf(
                class_2561.method_43469("text.cobblemonminigames.mb.info.1", coinsNeeded),
                class_2561.method_43471("text.cobblemonminigames.mb.info.2"),
                class_2561.method_43471("text.cobblemonminigames.mb.info.3"),
                class_2561.method_43471("text.cobblemonminigames.mb.info.4")
            )
        )
    }

    /**
     * Draws one element per box slot; indexes beyond boxRewards get a null reward and therefore
     * render closed.
     */
    private fun updateBoxes() {
        for (i in BOX_SLOTS.indices) {
            val boxElement = createBoxElement(i)
            slotsLayer.setSlot(BOX_SLOTS[i], boxElement)
        }
    }

    /**
     * The checks run in order: the selected box blinks while REVEALING, only the selected box is
     * shown in SELECTED_RESULT, all boxes are shown in RESULT with the pick marked, and anything
     * else is a closed box.
     */
    private fun createBoxElement(index: Int): GuiElementBuilder {
        val reward = session.boxRewards.getOrNull(index)

        if (session.state == MysteryBoxSession.GameState.REVEALING && index == session.selectedIndex && reward != null) {
            return if (shouldShowRewardDuringReveal()) {
                createResultElement(reward, selected = true)
            } else {
                createClosedBoxElement(index)
            }
        }

        if (session.state == MysteryBoxSession.GameState.SELECTED_RESULT && index == session.selectedIndex && reward != null) {
            return createResultElement(reward, selected = true)
        }

        if (session.state == MysteryBoxSession.GameState.RESULT && reward != null) {
            return createResultElement(reward, selected = index == session.selectedIndex)
        }

        return createClosedBoxElement(index)
    }

    private fun createClosedBoxElement(index: Int): GuiElementBuilder {
        val builder = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        builder.setCustomModelData(20)

        // Only CHOOSING boxes carry a click callback; closed boxes in IDLE, REVEALING or
        // SELECTED_RESULT are inert.
        when (session.state) {
            MysteryBoxSession.GameState.IDLE -> {
                builder.setName(class_2561.method_43469("text.cobblemonminigames.mb.box", index + 1).method_27692(class_124.field_1063))
            }
            MysteryBoxSession.GameState.CHOOSING -> {
                builder.setName(class_2561.method_43470("").method_27695(class_124.field_1054, class_124.field_1067))
                builder.addLoreLine(class_2561.method_43470(""))
                builder.addLoreLine(class_2561.method_43469("text.cobblemonminigames.mb.box", index + 1)
                    .method_27692(class_124.field_1080))
                builder.addLoreLine(class_2561.method_43470(""))
                builder.addLoreLine(class_2561.method_43471("text.cobblemonminigames.mb.click_to_open")
                    .method_27692(class_124.field_1060))
                builder.setCallback { _, type, _ ->
                    if (type == ClickType.MOUSE_LEFT) {
                        selectBox(index)
                    }
                }
            }
            else -> {
                builder.setName(class_2561.method_43470("").method_27695(class_124.field_1063, class_124.field_1067))
            }
        }

        return builder
    }

    private fun createResultElement(reward: class_1799, selected: Boolean): GuiElementBuilder {
        // An empty stack is how a losing box is stored, so it gets the no-reward element instead
        // of an item display.
        return if (reward.method_7960()) {
            createNoRewardElement(selected)
        } else {
            createRewardElement(reward, selected)
        }
    }

    private fun createNoRewardElement(selected: Boolean): GuiElementBuilder {
        val builder = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
            .setCustomModelData(1)
            .setName(class_2561.method_43471("text.cobblemonminigames.mb.no_reward").method_27692(class_124.field_1063))

        if (selected) {
            builder.addLoreLine(class_2561.method_43470(""))
            builder.addLoreLine(class_2561.method_43471("text.cobblemonminigames.mb.your_box")
                .method_27692(class_124.field_1080))
        }

        return builder
    }

    private fun createRewardElement(reward: class_1799, selected: Boolean): GuiElementBuilder {
        val builder = ArcadeRewardDisplay.createRewardBuilder(reward, selected)
        val rarity = getRewardRarity(reward)

        if (selected) {
            builder.addLoreLine(class_2561.method_43470(""))
            builder.addLoreLine(class_2561.method_43471("text.cobblemonminigames.mb.your_box")
                .method_27692(rarity?.chatColor ?: class_124.field_1065))
        }

        // The rarity line is added only when getRewardRarity matched a known entry.
        rarity?.let {
            builder.addLoreLine(class_2561.method_43471("text.cobblemonminigames.mb.rarity")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(it.rarityName).method_27695(it.chatColor, class_124.field_1067)))
        }

        return builder
    }

    /**
     * Reads the "rarity" string from the stack's custom data and matches it against
     * RewardRarity.rarityName; a stack with no custom data, no key or an unknown name yields null.
     */
    private fun getRewardRarity(reward: class_1799): RewardRarity? {
        val customData = reward.method_57824(class_9334.field_49628) ?: return null
        if (!customData.method_57450("rarity")) return null
        val rarityName = customData.method_57461().method_10558("rarity")
        return RewardRarity.entries.find { it.rarityName == rarityName }
    }

    /**
     * Makes the picked box blink between closed and revealed, with the blink slowing as
     * revealTicks grows. For example, tick 5 uses period 2 and 5/2=2 is even, so the reward shows;
     * tick 13 uses period 4 and gives 3, odd, so the box is closed; tick 30 uses period 6 and
     * gives 5, also closed. From tick 34 on, the reward stays shown.
     */
    private fun shouldShowRewardDuringReveal(): Boolean {
        val tick = session.revealTicks
        if (tick >= 34) {
            return true
        }

        val period = when {
            tick < 12 -> 2
            tick < 24 -> 4
            tick < 34 -> 6
            else -> 10
        }

        return (tick / period) % 2 == 0
    }

    private fun startGame() {
        if (session.state != MysteryBoxSession.GameState.IDLE) {
            return
        }

        // A positive cooldown means a previous round's results are still on display.
        if (session.cooldownToClear > 0) {
            return
        }

        val coinsNeeded = MysteryBoxConfig.coinToPlay

        if (session.coinCount < coinsNeeded) {
            return
        }

        session.coinCount -= coinsNeeded
        // Dropping the coin item at zero leaves the coin slot without a stored item once no coins
        // remain.
        if (session.coinCount == 0) {
            session.coinItem = null
        }

        val world = player.method_51469()
        // Rewards for all fifteen boxes are generated when the round starts, before any box is
        // picked.
        val rewards = MysteryBoxEngine.generateBoxRewards(player, world)
        session.startRound(rewards)
        player.method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
        updateGUI()
    }

    private fun selectBox(index: Int) {
        if (session.state != MysteryBoxSession.GameState.CHOOSING) {
            return
        }

        // Rejects indexes with no generated reward, which could happen if boxRewards is shorter
        // than BOX_SLOTS.
        if (index !in session.boxRewards.indices) {
            return
        }

        session.selectBox(index)
        player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
        updateGUI()
    }

    private fun processRevealTick() {
        // revealTicks counts up through the blink animation and is reset to zero when it reaches
        // the engine's duration.
        session.revealTicks++

        if (session.revealTicks >= MysteryBoxEngine.SELECTED_REVEAL_ANIMATION_DURATION_TICKS) {
            // The state changes here, before the reward is handed out, so the reward is given on
            // this tick only and never again in this round.
            session.state = MysteryBoxSession.GameState.SELECTED_RESULT
            session.revealTicks = 0

            val reward = session.boxRewards.getOrNull(session.selectedIndex)
            if (reward != null && !reward.method_7960()) {
                MysteryBoxEngine.giveRewardToPlayer(player, reward)
            } else {
                player.method_7353(
                    class_2561.method_43471("text.cobblemonminigames.mb.no_reward")
                        .method_27692(class_124.field_1080),
                    false
                )
            }

            // Starts the first display countdown, which processDisplayTick consumes while the
            // session is in SELECTED_RESULT.
            session.cooldownToClear = MysteryBoxEngine.SELECTED_REWARD_DISPLAY_DURATION_TICKS
            updateGUI()
        } else {
            // During the animation only the boxes change, so the buttons are not rebuilt each
            // tick.
            updateBoxes()
        }
    }

    /**
     * Handles two countdowns in a row. The first expiry moves SELECTED_RESULT to RESULT and starts
     * OTHER_BOXES_REVEAL_DURATION_TICKS. The second expiry resets the session back to idle.
     */
    private fun processDisplayTick() {
        session.cooldownToClear--
        if (session.cooldownToClear > 0) {
            return
        }

        if (session.state == MysteryBoxSession.GameState.SELECTED_RESULT) {
            session.state = MysteryBoxSession.GameState.RESULT
            session.cooldownToClear = MysteryBoxEngine.OTHER_BOXES_REVEAL_DURATION_TICKS
            updateGUI()
        } else if (session.state == MysteryBoxSession.GameState.RESULT) {
            session.reset()
            updateGUI()
        }
    }

    override fun onTick() {
        super.onTick()

        // REVEALING takes priority and skips the cooldown logic, since both share this tick and
        // only one countdown should advance at a time.
        if (session.state == MysteryBoxSession.GameState.REVEALING) {
            processRevealTick()
            return
        }

        if (session.cooldownToClear > 0) {
            processDisplayTick()
        }
    }

    override fun onAnyClick(index: Int, type: ClickType, action: class_1713?): Boolean {
        // Shift-clicked coins are accepted only while IDLE, so the coin count can't change during
        // a round.
        val canInsertCoin = session.state == MysteryBoxSession.GameState.IDLE
        // Returns true when the coin-slot helper consumed the click, which stops the default
        // handling; its callback refreshes the buttons so the play button reflects the new coin
        // count.
        if (ArcadeCoinSlot.handleInventoryShiftClick(player, session, index, size, type, canInsertCoin) {
                updateButtons()
            }
        ) {
            return true
        }
        return super.onAnyClick(index, type, action)
    }

    override fun onClick(index: Int, type: ClickType, action: class_1713?, element: GuiElementInterface?): Boolean {
        // Every slot except the coin slot goes to the normal element callbacks.
        if (index != COIN_SLOT) {
            return super.onClick(index, type, action, element)
        }

        return ArcadeCoinSlot.handleCoinSlotClick(player, session, type, action) {
            updateButtons()
        }
    }

    override fun onClose() {
        // The closed flag is set on the shared session, which outlives this GUI.
        session.closed = true
        // A home-button close forgets the last game, while any other close remembers Mystery Box
        // as the player's last game.
        if (returningHome) {
            SessionManager.clearLastGame(player.method_5667())
        } else {
            SessionManager.rememberLastGame(player.method_5667(), SessionManager.ArcadeGame.MYSTERY_BOX)
        }
        super.onClose()
    }
}
