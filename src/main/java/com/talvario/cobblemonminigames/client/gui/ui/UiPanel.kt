package com.talvario.cobblemonminigames.client.gui.ui

import net.fabricmc.api.EnvType
import net.fabricmc.api.Environment
import net.minecraft.class_332

/**
 * A rectangular panel that paints a [VanillaTheme] background behind its children.
 *
 * [style] selects which surface is drawn; [alpha] fades that surface.
 */
@Environment(EnvType.CLIENT)
class UiPanel(
    x: Int,
    y: Int,
    width: Int,
    height: Int,
    var style: UiPanelStyle = UiPanelStyle.WINDOW,
) : UiContainer(x, y, width, height) {

    /**
     * Only the background fades; children are drawn at full opacity.
     */
    var alpha: Float = 1.0f

    /**
     * UiContainer.render calls this before the children, so the surface always sits behind them.
     */
    override fun renderBackground(graphics: class_332, mouseX: Int, mouseY: Int, partialTick: Float) {
        when (style) {
            UiPanelStyle.WINDOW -> VanillaTheme.drawPanel(graphics, x, y, width, height, alpha)
            UiPanelStyle.FLOATING -> VanillaTheme.drawFrameFloating(graphics, x, y, width, height, alpha)
        }
    }
}
