/*
 * Runs a per-player roulette window: a ring of reward cells drawn on one layer, with coin, spin,
 * home and info buttons on a layer above it. Pressing spin with enough coins in the session makes
 * prepareSpin choose a winning cell and fill every cell with a generated reward, and only then
 * charges the coins. Each tick, onTick redraws both layers and then advances the eased spin
 * animation, counts down the post-spin cooldown, or resets the session once that cooldown reaches
 * zero. When the animation ends, completeSpin gives the winning reward to the player or reports
 * that there is none. All spin state lives in the session object, not in the GUI.
 */
package com.talvario.cobblemonminigames.arcade.roulette

import com.talvario.cobblemonminigames.arcade.ArcadeCoinSlot
import com.talvario.cobblemonminigames.arcade.ArcadeInfoButton
import com.talvario.cobblemonminigames.arcade.ArcadeRewardDisplay
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.RouletteConfig
import com.talvario.cobblemonminigames.lib.sgui.api.ClickType
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementBuilder
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementInterface
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.Layer
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.LayeredGui
import com.talvario.cobblemonminigames.mods.ModItems
import com.talvario.cobblemonminigames.mods.ModSounds
import kotlin.math.PI
import kotlin.math.sin
import net.minecraft.class_124
import net.minecraft.class_1713
import net.minecraft.class_1802
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3917

