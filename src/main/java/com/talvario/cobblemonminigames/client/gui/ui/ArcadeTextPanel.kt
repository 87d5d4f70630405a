package com.talvario.cobblemonminigames.client.gui.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332

/**
 * A [VanillaTheme] panel centred on (centerX, centerY) with one line of text centred inside.
 *
 * [padding] is the inset between the panel edge and the text area.
 */
@Environment(EnvType.CLIENT)
class ArcadeTextPanel(
    centerX: Int,
    centerY: Int,
    width: Int,
    height: Int,
    var text: class_2561,
    private val padding: Int,
) : UiComponent(centerX - width / 2, centerY - height / 2, width, height) {

    override fun render(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        if (!visible) return
        VanillaTheme.drawPanel(graphics, x, y, width, height)
        val font = class_310.method_1551().field_1772
        val ordered = text.method_30937()
        // Centred in the area left inside the padding; a text wider than that area spills equally
        // on both sides.
        val innerWidth = width - padding * 2
        val innerHeight = height - padding * 2
        graphics.method_51430(
            font,
            ordered,
            x + padding + (innerWidth - font.method_30880(ordered)) / 2,
            VanillaTheme.centeredTextY(y + padding, innerHeight, font.field_2000),
            TEXT_COLOR,
            false,
        )
    }

    private companion object {
        private const val TEXT_COLOR = 0xFF565972.toInt()
    }
}
