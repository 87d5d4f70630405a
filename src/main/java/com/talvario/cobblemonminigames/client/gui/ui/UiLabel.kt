/*
 * Draws one line of text inside a fixed width, with its height set at construction to the font's
 * line height. render measures the text, then either scales it down to fill the width exactly or
 * positions it by align, and drawText handles the shadow in both cases. The scaled path always
 * starts at x and ignores align.
 */
package com.talvario.cobblemonminigames.client.gui.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_5481

/**
 * A single line of text with optional horizontal alignment, colour, drop shadow,
 * and optional fit-to-width scaling.
 */
@Environment(EnvType.CLIENT)
class UiLabel(
    x: Int,
    y: Int,
    width: Int,
    var text: class_2561,
    var align: TextAlign = TextAlign.CENTER,
    var color: Int = 0xFF565972.toInt(),
    var shadow: Boolean = false,
    var shadowColor: Int? = null,
    var fitToWidth: Boolean = false,
) : UiComponent(x, y, width, class_310.method_1551().field_1772.field_2000) {

    override fun render(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val font = class_310.method_1551().field_1772
        val ordered = text.method_30937()
        val textWidth = font.method_30880(ordered)

        // Text is only shrunk when it overflows, and only if the width is positive: width 90 with
        // 120-pixel text gives scale 0.75, a 6.75-pixel line, and drawY = y + 1.125, centred in
        // the 9-pixel line.
        if (fitToWidth && textWidth > width && width > 0) {
            val scale = width / textWidth.toFloat()
            val scaledLineHeight = font.field_2000 * scale
            val drawY = y + (font.field_2000 - scaledLineHeight) / 2f

            graphics.method_51448().method_22903()
            graphics.method_51448().method_46416(x.toFloat(), drawY, 0f)
            graphics.method_51448().method_22905(scale, scale, 1f)
            drawText(graphics, ordered, 0, 0, font)
            graphics.method_51448().method_22909()
            return
        }

        // When text is wider than the label and not fitted, CENTER yields a negative offset so it
        // overhangs both sides equally, and RIGHT overhangs the left.
        val drawX = when (align) {
            TextAlign.LEFT -> x
            TextAlign.CENTER -> x + (width - textWidth) / 2
            TextAlign.RIGHT -> x + width - textWidth
        }
        drawText(graphics, ordered, drawX, y, font)
    }

    private fun drawText(
        graphics: class_332,
        ordered: class_5481,
        drawX: Int,
        drawY: Int,
        font: class_327,
    ) {
        val customShadow = shadowColor
        // A custom shadow colour is drawn manually one pixel down-right, underneath the main text;
        // otherwise the shadow flag is passed on for the font's own shadow. With shadowColor set
        // but shadow false, no shadow is drawn.
        if (shadow && customShadow != null) {
            graphics.method_51430(font, ordered, drawX + 1, drawY + 1, customShadow, false)
            graphics.method_51430(font, ordered, drawX, drawY, color, false)
        } else {
            graphics.method_51430(font, ordered, drawX, drawY, color, shadow)
        }
    }
}