class RouletteGUI(serverPlayer: class_3222) :
    LayeredGui(class_3917.field_17327, serverPlayer, false) {


    companion object {
        // Slot positions
        const val COIN_SLOT = 10
        const val SPIN_SLOT_1 = 28
        const val HOME_SLOT = 49
        const val INFO_SLOT = 50

        // Roulette configuration
        val SPIN_DURATION_TICKS = 100 // 5 secondi totali
        val FULL_SPINS = 4 // Numero di giri completi
        /**
         * Cell order around the 9-column grid, clockwise: row 0 columns 3 to 7, down column 7 to
         * row 3, back along row 3 to column 3, then up column 3. Its 14 entries set the number of
         * rewards and the modulus used by the animation.
         */
        val ROULETTE_SLOTS = intArrayOf(3, 4, 5, 6, 7, 16, 25, 34, 33, 32, 31, 30, 21, 12)

        // Custom font for title
        val CUSTOM_FONT: class_2960 = class_2960.method_60655("cobblemonminigames", "arcade_font")
    }

    /**
     * Looked up by the player's method_5667() id, so the reward list, coins and animation progress
     * are read from and written to the session rather than kept in this window.
     */
    private val session: RouletteSession = SessionManager.getOrCreate(serverPlayer.method_5667(), RouletteSession()) as RouletteSession
    /**
     * Set only by the home button, so onClose can tell a return to the arcade home from any other
     * close.
     */
    private var returningHome = false

    private val rouletteLayer: Layer
    private val buttonsLayer: Layer

    init {
        // An empty text carrying the custom font; the visible title comes from that font's
        // styling.
        this.title = class_2561.method_43470("").method_10862(class_2583.field_24360.method_27704(CUSTOM_FONT))

        rouletteLayer = Layer(6, 9)
        buttonsLayer = Layer(6, 9)
        setupButtons()

        // The buttons layer gets the higher zIndex, so wherever a slot is set on both layers, the
        // button is the element shown.
        addLayer(rouletteLayer, 0, 0).zIndex = 0
        addLayer(buttonsLayer, 0, 0).zIndex = 1

        updateGUI()
    }

    private fun setupButtons() {
        buttonsLayer.setSlot(COIN_SLOT, createCoinButton())
        buttonsLayer.setSlot(SPIN_SLOT_1, createSpinButton())
        buttonsLayer.setSlot(HOME_SLOT, createHomeButton())
        buttonsLayer.setSlot(INFO_SLOT, createInfoButton())
    }

    private fun createCoinButton() = ArcadeCoinSlot.createButton(session)

    private fun createSpinButton(): GuiElementBuilder {
        val builder = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
            .setCustomModelData(21)

        // Branch order matters: a running spin always shows the disabled "spinning" button, even
        // if the session holds enough coins for another play.
        when {
            session.spinning -> {
                builder.setName(class_2561.method_43471("text.cobblemonminigames.spinning")
                    .method_27695(class_124.field_1061, class_124.field_1067))
                builder.addLoreLine(class_2561.method_43470(""))
                builder.addLoreLine(class_2561.method_43471("text.cobblemonminigames.please_wait").method_27692(class_124.field_1080))
                builder.setCallback { _, clickType, _ ->
                    if (clickType == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
            session.coinCount >= RouletteConfig.getCoinToPlay() -> {
                val coinsNeeded = RouletteConfig.getCoinToPlay()
                builder.setName(class_2561.method_43471("text.cobblemonminigames.spin")
                    .method_27695(class_124.field_1060, class_124.field_1067))
                builder.addLoreLine(class_2561.method_43470(""))
                builder.addLoreLine(
                    class_2561.method_43471("text.cobblemonminigames.cost").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43469("text.cobblemonminigames.x_coin", coinsNeeded).method_27692(class_124.field_1065))
                )
                builder.addLoreLine(class_2561.method_43470(""))
                builder.addLoreLine(class_2561.method_43471("text.cobblemonminigames.click_spin").method_27692(class_124.field_1060))
                // The conditions are checked again at click time because the button may have been
                // built before a spin started or coins were spent.
                builder.setCallback { _, clickType, _ ->
                    if (clickType == ClickType.MOUSE_LEFT && !session.spinning && session.coinCount >= RouletteConfig.getCoinToPlay()) {
                        val started = prepareSpin()
                        if (started) {
                            // Coins are taken only after prepareSpin reports it started, so a
                            // refused spin costs nothing.
                            session.coinCount -= RouletteConfig.getCoinToPlay()
                            player.method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                            updateButtons()
                            updateRoulette()
                        }
                    }
                }
            }
            else -> {
                val coinsNeeded = RouletteConfig.getCoinToPlay()
                builder.setName(class_2561.method_43471("text.cobblemonminigames.need_coins_title")
                    .method_27695(class_124.field_1061, class_124.field_1067))
                builder.addLoreLine(class_2561.method_43470(""))
                // A cost of exactly 1 picks the singular translation key; any other value,
                // including 0, uses the plural key.
                builder.addLoreLine(
                    class_2561.method_43469(
                        if (coinsNeeded == 1) "text.cobblemonminigames.need_coin" else "text.cobblemonminigames.need_coins",
                        coinsNeeded
                    ).method_27692(class_124.field_1061)
                )
                builder.addLoreLine(class_2561.method_43470(""))
                builder.addLoreLine(class_2561.method_43471("text.cobblemonminigames.insert_coin_to_spin").method_27692(class_124.field_1080))
                builder.setCallback { _, clickType, _ ->
                    if (clickType == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
        }
        return builder
    }

    private fun updateGUI() {
        updateButtons()
        updateRoulette()
    }

    /**
     * Rebuilds everything except the home button, whose content does not depend on session state;
     * it is also handed to the coin-slot helpers as their refresh callback.
     */
    internal fun updateButtons() {
        buttonsLayer.setSlot(COIN_SLOT, createCoinButton())
        buttonsLayer.setSlot(SPIN_SLOT_1, createSpinButton())
        buttonsLayer.setSlot(INFO_SLOT, createInfoButton())
    }

    private fun updateRoulette() {
        ROULETTE_SLOTS.forEachIndexed { slotIndex, guiSlot ->
            val builder = createRouletteSlotBuilder(slotIndex)
            rouletteLayer.setSlot(guiSlot, builder)
        }
    }

    private fun createRouletteSlotBuilder(slotIndex: Int): GuiElementBuilder {
        // Before the first spin, or whenever the reward list is shorter than the ring, a cell
        // falls back to a bare element with no name or callback.
        return if (session.SlotItemStack.isNotEmpty() && slotIndex < session.SlotItemStack.size) {
            val reward = session.SlotItemStack[slotIndex]

            // A reward whose method_7960() is true is drawn as the no-reward model rather than as
            // the item.
            val builder = if (reward.method_7960()) {
                GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
                    .setCustomModelData(1)
                    .setName(class_2561.method_43471("text.cobblemonminigames.no_reward").method_27692(class_124.field_1063))
            } else {
                ArcadeRewardDisplay.createRewardBuilder(reward, glowItems = slotIndex == session.currentAnimationIndex)
            }

            // The highlighted cell glows both through the reward display helper and through this
            // direct glow() call; highlighted no-reward cells never glow.
            if (slotIndex == session.currentAnimationIndex && !reward.method_7960()) {
                builder.glow()
            }
            builder
        } else {
            GuiElementBuilder(class_1802.field_8162)
        }
    }

    private fun createHomeButton(): GuiElementBuilder {
        val builder = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get()).setCustomModelData(8)
        builder.setName(class_2561.method_43471("text.cobblemonminigames.home")
            .method_27692(class_124.field_1060))

        builder.setCallback { _, clickType, _ ->
            if (clickType == ClickType.MOUSE_LEFT) {
                // Leaving is refused while the wheel turns, so the spin always finishes inside
                // this window.
                if (!session.spinning) {
                    player.method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    // Set before asking SessionManager to open home, so that when this window then
                    // closes it clears the remembered game instead of saving it.
                    returningHome = true
                    SessionManager.openHomeAfterClick(player)
                } else {
                    player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                }
            }
        }
        return builder
    }

    private fun createInfoButton() = ArcadeInfoButton.create(
        titleKey = "text.cobblemonminigames.roulette.title",
        loreLines = listOf(
            class_2561.method_43469("text.cobblemonminigames.roulette.info.1", RouletteConfig.getCoinToPlay()),
            class_2561.method_43471("text.cobblemonminigames.roulette.info.2"),
            class_2561.method_43471("text.cobblemonminigames.roulette.info.3")
        )
    )

    /**
     * Starts fast and slows to a stop; input outside 0..1 is clamped, and t = 0.5 gives about
     * 0.707.
     */
    private fun easeOutSine(t: Float): Float {
        val x = t.coerceIn(0f, 1f)
        return sin(x * (PI.toFloat() / 2f))
    }

    private fun processAnimationTick() {
        // Worked example with a winner at index 5: totalDistance is 4 * 14 + 5 = 61. At tick 50,
        // progress 0.5 eases to 0.707, position 43.1, cell 43 % 14 = 1. At tick 100, progress 1
        // gives 61, and 61 % 14 = 5, the winner.
        session.elapsedTicks++
        val progress = session.elapsedTicks / SPIN_DURATION_TICKS.toFloat()
        val easedProgress = easeOutSine(progress)
        val currentPosition = easedProgress * session.totalDistance
        val newSlotIndex = currentPosition.toInt() % ROULETTE_SLOTS.size

        session.currentAnimationIndex = newSlotIndex

        // The tick sound plays once per change of cell, not once per tick, so it slows down along
        // with the wheel.
        if (newSlotIndex != session.lastSoundPlayedSlot) {
            session.lastSoundPlayedSlot = newSlotIndex
            player.method_17356(ModSounds.TICK_SOUND.get(), class_3419.field_15250, 1f, 1f)
        }

        // At the final tick the highlight is pinned to the winner, so a float rounding of 61.0
        // down to 60 could not leave the wheel on the wrong cell.
        if (session.elapsedTicks >= SPIN_DURATION_TICKS) {
            session.currentAnimationIndex = session.winnerSlotIndex
            completeSpin()
        }
    }

    private fun prepareSpin(): Boolean {
        if (session.spinning) return false

        val level = player.method_51469()
        val totalSlots = ROULETTE_SLOTS.size

        // The winner is drawn before the rewards are generated. Because the list then gets exactly
        // one reward per ring cell, the index is always a valid position in it.
        session.winnerSlotIndex = level.field_9229.method_43048(totalSlots)
        session.SlotItemStack.clear()
        for (i in 0 until totalSlots) {
            session.SlotItemStack.add(RouletteEngine.generateRandomReward(player, level, session))
        }
        // The winning reward is captured now, so completeSpin pays out exactly what the player saw
        // in that cell.
        session.winnerReward = session.SlotItemStack[session.winnerSlotIndex]

        // Four full laps plus the winner's offset, so the eased position ends precisely on the
        // winning cell.
        session.totalDistance = FULL_SPINS * totalSlots + session.winnerSlotIndex
        session.elapsedTicks = 0
        session.lastSoundPlayedSlot = -1
        session.spinning = true
        session.currentAnimationIndex = 0

        return true
    }

    private fun completeSpin() {
        val reward = session.winnerReward

        // A missing reward is handled the same way as one whose method_7960() is true: the player
        // gets the no-reward message.
        if (reward != null && !reward.method_7960()) {
            RouletteEngine.giveRewardToPlayer(player, reward)
        } else {
            player.method_7353(
                class_2561.method_43471("text.cobblemonminigames.no_reward").method_27692(class_124.field_1080),
                false
            )
        }

        // The result stays on display for 40 ticks before onTick resets the session. The
        // generation counter is zeroed, and spinning is cleared last.
        session.cooldownToClear = 40
        session.pokemonGeneratedCount = 0
        session.spinning = false
    }

    override fun onTick() {
        super.onTick()
        // Both layers are redrawn before the animation advances, so each frame shows the state
        // left by the previous tick.
        updateRoulette()
        updateButtons()

        // A running spin takes precedence over the cooldown. A negative cooldown matches no
        // branch, so nothing happens on that tick.
        when {
            session.spinning -> processAnimationTick()
            session.cooldownToClear > 0 -> session.cooldownToClear--
            session.cooldownToClear == 0 -> session.reset()
        }
    }

    override fun onAnyClick(index: Int, type: ClickType, action: class_1713?): Boolean {
        // Shift-clicks on inventory slots are offered to the coin-slot helper first; when it
        // reports them handled, the default handling is skipped.
        if (ArcadeCoinSlot.handleInventoryShiftClick(player, session, index, size, type, true, ::updateButtons)) {
            return true
        }
        return super.onAnyClick(index, type, action)
    }

    override fun onClick(index: Int, type: ClickType, action: class_1713?, element: GuiElementInterface?): Boolean {
        // Only the coin slot is routed to the coin helper; every other slot, including the
        // buttons, goes through the normal element callbacks.
        if (index != COIN_SLOT) {
            return super.onClick(index, type, action, element)
        }

        return ArcadeCoinSlot.handleCoinSlotClick(player, session, type, action, ::updateButtons)
    }

    override fun onClose() {
        session.closed = true
        // Leaving through home forgets the last game; any other close remembers the roulette so it
        // can be reopened.
        if (returningHome) {
            SessionManager.clearLastGame(player.method_5667())
        } else {
            SessionManager.rememberLastGame(player.method_5667(), SessionManager.ArcadeGame.ROULETTE)
        }
        super.onClose()
    }
}
