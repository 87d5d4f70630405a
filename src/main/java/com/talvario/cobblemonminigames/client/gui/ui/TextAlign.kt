package com.talvario.cobblemonminigames.client.gui.ui

/** Horizontal placement of text inside its box. */
enum class TextAlign {
    LEFT,
    CENTER,
    RIGHT,
}
