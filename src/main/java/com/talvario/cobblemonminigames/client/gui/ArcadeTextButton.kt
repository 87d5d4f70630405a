package com.talvario.cobblemonminigames.client.gui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_2561
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_327
import net.minecraft.class_332
import net.minecraft.class_4185

/**
 * Button with the arcade's left / stretchable-center / right button art and centered text. All three
 * pieces share one size, so the button's height is a single value — width grows with the label.
 */
@Environment(EnvType.CLIENT)
class ArcadeTextButton(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    message: class_2561,
    onPress: class_4185.class_4241
) : class_4185(x, y, width, height, message, onPress, class_4185.field_40754) {

    override fun method_48579(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        val cap = field_22759 // SQUARE — one size for left/center/right, and the button height.
        val rightX = method_46426() + field_22758 - cap
        val centerStart = method_46426() + cap
        // A width below twice the height gives no center, and the right cap then overlaps the
        // left.
        val centerWidth = (rightX - centerStart).coerceAtLeast(0)

        // Left cap.
        graphics.method_25290(LEFT, method_46426(), method_46427(), 0f, 0f, cap, cap, PIECE_TEX, PIECE_TEX)
        // Stretchable center, tiled in cap-sized steps (the last step is clipped to fit).
        run {
            var drawn = 0
            while (drawn < centerWidth) {
                // The last tile is narrower than the others. For example, a center of 50 with cap
                // 20 is drawn as 20, 20 and 10; a narrow tile shows only the left part of the
                // center art.
                val w = minOf(cap, centerWidth - drawn)
                graphics.method_25290(CENTER, centerStart + drawn, method_46427(), 0f, 0f, w, cap, PIECE_TEX, PIECE_TEX)
                drawn += w
            }
        }
        // Right cap.
        graphics.method_25290(RIGHT, rightX, method_46427(), 0f, 0f, cap, cap, PIECE_TEX, PIECE_TEX)

        // Label, centered both ways, with shadow — on top of the art.
        val font = class_310.method_1551().field_1772
        val label = method_25369().method_30937()
        // Integer division rounds the centering down. For example, width 100 and text 57 give
        // offset 21.
        val textX = method_46426() + (field_22758 - font.method_30880(label)) / 2
        // The +1 nudges the text down, since the font's line height includes space above the
        // glyphs.
        val textY = method_46427() + (field_22759 - font.field_2000) / 2 + 1
        // Disabled takes precedence over hovered, so an inactive button never highlights.
        val color = when { !field_22763 -> TEXT_COLOR_DISABLED; field_22762 -> TEXT_COLOR_HOVER; else -> TEXT_COLOR }
        graphics.method_51430(font, label, textX, textY, color, true)
    }

    companion object {
        private val LEFT = class_2960.method_60655("cobblemonminigames", "textures/gui/button/left-button.png")
        private val CENTER = class_2960.method_60655("cobblemonminigames", "textures/gui/button/center-button.png")
        private val RIGHT = class_2960.method_60655("cobblemonminigames", "textures/gui/button/right-button.png")
        private const val PIECE_TEX = 28 // the pieces are 28×28 PNGs
        private const val TEXT_COLOR = -0x1 // 0xFFFFFFFF
        private const val TEXT_COLOR_HOVER = -0xab // 0xFFFFFF55
        private const val TEXT_COLOR_DISABLED = -6250336 // 0xFFA0A0A0

        /** Total width for [message] with square pieces of size [height] — width grows with the label. */
        fun widthFor(message: class_2561, height: Int, font: class_327 = class_310.method_1551().field_1772): Int {
            // This is a ceiling division with at least one center piece, even for an empty label.
            // For example, text 50 at height 20 gives (50 + 19) / 20 = 3 pieces, so the width is
            // (3 + 2) * 20 = 100.
            val center = ((font.method_27525(message) + height - 1) / height).coerceAtLeast(1)
            return (center + 2) * height
        }
    }
}
