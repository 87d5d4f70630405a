/*
 * Builds the arcade's game-selection menu as a layered GUI holding a single 6 by 9 layer of
 * buttons. Construction sets a title drawn in a custom font, adds the layer and fills it. Each of
 * six games gets three slots that share its name and action, and a left click on any of them plays
 * a sound and hands the player to SessionManager.openGameAfterClick.
 */
package com.talvario.cobblemonminigames.arcade.home.old

import com.talvario.cobblemonminigames.arcade.SessionManager
import com.talvario.cobblemonminigames.lib.sgui.api.ClickType
import com.talvario.cobblemonminigames.lib.sgui.api.elements.GuiElementBuilder
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.Layer
import com.talvario.cobblemonminigames.lib.sgui.api.gui.layered.LayeredGui
import com.talvario.cobblemonminigames.mods.ModItems
import com.talvario.cobblemonminigames.mods.ModSounds
import net.minecraft.class_2561
import net.minecraft.class_2583
import net.minecraft.class_2960
import net.minecraft.class_3222
import net.minecraft.class_3419
import net.minecraft.class_3917

class HomeGUI(serverPlayer: class_3222) :
    LayeredGui(class_3917.field_17327, serverPlayer, false) {

    companion object {
        /**
         * Resource id used only to style the menu title.
         */
        val CUSTOM_FONT: class_2960 = class_2960.method_60655("cobblemonminigames", "arcade_font")

        // Game selection buttons
        const val ROULETTE_BUTTON_1 = 3
        const val ROULETTE_BUTTON_2 = 4
        const val ROULETTE_BUTTON_3 = 5

        /**
         * Each game's group starts nine slots after the previous one, so with nine slots per row
         * the six games fill consecutive rows, each in columns 3 to 5 (for example 21 = 2*9 + 3).
         */
        const val SLOT_MACHINE_BUTTON_1 = 12
        const val SLOT_MACHINE_BUTTON_2 = 13
        const val SLOT_MACHINE_BUTTON_3 = 14

        const val HIGHER_LOWER_BUTTON_1 = 21
        const val HIGHER_LOWER_BUTTON_2 = 22
        const val HIGHER_LOWER_BUTTON_3 = 23

        const val MYSTERY_BOX_BUTTON_1 = 30
        const val MYSTERY_BOX_BUTTON_2 = 31
        const val MYSTERY_BOX_BUTTON_3 = 32

        const val MEMORY_MATCH_BUTTON_1 = 39
        const val MEMORY_MATCH_BUTTON_2 = 40
        const val MEMORY_MATCH_BUTTON_3 = 41

        const val BLOCK_STACKER_BUTTON_1 = 48
        const val BLOCK_STACKER_BUTTON_2 = 49
        const val BLOCK_STACKER_BUTTON_3 = 50
    }

    private val buttonsLayer: Layer

    /**
     * buttonsLayer must be assigned before updateGUI runs, since updateButtons writes every button
     * into it.
     */
    init {
        setTitle(
            class_2561.method_43470("§f\uF808\uE000")
                .method_10862(class_2583.field_24360.method_27704(CUSTOM_FONT))
        )

        buttonsLayer = Layer(6, 9)
        this.addLayer(buttonsLayer, 0, 0).setZIndex(0)

        updateGUI()
    }

    /**
     * Rewrites all eighteen button slots, so calling it again replaces each slot with a freshly
     * built element.
     */
    fun updateGUI() {
        updateButtons()
    }

    private fun updateButtons() {
        setGameButton(ROULETTE_BUTTON_1, ROULETTE_BUTTON_2, ROULETTE_BUTTON_3, "text.cobblemonminigames.roulette.title", SessionManager.ArcadeGame.ROULETTE, 41)
        setGameButton(SLOT_MACHINE_BUTTON_1, SLOT_MACHINE_BUTTON_2, SLOT_MACHINE_BUTTON_3, "text.cobblemonminigames.slot.title", SessionManager.ArcadeGame.SLOT_MACHINE, 42)
        setGameButton(HIGHER_LOWER_BUTTON_1, HIGHER_LOWER_BUTTON_2, HIGHER_LOWER_BUTTON_3, "text.cobblemonminigames.hl.title", SessionManager.ArcadeGame.HIGHER_LOWER, 43)
        setGameButton(MYSTERY_BOX_BUTTON_1, MYSTERY_BOX_BUTTON_2, MYSTERY_BOX_BUTTON_3, "text.cobblemonminigames.mb.title", SessionManager.ArcadeGame.MYSTERY_BOX, 44)
        setGameButton(MEMORY_MATCH_BUTTON_1, MEMORY_MATCH_BUTTON_2, MEMORY_MATCH_BUTTON_3, "text.cobblemonminigames.mm.title", SessionManager.ArcadeGame.MEMORY_MATCH, 45)
        setGameButton(BLOCK_STACKER_BUTTON_1, BLOCK_STACKER_BUTTON_2, BLOCK_STACKER_BUTTON_3, "text.cobblemonminigames.block_stacker.title", SessionManager.ArcadeGame.BLOCK_STACKER, 46)
    }

    /**
     * Only button1 gets the game-specific customModelData1 (41 for roulette up to 46 for block
     * stacker); button2 and button3 fall back to the default of 1, while all three share the same
     * name and click action.
     */
    private fun setGameButton(button1: Int, button2: Int, button3: Int, titleKey: String, game: SessionManager.ArcadeGame, customModelData1: Int) {
        buttonsLayer.setSlot(button1, createButton(titleKey, game, customModelData1))
        buttonsLayer.setSlot(button2, createButton(titleKey, game))
        buttonsLayer.setSlot(button3, createButton(titleKey, game))
    }

    private fun createButton(
        titleKey: String,
        game: SessionManager.ArcadeGame,
        customModelData: Int = 1
    ): GuiElementBuilder {
        // A new builder is made per call, so no two slots share an element.
        val builder = GuiElementBuilder(ModItems.ARCADE_BLOCK_ITEM.get())
        builder.setCustomModelData(customModelData)
        builder.setName(class_2561.method_43471(titleKey))
        // Only a left click reacts; every other click type is ignored.
        builder.setCallback { _, clickType, _ ->
            if (clickType == ClickType.MOUSE_LEFT) {
                // The sound plays before the game is opened.
                getPlayer().method_17356(ModSounds.ENABLED_BUTTON.get(), class_3419.field_15250, 1f, 1f)
                SessionManager.openGameAfterClick(getPlayer(), game)
            }
        }
        return builder
    }
}
