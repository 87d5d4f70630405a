/*
 * Runs a three-reel slot machine in a layered menu for one player, keeping all game state in a
 * session fetched from SessionManager. A spin button checks the coin cost for its tier, builds
 * fresh reel strips in prepareSpin and deducts the coins. onTick redraws both layers every tick
 * and, while spinning, steps the reels that are still moving. The stop button halts reels left to
 * right; when none remain, completeSpin scores the grid with the stored tier, pays rewards and
 * sets a cooldown that ends in session.reset(). Closing the menu marks the session closed and
 * records or clears the last game.
 */
package com.talvario.cobblemonminigames.arcade.slotmachine.old

import com.talvario.cobblemonminigames.arcade.ArcadeCoinSlot
import com.talvario.cobblemonminigames.arcade.ArcadeInfoButton
import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.config.SlotMachineConfig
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

class SlotMachineGUI(serverPlayer: class_3222) : LayeredGui(class_3917.field_17327, serverPlayer, false) {

    companion object {
        // Slot positions for the 3x3 grid
        val SLOT_POSITIONS = arrayOf(
            intArrayOf(13, 14, 15),
            intArrayOf(22, 23, 24),
            intArrayOf(31, 32, 33)
        )

        // Line indicator positions (2 marks per line)
        val LINE_INDICATOR_SLOTS = intArrayOf(
            // Left column
            3, 12, 21, 30, 39,
            // Right column
            7, 16, 25, 34, 43
        )

        // Button slots
        const val HOME_SLOT = 49
        const val INFO_SLOT = 50
        const val COIN_SLOT = 10
        const val SPIN_SLOT_1 = 19
        const val SPIN_SLOT_2 = 28
        const val SPIN_SLOT_3 = 37
        const val STOP_BUTTON = 41

        // Custom font
        val CUSTOM_FONT = class_2960.method_60655("cobblemonminigames", "arcade_font")
    }

    /**
     * getOrCreate is given a new session as the default, and the result is cast, so a stored
     * session of another type makes this cast throw.
     */
    private val session: SlotMachineSession = SessionManager.getOrCreate(serverPlayer.method_5667(), SlotMachineSession()) as SlotMachineSession
    /**
     * Set only by the home button, and read by onClose to choose between clearing and remembering
     * the last game.
     */
    private var returningHome = false
    /**
     * Holds the spin tier (1 to 3) of the last spin button clicked, not a coin amount;
     * completeSpin passes it to the win check.
     */
    private var coinsPlayed = 1  // Track how many lines were bet (for win calculation)
    private val slotsLayer = Layer(6, 9)
    private val buttonsLayer = Layer(6, 9)

    /**
     * The buttons are placed before the layers are attached, then updateGUI rebuilds every button
     * except home and draws the grid and indicators from the session.
     */
    init {
        title = class_2561.method_43470("").method_10862(class_2583.field_24360.method_27704(CUSTOM_FONT))
        // Reset on every open, so a reopened menu starts at tier 1 even if the session itself
        // carries over.
        coinsPlayed = 1
        setupButtons()
        addLayer(slotsLayer, 0, 0).apply { setZIndex(0) }
        // A higher z index than the slots layer, so the controls draw above it.
        addLayer(buttonsLayer, 0, 0).apply { setZIndex(1) }
        updateGUI()
    }

    // ========== BUTTON SETUP ==========

    private fun setupButtons() {
        // The only place the home button is set; updateButtons leaves it alone because its look
        // never depends on session state.
        buttonsLayer.setSlot(COIN_SLOT, createCoinButton())
        buttonsLayer.setSlot(SPIN_SLOT_1, createSpinButton(1))
        buttonsLayer.setSlot(SPIN_SLOT_2, createSpinButton(2))
        buttonsLayer.setSlot(SPIN_SLOT_3, createSpinButton(3))
        buttonsLayer.setSlot(HOME_SLOT, createHomeButton())
        buttonsLayer.setSlot(STOP_BUTTON, createStopButton())
        buttonsLayer.setSlot(INFO_SLOT, createInfoButton())
    }

    private fun createCoinButton(): GuiElementBuilder {
        return ArcadeCoinSlot.createButton(session)
    }

