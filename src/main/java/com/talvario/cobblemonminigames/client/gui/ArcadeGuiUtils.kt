/*
 * Immediate-mode drawing helpers for the arcade screens, mostly written as extensions on the
 * graphics object. The modal reuses the outlined-box helper for both its body and its close
 * button, then stacks translated lines in its centre. The item-icon helper wraps its drawing in a
 * saved transform and shader colour, and restores both even if drawing throws. Non-extension
 * wrappers let callers pass the graphics as an argument, and no helper keeps state between calls.
 */
package com.talvario.cobblemonminigames.client.gui

import com.talvario.cobblemonminigames.client.gui.ui.VanillaTheme
import com.mojang.blaze3d.systems.RenderSystem
import net.minecraft.class_1799
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332

/**
 * Badge height; the y of -11 used below is exactly half of it, so the badge straddles the origin
 * vertically.
 */
private const val CREDIT_BADGE_HEIGHT = 22
private const val CREDIT_BADGE_PADDING_X = 7
private const val CREDIT_BADGE_GAP = 4

/**
 * The size is read from the window on every call, so after a resize the fill still matches the
 * window.
 */
fun class_332.drawArcadeBackdrop() {
    val minecraft = class_310.method_1551()
    val width = minecraft.method_22683().method_4486()
    val height = minecraft.method_22683().method_4502()
    method_25294(0, 0, width, height, -1723973281)
}

// The badge is centered on the current pose origin.
fun class_332.drawCornerCreditBadge(font: class_327, coins: Int) {
    // Negative balances show as 0. The width is padding on both sides plus text width, gap and
    // icon width; e.g. text 20 px wide gives 14 + 20 + 4 + icon width.
    val text = coins.coerceAtLeast(0).toString()
    val width = CREDIT_BADGE_PADDING_X * 2 + font.method_1727(text) + CREDIT_BADGE_GAP + VanillaTheme.CurrencyIconSize.MINI.width
    // Integer division truncates toward zero, so an odd width of 41 gives x = -20 and the spare
    // pixel falls on the right.
    val x = -width / 2
    val y = -11
    val textY = VanillaTheme.centeredTextY(y, CREDIT_BADGE_HEIGHT, font.field_2000)
    // The icon sits right after the text and gap, mirroring the width sum, so the right padding
    // matches the left.
    val iconX = x + CREDIT_BADGE_PADDING_X + font.method_1727(text) + CREDIT_BADGE_GAP
    val iconY = y + (CREDIT_BADGE_HEIGHT - VanillaTheme.CurrencyIconSize.MINI.height) / 2
    VanillaTheme.drawFrameFloating(this, x, y, width, CREDIT_BADGE_HEIGHT)
    method_51433(font, text, x + CREDIT_BADGE_PADDING_X, textY, -11118222, false)
    VanillaTheme.drawCurrencyIcon(this, iconX, iconY, VanillaTheme.CurrencyIconSize.MINI)
}

// The screens call these two with the graphics as first argument.
@JvmName("drawArcadeBackdropOf") fun drawArcadeBackdrop(graphics: class_332) = graphics.drawArcadeBackdrop()
@JvmName("drawCornerCreditBadgeOf") fun drawCornerCreditBadge(graphics: class_332, font: class_327, coins: Int) = graphics.drawCornerCreditBadge(font, coins)

fun class_332.renderIsolatedItemIcon(
    stack: class_1799,
    x: Int,
    y: Int,
    alpha: Float = 1.0f,
    scale: Float = 1.0f,
    showDecorations: Boolean = false,
    font: class_327 = class_310.method_1551().field_1772,
) {
    // Empty stacks draw nothing and leave the transform untouched.
    if (stack.method_7960()) return

    method_51452()
    method_51448().method_22903()
    try {
        // Translating before scaling makes the scale pivot on the icon's top-left, so the item and
        // its decorations are drawn at local 0,0.
        method_51448().method_46416(x.toFloat(), y.toFloat(), 0f)
        if (scale != 1f) {
            method_51448().method_22905(scale, scale, 1f)
        }
        RenderSystem.enableBlend()
        // Alpha is applied through the shader colour; the finally block resets it to opaque white
        // so later draws are not tinted, even if item rendering throws.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha)
        method_51427(stack, 0, 0)
        if (showDecorations) {
            method_51431(font, stack, 0, 0)
        }
    } finally {
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f)
        method_51448().method_22909()
        method_51452()
    }
}

/**
 * Each base key becomes one translated line, followed by a cost line whose argument is raised to
 * at least 1, so a cost of 0 or less still shows 1.
 */
fun noCoinsDialogLines(baseKeys: Array<String>, cost: Int): List<class_2561> =
    baseKeys.map { class_2561.method_43471(it) } + class_2561.method_43469(
        "text.cobblemonminigames.no_coins.cost",
        cost.coerceAtLeast(1),
    )

/**
 * The arguments are corners, but the outline call takes a width and height. The fill is inset one
 * pixel on each side, so a 10x10 box gets an 8x8 fill inside a 1-pixel border.
 */
fun class_332.fillWithOutline(
    x1: Int,
    y1: Int,
    x2: Int,
    y2: Int,
    fillColor: Int,
    outlineColor: Int,
) {
    method_49601(x1, y1, x2 - x1, y2 - y1, outlineColor)
    method_25294(x1 + 1, y1 + 1, x2 - 1, y2 - 1, fillColor)
}

fun class_332.drawArcadeModal(
    font: class_327,
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    closeX: Int,
    closeY: Int,
    closeSize: Int,
    textKeys: Array<String>,
    style: ArcadeModalStyle,
) {
    fillWithOutline(
        x1 = x,
        y1 = y,
        x2 = x + width,
        y2 = y + height,
        fillColor = style.fillColor,
        outlineColor = style.outlineColor,
    )
    fillWithOutline(
        x1 = closeX,
        y1 = closeY,
        x2 = closeX + closeSize,
        y2 = closeY + closeSize,
        fillColor = style.closeFillColor,
        outlineColor = style.closeOutlineColor,
    )
    // The X label uses a fixed 2,1 offset from the close box's corner rather than centring by its
    // width.
    method_51433(font, "X", closeX + 2, closeY + 1, style.textColor, false)

    val lines = textKeys.map { class_2561.method_43471(it).method_30937() }
    val lineHeight = 12
    // Lines are 12 px apart and the block is centred vertically: 3 lines in a 100-high modal total
    // 36, so the first starts at y + 32. Each line is also centred horizontally by its own width.
    val totalHeight = lineHeight * lines.size
    var lineY = y + (height - totalHeight) / 2
    lines.forEach { line ->
        val lineX = x + (width - font.method_30880(line)) / 2
        method_51430(font, line, lineX, lineY, style.textColor, false)
        lineY += lineHeight
    }
}
