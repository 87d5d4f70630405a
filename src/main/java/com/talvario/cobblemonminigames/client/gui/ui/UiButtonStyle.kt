package com.talvario.cobblemonminigames.client.gui.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment

/** Which button form a [UiButton] uses. */
@Environment(EnvType.CLIENT)
enum class UiButtonStyle {
    /** The standard button drawn by `VanillaTheme.drawButton`. */
    PRIMARY,

    /**
     * The icon texture stretched over the whole button, with the label drawn
     * inside the button next to the icon part of the texture.
     */
    IMAGE,

    /** A square button showing its icon, drawn by `VanillaTheme.drawSquareButton`. */
    ICON,
}
