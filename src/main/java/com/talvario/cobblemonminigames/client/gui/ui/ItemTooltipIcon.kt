/*
 * Shows one item stack as a tooltip icon. It reports a fixed 16×16 size to TooltipIcon for layout,
 * and it draws through the shared isolated-icon helper, passing on the tooltip's fade alpha.
 */
package com.talvario.cobblemonminigames.client.gui.ui

import com.talvario.cobblemonminigames.client.gui.renderIsolatedItemIcon
import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_1799
import net.minecraft.class_332

/** A [TooltipIcon] showing an item at its vanilla 16×16 size. */
@Environment(EnvType.CLIENT)
class ItemTooltipIcon(private val stack: class_1799) : TooltipIcon(SIZE, SIZE) {

    override fun render(graphics: class_332, x: Int, y: Int, alpha: Float, partialTick: Float) {
        graphics.renderIsolatedItemIcon(stack, x, y, alpha)
    }

    private companion object {
        private const val SIZE = 16
    }
}
