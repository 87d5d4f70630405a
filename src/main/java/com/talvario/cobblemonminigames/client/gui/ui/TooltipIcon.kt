package com.talvario.cobblemonminigames.client.gui.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/** An icon of fixed size that a [UiTooltip] draws to the left of its text. */
@Environment(EnvType.CLIENT)
abstract class TooltipIcon(val width: Int, val height: Int) {

    /** Draws the icon with its top-left corner at (x, y), faded by [alpha]. */
    abstract fun render(graphics: class_332, x: Int, y: Int, alpha: Float, partialTick: Float)
}