    /**
     * Builds one of three states from the session at build time: spinning, affordable or
     * unaffordable. Callbacks capture that state, so updateButtons must rebuild the element
     * whenever coins or spinning change.
     */
    private fun createSpinButton(lineSelection: Int): GuiElementBuilder {
        return GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get()).apply {
            setCustomModelData(21)
            
            // Cost scales with the tier, e.g. a configured cost of 2 and tier 3 gives 6 coins.
            val actualCost = SlotMachineConfig.getCoinToPlay() * lineSelection
            // The selected tier is named in field_1060 and shows the click_spin hint; the other
            // affordable tiers use field_1054.
            val isSelected = coinsPlayed == lineSelection
            
            if (session.spinning) {
                // Disabled state
                setName(class_2561.method_43471("text.cobblemonminigames.spinning").method_27695(class_124.field_1061, class_124.field_1067))
                addLoreLine(class_2561.method_43470(""))
                addLoreLine(class_2561.method_43471("text.cobblemonminigames.please_wait").method_27692(class_124.field_1080))
                setCallback { _, clickType, _ ->
                    if (clickType == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            } else if (session.coinCount >= actualCost) {
                // Enabled state
                val lineText = when(lineSelection) {
                    1 -> "text.cobblemonminigames.slot.1_line"
                    2 -> "text.cobblemonminigames.slot.3_lines"
                    else -> "text.cobblemonminigames.slot.5_lines"
                }
                // Picks the plural key for any cost above 1.
                val key = if (actualCost > 1) "text.cobblemonminigames.slot.coins_lines" else "text.cobblemonminigames.slot.coin_line"
                val titleText = class_2561.method_43469(key, actualCost, class_2561.method_43471(lineText))
                val color = if (isSelected) class_124.field_1060 else class_124.field_1054
                setName(titleText.method_27695(color, class_124.field_1067))
                
                addLoreLine(class_2561.method_43470(""))
                addLoreLine(
                    class_2561.method_43471("text.cobblemonminigames.slot.cost").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43469(if (actualCost > 1) "text.cobblemonminigames.slot.coins_value" else "text.cobblemonminigames.slot.coin_value", actualCost).method_27692(class_124.field_1065))
                )
                addLoreLine(
                    class_2561.method_43471("text.cobblemonminigames.slot.lines").method_27692(class_124.field_1080)
                        .method_10852(class_2561.method_43471(lineText).method_27692(class_124.field_1075))
                )
                if (isSelected) {
                    addLoreLine(class_2561.method_43470(""))
                    addLoreLine(class_2561.method_43471("text.cobblemonminigames.click_spin").method_27692(class_124.field_1060))
                }
                
                // The click re-checks spinning and coins because the element may have been built
                // before those changed. coinsPlayed is set before prepareSpin, and coins are taken
                // only when prepareSpin returns true.
                setCallback { _, clickType, _ ->
                    if (clickType == ClickType.MOUSE_LEFT && !session.spinning && session.coinCount >= actualCost) {
                        coinsPlayed = lineSelection
                        
                        if (prepareSpin()) {
                            session.coinCount -= actualCost  // Deduct coins
                            player.method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                            updateButtons()
                            updateSlots()
                        }
                    }
                }
            } else {
                // Disabled state
                val key = if (actualCost > 1) "text.cobblemonminigames.slot.coins_title" else "text.cobblemonminigames.slot.coin_title"
                setName(class_2561.method_43469(key, actualCost).method_27695(class_124.field_1061, class_124.field_1067))
                addLoreLine(class_2561.method_43470(""))
                addLoreLine(class_2561.method_43469(if (actualCost == 1) "text.cobblemonminigames.need_coin" else "text.cobblemonminigames.need_coins", actualCost).method_27692(class_124.field_1061))
                setCallback { _, clickType, _ ->
                    if (clickType == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
        }
    }

    /**
     * Targets the first reel still spinning, so reels always stop left, then center, then right.
     */
    private fun createStopButton(): GuiElementBuilder {
        return GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get()).apply {
            setCustomModelData(22)
            
            val reelToStop = session.spinningReels.indexOfFirst { it }
            if (reelToStop != -1) {
                val reelKey =when(reelToStop) {
                    0 -> "text.cobblemonminigames.slot.reel_left"
                    1 -> "text.cobblemonminigames.slot.reel_center"
                    else -> "text.cobblemonminigames.slot.reel_right"
                }
                setName(class_2561.method_43469("text.cobblemonminigames.slot.stop_reel", class_2561.method_43471(reelKey)).method_27695(class_124.field_1054, class_124.field_1067))
                
                addLoreLine(class_2561.method_43470(""))
                addLoreLine(class_2561.method_43469("text.cobblemonminigames.slot.click_stop_reel", class_2561.method_43471(reelKey)).method_27692(class_124.field_1060))
                setCallback { _, clickType, _ ->
                    if (clickType == ClickType.MOUSE_LEFT) {
                        // The reel is found again at click time instead of using reelToStop, so an
                        // element built before the last stop still halts the reel that is actually
                        // next.
                        val currentReel = session.spinningReels.indexOfFirst { it }
                        if (currentReel != -1) {
                            player.method_17356(ModSounds.ACTION_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                            stopReel(currentReel)
                        }
                    }
                }
            } else if (session.spinning) {
                // All reels stopped, checking
                setName(class_2561.method_43471("text.cobblemonminigames.slot.all_stopped").method_27692(class_124.field_1080))
                addLoreLine(class_2561.method_43470(""))
                addLoreLine(class_2561.method_43471("text.cobblemonminigames.slot.checking_results").method_27692(class_124.field_1063))
                setCallback { _, clickType, _ ->
                    if (clickType == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            } else {
                // Idle
                setName(class_2561.method_43471("text.cobblemonminigames.slot.stop_idle").method_27692(class_124.field_1063))
                addLoreLine(class_2561.method_43470(""))
                addLoreLine(class_2561.method_43471("text.cobblemonminigames.slot.spin_to_play").method_27692(class_124.field_1080))
                setCallback { _, clickType, _ ->
                    if (clickType == ClickType.MOUSE_LEFT) {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
        }
    }

    private fun createHomeButton(): GuiElementBuilder {
        return GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get()).apply {
            setCustomModelData(8)
            setName(class_2561.method_43471("text.cobblemonminigames.home").method_27692(class_124.field_1060))
            setCallback { _, clickType, _ ->
                if (clickType == ClickType.MOUSE_LEFT) {
                    // Leaving is refused during a spin. returningHome is set before
                    // openHomeAfterClick so that onClose, when it runs, clears the last game
                    // rather than remembering it.
                    if (!session.spinning) {
                        player.method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                        returningHome = true
                        SessionManager.openHomeAfterClick(player)
                    } else {
                        player.method_17356(ModSounds.DISABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                    }
                }
            }
        }
    }

    private fun createInfoButton(): GuiElementBuilder {
        // The first info line is filled in with the configured cost per play.
        return ArcadeInfoButton.create(
            "text.cobblemonminigames.slot.title",
            listOf(
                class_2561.method_43469("text.cobblemonminigames.slot.info.1", SlotMachineConfig.getCoinToPlay()),
                class_2561.method_43471("text.cobblemonminigames.slot.info.2"),
                class_2561.method_43471("text.cobblemonminigames.slot.info.3"),
                class_2561.method_43471("text.cobblemonminigames.slot.info.4")
            )
        )
    }

    // ========== UI UPDATE ==========

    private fun updateGUI() {
        updateButtons()
        updateSlots()
    }

    /**
     * Rebuilds every control except home so each callback captures the current coins, spin state
     * and tier.
     */
    private fun updateButtons() {
        buttonsLayer.setSlot(COIN_SLOT, createCoinButton())
        buttonsLayer.setSlot(SPIN_SLOT_1, createSpinButton(1))
        buttonsLayer.setSlot(SPIN_SLOT_2, createSpinButton(2))
        buttonsLayer.setSlot(SPIN_SLOT_3, createSpinButton(3))
        buttonsLayer.setSlot(STOP_BUTTON, createStopButton())
        buttonsLayer.setSlot(INFO_SLOT, createInfoButton())
    }

    /**
     * Writes all nine grid cells and then the ten indicator slots on the slots layer.
     */
    private fun updateSlots() {
        // Update main slots
        for (row in 0..2) {
            for (col in 0..2) {
                val slotIndex = SLOT_POSITIONS[row][col]
                val builder = createSlotBuilder(row, col)
                slotsLayer.setSlot(slotIndex, builder)
            }
        }
        
        // Update line indicators
        updateLineIndicators()
    }

    /**
     * The session stores reels as [col][row] while the grid is [row][col], hence the swapped
     * index. An empty cell shows model data 1 with an empty name.
     */
    private fun createSlotBuilder(row: Int, col: Int): GuiElementBuilder {
        val symbol = session.reels[col][row]

        return if (symbol != null) {
            GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get()).apply {
                setCustomModelData(symbol.customModelData)
                setName(class_2561.method_43470(symbol.displayName).method_27692(class_124.field_1068))
            }
        } else {
            GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get()).apply {
                setCustomModelData(1)
                setName(class_2561.method_43473())
            }
        }
    }

    /**
     * Lit slots are the union of the marks of every winning line; all ten indicators are rewritten
     * on each call, so lines cleared from the session switch off.
     */
    private fun updateLineIndicators() {
        // Determine which lines are winning from session data
        // and compute the corresponding indicator slots
        val wonIndicatorSlots = session.winningLines
            .flatMap { getIndicatorSlotsForLine(it.positions).toList() }
            .toSet()
        
        // Update all indicator slots
        for (slotIndex in LINE_INDICATOR_SLOTS) {
            val isLineWon = slotIndex in wonIndicatorSlots
            slotsLayer.setSlot(slotIndex, createLineIndicatorBuilder(isLineWon))
        }
    }
    
    /**
     * Get the indicator slots to light up for a given line
     */
    private fun getIndicatorSlotsForLine(positions: List<Pair<Int, Int>>): IntArray {
        // Horizontal row 0: marks on either side
        val h0Pos = setOf(0 to 0, 0 to 1, 0 to 2)
        val h0Ind = intArrayOf(12, 16)

        // Horizontal row 1: marks on either side
        val h1Pos = setOf(1 to 0, 1 to 1, 1 to 2)
        val h1Ind = intArrayOf(21, 25)

        // Horizontal row 2: marks on either side
        val h2Pos = setOf(2 to 0, 2 to 1, 2 to 2)
        val h2Ind = intArrayOf(30, 34)

        // Diagonal (0,0), (1,1), (2,2)
        val d1Pos = setOf(0 to 0, 1 to 1, 2 to 2)
        val d1Ind = intArrayOf(3, 43)

        // Diagonal (2,0), (1,1), (0,2)
        val d2Pos = setOf(2 to 0, 1 to 1, 0 to 2)
        val d2Ind = intArrayOf(39, 7)

        return when (positions.toSet()) {
            h0Pos -> h0Ind
            h1Pos -> h1Ind
            h2Pos -> h2Ind
            d1Pos -> d1Ind
            d2Pos -> d2Ind
            else -> intArrayOf()
        }
    }

    private fun createLineIndicatorBuilder(isWon: Boolean): GuiElementBuilder {
        return GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get()).apply {
            // Model data 40 for a lit mark, 39 for an unlit one.
            setCustomModelData(if (isWon) 40 else 39)
            setName(class_2561.method_43473())
        }
    }

    // ========== GAME LOGIC ==========

    private fun prepareSpin(): Boolean {
        if (session.spinning) return false

        val world = player.method_51469()
        val reelLength = 20

        for (col in 0..2) {
            session.reelStrips[col] = SlotMachineEngine.generateReelStrip(world, reelLength)
            session.reelPositions[col] = 0
            val strip = session.reelStrips[col]
            for (row in 0..2) {
                // The modulo repeats symbols when a strip is shorter than three; a strip must not
                // be empty or the modulo throws.
                session.reels[col][row] = strip[row % strip.size]
            }
        }

        session.spinningReels = BooleanArray(3) { true }
        session.elapsedTicks = 0
        session.spinning = true
        // Clearing the previous wins here turns their indicators off as soon as the new spin is
        // drawn.
        session.winningLines = emptyList()

        // Update display after starting spin
        updateSlots()

        return true
    }

    /**
     * A reel already stopped is ignored, so repeated clicks have no effect. The reel keeps the
     * symbols it shows at that moment, and stopping the last one scores the spin.
     */
    private fun stopReel(reelIndex: Int) {
        if (!session.spinningReels[reelIndex]) return

        session.spinningReels[reelIndex] = false
        updateSlots()
        updateButtons() // Update to show next reel stop button

        if (session.spinningReels.none { it }) {
            completeSpin()
        }
    }

    /**
     * Reels move only on even tick counts, one step every two ticks. Example with 20 symbols:
     * position 19 becomes (19+1)%20 = 0 and rows show strip[0], strip[1], strip[2].
     */
    private fun processAnimationTick() {
        session.elapsedTicks++
        if (session.elapsedTicks % 2 != 0) return

        for (col in 0..2) {
            if (session.spinningReels[col]) {
                val strip = session.reelStrips[col]
                val stripSize = strip.size

                session.reelPositions[col] = (session.reelPositions[col] + 1) % stripSize
                val pos = session.reelPositions[col]

                for (row in 0..2) {
                    session.reels[col][row] = strip[(pos + row) % stripSize]
                }

                // Played once per reel that moved, so up to three times per step.
                player.method_17356(ModSounds.TICK_SOUND.get(), class_3419.field_15250, 0.3f, 1f)
            }
        }
    }

    private fun completeSpin() {
        // Cleared before scoring so the rebuilt buttons show the idle and spin states again.
        session.spinning = false
        
        // Check for wins considering bet size
        val winningLines = SlotMachineEngine.checkWinningLines(session, coinsPlayed)
        session.winningLines = winningLines
        val world = player.method_51469()

        if (winningLines.isNotEmpty()) {
            // Process all winning lines and give rewards for each
            for (winningLine in winningLines) {
                // Each winning line is paid on its own, so several lines in one spin give several
                // rewards.
                SlotMachineEngine.giveRewardToPlayer(player, world, winningLine)
            }
            // Counted down one per tick in onTick before the session resets: 60 ticks after a win,
            // 20 after a loss.
            session.cooldownToClear = 60 // Longer cooldown after a win
        } else {
            player.method_7353(class_2561.method_43471("text.cobblemonminigames.slot.no_luck").method_27692(class_124.field_1080), false)
            session.cooldownToClear = 20
        }

        updateButtons()
        updateSlots() // Update to show winning line indicators
    }

    /**
     * Both layers are redrawn before the animation step, so a reel move shows on the following
     * tick. When idle, the cooldown counts down and reset() runs on every tick where it is exactly
     * 0; a negative value skips both.
     */
    override fun onTick() {
        super.onTick()
        updateSlots()
        updateButtons()
        if (session.spinning) {
            processAnimationTick()
        } else if (session.cooldownToClear > 0) {
            session.cooldownToClear--
        } else if (session.cooldownToClear == 0) {
            session.reset()
        }
    }

    /**
     * Shift-clicks are offered to ArcadeCoinSlot first; when it reports the click handled, the
     * default handling is skipped and the buttons are rebuilt through the callback.
     */
    override fun onAnyClick(index: Int, type: ClickType, action: class_1713?): Boolean {
        if (ArcadeCoinSlot.handleInventoryShiftClick(
            player,
            session,
            index,
            this.size,
            type,
            true,
            { updateButtons() }
            )
        ) return true

        return super.onAnyClick(index, type, action)
    }

    override fun onClick(index: Int, type: ClickType, action: class_1713?, element: GuiElementInterface?): Boolean {
        // Only the coin slot is routed to ArcadeCoinSlot; every other index keeps the default
        // click handling.
        if (index != COIN_SLOT) return super.onClick(index, type, action, element)

        return ArcadeCoinSlot.handleCoinSlotClick(
            player,
            session,
            type,
            action,
            { updateButtons() }
        )
    }

    override fun onClose() {
        // The session is flagged closed on every close, whichever way the menu was left.
        session.closed = true
        // A home-button exit clears the remembered game; any other close records the slot machine
        // as the last game.
        if (returningHome) SessionManager.clearLastGame(player.method_5667())
        else SessionManager.rememberLastGame(player.method_5667(), SessionManager.ArcadeGame.SLOT_MACHINE)
        super.onClose()
    }
}
