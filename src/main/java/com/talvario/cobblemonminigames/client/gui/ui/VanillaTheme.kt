package com.talvario.cobblemonminigames.client.gui.ui

import com.mojang.blaze3d.systems.RenderSystem
import kotlin.math.roundToInt
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2960
import net.minecraft.class_332

/**
 * The drawing theme of the arcade's menus: windows, frames, buttons, the floating title, decoration
 * lines and the coin icon, all drawn with plain fills and borders.
 *
 * Sizes are in the caller's coordinates; colours are packed ARGB.
 */
@Environment(EnvType.CLIENT)
object VanillaTheme {
    private const val PANEL_FILL = 0xFFE8E9F1.toInt()
    private const val PANEL_BORDER = 0xFF3B3F57.toInt()
    private const val PANEL_HIGHLIGHT = 0xFFFFFFFF.toInt()
    private const val PANEL_SHADE = 0xFFC3C6D6.toInt()
    private const val FLOATING_FILL = 0xFFFAFAFD.toInt()
    private const val FLOATING_BORDER = 0xFF565972.toInt()
    private const val DARK_FILL = 0xFFD3D6E3.toInt()
    private const val DARK_BORDER = 0xFF9298B0.toInt()
    private const val BUTTON_FILL = 0xFFF6F6FA.toInt()
    private const val BUTTON_HOVER_FILL = 0xFFFFFFFF.toInt()
    private const val BUTTON_DISABLED_FILL = 0xFFD9DBE4.toInt()
    private const val BUTTON_BORDER = 0xFF8A90A8.toInt()
    private const val BUTTON_HOVER_BORDER = 0xFF565972.toInt()
    private const val BUTTON_SHADE = 0xFFC9CCD9.toInt()
    private const val CROSS_COLOR = 0xFF565972.toInt()
    private const val COIN_RIM = 0xFF9C6B12.toInt()
    private const val COIN_FILL = 0xFFF2C230.toInt()
    private const val COIN_SHINE = 0xFFFFF1A8.toInt()

    /** Height of the banner drawn by [drawFloatingTitle], centred on the window's top edge. */
    private const val TITLE_HEIGHT = 24

    /** Height of a decoration line; the motifs are this many pixels tall and wide. */
    private const val DECORATION_HEIGHT = 5

    /** Coin icon sizes, in pixels. */
    enum class CurrencyIconSize(val width: Int, val height: Int) {
        MINI(9, 9),
    }

    /** Decoration line patterns: the motif colour and the colour of the line joining the motifs. */
    enum class Decoration(val motifColor: Int, val lineColor: Int) {
        STAR_LIGHT(0xFFB8BDD3.toInt(), 0xFFD0D3E1.toInt()),
    }

    /** Scales the alpha channel of [argb] by [alpha] (0 to 1). */
    fun withAlpha(argb: Int, alpha: Float): Int {
        val a = ((argb ushr 24) * alpha.coerceIn(0f, 1f)).roundToInt()
        return (a shl 24) or (argb and 0xFFFFFF)
    }

    /**
     * The y at which text of [fontHeight] sits centred in a box of [height] starting at [y]; the +1
     * accounts for the space above the glyphs in the font's line height.
     */
    fun centeredTextY(y: Int, height: Int, fontHeight: Int): Int = y + (height - fontHeight) / 2 + 1

    /** A window: dark outline, light body, a highlight on the top-left and a shade on the bottom-right. */
    fun drawPanel(graphics: class_332, x: Int, y: Int, width: Int, height: Int, alpha: Float = 1f) {
        graphics.method_25294(x, y, x + width, y + height, withAlpha(PANEL_BORDER, alpha))
        graphics.method_25294(x + 1, y + 1, x + width - 1, y + height - 1, withAlpha(PANEL_SHADE, alpha))
        graphics.method_25294(x + 1, y + 1, x + width - 2, y + height - 2, withAlpha(PANEL_HIGHLIGHT, alpha))
        graphics.method_25294(x + 2, y + 2, x + width - 2, y + height - 2, withAlpha(PANEL_FILL, alpha))
    }

    /** A light frame that stands out from a panel (titles, badges, totals). */
    fun drawFrameFloating(graphics: class_332, x: Int, y: Int, width: Int, height: Int, alpha: Float = 1f) {
        graphics.method_25294(x, y, x + width, y + height, withAlpha(FLOATING_FILL, alpha))
        graphics.method_49601(x, y, width, height, withAlpha(FLOATING_BORDER, alpha))
    }

    /** A sunken area inside a panel. */
    fun drawFrameDark(graphics: class_332, x: Int, y: Int, width: Int, height: Int) {
        graphics.method_25294(x, y, x + width, y + height, DARK_FILL)
        graphics.method_49601(x, y, width, height, DARK_BORDER)
    }

