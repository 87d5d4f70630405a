package com.talvario.cobblemonminigames.client.gui.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * Base of the ui kit: a rectangle that draws itself and may take clicks.
 *
 * Position and size are in the coordinates the caller draws in (a screen's logical canvas).
 */
@Environment(EnvType.CLIENT)
abstract class UiComponent(
    var x: Int,
    var y: Int,
    var width: Int,
    var height: Int,
) {
    /** Hidden components are skipped by their container for drawing and clicks. */
    var visible: Boolean = true

    abstract fun render(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float)

    /** Returns true when the click was taken; the default takes none. */
    open fun mouseClicked(mouseX: Int, mouseY: Int): Boolean = false

    /** Half-open bounds: with x = 10 and width = 5, columns 10 to 14 hit and column 15 misses. */
    fun isMouseOver(mouseX: Int, mouseY: Int): Boolean =
        mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height
}
