/*
 * Holds fixed integer ids as compile-time constants, grouped in nested objects by arcade screen
 * and game; the only computed value is a card face id from Card.numbered.
 */
package com.talvario.cobblemonminigames.arcade

object ArcadeModels {
    const val TRANSPARENT = 1

    object Navigation {
        const val HOME = 8
        const val INFO = 9
        const val REWARD = 19
        const val ARROW_LEFT = 3
        const val ARROW_RIGHT = 5
        const val ARROW_UP = 7
        const val ARROW_DOWN = 2
        const val ARROW_LEFT_ALT = 4
        const val ARROW_RIGHT_ALT = 6
    }

    object Action {
        const val START = 21
    }

    object SlotMachine {
        const val STOP = 22
        const val LED_OFF = 39
        const val LED_ON = 40

        object Symbol {
            const val SEVEN = 10
            const val LETTER_R = 11
            const val PIKACHU = 12
            const val PSYDUCK = 13
            const val MAGNEMITE = 14
            const val SHELLDER = 15
            const val CHERRY = 16
        }
    }

    object Home {
        const val SLOT_MACHINE_BUTTON = 42
        const val ROULETTE_BUTTON = 41
        const val BLOCK_STACKER_BUTTON = 46
    }

    /**
     * Card faces 1 to 12 take 26 to 37, the free run after the card back (25) and before the slot
     * LEDs (39).
     */
    object Card {
        /**
         * Adds the face number to the offset with no bounds check, so callers must keep n within 1
         * to 12; numbered(1) gives 26 and numbered(12) gives 37.
         */
        fun numbered(n: Int): Int = 25 + n
    }

}