    /** The banner behind a window title: half the window wide, centred on its top edge. */
    fun drawFloatingTitle(graphics: class_332, x: Int, y: Int, width: Int) {
        val bannerWidth = width / 2
        drawFrameFloating(graphics, x + (width - bannerWidth) / 2, y - TITLE_HEIGHT / 2, bannerWidth, TITLE_HEIGHT)
    }

    /** A text button; a disabled one is flat and greyed, a hovered one brighter with a darker outline. */
    fun drawButton(graphics: class_332, x: Int, y: Int, width: Int, height: Int, hovered: Boolean, enabled: Boolean) {
        val fill = when {
            !enabled -> BUTTON_DISABLED_FILL
            hovered -> BUTTON_HOVER_FILL
            else -> BUTTON_FILL
        }
        graphics.method_25294(x, y, x + width, y + height, fill)
        if (enabled) {
            // A 1 pixel shade along the bottom gives the button some depth.
            graphics.method_25294(x + 1, y + height - 2, x + width - 1, y + height - 1, BUTTON_SHADE)
        }
        graphics.method_49601(x, y, width, height, if (hovered) BUTTON_HOVER_BORDER else BUTTON_BORDER)
    }

    /** A button that holds an icon; drawn like [drawButton]. */
    fun drawIconButton(graphics: class_332, x: Int, y: Int, width: Int, height: Int, hovered: Boolean, enabled: Boolean) {
        drawButton(graphics, x, y, width, height, hovered, enabled)
    }

    /** A square button with [icon] stretched over it, faded by [alpha]. */
    fun drawSquareButton(graphics: class_332, x: Int, y: Int, width: Int, height: Int, icon: class_2960, alpha: Float) {
        graphics.method_25294(x, y, x + width, y + height, withAlpha(BUTTON_FILL, alpha))
        graphics.method_49601(x, y, width, height, withAlpha(BUTTON_BORDER, alpha))
        RenderSystem.enableBlend()
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha)
        graphics.method_25293(icon, x, y, width, height, 0f, 0f, width, height, width, height)
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
    }

    /** A square button with a cross, as used for closing windows. */
    fun drawCloseButton(graphics: class_332, x: Int, y: Int, size: Int) {
        drawButton(graphics, x, y, size, size, hovered = false, enabled = true)
        // Two diagonals, one pixel per row, 4 pixels in from each edge.
        val inset = 4
        for (i in 0 until size - inset * 2) {
            graphics.method_25294(x + inset + i, y + inset + i, x + inset + i + 1, y + inset + i + 1, CROSS_COLOR)
            graphics.method_25294(x + size - inset - i - 1, y + inset + i, x + size - inset - i, y + inset + i + 1, CROSS_COLOR)
        }
    }

    /**
     * A horizontal line across [width] with [repeatCount] motifs of [pattern] spaced evenly along it.
     * The line is [DECORATION_HEIGHT] (5) pixels tall, starting at [y].
     */
    fun drawDecorationLine(
        graphics: class_332,
        x: Int,
        y: Int,
        width: Int,
        pattern: Decoration,
        repeatCount: Int,
        alpha: Float = 1f,
    ) {
        val middle = y + DECORATION_HEIGHT / 2
        graphics.method_25294(x, middle, x + width, middle + 1, withAlpha(pattern.lineColor, alpha))
        if (repeatCount <= 0) return
        val motifColor = withAlpha(pattern.motifColor, alpha)
        // Each motif sits in the middle of its share of the width; e.g. 5 motifs over 240 pixels
        // are centred at 24, 72, 120, 168 and 216.
        val share = width / repeatCount
        for (i in 0 until repeatCount) {
            val left = x + share * i + (share - DECORATION_HEIGHT) / 2
            // A small plus-shaped star: a 5-wide bar, a 5-tall bar and a 3×3 centre.
            graphics.method_25294(left, middle, left + DECORATION_HEIGHT, middle + 1, motifColor)
            graphics.method_25294(left + 2, y, left + 3, y + DECORATION_HEIGHT, motifColor)
            graphics.method_25294(left + 1, middle - 1, left + 4, middle + 2, motifColor)
        }
    }

    /** An arcade coin: a gold disc with a darker rim and a highlight. */
    fun drawCurrencyIcon(graphics: class_332, x: Int, y: Int, size: CurrencyIconSize) {
        val w = size.width
        val h = size.height
        // The rim is two overlapping rectangles, so the corners stay open and the coin looks round.
        graphics.method_25294(x + 2, y, x + w - 2, y + h, COIN_RIM)
        graphics.method_25294(x, y + 2, x + w, y + h - 2, COIN_RIM)
        graphics.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, COIN_RIM)
        graphics.method_25294(x + 2, y + 1, x + w - 2, y + h - 1, COIN_FILL)
        graphics.method_25294(x + 1, y + 2, x + w - 1, y + h - 2, COIN_FILL)
        graphics.method_25294(x + 2, y + 2, x + 4, y + 3, COIN_SHINE)
        graphics.method_25294(x + 2, y + 3, x + 3, y + 4, COIN_SHINE)
    }
}
