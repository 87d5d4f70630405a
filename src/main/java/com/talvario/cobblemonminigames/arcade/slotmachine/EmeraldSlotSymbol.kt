package com.talvario.cobblemonminigames.arcade.slotmachine

/**
 * The seven symbols on the slot machine's reel strips. The ordinal is the symbol id the strips
 * and the state packet use, so the order must not change. fileName names the reel texture
 * textures/gui/slot_machine/reel_symbols_cropped/<fileName>.png.
 */
enum class EmeraldSlotSymbol(val fileName: String) {
    RED_SEVEN("red_seven"),
    BLUE_SEVEN("blue_seven"),
    AZURILL("azurill"),
    LOTAD("lotad"),
    CHERRY("cherry"),
    POWER("power"),
    REPLAY("replay");

    companion object {
        /**
         * An id outside 0..6 gives CHERRY, the same fallback the screen uses for missing reels.
         */
        fun fromId(id: Int): EmeraldSlotSymbol = entries.getOrElse(id) { CHERRY }
    }
}
