/*
 * Draws a clickable button in one of three forms and runs its callback when clicked while enabled.
 * render reads enabledProvider once per frame and picks a path: IMAGE with an icon stretches the
 * texture over the button and calls drawImageButtonLabel; ICON with an icon hands off to
 * VanillaTheme.drawSquareButton; every other case draws a VanillaTheme frame and then either a
 * centred icon or a centred label. drawImageButtonLabel converts the companion's source-texture
 * pixel constants into button pixels, then shrinks the label to fit between them. mouseClicked
 * does no bounds test of its own, so the caller must check isMouseOver first, as UiContainer does.
 */
package com.talvario.cobblemonminigames.client.gui.ui

import com.mojang.blaze3d.systems.RenderSystem
import kotlin.math.min
import kotlin.math.roundToInt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1109
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3417

/**
 * Clickable button drawn through [VanillaTheme], with an optional label, icon and
 * enabled state.
 *
 * [UiButtonStyle.IMAGE] stretches [icon] over the whole button and draws the label,
 * scaled down if needed, into the area to the right of the icon part of the texture.
 *
 * @param icon the texture to draw; for IMAGE style a non-positive [iconWidth] or
 *   [iconHeight] means the button size is used as the texture size.
 * @param textYOffset pixels added to the vertically-centered label position.
 */
