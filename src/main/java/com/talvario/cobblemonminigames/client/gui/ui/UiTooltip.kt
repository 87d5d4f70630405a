package com.talvario.cobblemonminigames.client.gui.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_5481

/**
 * A positional tooltip panel drawn with [VanillaTheme.drawPanel].
 *
 * This is a regular [UiComponent], so it can be repositioned, hidden and updated individually between
 * frames.
 */
@Environment(EnvType.CLIENT)
class UiTooltip(
    x: Int,
    y: Int,
    text: class_2561,
    icon: TooltipIcon? = null,
    /** Fixed output width in pixels; > 0 renders the tooltip at exactly this width, 0 to size to content up to [maxWidth]. */
    private val fixedWidth: Int = 0,
    /** Output wrap width in pixels used when [fixedWidth] is 0. */
    private val maxWidth: Int = DEFAULT_MAX_WIDTH,
    var textColor: Int = 0xFF565972.toInt(),
    /** Optional drop-shadow color rendered behind the text; `null` draws the text without a shadow. */
    var textShadowColor: Int? = null,
    var align: TextAlign = TextAlign.LEFT,
    private val paddingX: Int = PADDING_X,
    private val paddingY: Int = PADDING_Y
) : UiComponent(x, y, 0, 0) {

    /** Alpha multiplier applied to the panel, icon and text. */
    var alpha: Float = 1.0f

    var text: class_2561 = text
        set(value) {
            field = value
            layout()
        }

    var icon: TooltipIcon? = icon
        set(value) {
            field = value
            layout()
        }

    private var lines: List<class_5481> = emptyList()

    init {
        // Layout runs once here because the superclass starts at 0×0, so width and height are set
        // before the first render.
        layout()
    }

    /** Re-wraps the text and resizes the tooltip; called automatically when [text] or [icon] change. */
    private fun layout() {
        val font = class_310.method_1551().field_1772
        val iconWidth = icon?.width ?: 0
        val iconHeight = icon?.height ?: 0
        val iconGap = if (icon != null) ICON_GAP else 0

        val outerWidth = if (fixedWidth > 0) fixedWidth else maxWidth
        // Wrap width is the outer width minus padding and any icon. With no icon and defaults, 200
        // - 6*2 = 188px. The floor of 1 keeps the wrap width positive when padding and icon
        // already fill the outer width.
        val textBudget = (outerWidth - paddingX * 2 - iconWidth - iconGap).coerceAtLeast(1)
        lines = font.method_1728(text, textBudget)

        val measuredTextWidth = lines.maxOfOrNull { font.method_30880(it) } ?: 0
        // A fixed width is kept even when the text is narrower. Otherwise the tooltip shrinks to
        // its widest wrapped line.
        width = if (fixedWidth > 0) fixedWidth else paddingX * 2 + iconWidth + iconGap + measuredTextWidth
        // The taller of icon and text block sets the height, so render can centre the shorter one
        // vertically.
        height = paddingY * 2 + maxOf(iconHeight, textBlockHeight(font.field_2000))
    }

    /** Total pixel height of the wrapped text block. */
    private fun textBlockHeight(lineHeight: Int): Int {
        if (lines.isEmpty()) return 0
        // Spacing goes only between lines. For example, 3 lines at a 9px line height give 3*9 +
        // 2*2 = 31px.
        return lines.size * lineHeight + (lines.size - 1) * LINE_SPACING
    }

    override fun render(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        if (!visible) return

        VanillaTheme.drawPanel(graphics, x, y, width, height, alpha)

        val font = class_310.method_1551().field_1772
        val contentTop = y + paddingY
        val contentHeight = height - paddingY * 2
        var textLeft = x + paddingX

        icon?.let {
            val iconY = contentTop + (contentHeight - it.height) / 2
            it.render(graphics, x + paddingX, iconY, alpha, partialTick)
            // Text starts after the icon and its gap, matching the budget subtracted in layout.
            textLeft = x + paddingX + it.width + ICON_GAP
        }

        val textRight = x + width - paddingX
        val textAreaWidth = (textRight - textLeft).coerceAtLeast(0)
        val color = VanillaTheme.withAlpha(textColor, alpha)
        val shadowColor = textShadowColor?.let { VanillaTheme.withAlpha(it, alpha) }

        // Starts the block so it is vertically centred in the content area, using the same height
        // formula as layout.
        var lineY = contentTop + (contentHeight - textBlockHeight(font.field_2000)) / 2
        for (line in lines) {
            val lineWidth = font.method_30880(line)
            val drawX = when (align) {
                TextAlign.LEFT -> textLeft
                TextAlign.CENTER -> textLeft + (textAreaWidth - lineWidth) / 2
                TextAlign.RIGHT -> textRight - lineWidth
            }
            if (shadowColor != null) {
                // The shadow is drawn first and offset by 1px, so the main text paints over it.
                graphics.method_51430(font, line, drawX + 1, lineY + 1, shadowColor, false)
            }
            graphics.method_51430(font, line, drawX, lineY, color, false)
            lineY += font.field_2000 + LINE_SPACING
        }
    }

    companion object {
        /** Default wrap width when [fixedWidth] is 0. */
        const val DEFAULT_MAX_WIDTH = 200

        private const val PADDING_X = 6
        private const val PADDING_Y = 6
        private const val ICON_GAP = 8
        private const val LINE_SPACING = 2
    }
}