@Environment(EnvType.CLIENT)
class UiButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    var label: class_2561,
    val style: UiButtonStyle = UiButtonStyle.PRIMARY,
    var icon: class_2960? = null,
    var iconWidth: Int = 0,
    var iconHeight: Int = 0,
    var textYOffset: Int = 0,
    var enabledProvider: () -> Boolean = { true },
    val onClick: () -> Unit,
) : UiComponent(x, y, width, height) {

    override fun render(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val enabled = enabledProvider.invoke()
        // Hover only counts when enabled, so a disabled button never shows a hover highlight.
        val hovered = enabled && isMouseOver(mouseX, mouseY)
        val currentIcon = icon
        // IMAGE or ICON with a null icon skips both early paths and falls through to the frame
        // drawn in the when below.
        if (style == UiButtonStyle.IMAGE && currentIcon != null) {
            // A non-positive icon size means the texture is taken to be exactly button-sized, so
            // it is drawn 1:1 rather than stretched.
            val sourceWidth = if (iconWidth > 0) iconWidth else width
            val sourceHeight = if (iconHeight > 0) iconHeight else height
            val alpha = if (enabled) 1f else 0.55f

            RenderSystem.enableBlend()
            // The tint is set only for the dimmed case and is reset right after the draw, so later
            // draws in the frame are not faded.
            if (alpha < 1f) {
                RenderSystem.setShaderColor(1f, 1f, 1f, alpha)
            }
            graphics.method_25293(
                currentIcon,
                x,
                y,
                width,
                height,
                0f,
                0f,
                sourceWidth,
                sourceHeight,
                sourceWidth,
                sourceHeight,
            )
            if (alpha < 1f) {
                RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
            }

            // The translucent white overlay is inset 4 pixels on each side so the texture's edge
            // stays untinted.
            if (hovered) {
                val hoverInset = 4
                graphics.method_25294(
                    x + hoverInset,
                    y + hoverInset,
                    x + width - hoverInset,
                    y + height - hoverInset,
                    0x22FFFFFF,
                )
            }

            drawImageButtonLabel(graphics)
            return
        }

        if (style == UiButtonStyle.ICON && currentIcon != null) {
            VanillaTheme.drawSquareButton(
                graphics,
                x,
                y,
                width,
                height,
                currentIcon,
                if (enabled) 1f else 0.55f,
            )
            return
        }

        when (style) {
            UiButtonStyle.PRIMARY -> VanillaTheme.drawButton(graphics, x, y, width, height, hovered, enabled)
            UiButtonStyle.IMAGE -> VanillaTheme.drawButton(graphics, x, y, width, height, hovered, enabled)
            UiButtonStyle.ICON -> VanillaTheme.drawIconButton(graphics, x, y, width, height, hovered, enabled)
        }

        // Only PRIMARY can get here with a non-null icon; then the icon replaces the label
        // entirely and is centred with iconWidth/iconHeight, e.g. width 20 and iconWidth 16 put it
        // at x+2.
        if (currentIcon != null) {
            graphics.method_25290(
                currentIcon,
                x + (width - iconWidth) / 2,
                y + (height - iconHeight) / 2,
                0f,
                0f,
                iconWidth,
                iconHeight,
                iconWidth,
                iconHeight,
            )
        } else {
            val font = class_310.method_1551().field_1772
            val ordered = label.method_30937()
            graphics.method_51430(
                font,
                ordered,
                x + (width - font.method_30880(ordered)) / 2,
                VanillaTheme.centeredTextY(y, height, font.field_2000) + textYOffset,
                if (enabled) 0xFF565972.toInt() else 0xFF747D88.toInt(),
                false,
            )
        }
    }

    private fun drawImageButtonLabel(graphics: class_332) {
        val font = class_310.method_1551().field_1772
        val ordered = label.method_30937()
        val textWidth = font.method_30880(ordered)
        // An empty label is skipped, which also keeps the textScale division below away from zero.
        if (textWidth <= 0) return

        // The label area starts after the icon part of the source texture, scaled to the button width.
        val sourceTextRegionX = IMAGE_ICON_SOURCE_WIDTH + IMAGE_ICON_TEXT_GAP
        val sourceWidth = if (iconWidth > 0) iconWidth else width
        val horizontalScale = width.toFloat() / sourceWidth.toFloat()
        val labelLeft = x + (sourceTextRegionX * horizontalScale).roundToInt()
        val labelRight = x + width - (IMAGE_TEXT_SOURCE_RIGHT_MARGIN * horizontalScale).roundToInt().coerceAtLeast(1)
        // Clamped to at least 1 so textScale stays positive even when the scaled margins overlap.
        val availableWidth = (labelRight - labelLeft).coerceAtLeast(1)
        // The label only shrinks, never grows: with width 200 and iconWidth 100 the scale is 2,
        // labelLeft is x+56 and labelRight is x+192, so availableWidth is 136 and a 170-pixel
        // label gets textScale 0.8.
        val textScale = min(1f, availableWidth.toFloat() / textWidth.toFloat())
        val scaledWidth = textWidth * textScale
        val scaledHeight = font.field_2000 * textScale
        val drawX = labelLeft + ((availableWidth - scaledWidth) / 2f).roundToInt()
        // With height 40 and a 9-pixel font at scale 0.8, scaledHeight is 7.2 and the label sits
        // 16 pixels below y, plus textYOffset.
        val drawY = y + ((height - scaledHeight) / 2f).roundToInt() + textYOffset

        graphics.method_51448().method_22903()
        graphics.method_51448().method_46416(drawX.toFloat(), drawY.toFloat(), 0f)
        graphics.method_51448().method_22905(textScale, textScale, 1f)
        // The shadow is drawn first at (1,1) so the white text covers it; the offset is in scaled
        // space, so it shrinks with the text.
        graphics.method_51430(font, ordered, 1, 1, IMAGE_TEXT_SHADOW_COLOR, false)
        graphics.method_51430(font, ordered, 0, 0, IMAGE_TEXT_COLOR, false)
        graphics.method_51448().method_22909()
    }

    override fun mouseClicked(mouseX: Int, mouseY: Int): Boolean {
        // Returning false when disabled lets UiContainer go on to offer the click to children
        // underneath.
        if (!enabledProvider.invoke()) return false
        class_310.method_1551().method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0f))
        onClick.invoke()
        return true
    }

    // These are measured in source-texture pixels and converted to button pixels by
    // horizontalScale in drawImageButtonLabel.
    private companion object {
        private const val IMAGE_ICON_SOURCE_WIDTH = 25
        private const val IMAGE_ICON_TEXT_GAP = 3
        private const val IMAGE_TEXT_SOURCE_RIGHT_MARGIN = 4
        private const val IMAGE_TEXT_COLOR = 0xFFFFFFFF.toInt()
        private const val IMAGE_TEXT_SHADOW_COLOR = 0xFF000000.toInt()
    }
}
